/*
 * Checks the debug launcher's buttons: a tap must finish the screen at once and start nothing
 * until one second of RxJava computation time has passed. setUp marks storage as mounted and
 * routes the computation scheduler to a TestScheduler, so delays move only when the test advances
 * it. tearDown resets RxJavaPlugins so later tests get real schedulers. tap builds a fresh
 * activity, finds the button by label anywhere in the content tree and taps it, then records
 * whether the screen finished. It checks that no service has started yet, advances the clock one
 * second and drains the looper.
 */
package com.vivo.smartshot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vivo.smartshot.rennebex.view.RennebexService;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import testing.Finger;

/**
 * The debug launcher: each button closes the screen and, a second later, runs the same job as the
 * floating menu's button of that name.
 */
@RunWith(RobolectricTestRunner.class)
public class TestFensaBexActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every request for the computation scheduler gets this same TestScheduler, so one
        // advanceTimeBy moves all delayed work.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** Taps the button with this label; returns whether the screen finished at once. */
    private boolean tap(String label) {
        TestFensaBexActivity activity = Robolectric.buildActivity(TestFensaBexActivity.class,
                new Intent(app, TestFensaBexActivity.class)).setup().get();
        Button button = find((ViewGroup) activity.findViewById(android.R.id.content), label);
        assertNotNull(label, button);
        Finger.tap(button);
        // Read before the clock moves, so it reflects the state right after the tap.
        boolean finished = activity.isFinishing();
        assertNull("nothing runs before a second has passed", shadowOf(app).getNextStartedService());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        return finished;
    }

    /**
     * Depth-first search in child order: the first Button whose text equals the label wins, and
     * null means none matched.
     */
    private static Button find(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // contentEquals compares against the CharSequence text, whatever its concrete type.
            if (child instanceof Button && label.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = find((ViewGroup) child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void screenshotButton_closesAndTakesAScreenshotASecondLater() {
        List<Message> requests = new ArrayList<>();
        // Records each message sent to this Messenger. Message.obtain(msg) keeps a copy because
        // the looper recycles the original after handleMessage returns.
        Messenger system = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                requests.add(Message.obtain(msg));
            }
        });
        // A bind to the screenshot service component named in the framework config gets this
        // Messenger's binder, so screenshot requests arrive in requests.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName.unflattenFromString(
                app.getString(com.android.internal.R.string.config_screenshotServiceComponent)), system.getBinder());

        assertTrue(tap("Screenshot"));

        // The screenshot path also stops the floating menu service, and exactly one message
        // reaches the screenshot service.
        assertEquals("vivo.action.ACTION_FLOAT_MAIN_WINDOW", shadowOf(app).getNextStoppedService().getAction());
        assertEquals(1, requests.size());
    }

    @Test
    public void scrollingScreenshotButton_closesAndStartsTheLongScreenshotASecondLater() {
        assertTrue(tap("Scrolling screenshot"));

        Intent started = shadowOf(app).getNextStartedService();
        // The long screenshot runs in RennebexService, which is matched by component class name
        // rather than action.
        assertEquals(RennebexService.class.getName(), started.getComponent().getClassName());
    }
}
