/*
 * Touch listener that fades a view to 30% alpha on press and back on release or cancel. It clicks
 * only when the finger lifts within 20px of where it went down. downX and downY carry the down
 * position to the up event.
 */
package app.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

/**
 * Dims the view while it is pressed and performs a click on release.
 */
public class AlphaTouchListener implements View.OnTouchListener {
    /**
     * The same curve drives both fades; the press fade takes 200 ms and the release fade 250 ms.
     */
    private final PathInterpolator interpolator =
            new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
    private float downX, downY;

    private final void pressDown(View view) {
        view.animate()
                .alpha(0.3f)
                .setDuration(200)
                .setInterpolator(interpolator)
                .start();
    }

    private final void pressUp(View view) {
        view.animate()
                .alpha(1.0f)
                .setDuration(250)
                .setInterpolator(interpolator)
                .start();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getRawX();
                this.downY = event.getRawY();
                pressDown(view);
                break;

            case MotionEvent.ACTION_UP:
                // Moving more than 20px from the down position cancels the click.
                boolean longPressed = (Math.abs(event.getRawX() - this.downX) > 20)
                        || (Math.abs(event.getRawY() - this.downY) > 20);
                pressUp(view);
                if (!longPressed) {
                    view.performClick();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                pressUp(view);
                break;
        }

        // Returning true for every action keeps the rest of the gesture coming here and bypasses
        // the view's own click handling, so performClick below is the only click.
        return true;
    }
}
