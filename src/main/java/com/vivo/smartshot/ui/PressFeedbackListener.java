/*
 * Turns raw touch events into press-down and press-up callbacks so subclasses can animate a button
 * with the shared easing curve and the 200 ms duration.
 */
package com.vivo.smartshot.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

/**
 * 按钮按下与抬起的触摸监听
 */

public abstract class PressFeedbackListener implements View.OnTouchListener {

    protected PathInterpolator interpolator;
    protected final long duration = 200L;

    /**
     * 抬起
     *
     * @param v view
     */
    protected abstract void onPressUp(View v);

    /**
     * 按下
     *
     * @param v view
     */
    protected abstract void onPressDown(View v);

    public PressFeedbackListener() {
        // Cubic Bézier easing with control points (0.25, 0.45) and (0.3, 1), built once for each
        // listener.
        interpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onPressDown(v);
                    break;
                // A cancelled gesture, for example one a scrolling parent takes over, is handled
                // like a release so onPressUp still runs.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    onPressUp(v);
                    break;
                default:
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own click and pressed
        // handling still run.
        return false;
    }
}
