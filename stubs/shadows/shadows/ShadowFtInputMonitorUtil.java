// Robolectric shadow for vivo.util.FtInputMonitorUtil, the vendor global input monitor (test-only):
// it keeps the listener the code registers so a test can deliver the screen's input events to it.
// Needs @Config(instrumentedPackages = "vivo.util").
package shadows;

import android.view.InputEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import vivo.util.FtInputMonitorUtil;

@Implements(value = FtInputMonitorUtil.class, isInAndroidSdk = false)
public class ShadowFtInputMonitorUtil {
    private static FtInputMonitorUtil.MonitorInputListener listener;

    @Implementation
    protected void registerInputMoniter(FtInputMonitorUtil.MonitorInputListener inputListener) {
        listener = inputListener;
    }

    @Implementation
    protected void unRegisterInputMoniter() {
        listener = null;
    }

    /** Delivers an input event as the system's monitor would; false when nobody listens. */
    public static boolean deliver(InputEvent event) {
        return listener != null && listener.onInputEvent(event);
    }

    public static boolean isMonitoring() {
        return listener != null;
    }

    @Resetter
    public static void reset() {
        listener = null;
    }
}
