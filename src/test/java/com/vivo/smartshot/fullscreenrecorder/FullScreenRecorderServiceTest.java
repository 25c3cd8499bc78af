/*
 * Tests run FullScreenRecorderService against a fake media provider, pass-through audio and video
 * encoders, and a shadowed surface codec whose frames are runs of a fill byte. startRecording
 * sends the START intent and polls in real time until ScreenRecorderManager reports the muxer
 * active and then the started state. Later pause, resume and stop commands reuse the same
 * controller with rising start ids. Recording state lives in the ScreenRecorderManager singleton
 * and in prefs, so setUp resets prefs and tearDown resets the manager and the codecs. Results are
 * read back from the media-store row and the file behind it.
 */
package com.vivo.smartshot.fullscreenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import app.recorder2.StringPair;
import app.screenrecord2.ScreenRecorderManager;

import com.vivo.smartshot.R;
import com.vivo.smartshot.manager.VivoStorageManager;
import com.vivo.smartshot.screenrecorder.RecordingState;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.utils.FensaBexUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import prefs.FensaBexPrefs;
import shadows.FakeMediaProjection;
import shadows.FakeMediaProvider;
import shadows.ShadowSurfaceMediaCodec;

/**
 * A full-screen recording as the consent activity starts it: FullScreenRecorderService gets the
 * START intent with the granted consent, records the screen (frames from the encoder's input
 * surface) into a pending media-store row, and on stop publishes it as an MP4 and ends.
 * Needs the application from the manifest (FensaBexApp).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSurfaceMediaCodec.class})
public class FullScreenRecorderServiceTest {
    // The id the service is expected to pass when it goes to the foreground.
    private static final int NOTIFICATION_ID = 10001;

    private Application app;
    private ServiceController<FullScreenRecorderService> controller;

    @Before
    public void setUp() {
        // Clears prefs left by an earlier test before this test writes its own values.
        prefs.PrefsReset.reset();
        app = RuntimeEnvironment.getApplication();
        // Registers the fake provider under the media-store authority, so the service's inserts
        // and the tests' queries both reach it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // Each encoder copies input to output unchanged, so frame bytes reach the file as drawn.
        // frames() depends on this to count them.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm",
                new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder("video/avc",
                new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        // No sound: the host can't capture played-back audio.
        FensaBexPrefs.putString2(app, "Key_ListPref_AudioSource", "0");
        // Starting from 0 lets the tests see recording set show_touches to 1 and destroy put it
        // back to 0.
        Settings.System.putInt(app.getContentResolver(), "show_touches", 0);
        // The storage has room: the recording's watchdog stops under 60 MB free.
        ShadowStatFs.registerStats(VivoStorageManager.getInstance().getExternalStoragePath(), 100_000, 100_000, 100_000);
    }

    @After
    public void tearDown() {
        ScreenRecorderManager manager = ScreenRecorderManager.getInstance();
        // The manager is shared across tests, so its state and stop request are reset. Otherwise
        // the next start would begin from this test's leftovers.
        manager.setState(RecordingState.RECORDING_UNSTATED);
        manager.setStopRequested(false);
        // Clears the drawn-frame state and the encoders registered in setUp.
        ShadowSurfaceMediaCodec.reset();
        ShadowMediaCodec.clearCodecs();
    }

    /** Lets the main looper and the recorder's worker threads run until done holds. */
    private static void waitFor(String what, BooleanSupplier done) {
        testing.Wait.until(what, 15_000, 50, done);
    }

    private FullScreenRecorderService startRecording() {
        // RESULT_OK with fake consent data stands for a consent the user granted.
        Intent start = ScreenRecorderManager.createStartIntent(app, Activity.RESULT_OK,
                FakeMediaProjection.consentData());
        // Delivered as startId 1. Later commands in a test use 2, 3 and 4.
        controller = Robolectric.buildService(FullScreenRecorderService.class, start).create().startCommand(0, 1);
        // Waits for the muxer to be running first and for the state to read RECORDING_STARTED
        // second. Only then is the output row in place for the tests to query.
        waitFor("muxer running", () -> ScreenRecorderManager.getInstance().isRecordingActive());
        waitFor("recording started", () -> ScreenRecorderManager.getInstance().getState() == RecordingState.RECORDING_STARTED);
        // Runs main-thread work the start posted, such as the broadcast and notification the first
        // test checks.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The service-start intent the app sent with this action, skipping others. */
    private Intent nextStartedService(String action) {
        Intent intent;
        // Drains the queue of started services, so intents with other actions are consumed and
        // lost to later calls.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no service started with " + action);
    }

    private boolean sentBroadcast(String action, String extra) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // A null extra matches any intent with the action.
            if (action.equals(intent.getAction()) && (extra == null || intent.hasExtra(extra))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void grantedConsentRecordsUntilStopAndPublishesTheMp4() {
        FullScreenRecorderService service = startRecording();

        assertEquals(NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(FensaBexApp.getInstance().isOnRecording());
        assertTrue(sentBroadcast("android.intent.action.start_screen_record", "record_start"));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "show_touches", 0));
        Uri uri = ScreenRecorderManager.getInstance().getOutputUri();
        assertNotNull(uri);
        // The notification counts the running time.
        android.widget.Chronometer timer = shadowOf(service).getLastForegroundNotification().contentView
                .apply(app, new android.widget.FrameLayout(app)).findViewById(R.id.chronometer);
        assertTrue(timer.getText().toString(), timer.getText().toString().matches(".*\\d\\d:\\d\\d"));

        assertTrue(ShadowSurfaceMediaCodec.drawFrames(5) > 0);
        // The encoder's drain thread writes them while the main looper idles.
        long until = System.currentTimeMillis() + 200;
        waitFor("frames written", () -> System.currentTimeMillis() > until);

        // Stopping through the util makes the app start the service with the STOP action. The test
        // takes that intent and delivers it as startId 2.
        FensaBexUtil.stopRecording(app);
        ShadowLooper.idleMainLooper();
        controller.withIntent(nextStartedService("com.vivo.smartshot.fullscreenrecorder.STOP")).startCommand(0, 2);
        waitFor("service finished", () -> shadowOf(service).isStoppedBySelf());

        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // IS_PENDING 0 shows the row was published, not left pending.
            assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_PENDING)));
            assertTrue(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)) > 0);
            assertTrue(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT)) > 0);
            assertEquals("video/mp4", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            File file = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            // Five frames were drawn, so a complete file holds at least five frame sizes of bytes.
            assertTrue("recorded bytes", file.length() >= 5 * ShadowSurfaceMediaCodec.FRAME_SIZE);
        }

        controller.destroy();
        // Destroy clears the recording flag and restores show_touches to 0.
        assertFalse(FensaBexApp.getInstance().isOnRecording());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "show_touches", 0));
    }

    @Test
    public void notificationButtonsPauseAndResumeAndOnlyPausedFramesAreLeftOut() {
        FullScreenRecorderService service = startRecording();
        // The file behind the row is looked up once and re-read while recording goes on.
        File file = recordingFile();
        ShadowSurfaceMediaCodec.drawFrames(2, 'A');
        // Two 'A' frames must be in the file before pausing, so any 'P' bytes found later could
        // only come from the paused span.
        waitFor("frames before the pause written", () -> frames(file, 'A') == 2);

        controller.withIntent(ScreenRecorderManager.createPauseIntent(app, -1, null, true)).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(RecordingState.RECORDING_PAUSED, ScreenRecorderManager.getInstance().getState());
        // One pause so far gives a pause count of 1.
        assertEquals(1, ScreenRecorderManager.getInstance().getPauseCount());
        ShadowSurfaceMediaCodec.drawFrames(3, 'P');
        // A fixed 300 ms of real time gives the drain thread a chance to handle the paused frames
        // before resuming.
        long until = System.currentTimeMillis() + 300;
        waitFor("paused frames drained", () -> System.currentTimeMillis() > until);

        controller.withIntent(ScreenRecorderManager.createResumeIntent(app, -1, null)).startCommand(0, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(RecordingState.RECORDING_RESUMED, ScreenRecorderManager.getInstance().getState());
        // Resuming keeps the service running.
        assertFalse(shadowOf(service).isStoppedBySelf());
        ShadowSurfaceMediaCodec.drawFrames(2, 'R');
        waitFor("frames after the resume written", () -> frames(file, 'R') == 2);

        controller.withIntent(ScreenRecorderManager.createStopIntent(app, -1, null, 0)).startCommand(0, 4);
        waitFor("service finished", () -> shadowOf(service).isStoppedBySelf());
        // No 'P' frame reached the file, and both 'A' frames are still there, so only the paused
        // frames were left out.
        assertEquals("frames drawn while paused", 0, frames(file, 'P'));
        assertEquals(2, frames(file, 'A'));
        controller.destroy();
    }

    /** How many whole frames drawn with this fill the file holds. */
    private static int frames(File file, int fill) {
        // Counts runs of the fill byte, resetting on any other byte and counting one frame each
        // time a run reaches FRAME_SIZE. With FRAME_SIZE N, a run of 2.5N bytes counts 2, and a
        // run shorter than N counts 0.
        int frames = 0;
        int run = 0;
        try {
            for (byte b : java.nio.file.Files.readAllBytes(file.toPath())) {
                run = b == fill ? run + 1 : 0;
                if (run == ShadowSurfaceMediaCodec.FRAME_SIZE) {
                    frames++;
                    run = 0;
                }
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return frames;
    }

    /** The file behind the recording's media-store row. */
    private File recordingFile() {
        try (Cursor cursor = app.getContentResolver().query(ScreenRecorderManager.getInstance().getOutputUri(), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
        }
    }

    @Test
    public void refusedConsentStartsNothing() {
        // A cancelled consent carries no data.
        Intent start = ScreenRecorderManager.createStartIntent(app, Activity.RESULT_CANCELED, null);
        controller = Robolectric.buildService(FullScreenRecorderService.class, start).create().startCommand(0, 1);
        // Gives the main looper a second of time in which any start would have shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertFalse(FensaBexApp.getInstance().isOnRecording());
        assertEquals(RecordingState.RECORDING_UNSTATED, ScreenRecorderManager.getInstance().getState());
        controller.destroy();
    }

    @Test
    public void encoderFailureDeletesThePartialFileAndStops() throws Exception {
        FullScreenRecorderService service = startRecording();
        // The file is created first, so its deletion can be observed.
        File partial = new File(app.getCacheDir(), "Screenrecording_partial.mp4");
        assertTrue(partial.createNewFile());

        // Posts the encoder-error event carrying the file's path on the default EventBus. The test
        // expects the service to delete that path and stop itself.
        EventBus.getDefault().post(new StringPair("video encodePerFrame error", partial.getAbsolutePath()));

        waitFor("partial file deleted", () -> !partial.exists());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Stops the manager directly, since the service stopping itself is only checked here.
        ScreenRecorderManager.getInstance().stopRecording();
        // The encoders end on their own threads; what they post must not reach the next test.
        waitFor("recorder finished", () -> !ScreenRecorderManager.getInstance().isRecordingActive());
        controller.destroy();
    }

    @Test
    public void screenOnAfterTimeUpStopShowsSavedToast() {
        FensaBexApp fensaBexApp = FensaBexApp.getInstance();
        // With the keep-recording flag set and the screen-off receiver registered, a SCREEN_ON
        // broadcast should show the saved toast and clear the flag.
        fensaBexApp.setKeepRecordingFlag(true);
        fensaBexApp.registerScreenOffToastReceiver();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();

        assertEquals(FensaBexUtil.getFormattedString(app, R.string.record_saved), ShadowToast.getTextOfLatestToast());
        assertFalse(fensaBexApp.isKeepRecordingFlag());
    }
}
