package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small popup bubble with one line of tip text, shown next to an anchor view.
 */
public class BubbleTip extends PopupWindow {
    private final Context context;
    private final LinearLayout container;
    private int gravity = Gravity.START;

    public BubbleTip(Context context) {
        super(context);
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(12);
        container.setPadding(padding, padding / 2, padding, padding / 2);
        container.setBackgroundColor(0xE6333333);
        setContentView(container);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /** Adds a line of tip text and returns its holder. */
    public ItemViewHolder createItem(String title) {
        LinearLayout row = new LinearLayout(context);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        row.addView(titleView);
        container.addView(row);
        ItemViewHolder holder = new ItemViewHolder();
        holder.setTitleView(titleView);
        holder.setPosition(container.getChildCount() - 1);
        return holder;
    }

    /** Which side of the anchor the bubble is aligned to (Gravity.START or END). */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /** Shows the bubble above the anchor, moved by (x, y). */
    public void showAt(View anchor, int x, int y) {
        container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int offsetY = -anchor.getHeight() - container.getMeasuredHeight() + y;
        showAsDropDown(anchor, x, offsetY, gravity);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
