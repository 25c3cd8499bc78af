/*
 * Drives FloatingRecordWindow through paired calls, each handleTouchEvent followed by the matching
 * onTouchDown/Move/Up, and records every position callback. The window is 100 by 50 inside a safe
 * area of x 0..1080 and y 40..1900, so a clamped position lies in x 0..980 and y 40..1850. One
 * test drags and then lets the window slide on. The other taps without moving and expects no
 * callback.
 */
package floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A dragged floating panel follows the finger but never leaves the safe area, also when it slides
 * on after the finger lifts; a tap does not move it.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingRecordWindowTest {
    /**
     * Each entry is {x, y, state} in callback order, so the last one is the latest position.
     */
    private final List<int[]> positions = new ArrayList<>();

    private FloatingRecordWindow newWindow() {
        Context context = RuntimeEnvironment.getApplication();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        FloatingRecordWindow window = new FloatingRecordWindow(context, wm, 100, 50);
        window.setSafeArea(0, 40, 1080, 1900);
        window.addCallback((x, y, state) -> positions.add(new int[]{x, y, state}));
        return window;
    }

    private static MotionEvent event(int action, float rawX, float rawY, long time) {
        // Down time is 0 for every event; only the event time changes, 100 ms per move here. With
        // no offset set, an event obtained this way has equal raw and local coordinates, which is
        // why the parameters are named rawX and rawY.
        return MotionEvent.obtain(0, time, action, rawX, rawY, 0);
    }

    @Test
    public void dragFollowsTheFingerInsideTheSafeArea() {
        FloatingRecordWindow window = newWindow();
        long t = SystemClock.uptimeMillis();
        // The finger touches 50,25 inside a window at 100,125.
        window.handleTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 150, t));
        window.onTouchDown(50, 25);

        window.handleTouchEvent(event(MotionEvent.ACTION_MOVE, 400, 300, t + 100));
        window.onTouchMove();
        int[] moved = positions.get(positions.size() - 1);
        // 400 - 50 = 350 and 300 - 25 = 275: the finger keeps its 50,25 offset inside the window.
        assertEquals(350, moved[0]);
        assertEquals(275, moved[1]);
        assertEquals(FloatingRecordWindow.STATE_DRAGGING, moved[2]);

        // Far past the right and top edges the window stops at them.
        window.handleTouchEvent(event(MotionEvent.ACTION_MOVE, 5000, -300, t + 200));
        window.onTouchMove();
        int[] clamped = positions.get(positions.size() - 1);
        // 5000 - 50 would be 4950, clamped to 1080 - 100 = 980; -300 - 25 = -325 is clamped to the
        // top, 40.
        assertEquals(980, clamped[0]);
        assertEquals(40, clamped[1]);

        window.handleTouchEvent(event(MotionEvent.ACTION_UP, 5000, -300, t + 210));
        window.onTouchUp();
        // One second of looper time lets the slide after lifting run to its end, so the last state
        // is idle and the position lies inside the clamped range.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        int[] last = positions.get(positions.size() - 1);
        assertEquals(FloatingRecordWindow.STATE_IDLE, last[2]);
        assertTrue(last[0] >= 0 && last[0] <= 980);
        assertTrue(last[1] >= 40 && last[1] <= 1850);
    }

    @Test
    public void tapLeavesTheWindowInPlace() {
        FloatingRecordWindow window = newWindow();
        long t = SystemClock.uptimeMillis();
        window.handleTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 150, t));
        window.onTouchDown(50, 25);
        window.handleTouchEvent(event(MotionEvent.ACTION_UP, 150, 150, t + 50));
        window.onTouchUp();
        ShadowLooper.idleMainLooper();

        assertTrue(positions.isEmpty());
    }
}
