// Stand-in for com.vivo.widget.hover.base.HoverEventHelper of the vendor pointer hover-effect library
// (absent here; its subclass core.MultiShadowHelper is in src/main/java): the state a hover helper works on
// (the root view and its overlay, the registered targets keyed by their parent, the hover view, the
// target animations and the current pointer) and the events HoverEffect hands it. Only what the library's
// classes use is here.
package com.vivo.widget.hover.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import com.vivo.widget.hover.target.MultiFollowHelper;
import com.vivo.widget.hover.view.TargetView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class HoverEventHelper {
    protected final Context mContext;
    protected final AbsHoverView mHoverView;
    protected final TargetEventHelper mTargetHelper = new MultiFollowHelper();
    protected View mDecor;
    protected ViewGroupOverlay mDecorOverlay;
    protected Map<View, List<TargetView>> mTargetInformation = new LinkedHashMap<>();
    protected TargetView mCurrentTarget;
    protected TargetView mInTarget;
    protected TargetView mOutTarget;
    protected int mCurrentX;
    protected int mCurrentY;

    public HoverEventHelper(Context context, AbsHoverView hoverView) {
        mContext = context;
        mHoverView = hoverView;
        // After a press is released the pointer may no longer be over the target.
        mTargetHelper.setActionListener(this::checkPosition);
    }

    /** Binds this helper to the root view and the target map of a HoverEffect. */
    public void attach(ViewGroup decor, Map<View, List<TargetView>> targetInformation) {
        mDecor = decor;
        mDecorOverlay = decor.getOverlay();
        mTargetInformation = targetInformation;
    }

    public void setUseDarkMode(boolean darkMode) {
        mHoverView.setUseDarkMode(darkMode);
    }

    /** The target rects changed: rebuild the scene regions and recheck the pointer. */
    public void updateRegion() {
        updateHoverEffectRegion();
        checkPosition();
    }

    public abstract void checkPosition();

    public abstract void handleActionDown(float x, float y);

    public abstract void handleActionMove(float x, float y, float dx, float dy);

    public abstract void handleActionUp(float x, float y);

    public abstract void handleHoverEnter(float x, float y);

    public abstract void handleHoverExit(float x, float y);

    public abstract void handleHoverMove(float x, float y, float dx, float dy);

    public abstract void resetPointer(boolean focus);

    protected abstract void updateHoverEffectRegion();
}
