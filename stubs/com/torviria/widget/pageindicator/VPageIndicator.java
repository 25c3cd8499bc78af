// Stand-in for com.torviria.widget.pageindicator.VPageIndicator, the page-dots view of the vendor
// UI-component library (absent here). The code only places it and treats it as a View; nothing tells it
// the page count, so it draws nothing and, laid out to wrap its content, takes no room.
package com.torviria.widget.pageindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VPageIndicator extends View {
    public VPageIndicator(Context context) {
        super(context);
    }

    public VPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
