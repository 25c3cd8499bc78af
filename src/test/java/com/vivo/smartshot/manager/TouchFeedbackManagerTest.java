/*
 * Drives TouchFeedbackManager under Robolectric, with touches arriving through
 * ShadowFtInputMonitorUtil. showRecordTrackView adds one ball window and starts monitoring.
 * Delivered events show, move and hide the ball, and hideRecordTrackView removes the window and
 * stops monitoring. Windows are read from Robolectric's window manager, and the main looper is
 * idled after each step so work the manager posted there has run. Prefs are reset before and after
 * each test, so a switch one test writes does not reach the next.
 */
package com.vivo.smartshot.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import shadows.ShadowFtInputMonitorUtil;
import testing.Finger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;
import java.util.List;

/**
 * Touch balls while recording (waits for ContextHelper and FensaBexUtil.shouldHideTouchPoint).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "vivo.util", shadows = ShadowFtInputMonitorUtil.class)
public class TouchFeedbackManagerTest {

    /** FensaBexPrefs caches the store of the test's Application: each test starts and ends without it. */
    @Before
    @After
    public void forgetOtherTestsPrefs() {
        prefs.PrefsReset.reset();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Rereads the views the shadow window manager holds on every call, so counts taken after
     * idling reflect adds and removes.
     */
    private List<View> windows() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(windowManager);
        return shadow.getViews();
    }

    @Test
    public void aBallFollowsTheFingerUntilRecordingStops() {
        TouchFeedbackManager balls = new TouchFeedbackManager(app);
        balls.showRecordTrackView();
        // Runs anything the manager posted to the main looper before the window list is read.
        ShadowLooper.idleMainLooper();

        assertEquals(1, windows().size());
        View ball = windows().get(0);
        assertEquals("hidden until a finger is down", View.GONE, ball.getVisibility());
        assertTrue(ShadowFtInputMonitorUtil.isMonitoring());

        // A down at (500, 800). With ball width w, the expected x is 500 - w/2 and the expected y
        // is 800 - h/2, so the ball's centre sits on the finger.
        ShadowFtInputMonitorUtil.deliver(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500f, 800f, 0));
        ShadowLooper.idleMainLooper();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(View.VISIBLE, ball.getVisibility());
        assertEquals("centred on the finger", 500 - params.width / 2, params.x);
        assertEquals(800 - params.height / 2, params.y);

        ShadowFtInputMonitorUtil.deliver(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 500f, 800f, 0));
        // The ball is checked after 150 ms of looper time, so the hide that follows ACTION_UP must
        // happen within that span.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, ball.getVisibility());

        balls.hideRecordTrackView();
        ShadowLooper.idleMainLooper();
        // Both checks after hiding matter: the window is removed and monitoring has stopped.
        assertEquals(0, windows().size());
        assertFalse(ShadowFtInputMonitorUtil.isMonitoring());
    }

    @Test
    public void afterTheFirstFingerLiftsTheBallMovesToTheFingerLeft() {
        TouchFeedbackManager balls = new TouchFeedbackManager(app);
        balls.showRecordTrackView();
        ShadowLooper.idleMainLooper();
        View ball = windows().get(0);

        ShadowFtInputMonitorUtil.deliver(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 200f, 0));
        // The second finger goes down at pointer index 1, shifted into the action bits the way
        // MotionEvent encodes which pointer changed.
        ShadowFtInputMonitorUtil.deliver(Finger.twoFingers(0, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 200f, 500f, 800f));
        // The first finger (index 0) lifts; the second stays at (500, 800).
        ShadowFtInputMonitorUtil.deliver(Finger.twoFingers(0, MotionEvent.ACTION_POINTER_UP, 100f, 200f, 500f, 800f));
        // Same 150 ms span as in the first test, so any delayed update after the pointer-up has
        // run before the ball is checked.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(View.VISIBLE, ball.getVisibility());
        // After index 0 lifts, the ball is centred on the pointer that remains, (500, 800), not on
        // the lifted one at (100, 200).
        assertEquals("under the finger still down", 500 - params.width / 2, params.x);
        assertEquals(800 - params.height / 2, params.y);

        balls.hideRecordTrackView();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void noBallsWhenTouchTrackIsOff() {
        // With the record-track switch off, no window is added and no monitoring starts; the prefs
        // reset keeps this false from leaking into other tests.
        prefs.FensaBexPrefs.putBoolean2(app, "Key_Switch_Record_Track", false);
        new TouchFeedbackManager(app).showRecordTrackView();
        ShadowLooper.idleMainLooper();

        assertEquals(0, windows().size());
        assertFalse(ShadowFtInputMonitorUtil.isMonitoring());
    }
}
