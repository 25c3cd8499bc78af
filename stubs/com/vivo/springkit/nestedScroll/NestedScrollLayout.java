// Stand-in for com.vivo.springkit.nestedScroll.NestedScrollLayout of the vendor spring-scroll library
// (absent here): a LinearLayout that gives its scrolling child a springy overscroll. This stand-in lays out
// like a LinearLayout and adds no spring.
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NestedScrollLayout extends LinearLayout {
    public NestedScrollLayout(Context context) {
        super(context);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
