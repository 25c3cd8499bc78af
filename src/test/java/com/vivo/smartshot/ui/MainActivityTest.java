/*
 * Launches MainActivity the way the launcher does and checks what it starts, stops or toasts in
 * three states: storage mounted, storage removed, and the menu service already running. setUp
 * clears the service starts recorded so far, so that getNextStartedService only sees this launch.
 * launch resolves the launcher intent through the package manager, so the test fails if the
 * manifest stops mapping it to MainActivity. It then builds the activity with that component and
 * drains the looper. In each state the activity finishes without a screen of its own.
 */
package com.vivo.smartshot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.vivo.smartshot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The launcher icon: MainActivity opens the floating shot menu (the service of action
 * vivo.action.ACTION_FLOAT_MAIN_WINDOW in this package) and never shows a screen of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String FLOAT_MENU_ACTION = "vivo.action.ACTION_FLOAT_MAIN_WINDOW";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Work done at Application start may already have started services; without this, the
        // first started service read could predate the launch.
        shadowOf(app).clearStartedServices();
    }

    private static Intent launcherIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Limits resolution to this package, so a launcher activity from another package cannot be
        // chosen.
        intent.setPackage(context.getPackageName());
        return intent;
    }

    private MainActivity launch() {
        Intent launcher = launcherIntent(app);
        ComponentName component = app.getPackageManager().resolveActivity(launcher, 0)
                .activityInfo.getComponentName();
        assertEquals(MainActivity.class.getName(), component.getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher.setComponent(component))
                .setup().get();
        // Runs work the activity posted, so starts, stops and toasts issued after setup are
        // recorded before the checks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void tapOnTheIcon_withStorageMounted_opensTheFloatMenuAndFinishes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        MainActivity activity = launch();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FLOAT_MENU_ACTION, started.getAction());
        assertEquals(app.getPackageName(), started.getPackage());
        assertTrue(activity.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void tapOnTheIcon_withoutStorage_showsNoStorageAndFinishes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        MainActivity activity = launch();

        assertEquals(app.getString(R.string.no_storage_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        // With no storage the menu is not started, and a stop of it is sent as well as the toast.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(FLOAT_MENU_ACTION, stopped.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOnTheIcon_whileTheMenuRuns_startsNothingMore() {
        // Storage is removed here too, which on its own gives a toast and a stop; the running menu
        // service must suppress both.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ActivityManager.RunningServiceInfo menu = new ActivityManager.RunningServiceInfo();
        menu.service = new ComponentName(app, "com.vivo.smartshot.ui.service.MainFloatWindowService");
        // Robolectric's ActivityManager now reports this single entry as the running services
        // list.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(menu));

        MainActivity activity = launch();

        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStoppedService());
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(activity.isFinishing());
    }
}
