// Robolectric shadow for android.util.FtFeature, the vendor device-feature query (test-only): a test
// names the features its device has; every other feature is absent, as in the stand-in.
package shadows;

import android.util.FtFeature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

@Implements(value = FtFeature.class, isInAndroidSdk = false)
public class ShadowFtFeature {
    private static final Set<String> features = new CopyOnWriteArraySet<>();

    public static void setFeatureSupported(String feature) {
        features.add(feature);
    }

    @Implementation
    protected static boolean isFeatureSupport(String feature) {
        return features.contains(feature);
    }

    @Resetter
    public static void reset() {
        features.clear();
    }
}
