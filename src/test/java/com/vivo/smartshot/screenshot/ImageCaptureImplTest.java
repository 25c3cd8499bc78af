/*
 * Tests ImageCaptureImpl against the image FakeScreen supplies. captureBitmap takes a display id,
 * a crop rectangle and window names. It returns that crop of the screen image, or null when no
 * image is set. Each test builds a fresh capture from the window manager and activity task
 * services, with the IO dispatcher.
 */
package com.vivo.smartshot.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.ActivityTaskManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.WindowManagerGlobal;

import kotlinx.coroutines.Dispatchers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shadows.FakeScreen;
import shadows.ShadowScreenCaptureListener;
import shadows.ShadowScreenshotHardwareBuffer;

/**
 * The capture asks the window manager for the display's pixels within the crop. This window
 * manager lacks the vendor call that leaves layers out, so the whole-display capture answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowScreenCaptureListener.class, ShadowScreenshotHardwareBuffer.class})
public class ImageCaptureImplTest {

    private static ImageCaptureImpl newCapture() throws Exception {
        return new ImageCaptureImpl(WindowManagerGlobal.getWindowManagerService(),
                ActivityTaskManager.getService(), Dispatchers.getIO());
    }

    @Test
    public void capturesTheScreenWithinTheCrop() throws Exception {
        Bitmap screen = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.GREEN);
        // The one pixel that differs from the green fill. With the crop starting at (50,100) it
        // must land at (60-50, 150-100) = (10,50), which proves the crop offset.
        screen.setPixel(60, 150, Color.MAGENTA);
        FakeScreen.show(screen);

        // The crop (50,100)-(100,200) is the lower right quarter of the 100 by 200 screen, 50 by
        // 100 pixels.
        Bitmap captured = newCapture().captureBitmap(0, new Rect(50, 100, 100, 200), new String[] {"NavigationBar0"});

        assertEquals(50, captured.getWidth());
        assertEquals(100, captured.getHeight());
        assertEquals(Color.GREEN, captured.getPixel(0, 0));
        assertEquals(Color.MAGENTA, captured.getPixel(10, 50));
    }

    @Test
    public void aScreenThatCantBeCapturedGivesNoBitmap() throws Exception {
        // With no screen image set, the capture must yield null instead of a bitmap.
        FakeScreen.show(null);

        assertNull(newCapture().captureBitmap(0, new Rect(0, 0, 100, 200), new String[0]));
    }
}
