/*
 * Touch listener that shrinks a view to 95% on press and restores it on release or cancel. It
 * clicks only for a tap shorter than 500 ms that ends within 16dp of the down point; the 16dp is
 * converted to pixels once, in the constructor.
 */
package app.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.fensabex.util.ShotUtils;

import com.vivo.smartshot.utils.Interpolators;

/**
 * Scales the view down while it is pressed and performs a click on a short tap.
 */
public final class TouchScaleListener implements View.OnTouchListener {
    private final float slop;
    private float downX, downY;

    public TouchScaleListener(Context context) {
        this.slop = ShotUtils.dpToPx(context, 16f);
    }

    private final void scaleDown(View view) {
        view.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(200)
                .setInterpolator(Interpolators.instance.getStandardInterpolator())
                .start();
    }

    private final void scaleUp(View view) {
        view.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(250)
                .setInterpolator(Interpolators.instance.getStandardInterpolator())
                .start();
    }

    private final boolean isClick(MotionEvent event) {
        // Measures from the down event to the up event; a 600 ms hold is never a click, however
        // still the finger stayed.
        if (event.getEventTime() - event.getDownTime() > 500L) {
            return false;
        }

        float distance = ShotUtils.distanceFloat(this.downX,
                this.downY,
                event.getRawX(),
                event.getRawY());
        // A distance exactly equal to slop still counts as a click; only a strictly greater
        // distance cancels it.
        return !(distance > slop);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getRawX();
                this.downY = event.getRawY();
                scaleDown(view);
                break;
            case MotionEvent.ACTION_CANCEL:
                scaleUp(view);
                break;

            case MotionEvent.ACTION_UP:
                scaleUp(view);
                if (isClick(event)) {
                    view.performClick();
                }
                break;
        }
        // Consuming every event keeps the gesture here and bypasses the view's own click, so
        // performClick from isClick is the only click.
        return true;
    }
}
