/*
 * Shows a row of color swatches in a RecyclerView and tracks one selected position. setItems must
 * run before any binding, because items stays null until then. A full bind (bindItem) runs
 * bindSelection, which calls bindIcon, and then bindClick; bindPartial lets an Integer payload
 * redo only some of these steps. A click stores the position as selectedIndex, rebinds every row,
 * and then reports the position to the listener.
 */
package color;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.smartshot.utils.AccessibilityUtils;
import com.vivo.smartshot.utils.NightModeManager;

import java.util.ArrayList;
import java.util.List;

public class ColorPaletteAdapter extends RecyclerView.Adapter<ColorPaletteAdapter.ColorViewHolder> {
    private final Context context;
    private List items;
    private boolean clickable = true;
    private int selectedIndex = -1;
    private OnColorSelectListener listener;
    /**
     * bindSelection indexes this by adapter position, so it needs an entry for every item.
     */
    String[] contentDescriptions;

    public interface OnColorSelectListener {
        void onColorSelected(int position);
    }

    public ColorPaletteAdapter(Context context) {
        // The application context is kept and used for both resources and inflation.
        this.context = context.getApplicationContext();
        this.contentDescriptions = this.context.getResources().getStringArray(2130903050);
    }

    private void onItemClicked(int position, View view) {
        this.selectedIndex = position;
        // Every row is rebound so that the previously selected row loses its check mark; the
        // listener runs only after this refresh.
        notifyDataSetChanged();
        OnColorSelectListener onColorSelectListener = this.listener;
        if (onColorSelectListener != null) {
            onColorSelectListener.onColorSelected(position);
        }
    }

    private ColorItem bindIcon(ColorViewHolder colorViewHolder, int i) {
        ColorItem colorItem = (ColorItem) this.items.get(i);
        colorViewHolder.colorIcon.setImageResource(colorItem.getIconRes());
        return colorItem;
    }

