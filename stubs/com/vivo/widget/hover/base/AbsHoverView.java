// Stand-in for com.vivo.widget.hover.base.AbsHoverView of the vendor pointer hover-effect library (absent
// here): the view drawn under the pointer in the root view's overlay. It is laid out by hand at the hover
// region, keeps the shape (size and corner radius) to draw, fades in when it snaps to a target and out when
// it leaves, and reports those fades to its listener. Only what the library's classes use is here.
package com.vivo.widget.hover.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public abstract class AbsHoverView extends View {
    private static final long FADE_MILLIS = 150L;

    protected int mShapeWidth;
    protected int mShapeHeight;
    protected int mRadius;
    protected int mCurrentX;
    protected int mCurrentY;
    protected boolean mFirst;
    protected boolean mExit;
    protected boolean mPressed;
    protected boolean mDarkMode;
    private ValueAnimator mAnimator;
    private AnimatorListener mAnimatorListener;

    public AbsHoverView(Context context) {
        super(context);
    }

    public void init(Rect region, int radius, Rect outerRect) {
        mRadius = radius;
        Rect shape = outerRect != null ? outerRect : region;
        updateShape(shape.width(), shape.height());
        updateLayout(region.left, region.top, region.right, region.bottom);
    }

    public void enter(int x, int y, int radius, Rect region, Rect outerRect) {
        mCurrentX = x;
        mCurrentY = y;
        mRadius = radius;
        updateShape(outerRect.width(), outerRect.height());
        updateLayout(region.left, region.top, region.right, region.bottom);
        setVisibility(VISIBLE);
        fade(getAlpha(), 1f, true);
    }

    public void exit(int x, int y, Rect region) {
        mCurrentX = x;
        mCurrentY = y;
        updateLayout(region.left, region.top, region.right, region.bottom);
        fade(getAlpha(), 0f, false);
    }

    public void updateShape(int width, int height) {
        mShapeWidth = width;
        mShapeHeight = height;
    }

    public void updateLayout(int left, int top, int right, int bottom) {
        layout(left, top, right, bottom);
        invalidate();
    }

    public void actionDown(int x, int y) {
        mPressed = true;
        invalidate();
    }

    public void actionUp(int x, int y) {
        mPressed = false;
        invalidate();
    }

    public void setCurrentX(int x) {
        mCurrentX = x;
    }

    public void setCurrentY(int y) {
        mCurrentY = y;
    }

    public void setFirst(boolean first) {
        mFirst = first;
    }

    public void setExit(boolean exit) {
        mExit = exit;
    }

    public void setUseDarkMode(boolean darkMode) {
        mDarkMode = darkMode;
        invalidate();
    }

    public void setAnimatorListener(AnimatorListener listener) {
        mAnimatorListener = listener;
    }

    public boolean isInAnimation() {
        return mAnimator != null && mAnimator.isRunning();
    }

    public void endAnimator() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.end();
        }
    }

    /** Drops the running fade and the listener, as when the pointer leaves the root view. */
    public void removeCallback() {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        mAnimatorListener = null;
    }

    private void fade(float from, float to, boolean entering) {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setDuration(FADE_MILLIS);
        mAnimator.addUpdateListener(animation -> setAlpha((Float) animation.getAnimatedValue()));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mAnimatorListener != null) {
                    if (entering) {
                        mAnimatorListener.onEnterAnimatorStart();
                    } else {
                        mAnimatorListener.onExitAnimatorStart();
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!entering) {
                    setVisibility(INVISIBLE);
                }
                if (mAnimatorListener != null) {
                    if (entering) {
                        mAnimatorListener.onEnterAnimatorEnd();
                    } else {
                        mAnimatorListener.onExitAnimatorEnd();
                    }
                }
            }
        });
        mAnimator.start();
    }

    public interface AnimatorListener {
        void onEnterAnimatorStart();

        void onEnterAnimatorEnd();

        void onExitAnimatorStart();

        void onExitAnimatorEnd();
    }
}
