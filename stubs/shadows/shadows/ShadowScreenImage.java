// Host stand-in (tests only) for the pixels of a frame an ImageReader receives from a mirrored
// screen. Robolectric's ImageReader images carry no planes; this shadow gives each acquired image
// one RGBA plane holding the screen the test shows (scaled to the image size), as a virtual
// display mirroring that screen would.
package shadows;

import android.graphics.Bitmap;
import android.media.Image;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

@Implements(className = "android.media.ImageReader$SurfaceImage")
public class ShadowScreenImage extends ShadowImageReader.ShadowSurfaceImage {
    private static volatile Bitmap screen;

    @RealObject
    private Object image;

    /**
     * What the screen shows from now on.
     */
    public static void show(Bitmap pixels) {
        screen = pixels;
    }

    @Implementation
    protected Object nativeCreatePlanes(int numPlanes, int readerFormat, long readerUsage) throws Exception {
        int width = ((Image) image).getWidth();
        int height = ((Image) image).getHeight();
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap shown = screen;
        if (shown != null) {
            frame = Bitmap.createScaledBitmap(shown, width, height, false);
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        frame.copyPixelsToBuffer(buffer);
        buffer.rewind();
        Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
        Constructor<?> constructor = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class,
                ByteBuffer.class);
        constructor.setAccessible(true);
        Object planes = Array.newInstance(planeClass, 1);
        Array.set(planes, 0, constructor.newInstance(image, width * 4, 4, buffer));
        return planes;
    }
}
