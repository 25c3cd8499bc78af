// Stand-in for com.torviria.widget.components.switches.VMoveBoolButton, the switch of the vendor
// UI-component library (absent here). It is
// an android.widget.Switch. Only the members the code calls are here.
package com.torviria.widget.components.switches;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class VMoveBoolButton extends Switch {
    public VMoveBoolButton(Context context) {
        super(context);
    }

    public VMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VMoveBoolButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Told of a tap while the switch waits for its owner to decide the new state. */
    public interface OnWaitListener {
        void a(VMoveBoolButton button);
    }
}
