// Stand-in for com.vivo.widget.hover.base.TargetEventHelper of the vendor pointer hover-effect library
// (absent here; its subclasses FollowHelper and MultiFollowHelper are in src/main/java): what a hover target
// does when the pointer enters, leaves, moves over or presses it. Only what the library's classes use is
// here.
package com.vivo.widget.hover.base;

import com.vivo.widget.hover.view.TargetView;

public abstract class TargetEventHelper {
    protected ActionListener mListener;

    public void setActionListener(ActionListener listener) {
        mListener = listener;
    }

    public abstract void actionDown(TargetView targetView);

    public abstract void actionMove(TargetView targetView);

    public abstract void actionUp(TargetView targetView);

    public abstract void actionUpWithExit(TargetView targetView);

    public abstract void enter(TargetView targetView);

    public abstract void exit(TargetView targetView);

    public abstract void move(TargetView targetView, int xDistance, int yDistance, int offsetX, int offsetY,
            float moveFactorX, float moveFactorY);

    /** Told when a press on a target is released. */
    public interface ActionListener {
        void onActionUpEnd();
    }
}
