/*
 * Drives AreaRecordAnimPresenter through a whole GIF recording, with Robolectric's native
 * graphics. The test starts the projection. Then, for each of three colors, it paints a screen
 * through ShadowScreenImage, posts a frame to the presenter's ImageReader surface and waits until
 * the presenter's connect count has taken that frame, so each frame should become one GIF image.
 * After requestStop it waits for the Host to receive the result. It then reads the GIF file back,
 * checking its header, its scaled size, its image count and a cover pixel, by walking the GIF89a
 * block layout.
 */
package com.vivo.smartshot.arearecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ImageReader;
import android.provider.MediaStore;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;

import com.vivo.smartshot.arearecorder.presenter.AreaRecordAnimPresenter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import shadows.FakeMediaProjection;
import shadows.FakeMediaProvider;
import shadows.ShadowInsertingMediaScanner;
import shadows.ShadowScreenImage;

/**
 * Area recording as a GIF: the chosen region of the mirrored screen, scaled down, is written
 * frame by frame into a GIF file, which is then handed back with its cover for the preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The frames come from the fake surface of Robolectric's plain ImageReader shadow (named here, as
// native graphics would pick the native reader), with ShadowScreenImage giving them pixels.
@Config(shadows = {ShadowImageReader.class, ShadowScreenImage.class, ShadowInsertingMediaScanner.class})
public class AreaRecordAnimPresenterTest {
    // One color per frame: the array length is the number of images the GIF must hold, and the
    // first color, red, must show on the cover.
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN};

    // Keeps only what the assertions need. The three fields are volatile because the presenter may
    // call back off the test thread while waitFor polls them.
    private static class Host implements AreaRecordHost {
        final Context context = RuntimeEnvironment.getApplication();
        volatile boolean started;
        volatile boolean stopped;
        volatile RecordResultAnim result;

        @Override public Context getContext() { return context; }
        @Override public void showToast(String text) { }
        @Override public void finish() { }
        @Override public void notifyRecordStarted() { }
        @Override public void showResult(RecordResultVideo result) { }
        @Override public void hideView() { }
        @Override public void refreshView() { }
        @Override public void onStartFailed() { }
        @Override public void onStarted() { started = true; }
        @Override public void startTimer(long durationMs) { }
        @Override public void onStopped() { stopped = true; }
        @Override public void onRecordResult(RecordResultAnim result) { this.result = result; }
    }

    private static void waitFor(String what, BooleanSupplier done) {
        testing.Wait.until(what, 10_000, 10, done);
    }

    /** A screen showing color inside the region and white around it. */
    private static Bitmap screen(int width, int height, Rect region, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // The clip limits the second fill to the region. With region 30,60,210,330, that rectangle
        // turns the color and the border stays white.
        canvas.clipRect(region);
        canvas.drawColor(color);
        return bitmap;
    }

    /** Number of images in a GIF89a file, walking its blocks. */
    private static int gifFrames(byte[] gif) {
        // A GIF starts with a 6-byte signature and a 7-byte logical screen descriptor, so blocks
        // begin at offset 13.
        int pos = 13;
        // The packed byte at offset 10 tells whether a global color table follows; its low three
        // bits n give 3 * 2^(n+1) bytes, so n = 7 gives 768.
        if ((gif[10] & 0x80) != 0) {
            pos += 3 * (1 << ((gif[10] & 7) + 1));
        }
        int frames = 0;
        while (pos < gif.length) {
            int block = gif[pos] & 0xFF;
            // In GIF, 0x3B is the trailer, 0x21 an extension (introducer and label, then
            // sub-blocks) and 0x2C an image descriptor.
            if (block == 0x3B) {
                return frames;
            } else if (block == 0x21) {
                pos += 2;
            } else if (block == 0x2C) {
                frames++;
                // An image descriptor is 10 bytes: the separator, four little-endian shorts for
                // position and size, then the packed byte at offset 9. That byte describes a local
                // color table the same way the global one is described.
                int flags = gif[pos + 9] & 0xFF;
                pos += 10;
                if ((flags & 0x80) != 0) {
                    pos += 3 * (1 << ((flags & 7) + 1));
                }
                pos++; // LZW minimum code size
            } else {
                throw new AssertionError("bad GIF block " + block + " at " + pos);
            }
            // Extensions and images both end in data sub-blocks: each opens with its length byte,
            // a zero length ends the chain, and the pos++ below steps over that zero.
            while ((gif[pos] & 0xFF) != 0) {
                pos += (gif[pos] & 0xFF) + 1;
            }
            pos++;
        }
        // Reaching the end of the bytes without meeting 0x3B means the file was never finished.
        throw new AssertionError("GIF without trailer");
    }

    private static int readShort(byte[] data, int offset) {
        // GIF stores shorts little-endian, so the bytes 0x78 0x00 read as 120.
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
    }

    @Test
    public void regionIsWrittenAsScaledGifWithItsFrames() throws Exception {
        prefs.PrefsReset.reset();
        // The display helper is a process singleton; an earlier test's instance holds that test's display.
        ReflectionHelpers.setStaticField(com.vivo.smartshot.utils.MultiWindowManager.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        Host host = new Host();
        AreaRecordAnimPresenter presenter = new AreaRecordAnimPresenter(host);
        Rect region = new Rect(30, 60, 210, 330);

        presenter.startProjection(region, FakeMediaProjection.consentData());
        // This is checked at once with no wait, so startProjection has to report the start before
        // it returns.
        assertTrue(host.started);

        // Frames go straight into the presenter's own reader. Its width and height also size the
        // painted screen, so the region's coordinates line up.
        ImageReader reader = ReflectionHelpers.getField(presenter, "mImageReader");
        Surface surface = reader.getSurface();
        for (int i = 0; i < COLORS.length; i++) {
            // The screen is set before the frame is posted, so the image the presenter acquires
            // carries this color.
            ShadowScreenImage.show(screen(reader.getWidth(), reader.getHeight(), region, COLORS[i]));
            // Moves the clock on, so each frame is posted at a later time than the one before.
            ShadowSystemClock.advanceBy(Duration.ofMillis(130));
            Canvas canvas = surface.lockCanvas(null);
            surface.unlockCanvasAndPost(canvas);
            int expected = i + 1;
            // Waiting for the count to reach i + 1 keeps the next show from replacing the pixels
            // before this frame has been taken.
            waitFor("frame " + expected, () -> (int) ReflectionHelpers.getField(presenter, "mConnectCount") >= expected);
        }

        presenter.requestStop();
        // The result comes later through onRecordResult, so the test polls for it instead of
        // reading it right after requestStop.
        waitFor("GIF saved", () -> host.result != null);

        RecordResultAnim result = host.result;
        assertTrue(host.stopped);
        assertNotNull(result.getUri());
        File gif = new File(result.getFilePath());
        byte[] bytes = Files.readAllBytes(gif.toPath());
        assertEquals("GIF89a", new String(bytes, 0, 6, "US-ASCII"));
        // A 180 x 270 region has a short edge under 300 and is scaled by two thirds.
        assertEquals(120, readShort(bytes, 6));
        assertEquals(180, readShort(bytes, 8));
        // Three colors were posted, so three image descriptors are expected.
        assertEquals(COLORS.length, gifFrames(bytes));
        assertEquals(120, result.getThumbNail().getWidth());
        // (60, 90) is the center of the 120 x 180 cover, and red is the first frame's color.
        assertEquals(Color.RED, result.getThumbNail().getPixel(60, 90));
    }
}
