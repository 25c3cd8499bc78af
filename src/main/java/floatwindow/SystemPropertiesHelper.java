package floatwindow;

import android.os.SystemProperties;

/**
 * Reads system properties, each with the value to use when the property is unset.
 */
public class SystemPropertiesHelper {

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }
}
