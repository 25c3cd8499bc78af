package floating;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import callback.WindowCallback;

/**
 * Drags a floating window (the screenshot menu, the area-record panel) with the finger and lets
 * it slide on after a fling, always keeping the whole window inside the safe area. Positions are
 * handed to the callbacks, which move the window; nothing here moves it by itself except
 * updateViewLayout.
 *
 * Touch input: the window gives each event to handleTouchEvent (or addMovement) and calls
 * onTouchDown with the finger's offset inside the window, then onTouchMove and onTouchUp
 * (onDown, onMove, onUp are the same calls).
 */
public class FloatingRecordWindow {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SLIDING = 2;

    private static final long SLIDE_DURATION_MS = 250L;
    /** Seconds of the fling velocity the window slides on for. */
    private static final float SLIDE_FACTOR = 0.15f;

    private final WindowManager windowManager;
    private final List<WindowCallback> callbacks = new ArrayList<>();
    private final Rect safeArea = new Rect();
    private int width;
    private int height;
    private int mode;
    private float offsetX;
    private float offsetY;
    private float rawX;
    private float rawY;
    private boolean touching;
    private boolean moved;
    private int lastX;
    private int lastY;
    private VelocityTracker velocityTracker;
    private ValueAnimator slideAnimator;

    public FloatingRecordWindow(Context context, WindowManager windowManager, int width, int height) {
        this.windowManager = windowManager;
        this.width = width;
        this.height = height;
        safeArea.set(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Adds a callback that receives the positions; returns this helper for chaining.
     */
    public FloatingRecordWindow setMoveCallback(WindowCallback callback) {
        addCallback(callback);
        return this;
    }

    public void addCallback(WindowCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(WindowCallback callback) {
        callbacks.remove(callback);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        safeArea.set(left, top, right, bottom);
    }

    public void setSafeArea(int left, int top, int right, int bottom) {
        setBounds(left, top, right, bottom);
    }

    /**
     * No limit until setSafeArea is called again.
     */
    public void resetSafeArea() {
        safeArea.set(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void handleTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stop();
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        rawX = event.getRawX();
        rawY = event.getRawY();
    }

    public void addMovement(MotionEvent event) {
        handleTouchEvent(event);
    }

    /**
     * x and y are where the finger is inside the window.
     */
    public void onTouchDown(float x, float y) {
        offsetX = x;
        offsetY = y;
        touching = true;
        moved = false;
        lastX = Math.round(rawX - x);
        lastY = Math.round(rawY - y);
    }

    public void onDown(float x, float y) {
        onTouchDown(x, y);
    }

    public void onTouchMove() {
        if (!touching) {
            return;
        }
        moved = true;
        moveTo(Math.round(rawX - offsetX), Math.round(rawY - offsetY), STATE_DRAGGING);
    }

    public void onMove() {
        onTouchMove();
    }

    /**
     * Slides on in the fling direction for a short distance, then reports the idle state.
     */
    public void onTouchUp() {
        if (!touching) {
            return;
        }
        touching = false;
        if (!moved) {
            // A tap leaves the window where it is.
            return;
        }
        float velocityX = 0f;
        float velocityY = 0f;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            velocityX = velocityTracker.getXVelocity();
            velocityY = velocityTracker.getYVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
        }
        final int startX = lastX;
        final int startY = lastY;
        final int endX = clampX(Math.round(startX + velocityX * SLIDE_FACTOR));
        final int endY = clampY(Math.round(startY + velocityY * SLIDE_FACTOR));
        if (endX == startX && endY == startY) {
            moveTo(startX, startY, STATE_IDLE);
            return;
        }
        slideAnimator = ValueAnimator.ofFloat(0f, 1f);
        slideAnimator.setDuration(SLIDE_DURATION_MS);
        slideAnimator.setInterpolator(new DecelerateInterpolator());
        slideAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            int state = fraction < 1f ? STATE_SLIDING : STATE_IDLE;
            moveTo(Math.round(startX + (endX - startX) * fraction),
                    Math.round(startY + (endY - startY) * fraction), state);
        });
        slideAnimator.start();
    }

    public void onUp() {
        onTouchUp();
    }

    /**
     * Ends a slide where it is.
     */
    public void stop() {
        ValueAnimator animator = slideAnimator;
        slideAnimator = null;
        if (animator != null) {
            animator.cancel();
        }
    }

    public void stopAnimation() {
        stop();
    }

    public void updateViewLayout(View view, WindowManager.LayoutParams layoutParams) {
        windowManager.updateViewLayout(view, layoutParams);
        lastX = layoutParams.x;
        lastY = layoutParams.y;
    }

    private int clampX(int x) {
        return Math.max(safeArea.left, Math.min(x, safeArea.right - width));
    }

    private int clampY(int y) {
        return Math.max(safeArea.top, Math.min(y, safeArea.bottom - height));
    }

    private void moveTo(int x, int y, int state) {
        lastX = clampX(x);
        lastY = clampY(y);
        for (WindowCallback callback : new ArrayList<>(callbacks)) {
            callback.onPositionChanged(lastX, lastY, state);
        }
    }
}