    /**
     * The listener captures position at bind time, so it stays correct only while rows are rebound
     * after the list changes, as setItems does through notifyDataSetChanged.
     */
    private void bindClick(final ColorViewHolder colorViewHolder, final int position) {
        if (!this.clickable) {
            colorViewHolder.itemView.setClickable(false);
            colorViewHolder.colorIcon.setAlpha(0.3f);
        } else {
            colorViewHolder.itemView.setClickable(true);
            colorViewHolder.colorIcon.setAlpha(1.0f);
            colorViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    ColorPaletteAdapter.this.onItemClicked(position, view);
                }
            });
        }
    }

    private void bindSelection(ColorViewHolder colorViewHolder, int i) {
        ColorItem bindIcon = bindIcon(colorViewHolder, i);
        // ColorItem.selected is set to match selectedIndex for each item as it is bound.
        bindIcon.setSelected(this.selectedIndex == i);
        if (this.selectedIndex == i) {
            colorViewHolder.selectionBackground.setSelected(true);
            colorViewHolder.selectionBackground.setElevation(14.0f);
            // 0 and 8 are View.VISIBLE and View.GONE.
            colorViewHolder.checkIcon.setVisibility(0);
            if (i == 0) {
                colorViewHolder.checkIcon.setImageResource(2131231217);
            }
            // A solid item whose color is -1 (white) gets 2131231218. Items of type 2, or with id
            // 2, follow contrastColor: a dark color such as 0xFF202020 (RGB sum 96, below 600)
            // yields -1 and gets 2131231217, while a bright one gets 2131231218. Either branch can
            // replace the icon that position 0 was given just above.
            if (bindIcon.isSolid() && bindIcon.getColor() == -1) {
                colorViewHolder.checkIcon.setImageResource(2131231218);
            } else if (bindIcon.getType() == 2 || bindIcon.isSecondPreset()) {
                if (ColorPalette.contrastColor(bindIcon.getColor()) == -1) {
                    colorViewHolder.checkIcon.setImageResource(2131231217);
                } else {
                    colorViewHolder.checkIcon.setImageResource(2131231218);
                }
            }
        } else {
            colorViewHolder.selectionBackground.setSelected(false);
            colorViewHolder.selectionBackground.setElevation(0.0f);
            colorViewHolder.checkIcon.setVisibility(8);
        }
        colorViewHolder.itemView.setContentDescription(this.contentDescriptions[i]);
        // The accessibility state is read from the selection background's flag, which was set just
        // above, so the two always agree.
        AccessibilityUtils.setSelectedState(colorViewHolder.itemView, colorViewHolder.selectionBackground.isSelected());
    }

    public int findPositionById(int id) {
        for (int index = 0; index < this.items.size(); index++) {
            if (((ColorItem) this.items.get(index)).getId() == id) {
                return index;
            }
        }
        return -1;
    }

    public void bindItem(ColorViewHolder colorViewHolder, int i) {
        // The first-item mark shows only at position 0, and only when the list's first item has
        // type 4; items.get(0) relies on the list being non-empty whenever a position is bound.
        if (((ColorItem) this.items.get(0)).getType() == 4) {
            if (i == 0) {
                colorViewHolder.firstItemMark.setVisibility(0);
            } else {
                colorViewHolder.firstItemMark.setVisibility(8);
            }
        } else {
            colorViewHolder.firstItemMark.setVisibility(8);
        }
        bindSelection(colorViewHolder, i);
        bindClick(colorViewHolder, i);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ColorViewHolder(LayoutInflater.from(this.context).inflate(2131492920, viewGroup, false));
    }

    public void setListener(OnColorSelectListener onColorSelectListener) {
        this.listener = onColorSelectListener;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(ColorViewHolder colorViewHolder, int i) {
        bindItem(colorViewHolder, i);
    }

    public void selectById(int id) {
        // An id that is not in the list gives -1, which matches no position, so no row shows as
        // selected. This only stores the index; the caller must notify the adapter before rows
        // redraw.
        setSelectedIndex(findPositionById(id));
    }

    public void setSelectedIndex(int i) {
        this.selectedIndex = i;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(ColorViewHolder colorViewHolder, int i, List list) {
        bindPartial(colorViewHolder, i, list);
    }

    public void setItems(List list) {
        this.items = list;
        // A null list is replaced with an empty one, so getItemCount and findPositionById never
        // see null.
        if (list == null) {
            this.items = new ArrayList();
        }
        notifyDataSetChanged();
    }

    public void bindPartial(ColorViewHolder colorViewHolder, int i, List list) {
        if (list.isEmpty()) {
            // With no payloads, the base class falls back to the full onBindViewHolder, which runs
            // bindItem.
            super.onBindViewHolder(colorViewHolder, i, list);
            return;
        }
        // Only the first payload is read, and it must be an Integer: 1 rebinds the icon, 2 the
        // click state, 3 selection and click, and any other value does a full bindItem. For
        // example, notifyItemChanged(pos, 3) redraws the check mark without touching the
        // first-item mark.
        int intValue = ((Integer) list.get(0)).intValue();
        if (intValue == 1) {
            bindIcon(colorViewHolder, i);
        } else if (intValue == 2) {
            bindClick(colorViewHolder, i);
        } else if (intValue == 3) {
            bindSelection(colorViewHolder, i);
            bindClick(colorViewHolder, i);
        } else {
            bindItem(colorViewHolder, i);
        }
    }

    protected static class ColorViewHolder extends RecyclerView.ViewHolder {
        public ImageView colorIcon;
        public View firstItemMark;
        public View selectionBackground;
        public ImageView checkIcon;

        public ColorViewHolder(View view) {
            super(view);
            this.colorIcon = (ImageView) view.findViewById(2131296921);
            this.firstItemMark = view.findViewById(2131296976);
            this.selectionBackground = view.findViewById(2131296635);
            this.checkIcon = (ImageView) view.findViewById(2131296592);
            NightModeManager.getInstance().clearViewNightMode(this.checkIcon);
        }
    }
}
