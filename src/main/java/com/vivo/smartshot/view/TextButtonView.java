/*
 * A text view that gives press feedback by fading to 30% opacity over 200 ms on touch-down and
 * back to full opacity over 250 ms on release or cancel. Both fades use the shared standard
 * interpolator.
 */
package com.vivo.smartshot.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.vivo.smartshot.utils.Interpolators;

/* TextButton with Alpha Animation */

@SuppressLint("AppCompatCustomView")
public final class TextButtonView extends TextView {
    public TextButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The animation is only visual feedback, so the event always reaches the superclass
        // afterward and normal click handling still runs.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                animate().setDuration(200L)
                        .alpha(0.3F)
                        .setInterpolator(Interpolators.instance.getStandardInterpolator())
                        .start();
                break;

            // Cancel is handled as well so the text does not stay dimmed when a parent takes the
            // gesture away.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animate().setDuration(250L)
                        .alpha(1.0F)
                        .setInterpolator(Interpolators.instance.getStandardInterpolator())
                        .start();
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
