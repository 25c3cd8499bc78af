/*
 * Tests pin the activity in front through the shadow activity manager's task list, then call the
 * manager's private process observer by reflection, as the system would. Advancing main-looper
 * time shows when a listener hears of a change. The manager is one shared instance, so the
 * listener registered under "test" is removed after each test.
 */
package com.vivo.smartshot.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.IProcessObserver;
import android.content.ComponentName;
import android.content.Context;

import com.vivo.smartshot.ui.FensaBexApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.Collections;

/**
 * Listeners hear that the app in front changed (waits for FensaBexApp and FensaBexUtil). The
 * system's process-observer callback is delivered to the observer the manager registers.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityChangeListenManagerTest {

    private final ActivityChangeListenManager manager = ActivityChangeListenManager.getInstance();
    /**
     * JUnit makes a new test object for each test, so this count starts at 0 every time.
     */
    private int changes;

    private void frontActivity(String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Only topActivity is set. The tests show a change is reported only when it differs from
        // the last top activity.
        task.topActivity = new ComponentName("com.example", className);
        ActivityManager activityManager =
                (ActivityManager) FensaBexApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
    }

    /** What the activity manager calls when the foreground activities of a process change. */
    private void systemReportsForegroundChange() throws Exception {
        // Reads the private field by name, so renaming it in the manager breaks these tests.
        Field field = ActivityChangeListenManager.class.getDeclaredField("processObserver");
        field.setAccessible(true);
        ((IProcessObserver) field.get(manager)).onForegroundActivitiesChanged(1234, 10001, true);
    }

    @After
    public void removeListener() {
        manager.removeActivityChangeListener("test");
    }

    @Test
    public void aNewActivityInFrontReachesTheListenerOnce() throws Exception {
        frontActivity("com.example.First");
        manager.addActivityChangeListener("test", () -> changes++);

        // The same activity still in front: no change.
        systemReportsForegroundChange();
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertEquals(0, changes);

        frontActivity("com.example.Second");
        systemReportsForegroundChange();
        // Idling 149 ms and then 1 ms shows delivery happens exactly 150 ms after the report.
        ShadowLooper.idleMainLooper(149, TimeUnit.MILLISECONDS);
        assertEquals("delivered 150 ms later", 0, changes);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, changes);
    }

    @Test
    public void changesAreMutedFor1300MsAfterSetActivityChangeState() throws Exception {
        frontActivity("com.example.First");
        manager.addActivityChangeListener("test", () -> changes++);
        frontActivity("com.example.Second");

        // Mutes reports that arrive within the next 1300 ms.
        manager.setActivityChangeState();
        systemReportsForegroundChange();
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertEquals(0, changes);

        // 150 + 1150 = 1300 ms have passed, so the next report is heard again and arrives 150 ms
        // later.
        ShadowLooper.idleMainLooper(1150, TimeUnit.MILLISECONDS);
        systemReportsForegroundChange();
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertEquals(1, changes);
    }
}
