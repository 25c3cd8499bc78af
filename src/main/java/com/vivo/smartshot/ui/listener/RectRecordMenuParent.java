package com.vivo.smartshot.ui.listener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 自定义矩形录屏菜单的父布局，用于监听拖拽事件
 */
public final class RectRecordMenuParent extends FrameLayout {
    /**
     * Movement from the down point in raw screen pixels. It is reset to zero when a gesture ends.
     */
    private float totalMoveX;
    private float totalMoveY;
    private float downRawX;
    private float downRawY;

    public RectRecordMenuParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move sets the current distance from the down point rather than adding to a
                // sum. Three moves each 8 px from the down point stay at 8, which is under the
                // threshold.
                totalMoveX = Math.abs(event.getRawX() - downRawX);
                totalMoveY = Math.abs(event.getRawY() - downRawY);
                break;
            case MotionEvent.ACTION_CANCEL:
                // CANCEL falls through into UP, so both end the gesture with the totals reset.
                totalMoveX = 0;
                totalMoveY = 0;
            case MotionEvent.ACTION_UP:
                totalMoveX = 0;
                totalMoveY = 0;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Past 20 px on either axis, touches are taken from the children so this parent handles
        // the drag.
        if (totalMoveX > 20 || totalMoveY > 20) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}
