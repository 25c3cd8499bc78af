package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Presses a view as a finger does: a touch down and up in its middle. Unlike performClick, a
 * disabled view takes the touch without clicking, so a button that can't be pressed fails the test.
 */
public final class Finger {
    private Finger() {
    }

    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // An attached view posts its click to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
