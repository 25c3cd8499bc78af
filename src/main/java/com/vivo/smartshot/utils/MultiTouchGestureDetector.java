/*
 * Turns MotionEvents fed to onTouchEvent into scale gestures, reported to OnScaleListener as
 * begin, repeated scale and end. mMode picks the source: 0 is a normal multi-finger pinch, 1
 * follows a double tap seen by the inner GestureDetector, and 2 lasts while the stylus primary
 * button is held. In modes 1 and 2 the focus is pinned to the down point and the span comes from
 * vertical travel. getScale and getFocusX/Y read the fields the current event has just set, so
 * inside a callback they describe that event.
 */
package com.vivo.smartshot.utils;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MultiTouchGestureDetector {
    private int mMode = 0;
    private final Context mContext;
    private final OnScaleListener mListener;
    private int mTouchSlop;
    private final Handler mHandler;
    private int mSpanSlop;
    private GestureDetector mDetector;
    private boolean mGestureDetectorEnabled;
    private boolean mMoveEnabled;
    private float mFocusX;
    private float mFocusY;
    private long mCurrTime;
    private long mPrevTime;
    private boolean mInProgress;
    private float mCurrSpanX;
    private float mCurrSpanY;
    private float mCurrentSpan;
    private float mPrevSpanX;
    private float mPrevSpanY;
    private float mPreviousSpan;
    /**
     * Span at the last pointer change or gesture end. A new gesture starts only once the span
     * moves more than mTouchSlop away from it.
     */
    private float mInitialSpan;
    private float mDownX;
    private float mDownY;
    private boolean mMovingUp;

    public MultiTouchGestureDetector(Context context, OnScaleListener listener) {
        this(context, listener, (Handler) null);
    }

    public MultiTouchGestureDetector(Context context, OnScaleListener listener, Handler handler) {
        mContext = context;
        mListener = listener;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSpanSlop = mTouchSlop;
        mHandler = handler;
        int mTargetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        // Double-tap scaling is enabled only for target SDK above 18, and stylus-button scaling
        // only above 22.
        if (mTargetSdkVersion > 18) {
            setGestureDetectorEnabled(true);
        }
        if (mTargetSdkVersion > 22) {
            setMoveEnabled(true);
        }
    }

    private boolean isDoubleTapping() {
        return mMode != 0;
    }

    public float getFocusX() {
        return mFocusX;
    }

    public float getFocusY() {
        return mFocusY;
    }

    public float getScale() {
        if (isDoubleTapping()) {
            // In modes 1 and 2, moving up while the span shrinks, or down while it grows, scales
            // up. The change is halved: span 120 after 100 gives |1 - 1.2| * 0.5 = 0.1, so 1.1 or
            // 0.9.
            boolean scaleUp = (mMovingUp && mCurrentSpan < mPreviousSpan) || (!mMovingUp && mCurrentSpan > mPreviousSpan);
            float spanDiff = Math.abs(1 - (mCurrentSpan / mPreviousSpan)) * 0.5f;
            // Checked after the division, so with a zero previous span the computed spanDiff is
            // discarded and 1 is returned.
            if (mPreviousSpan <= 0) {
                return 1;
            }
            return scaleUp ? (1 + spanDiff) : (1 - spanDiff);
        }
        // Normal pinch: for example 300 / 200 = 1.5; 1 when there is no previous span.
        return (mPreviousSpan > 0 ? mCurrentSpan / mPreviousSpan : 1);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean fingerUp = false;
        mCurrTime = event.getEventTime();

        final int action = event.getActionMasked();

        // Forward the event to check for double tap gesture
        if (mGestureDetectorEnabled) {
            mDetector.onTouchEvent(event);
        }

        final int count = event.getPointerCount();
        boolean isStylusButtonDown = (event.getButtonState()
                & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;
        // Releasing the stylus button in mode 2 ends the stream just as UP or CANCEL does.
        boolean anchoredScaleCancelled =
                (mMode == 2 && !isStylusButtonDown);

        final boolean streamComplete = action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL ||
                anchoredScaleCancelled;

        // DOWN or stream end closes any running gesture and resets to mode 0. On stream end the
        // event is consumed without further work.
        if (action == MotionEvent.ACTION_DOWN || streamComplete) {
            if (mInProgress) {
                mListener.onScaleEnd(this);
                mInProgress = false;
                mInitialSpan = 0;
                mMode = 0;
            } else if (isDoubleTapping() && streamComplete) {
                mInProgress = false;
                mInitialSpan = 0;
                mMode = 0;
            }
            if (streamComplete) {
                return true;
            }
        }

        if (!mInProgress && mMoveEnabled &&
                !isDoubleTapping() && !streamComplete && isStylusButtonDown) {
            mDownX = event.getX();
            mDownY = event.getY();
            mMode = 2;
            mInitialSpan = 0;
        }

        final boolean configChange = action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_POINTER_UP ||
                action == MotionEvent.ACTION_POINTER_DOWN || anchoredScaleCancelled;

        if (action == MotionEvent.ACTION_POINTER_UP) {
            fingerUp = true;
        }

        // A lifting pointer is left out of the sums and the divisor: with three pointers and one
        // going up, the average is over two.
        final int skipIndex = fingerUp ? event.getActionIndex() : -1;

        // Determine focal point
        float sumX = 0, sumY = 0;
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
        }

        final int div = fingerUp ? count - 1 : count;
        float focusX = isDoubleTapping() ? mDownX : sumX / div;
        float focusY = isDoubleTapping() ? mDownY : sumY / div;

        if (isDoubleTapping()) {
            // getY() is the first pointer's y; a value above the down point means moving up.
            if (event.getY() < mDownY) {
                mMovingUp = true;
            } else {
                mMovingUp = false;
            }
        }

        // Determine average deviation from focal point
        float devSumX = 0, devSumY = 0;
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            devSumX += Math.abs(event.getX(i) - focusX);
            devSumY += Math.abs(event.getY(i) - focusY);
        }
        // Average distance from the focus is doubled to give a full span per axis. Two fingers 100
        // px apart horizontally each deviate 50, so devX = 100.
        float devX = 2 * (devSumX / div);
        float devY = 2 * (devSumY / div);

        float spanX = devX;
        float spanY = devY;

        float spanSqrt = 0f;
        if (isDoubleTapping()) {
            spanSqrt = devY;
        } else {
            spanSqrt = (float) Math.hypot(spanX, spanY);
        }

        final boolean wasInProgress = mInProgress;
        mFocusX = focusX;
        mFocusY = focusY;

        // A normal pinch ends when its span drops below mSpanSlop or the pointer count changes.
        // mInitialSpan records where it ended.
        if (!isDoubleTapping() && mInProgress && (spanSqrt < mSpanSlop || configChange)) {
            mListener.onScaleEnd(this);
            mInProgress = false;
            mInitialSpan = spanSqrt;
        }

        // Resetting current and previous spans on a pointer change keeps the next move from
        // reading the new finger set as a jump.
        if (configChange) {
            mCurrSpanX = mPrevSpanX = spanX;
            mCurrSpanY = mPrevSpanY = spanY;
            mCurrentSpan = mPreviousSpan = spanSqrt;
            mInitialSpan = mCurrentSpan;
        }

        final int minSpan = isDoubleTapping() ? mTouchSlop : mSpanSlop;
        // Begins once the span reaches the slop and either a gesture was running before this event
        // or the span has moved past mTouchSlop from mInitialSpan. The result of onScaleBegin
        // decides whether the gesture runs.
        if (!mInProgress && spanSqrt >= minSpan &&
                (wasInProgress || Math.abs(spanSqrt - mInitialSpan) > mTouchSlop)) {
            mCurrSpanX = mPrevSpanX = spanX;
            mCurrSpanY = mPrevSpanY = spanY;
            mCurrentSpan = mPreviousSpan = spanSqrt;
            mPrevTime = mCurrTime;
            mInProgress = mListener.onScaleBegin(this);
        }

        if (action == MotionEvent.ACTION_MOVE) {
            mCurrSpanX = spanX;
            mCurrSpanY = spanY;
            mCurrentSpan = spanSqrt;

            boolean updatePrev = true;

            if (mInProgress) {
                updatePrev = mListener.onScale(this);
            }

            // When onScale returns false, the previous values stay, so the next ratio is measured
            // from the last accepted span.
            if (updatePrev) {
                mPrevSpanX = mCurrSpanX;
                mPrevSpanY = mCurrSpanY;
                mPreviousSpan = mCurrentSpan;
                mPrevTime = mCurrTime;
            }
        }

        return true;
    }

    public void setGestureDetectorEnabled(boolean enabled) {
        mGestureDetectorEnabled = enabled;

        // The detector is created once and lazily. Disabling later keeps it but stops forwarding
        // events to it.
        if (enabled && mDetector == null) {
            GestureDetector.SimpleOnGestureListener gestureListener =
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDoubleTap(MotionEvent event) {
                            mDownX = event.getX();
                            mDownY = event.getY();
                            mMode = 1;
                            return true;
                        }
                    };
            mDetector = new GestureDetector(mContext, gestureListener, mHandler);
        }
    }

    public void setMoveEnabled(boolean enabled) {
        mMoveEnabled = enabled;
    }

    public interface OnScaleListener {
        boolean onScale(MultiTouchGestureDetector detector);

        boolean onScaleBegin(MultiTouchGestureDetector detector);

        void onScaleEnd(MultiTouchGestureDetector detector);

    }
}
