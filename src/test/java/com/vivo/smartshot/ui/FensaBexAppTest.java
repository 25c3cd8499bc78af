/*
 * Checks under Robolectric what the Application does at start, and how it reacts to system
 * broadcasts that must end the floating menu service and any recording. setUp takes the
 * Application the runner already built and drains the main looper so that work posted during start
 * has run. It then listens on the in-process LocalBroadcastManager for the internal stop-recording
 * action. tearDown undoes that, leaves EventBus and clears the recording flag, so no state on the
 * Application reaches the next test. Each system broadcast goes through send, which drains the
 * looper and returns the next recorded service stop for assertFloatMenuStopped to check.
 */
package com.vivo.smartshot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppComponentFactory;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.smartshot.R;
import com.vivo.smartshot.SmartShotAppComponentFactoryBase;
import com.vivo.smartshot.dagger.ServiceLookup;
import com.vivo.smartshot.event.UnexpectedEventType;
import com.vivo.smartshot.settings.RecordGuideActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.config.DeviceConfig2;
import events.UnexpectedEvent;

/**
 * The Application as Robolectric makes it from the manifest (through android:appComponentFactory),
 * and the process-wide stop reactions it registers in onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class FensaBexAppTest {
    private static final String FLOAT_MENU_ACTION = "vivo.action.ACTION_FLOAT_MAIN_WINDOW";
    private static final String STOP_RECORD_ACTION = "vivo.action.STOP_SCREEN_RECORD_INTERNAL";

    private FensaBexApp app;
    /**
     * Internal stop-recording intents caught by stopReceiver, kept in arrival order so tests can
     * read each one's extras by index.
     */
    private final List<Intent> internalStops = new ArrayList<>();
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            internalStops.add(intent);
        }
    };
    /**
     * Events this object receives once it is registered on the default EventBus; only incomingCall
     * registers it.
     */
    private final List<UnexpectedEvent> events = new ArrayList<>();

    @Subscribe
    public void onUnexpectedEvent(UnexpectedEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        app = (FensaBexApp) RuntimeEnvironment.getApplication();
        // Runs what onCreate posted to the main looper, so registrations made later in start are
        // in place before any test looks for them.
        ShadowLooper.idleMainLooper();
        LocalBroadcastManager.getInstance(app).registerReceiver(stopReceiver, new IntentFilter(STOP_RECORD_ACTION));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(stopReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clears the recording flag that some tests set; otherwise a stop broadcast in a later
        // test would also send the internal stop and change internalStops.
        app.setOnRecording(false);
    }

    /**
     * Sends a global broadcast, runs the receivers on the main looper and returns the next service
     * stop that Robolectric recorded, or null when the broadcast stopped nothing.
     */
    private Intent send(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStoppedService();
    }

    /**
     * A null means the receiver ignored the broadcast. A non-null stop must name the float menu
     * action and be limited to this package.
     */
    private void assertFloatMenuStopped(Intent stopped) {
        assertNotNull("the float menu service was not stopped", stopped);
        assertEquals(FLOAT_MENU_ACTION, stopped.getAction());
        assertEquals(app.getPackageName(), stopped.getPackage());
    }

    @Test
    public void appStart_createsTheAppThroughTheManifestFactory_andRegistersItsReactions() throws Exception {
        assertSame(app, FensaBexApp.getInstance());
        // The hidden mLoadedApk field holds the factory that the manifest names, so this proves
        // the Application came through that factory.
        AppComponentFactory factory = app.mLoadedApk.getAppFactory();
        assertTrue(factory instanceof SmartShotAppComponentFactoryBase);
        // Reads the private injected field. A lookup of an unknown class name must return null,
        // not throw.
        ServiceLookup lookup = ReflectionHelpers.getField(factory, "serviceLookup");
        assertNotNull("the component graph did not inject the factory", lookup);
        assertNull(lookup.createService("com.vivo.smartshot.NoSuchService"));

        // These fields are filled during start from the package, its versionName and the default
        // display's rotation, so each is compared with the live value.
        assertEquals("fensabex", DeviceConfig2.currentPackage);
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(version, DeviceConfig2.pendingText);
        int rotation = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        assertEquals(rotation, DeviceConfig2.rotation);

        // Each check asks whether any receiver registered on the Application matches the intent.
        // The eject and reminder intents carry a Uri so that filters declaring a data scheme can
        // match them.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("com.vivo.pem.setres")));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SHUTDOWN)));
        assertTrue(shadowOf(app).hasReceiverForIntent(
                new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(new File("/storage/sdcard1")))));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("com.android.notes.ALARM_NOTE")));
        assertTrue(shadowOf(app).hasReceiverForIntent(
                new Intent("android.intent.action.EVENT_REMINDER", Uri.parse("content://com.android.calendar/1"))));
        assertTrue(shadowOf(app).hasReceiverForIntent(
                new Intent("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_FensaBex")));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));

        // Content observers must be registered on these four settings URIs; only their presence is
        // checked here.
        assertFalse(shadowOf(app.getContentResolver())
                .getContentObservers(Settings.Secure.getUriFor("navigation_gesture_on")).isEmpty());
        assertFalse(shadowOf(app.getContentResolver())
                .getContentObservers(Settings.Secure.getUriFor("nav_bar_landscape_position")).isEmpty());
        assertFalse(shadowOf(app.getContentResolver())
                .getContentObservers(Settings.System.getUriFor("motor_mode_enabled")).isEmpty());
        assertFalse(shadowOf(app.getContentResolver())
                .getContentObservers(Settings.System.getUriFor("pref_task_bar_visible_for_others")).isEmpty());
    }

    @Test
    public void appStart_registersTheInProcessSaveFailureReceiver() {
        // Sent through LocalBroadcastManager rather than the system, so only a receiver registered
        // in this process can see it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("vivo.action.screenshot.save.fail"));
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.screenshot_save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void powerSaveShutdownAndSetres_stopTheFloatMenu() {
        // A power-save broadcast counts only with sps_action set to entered;
        // powerSaveNotEntered_isIgnored covers the other case.
        assertFloatMenuStopped(send(new Intent("intent.action.super_power_save_send").putExtra("sps_action", "entered")));
        assertFloatMenuStopped(send(new Intent(Intent.ACTION_SHUTDOWN)));
        assertFloatMenuStopped(send(new Intent("com.vivo.pem.setres")));
        // With recording off, none of the three broadcasts sends the internal stop.
        assertTrue("nothing was recording", internalStops.isEmpty());
    }

    @Test
    public void stopBroadcastWhileRecording_alsoStopsTheRecordingInProcess() {
        app.setOnRecording(true);

        assertFloatMenuStopped(send(new Intent("intent.action.super_power_save_send").putExtra("sps_action", "entered")));
        assertFloatMenuStopped(send(new Intent("com.vivo.pem.setres")));

        // One internal stop per broadcast. The power-save stop carries stop_record_from 1 and the
        // setres stop carries 0; -1 only appears when the extra is missing.
        assertEquals(2, internalStops.size());
        assertEquals(app.getPackageName(), internalStops.get(0).getPackage());
        assertEquals(1, internalStops.get(0).getIntExtra("stop_record_from", -1));
        assertEquals(0, internalStops.get(1).getIntExtra("stop_record_from", -1));
    }

    @Test
    public void powerSaveNotEntered_isIgnored() {
        app.setOnRecording(true);

        // Even while recording, an exited power-save state stops nothing, so send returns null and
        // no internal stop follows.
        assertNull(send(new Intent("intent.action.super_power_save_send").putExtra("sps_action", "exited")));
        assertTrue(internalStops.isEmpty());
    }

    @Test
    public void mediaEject_stopsTheFloatMenu() {
        assertFloatMenuStopped(send(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(new File("/storage/sdcard1")))));
    }

    @Test
    public void mediaEject_whileTheRecordGuideIsOpen_closesItAndTellsTheCardIsGone() {
        // The guide is set up before the eject so the test can see that the eject finishes it and
        // shows the card-damage toast.
        RecordGuideActivity guide = Robolectric.buildActivity(RecordGuideActivity.class).setup().get();

        assertFloatMenuStopped(send(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(new File("/storage/sdcard1")))));

        assertTrue(guide.isFinishing());
        assertEquals(app.getString(R.string.sd_card_damage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mediaEjectOfAnOtgDrive_isIgnored() {
        // Same eject action, but for a path under /storage/otg: no service stop follows.
        assertNull(send(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(new File("/storage/otg/usb1")))));
    }

    @Test
    public void incomingCall_postsTheIncomingCallEvent() {
        // Registered only in this test; tearDown unregisters it only if it is still registered.
        EventBus.getDefault().register(this);

        // The returned stop is not checked here; only the posted event matters.
        send(new Intent("com.android.Phone.onNewRingingConnection"));

        assertEquals(1, events.size());
        assertEquals(UnexpectedEventType.INCALL_COMMING, events.get(0).getType());
    }
}
