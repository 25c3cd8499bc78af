// Stand-in for android.os.FtBuild, the vendor framework's build-info query (absent from android-all).
// Answers from the host's own build: product name from android.os.Build, ROM version from the
// system property "ro.build.rom.version" (for example "rom_13.0"), overseas from the property that
// DeviceConfig2 reads for the same question.
// Only the members the code calls are here.
package android.os;

import android.text.TextUtils;

public final class FtBuild {
    /** ROM version assumed when the host does not report one. */
    private static final float DEFAULT_ROM_VERSION = 13.0f;

    private FtBuild() {
    }

    public static String getProductName() {
        return TextUtils.isEmpty(Build.PRODUCT) ? Build.MODEL : Build.PRODUCT;
    }

    public static float getRomVersion() {
        String value = SystemProperties.get("ro.build.rom.version", "");
        // Keep the leading "major.minor" number after any prefix such as "rom_".
        String number = value.replaceFirst("^[^0-9]*", "").replaceFirst("^([0-9]+(\\.[0-9]+)?).*$", "$1");
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return DEFAULT_ROM_VERSION;
        }
    }

    public static boolean isOverSeas() {
        return "yes".equals(SystemProperties.get("ro.vivo.product.overseas", "no"));
    }
}
