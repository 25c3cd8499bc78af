/*
 * Holds references to one list row's views and its position. Icon, title and position have
 * setters; the root layout, detail and subtitle views have getters only.
 */
package app.widget;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ItemViewHolder {
    private int position;
    private LinearLayout rootLayout;
    private ImageView iconView;
    private TextView titleView;
    private TextView detailView;
    private TextView subtitleView;

    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public TextView getDetailView() {
        return detailView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public int getPosition() {
        return position;
    }

    public void setIconView(ImageView iconView) {
        this.iconView = iconView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
