// Host stand-in (tests only): Robolectric has no SurfaceFlinger, so a ScreenCaptureListener's
// consumer is never reached from native code. This shadow keeps the consumer so that the fake
// window manager (FakeScreen) can hand it the captured buffer.
package shadows;

import android.window.ScreenCapture;

import java.util.function.ObjIntConsumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(value = ScreenCapture.ScreenCaptureListener.class, isInAndroidSdk = false)
public class ShadowScreenCaptureListener {
    private ObjIntConsumer<ScreenCapture.ScreenshotHardwareBuffer> consumer;

    @Implementation
    protected void __constructor__(ObjIntConsumer<ScreenCapture.ScreenshotHardwareBuffer> consumer) {
        this.consumer = consumer;
    }

    /** Delivers a capture result (status 0 = success) to the listener, as SurfaceFlinger would. */
    static void deliver(ScreenCapture.ScreenCaptureListener listener,
            ScreenCapture.ScreenshotHardwareBuffer buffer, int status) {
        ShadowScreenCaptureListener shadow = Shadow.extract(listener);
        shadow.consumer.accept(buffer, status);
    }
}
