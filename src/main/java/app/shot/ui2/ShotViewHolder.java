/*
 * RecyclerView row for one ShotTypeItem. The constructor finds the title and icon views, limits
 * the title to one ellipsized line, and installs the click and touch listeners once. bind pushes
 * an item's icon, title and selection state into the views on each reuse.
 */
package app.shot.ui2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.utils.VTextWeightUtils;
import com.vivo.smartshot.R;
import com.vivo.smartshot.utils.AccessibilityUtils;
import com.vivo.smartshot.utils.FontUtils;

import listener.ShotTypeClickListener;

import model.ShotTypeItem;

import touch.TouchListener;

public final class ShotViewHolder extends RecyclerView.ViewHolder {

    private final AppCompatTextView titleView;
    private final AppCompatImageView iconView;
    private final ShotTypeClickListener clickListener;
    private final Context context;
    private final View itemView;
    /**
     * Replaced by each bind. The click listener reads it at click time, so a recycled row reports
     * its current item, and a click before the first bind passes null.
     */
    private ShotTypeItem item;

    public ShotViewHolder(
            View itemView,
            ShotTypeClickListener clickListener
    ) {
        super(itemView);
        this.titleView = itemView.findViewById(R.id.shot_type_item_title);
        this.iconView = itemView.findViewById(R.id.shot_type_item_icon);
        this.clickListener = clickListener;
        this.context = itemView.getContext();
        this.itemView = itemView;

        VTextWeightUtils.setTextWeight70(titleView);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        FontUtils.setMaxFontLevel(context, titleView, 4);

        itemView.setOnClickListener(v -> clickListener.onItemClick(item));
        itemView.setOnTouchListener(new TouchListener());
    }

    public void bind(ShotTypeItem item) {
        iconView.setImageResource(item.getIconRes());
        titleView.setText(item.getTitleRes());
        titleView.setSelected(item.isSelected());
        iconView.setSelected(item.isSelected());
        this.item = item;
        itemView.setSelected(item.isSelected());
        // The tag and the content description both use the resolved title text, not the resource
        // id.
        itemView.setTag(context.getString(item.getTitleRes()));
        itemView.setContentDescription(context.getString(item.getTitleRes()));
        // Reads the row's selected state, so this call must stay after itemView.setSelected above.
        AccessibilityUtils.setSwitchAccessibility(itemView, itemView.isSelected());
    }
}
