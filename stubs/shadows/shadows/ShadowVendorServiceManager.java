// Robolectric shadow for android.os.ServiceManager (test-only). Robolectric's own shadow ignores
// addService, so a vendor system service (such as "draverio") that a test stands up can't be looked
// up. This one keeps the binders given to addService and answers getService/checkService with them;
// every other name goes to Robolectric's ShadowServiceManager.
package shadows;

import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowVendorServiceManager extends ShadowServiceManager {
    private static final Map<String, IBinder> added = new ConcurrentHashMap<>();

    @Implementation
    protected static void addService(String name, IBinder service) {
        added.put(name, service);
    }

    @Implementation
    protected static IBinder getService(String name) {
        IBinder binder = added.get(name);
        return binder != null ? binder : ShadowServiceManager.getService(name);
    }

    @Implementation
    protected static IBinder checkService(String name) {
        IBinder binder = added.get(name);
        return binder != null ? binder : ShadowServiceManager.checkService(name);
    }

    @Resetter
    public static void reset() {
        added.clear();
        ShadowServiceManager.reset();
    }
}
