// Stand-in for com.torviria.widget.tabs.VTabLayout, the tab bar of the vendor UI-component library (absent
// here; X is an obfuscated name, the one the code uses). It is the VTabLayoutInternal tab row; the move
// type, scroll and X switches only change the vendor's indicator animation and are kept, not drawn. Only
// the members the code calls are here.
package com.torviria.widget.tabs;

import android.content.Context;
import android.util.AttributeSet;

import com.torviria.widget.tabs.internal.VTabLayoutInternal;

public class VTabLayout extends VTabLayoutInternal {
    private int moveType;
    private boolean scroll = true;
    private boolean x;

    public VTabLayout(Context context) {
        super(context);
    }

    public VTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMoveType(int moveType) {
        this.moveType = moveType;
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    public void X(boolean enabled) {
        x = enabled;
    }

    /** Selects the tab at position, as a tap on it does. */
    public void setSelectTab(int position) {
        l_2 tab = g0(position);
        if (tab != null) {
            select(tab);
        }
    }
}
