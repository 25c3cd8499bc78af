// Stand-in for android.util.FtFeature, the vendor framework's device-feature query (absent from android-all).
// No vendor feature is present on this host, so every query answers false. Only the members the code calls
// are here; FEATURE_EAR_PHONE_MASK and isFeatureSupport(int) are reached through reflection by name (FensaBexApp).
package android.util;

public final class FtFeature {
    public static final int FEATURE_EAR_PHONE_MASK = 0x20;

    private FtFeature() {
    }

    public static boolean isFeatureSupport(String feature) {
        return false;
    }

    public static boolean isFeatureSupport(int feature) {
        return false;
    }
}
