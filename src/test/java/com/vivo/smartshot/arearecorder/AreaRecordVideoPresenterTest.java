/*
 * Runs AreaRecordVideoPresenter directly, against a Host that keeps only the video result. The
 * test registers pass-through audio and video encoders and turns sound off. It starts the
 * recording on a region with odd width and height, feeds one frame through the crop renderer's
 * texture and four more through the encoder's surface, then stops. The published row is read back
 * through the returned URI to check that it is no longer pending, that its dimensions are even,
 * that it holds at least five frames of bytes and that its display name matches the returned file.
 */
package com.vivo.smartshot.arearecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import com.vivo.smartshot.arearecorder.presenter.AreaRecordVideoPresenter;
import com.vivo.smartshot.manager.VivoStorageManager;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import prefs.FensaBexPrefs;
import shadows.FakeMediaProjection;
import shadows.FakeMediaProvider;
import shadows.ShadowFrameSurfaceTexture;
import shadows.ShadowSurfaceMediaCodec;

/**
 * Area recording as a video: the chosen region is encoded into a pending media-store row, which
 * stopping publishes as an MP4 with even video dimensions, handed back for the preview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSurfaceMediaCodec.class, ShadowFrameSurfaceTexture.class})
public class AreaRecordVideoPresenterTest {
    // result is volatile because showResult may be called off the test thread while waitFor polls
    // it.
    private static class Host implements AreaRecordHost {
        final Context context = RuntimeEnvironment.getApplication();
        volatile RecordResultVideo result;

        @Override public Context getContext() { return context; }
        @Override public void showToast(String text) { }
        @Override public void finish() { }
        @Override public void notifyRecordStarted() { }
        @Override public void showResult(RecordResultVideo result) { this.result = result; }
        @Override public void hideView() { }
        @Override public void refreshView() { }
        @Override public void onStartFailed() { }
        @Override public void onStarted() { }
        @Override public void startTimer(long durationMs) { }
        @Override public void onStopped() { }
        @Override public void onRecordResult(RecordResultAnim result) { }
    }

    @After
    public void tearDown() {
        // The codec shadows keep static state that would otherwise leak into other tests.
        ShadowSurfaceMediaCodec.reset();
        ShadowMediaCodec.clearCodecs();
    }

    private static void waitFor(String what, BooleanSupplier done) {
        testing.Wait.until(what, 15_000, 50, done);
    }

    @Test
    public void regionIsRecordedAndPublishedAsMp4() {
        prefs.PrefsReset.reset();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // Both encoders copy input to output unchanged, with 65536-byte buffers, so the file size
        // follows the drawn frames.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm",
                new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder("video/avc",
                new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        // No sound: the host can't capture played-back audio.
        FensaBexPrefs.putString2(app, "Key_ListPref_AudioSource", "0");
        // The storage has room: the recording's watchdog stops under 60 MB free.
        ShadowStatFs.registerStats(VivoStorageManager.getInstance().getExternalStoragePath(), 100_000, 100_000, 100_000);
        Host host = new Host();
        AreaRecordVideoPresenter presenter = new AreaRecordVideoPresenter(host);

        // The region is 181 x 271, both odd, so the even-size checks below need the recording to
        // round its video dimensions.
        presenter.startRecordWithIntent(new Rect(30, 60, 211, 331), FakeMediaProjection.consentData());
        // The mirrored screen shows a frame: the crop renderer's texture gets it and the encoder
        // starts draining; the encoder's own surface then yields the encoded frames.
        Object recorder = ReflectionHelpers.getField(presenter, "recorder");
        // The renderer sets its texture field later, so the field is polled before a frame is
        // posted.
        waitFor("renderer ready", () -> ReflectionHelpers.getField(
                ReflectionHelpers.getField(recorder, "textureRenderer"), "surfaceTexture") != null);
        SurfaceTexture screen = ReflectionHelpers.getField(ReflectionHelpers.getField(recorder, "textureRenderer"), "surfaceTexture");
        ShadowFrameSurfaceTexture.postFrame(screen);
        waitFor("frames reach the encoder", () -> ShadowSurfaceMediaCodec.drawFrames(1) > 0);
        // Together with the frame drawn during the wait, this makes five frames, which matches the
        // 5 * FRAME_SIZE lower bound below.
        ShadowSurfaceMediaCodec.drawFrames(4);
        // No callback marks the frames as written, so a 200 ms wall-clock pause lets the encoder
        // catch up before stopping.
        long until = System.currentTimeMillis() + 200;
        waitFor("frames written", () -> System.currentTimeMillis() > until);

        presenter.stopRecord();
        // showResult arrives after stopRecord, so the test polls for it.
        waitFor("video saved", () -> host.result != null);

        RecordResultVideo result = host.result;
        assertNotNull(result.getUri());
        try (Cursor cursor = app.getContentResolver().query(result.getUri(), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // IS_PENDING 0 means stopping published the row.
            assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_PENDING)));
            int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH));
            int height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT));
            assertTrue(width > 0 && height > 0);
            // Width and height must be even: a region 181 wide cannot come out as 181.
            assertEquals(0, width % 2);
            assertEquals(0, height % 2);
            File file = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            // The file under DATA is the recorded MP4, and five drawn frames give at least 5 *
            // FRAME_SIZE bytes.
            assertTrue("recorded bytes", file.length() >= 5 * ShadowSurfaceMediaCodec.FRAME_SIZE);
            // The returned path and the row must name the same file.
            assertEquals(new File(result.getFilePath()).getName(),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
        }
    }
}
