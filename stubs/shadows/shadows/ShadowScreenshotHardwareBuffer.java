// Host stand-in (tests only): a captured screen arrives as a hardware buffer, which Robolectric
// can't turn into a Bitmap. The buffers that FakeScreen hands out carry the screen's pixels as a
// plain Bitmap, and asBitmap() returns a copy of it.
package shadows;

import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.window.ScreenCapture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(value = ScreenCapture.ScreenshotHardwareBuffer.class, isInAndroidSdk = false)
public class ShadowScreenshotHardwareBuffer {
    private Bitmap pixels;

    static ScreenCapture.ScreenshotHardwareBuffer of(Bitmap pixels) {
        ScreenCapture.ScreenshotHardwareBuffer buffer = new ScreenCapture.ScreenshotHardwareBuffer(
                null, ColorSpace.get(ColorSpace.Named.SRGB), false, false);
        ShadowScreenshotHardwareBuffer shadow = Shadow.extract(buffer);
        shadow.pixels = pixels;
        return buffer;
    }

    @Implementation
    protected Bitmap asBitmap() {
        return pixels == null ? null : pixels.copy(Bitmap.Config.ARGB_8888, false);
    }
}
