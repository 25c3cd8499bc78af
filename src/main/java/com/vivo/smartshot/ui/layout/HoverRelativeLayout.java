/*
 * RelativeLayout with a hover and shadow effect for pointer input. Every constructor attaches a
 * HoverEffect to this view and gives it a MultiShadowHelper. Hover actions in generic motion
 * events, and down, move, up or cancel in touch events, reach the effect only on tablets and only
 * from pointer-class sources. The layout's own dispatch and its result are kept in every case.
 * Window attach refreshes the effect and detach destroys it.
 */
package com.vivo.smartshot.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.core.MultiShadowHelper;

public class HoverRelativeLayout extends RelativeLayout {

    private HoverEffect hoverEffect;

    public HoverRelativeLayout(Context context) {
        super(context);
        initHoverEffect(context);
    }

    public HoverRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHoverEffect(context);
    }

    public HoverRelativeLayout(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);
        initHoverEffect(context);
    }

    private void initHoverEffect(Context context) {
        MultiShadowHelper shadowHelper = new MultiShadowHelper(context);
        hoverEffect = new HoverEffect(this);
        hoverEffect.setHoverEventHelper(shadowHelper);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        int source = event.getSource();
        // Non-tablet devices skip the effect entirely. On tablets, touchscreen input counts as
        // pointer-class too.
        if (FensaBexUtil.isTablet() && (source & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            int actionMasked = event.getAction();
            if (actionMasked == MotionEvent.ACTION_HOVER_ENTER
                    || actionMasked == MotionEvent.ACTION_HOVER_MOVE
                    || actionMasked == MotionEvent.ACTION_HOVER_EXIT) {
                // Forwarding happens before super, so the effect sees the event even when a child
                // consumes it.
                hoverEffect.dispatchHoverEvent(event);
            }
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int source = event.getSource();
        if (FensaBexUtil.isTablet() && (source & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            int actionMasked = event.getAction();
            if (actionMasked == MotionEvent.ACTION_DOWN
                    || actionMasked == MotionEvent.ACTION_MOVE
                    || actionMasked == MotionEvent.ACTION_UP
                    || actionMasked == MotionEvent.ACTION_CANCEL) {
                // Touch actions follow the same rule as hover: getAction must equal the constant
                // exactly.
                hoverEffect.dispatchTouchEvent(event);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public HoverEffect getHoverEffect() {
        return hoverEffect;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        hoverEffect.updateEffectState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hoverEffect.destroyEffect();
    }
}
