package gesture;

import android.view.MotionEvent;

/**
 * Filters touches for the selection engines: a touch with more than one finger down is swallowed,
 * so only single-finger strokes draw.
 */
public class GestureHandler {

    public boolean shouldIntercept(MotionEvent event) {
        return event.getPointerCount() > 1;
    }
}
