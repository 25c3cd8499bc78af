// Stand-in for com.torviria.widget.toolbar.VToolbar, the title bar of the vendor UI-component library
// (absent here). It is an AndroidX Toolbar whose title is a clickable text view, with a divider line along
// its bottom edge that can be shown, and whose navigation icon is chosen by a vendor icon code (3859: the
// back arrow). Only the members the code calls are here.
package com.torviria.widget.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class VToolbar extends Toolbar {
    private static final int ICON_BACK = 3859;

    private final TextView titleView;
    private final Paint dividerPaint = new Paint();
    private boolean titleDividerVisible;

    public VToolbar(Context context) {
        this(context, null);
    }

    public VToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        CharSequence layoutTitle = super.getTitle();
        if (layoutTitle != null) {
            super.setTitle(null);
            titleView.setText(layoutTitle);
        }
        dividerPaint.setColor(Color.argb(0x1F, 0, 0, 0));
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density / 2));
        setWillNotDraw(false);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView == null) {
            // A title given in the layout, set by the Toolbar constructor; moved to titleView below.
            super.setTitle(title);
            return;
        }
        titleView.setText(title);
    }

    /** Sets the navigation icon by vendor icon code. */
    @Override
    public void setNavigationIcon(int iconCode) {
        if (iconCode == ICON_BACK) {
            super.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            setNavigationContentDescription(androidx.appcompat.R.string.abc_action_bar_up_description);
        } else {
            super.setNavigationIcon(iconCode);
        }
    }

    public void setOnTitleClickListener(View.OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    public void setTitleDividerVisibility(boolean visible) {
        if (titleDividerVisible != visible) {
            titleDividerVisible = visible;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (titleDividerVisible) {
            float y = getHeight() - dividerPaint.getStrokeWidth() / 2;
            canvas.drawLine(0, y, getWidth(), y, dividerPaint);
        }
    }
}
