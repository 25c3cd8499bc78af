/*
 * Consumes every touch on the view it is attached to and shows a toast when the gesture is a tap:
 * released within 500 ms of the down event and no farther than the touch slop from where it
 * started.
 */
package com.vivo.smartshot.editor.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.fensabex.util.ShotUtils;

import com.vivo.smartshot.utils.ToastUtils;

/**
 * 拦截触摸事件，轻触时弹出提示。
 */
public final class TapListener implements View.OnTouchListener {

    private final float touchSlop;
    private float downY;
    private float downX;

    public TapListener(Context context) {
        touchSlop = context.getResources().getDimension(2131166180);
    }

    private boolean isTap(MotionEvent event) {
        long time = event.getEventTime() - event.getDownTime();
        if (time > 500L) return false;
        float distance = ShotUtils.distanceFloat(downX, downY, event.getRawX(), event.getRawY());
        // Example: a down at raw (100, 100) and an up at (103, 104) give a distance of 5, which
        // counts as a tap whenever touchSlop is at least 5.
        return !(distance > touchSlop);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int act = event.getAction();
        if (act == MotionEvent.ACTION_DOWN) {
            this.downX = event.getRawX();
            this.downY = event.getRawY();
        } else if (act == MotionEvent.ACTION_UP) {
            if (isTap(event)) {
                ToastUtils.show(v.getContext(), v.getContext().getString(2131689625));
            }
        }
        return true;
    }
}
