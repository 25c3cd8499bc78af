// Stand-in for android.os.FtBuild, the vendor framework's build-info query (absent from android-all).
// Answers from the host's own build: product name from android.os.Build, ROM version from the
// system property "ro.vivo.rom.version" (for example "rom_13.0"); not an overseas build.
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
        String value = SystemProperties.get("ro.vivo.rom.version", "");
        // Keep the leading "major.minor" number after any prefix such as "rom_".
        String number = value.replaceFirst("^[^0-9]*", "").replaceFirst("^([0-9]+(\\.[0-9]+)?).*$", "$1");
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return DEFAULT_ROM_VERSION;
        }
    }

    public static boolean isOverSeas() {
        return false;
    }
}
