/*
 * Runs real area video recordings through AreaRecordMainService, with ShadowSurfaceMediaCodec and
 * ShadowFrameSurfaceTexture letting the test post frames and count their bytes.
 * startVideoRecording drives the whole start path: the service's windows, a dragged region, the
 * video button, the consent activity's result and the service's restart with that result, ending
 * with two frames in the MP4. Each test then acts on the panel, the presenter or the
 * configuration. Progress is measured as bytes in the media files, one FRAME per frame, and
 * publishedBytes checks the finished row once the service has stopped itself.
 */
package com.vivo.smartshot.arearecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;

import com.vivo.smartshot.R;
import com.vivo.smartshot.arearecorder.view.AreaRegionView;
import com.vivo.smartshot.manager.VivoStorageManager;
import com.vivo.smartshot.screenrecorder.ReqMediaProjectionActivity;
import com.vivo.smartshot.view.MainMenuView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import prefs.FensaBexPrefs;
import shadows.FakeMediaProjection;
import shadows.FakeMediaProvider;
import shadows.ShadowFrameSurfaceTexture;
import shadows.ShadowSurfaceMediaCodec;
import testing.Finger;

/**
 * A running area video recording, started from the area panel: pausing drops the screen's frames
 * until resumed, a rotation ends and saves the recording, the system bar hides and restores the
 * panel; the panel turns into timer and stop, collapses after three seconds, and stop saves the
 * MP4 and closes the panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSurfaceMediaCodec.class, ShadowFrameSurfaceTexture.class})
public class AreaRecordPanelTest {
    // The bytes each drawn frame adds to the file, as the assertions count them: two frames give 2
    // * FRAME.
    private static final int FRAME = ShadowSurfaceMediaCodec.FRAME_SIZE;
    private final Application app = RuntimeEnvironment.getApplication();
    // Set by each test that starts the service. tearDown destroys it, so a test that fails midway
    // still removes its windows.
    private ServiceController<AreaRecordMainService> controller;
    // The panel window found by startVideoRecording, used by the steps that follow it.
    private MainMenuView panel;

    @Before
    public void setUp() {
        prefs.PrefsReset.reset();
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // An AVC encoder with 65536-byte buffers that copies each input to its output, so the
        // written size follows the drawn frames.
        ShadowMediaCodec.addEncoder("video/avc",
                new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        // No sound: the host can't capture played-back audio.
        FensaBexPrefs.putString2(app, "Key_ListPref_AudioSource", "0");
        // Registers room on the external storage path, so the recording is not stopped for lack of
        // space.
        ShadowStatFs.registerStats(VivoStorageManager.getInstance().getExternalStoragePath(), 100_000, 100_000, 100_000);
    }

    @After
    public void tearDown() {
        // Null when a test failed before it started the service.
        if (controller != null) {
            controller.destroy();
        }
        // The codec shadows keep static state, which would otherwise carry frames and encoders
        // into the next test.
        ShadowSurfaceMediaCodec.reset();
        ShadowMediaCodec.clearCodecs();
    }

    private <T extends View> T window(Class<T> type) {
        ShadowWindowManagerImpl shadow = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Copies the view list, then returns the first view of the type, or null.
        for (View view : new ArrayList<>(shadow.getViews())) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void waitFor(String what, BooleanSupplier done) {
        testing.Wait.until(what, 15_000, 10, done);
    }

    private static void settle() {
        // No event marks the end of encoding, so a 300 ms wall-clock wait gives frames drawn just
        // before it time to reach the file. Without it, the paused check could pass before a
        // wrongly kept frame was written.
        long until = System.currentTimeMillis() + 300;
        waitFor("encoder drained", () -> System.currentTimeMillis() > until);
    }

    /** Bytes written so far into the recording's media-store file. */
    private long recordedBytes() {
        // listFiles gives null when the directory is absent, which counts as zero bytes; when
        // there are several .mp4 files their sizes are summed.
        File[] files = new File(app.getCacheDir(), "fake-media").listFiles((dir, name) -> name.endsWith(".mp4"));
        long bytes = 0;
        for (File file : files == null ? new File[0] : files) {
            bytes += file.length();
        }
        return bytes;
    }

    private AreaRecordPresenter presenter() {
        // Reached by reflection: the service's mRecordView holds the presenter in its presenter
        // field.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), "mRecordView"), "presenter");
    }

    private Object recorder() {
        return ReflectionHelpers.getField(presenter(), "recorder");
    }

    /**
     * The area-record button's service shows the panel; a region is dragged, video is chosen, the
     * capture is allowed, and the mirrored screen shows its first frames.
     */
    private void startVideoRecording() {
        controller = Robolectric.buildService(AreaRecordMainService.class,
                new Intent(app, AreaRecordMainService.class)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        AreaRegionView region = window(AreaRegionView.class);
        panel = window(MainMenuView.class);
        // The system shows an overlay window to its views; Robolectric does this for activity
        // windows only, so the panel's timer would never learn it is on screen.
        ReflectionHelpers.callInstanceMethod(panel.getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ShadowLooper.idleMainLooper();
        // The region layer gets a size by hand, then a drag from (40, 60) to (240, 360) chooses
        // the region.
        region.layout(0, 0, 320, 470);
        touch(region, MotionEvent.ACTION_DOWN, 40, 60);
        touch(region, MotionEvent.ACTION_MOVE, 200, 300);
        touch(region, MotionEvent.ACTION_UP, 240, 360);

        Finger.tap(panel.findViewById(R.id.main_menu_video_record));
        ShadowLooper.idleMainLooper();
        Intent consent = shadowOf(app).getNextStartedActivity();
        // The video button started the consent activity. Building that activity with its intent
        // and answering its capture request with RESULT_OK completes the consent.
        Activity activity = Robolectric.buildActivity(ReqMediaProjectionActivity.class, consent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, FakeMediaProjection.consentData());
        Intent start;
        // Other services may be started first. The loop skips them until the area service's
        // restart turns up, and fails if the queue runs out first.
        do {
            start = shadowOf(app).getNextStartedService();
            assertNotNull("area service restarted with the consent", start);
        } while (!new ComponentName(app, AreaRecordMainService.class).equals(start.getComponent()));
        // The restart is delivered as the service's second start, carrying the consent.
        controller.withIntent(start).startCommand(0, 2);
        ShadowLooper.idleMainLooper();

        Object renderer = ReflectionHelpers.getField(recorder(), "textureRenderer");
        // A frame can only be posted once the renderer's texture exists, so its field is polled
        // first.
        waitFor("renderer ready", () -> ReflectionHelpers.getField(renderer, "surfaceTexture") != null);
        ShadowFrameSurfaceTexture.postFrame(ReflectionHelpers.<SurfaceTexture>getField(renderer, "surfaceTexture"));
        // drawFrames(1) is retried until it reports a frame drawn. With the next call that makes
        // two frames, and the wait on 2 * FRAME bytes confirms both were written.
        waitFor("frames reach the encoder", () -> ShadowSurfaceMediaCodec.drawFrames(1) > 0);
        ShadowSurfaceMediaCodec.drawFrames(1);
        waitFor("frames written", () -> recordedBytes() >= 2 * FRAME);
    }

    /** The published row of the saved recording, after the service closed the session. */
    private long publishedBytes() {
        waitFor("session closed", () -> shadowOf(controller.get()).isStoppedBySelf());
        assertNull("panel removed", window(MainMenuView.class));
        assertNull("region layer removed", window(AreaRegionView.class));
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            assertTrue(cursor.moveToLast());
            assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_PENDING)));
            assertEquals("video/mp4", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            return new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))).length();
        }
    }

    @Test
    public void pauseDropsFramesUntilResumeAndRotationEndsAndSavesTheRecording() {
        startVideoRecording();
        // Bytes of the two frames written before pausing; every later amount is measured from
        // here.
        long before = recordedBytes();

        presenter().pauseRecord();
        Object encoder = ReflectionHelpers.getField(recorder(), "videoEncoder");
        // Waiting for the encoder's flag makes sure the frames drawn next arrive while it is
        // paused.
        waitFor("paused", () -> ReflectionHelpers.<Boolean>getField(encoder, "isPaused"));
        // Three frames drawn while paused must add nothing to the file.
        ShadowSurfaceMediaCodec.drawFrames(3);
        settle();
        assertEquals("nothing recorded while paused", before, recordedBytes());

        presenter().resumeRecord();
        waitFor("resumed", () -> ReflectionHelpers.<Boolean>getField(encoder, "isResumed"));
        // Two frames after the resume: the file must grow by 2 * FRAME, for example from 2 * FRAME
        // to 4 * FRAME.
        ShadowSurfaceMediaCodec.drawFrames(2);
        waitFor("frames after the resume written", () -> recordedBytes() >= before + 2 * FRAME);

        // The system bar opening hides the panel; closing it brings the panel back.
        View menu = panel.findViewById(R.id.main_menu_hover_layout);
        app.sendBroadcast(new Intent("vivo.intent.action.STATUS_BAR_STATE_CHANGED").putExtra("state", "expand"));
        // Half a second of looper time is idled so delayed steps after the broadcast finish before
        // the check.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, menu.getVisibility());
        app.sendBroadcast(new Intent("vivo.intent.action.STATUS_BAR_STATE_CHANGED").putExtra("state", "closed"));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Alpha back at 1 shows the panel is fully restored, not just visible.
        assertEquals(1f, menu.getAlpha(), 0.01f);

        // Turning the phone ends the recording, which is saved with what was recorded.
        Configuration rotated = new Configuration(app.getResources().getConfiguration());
        // Flipping whatever the current orientation is guarantees the configuration really
        // changes.
        rotated.orientation = rotated.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        controller.get().onConfigurationChanged(rotated);
        // Only the frames before the pause and after the resume count: before + 2 * FRAME.
        assertEquals(before + 2 * FRAME, publishedBytes());
    }

    @Test
    public void rotationBeforeRecordingClosesThePanel() {
        controller = Robolectric.buildService(AreaRecordMainService.class,
                new Intent(app, AreaRecordMainService.class)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertNotNull(window(MainMenuView.class));

        Configuration rotated = new Configuration(app.getResources().getConfiguration());
        rotated.orientation = rotated.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        controller.get().onConfigurationChanged(rotated);
        // Lets the service's teardown run before the windows are checked.
        ShadowLooper.idleMainLooper();
        assertNull(window(MainMenuView.class));
        assertNull(window(AreaRegionView.class));
        // With nothing recording, the service closes itself and leaves nothing to save.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void panelShowsRunningTimerCollapsesAfterThreeSecondsAndStopSaves() {
        startVideoRecording();
        View stop = panel.findViewById(R.id.main_menu_stop);
        Chronometer timer = panel.findViewById(R.id.main_menu_time);
        View small = panel.findViewById(R.id.main_menu_small_panel);

        // The menu turns into the timer with a stop button.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // After half a second the menu shows the running state: the timer and an enabled stop
        // button, with the small panel hidden.
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertTrue(stop.isEnabled());
        assertEquals(View.GONE, small.getVisibility());
        String startText = timer.getText().toString();

        // Three seconds untouched: the panel collapses to the small timer.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, stop.getVisibility());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, small.getVisibility());
        assertEquals(View.INVISIBLE, stop.getVisibility());
        // The changed text shows the chronometer kept counting while the panel was collapsed.
        assertNotEquals("the timer runs", startText, timer.getText().toString());
        assertEquals(View.VISIBLE, timer.getVisibility());

        // A tap opens it again; stop ends the recording, saved as an MP4.
        touch(panel, MotionEvent.ACTION_DOWN, 10, 10);
        touch(panel, MotionEvent.ACTION_UP, 10, 10);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertTrue(stop.isEnabled());
        Finger.tap(stop);
        // Only the two frames from the start were drawn, so the saved file holds 2 * FRAME.
        assertEquals(2 * FRAME, publishedBytes());
    }
}
