// Host stand-in (tests only) for the device policy "screen capture disabled", which Robolectric's
// DevicePolicyManager doesn't keep: setScreenCaptureDisabled stores the flag (as an active admin
// would) and getScreenCaptureDisabled answers it for every user. Everything else stays Robolectric's.
package shadows;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

@Implements(DevicePolicyManager.class)
public class ShadowScreenCapturePolicy extends ShadowDevicePolicyManager {
    private boolean screenCaptureDisabled;

    @Implementation
    protected void setScreenCaptureDisabled(ComponentName admin, boolean disabled) {
        screenCaptureDisabled = disabled;
    }

    @Implementation
    protected boolean getScreenCaptureDisabled(ComponentName admin) {
        return screenCaptureDisabled;
    }

    @Implementation
    protected boolean getScreenCaptureDisabled(ComponentName admin, int userHandle) {
        return screenCaptureDisabled;
    }
}
