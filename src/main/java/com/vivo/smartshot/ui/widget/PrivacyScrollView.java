/*
 * A ScrollView whose height is capped at one third of the display height; it reads the display
 * through MultiWindowManager when measuring.
 */
package com.vivo.smartshot.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ScrollView;

import com.vivo.smartshot.utils.MultiWindowManager;
import com.vivo.smartshot.utils.LogUtils2;

public class PrivacyScrollView extends ScrollView {
    private Context mContext;
    /**
     * Reused on every measure pass instead of allocating new metrics each time.
     */
    private DisplayMetrics mRealDisplayMetrics = new DisplayMetrics();

    public PrivacyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivacyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Replaces the parent's height spec with AT_MOST a third of the display, so even an exact
     * height from the parent becomes an upper bound. Example: a 2400 px tall display gives at most
     * 800 px. If reading the display throws, the error is logged and the original spec is used
     * unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            MultiWindowManager.getInstance(mContext.getApplicationContext()).getDisplay().getMetrics(mRealDisplayMetrics);
            // Limit the height to a third of the display
            int maxHeight = mRealDisplayMetrics.heightPixels / 3;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        } catch (Exception e) {
            LogUtils2.errorWithTag("PrivacyScrollView", "getFocusedDisplay error："+ e.getMessage());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
