// Stand-in for com.vivo.springkit.nestedScroll.NestedScrollLayout3 of the vendor spring-scroll library
// (absent here): a LinearLayout that gives a pager inside it a springy overscroll, told whether its child is
// a pager and which snap helper pages it. This stand-in keeps those settings, lays out like a LinearLayout
// and adds no spring. Only the members the code calls are here.
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.VivoPagerSnapHelper;

public class NestedScrollLayout3 extends LinearLayout {
    private boolean isViewPager;
    private VivoPagerSnapHelper snapHelper;

    public NestedScrollLayout3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsViewPager(boolean isViewPager) {
        this.isViewPager = isViewPager;
    }

    public void setVivoPagerSnapHelper(VivoPagerSnapHelper snapHelper) {
        this.snapHelper = snapHelper;
    }
}
