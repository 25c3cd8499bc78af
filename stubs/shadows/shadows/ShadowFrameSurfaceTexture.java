// Host stand-in (tests only) for the frames a virtual display draws into a SurfaceTexture, which
// Robolectric's SurfaceTexture never reports (its timestamp stays 0). postFrame stamps the texture
// with the current time and calls its OnFrameAvailableListener, as the native side does when a
// frame arrives.
package shadows;

import android.graphics.SurfaceTexture;

import java.lang.ref.WeakReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(SurfaceTexture.class)
public class ShadowFrameSurfaceTexture extends ShadowSurfaceTexture {
    private volatile long timestampNs;

    @Implementation
    protected long nativeGetTimestamp() {
        return timestampNs;
    }

    /**
     * A new frame arrives in texture now.
     */
    public static void postFrame(SurfaceTexture texture) {
        ShadowFrameSurfaceTexture shadow = Shadow.extract(texture);
        shadow.timestampNs = System.nanoTime();
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
    }
}
