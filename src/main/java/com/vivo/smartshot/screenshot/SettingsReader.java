package com.vivo.smartshot.screenshot;

import android.content.Context;
import android.provider.Settings;

import com.vivo.smartshot.utils.LogUtils2;

/**
 * Reads and writes integer system settings (Settings.System), the counterpart of
 * GlobalSettingsUtils and SecureSettingsUtils. Failures are logged under the caller's tag.
 */
public abstract class SettingsReader {

    private static final String TAG = "SettingsUtils";

    /**
     * Returns defaultValue when the setting is absent or the lookup throws.
     */
    public static int getInt(Context context, String name, int defaultValue, String logtag) {
        int value = defaultValue;
        try {
            value = Settings.System.getInt(context.getContentResolver(), name, defaultValue);
        } catch (Exception e) {
            LogUtils2.error(logtag != null ? logtag : TAG,
                    "getIntSystemSettings[" + name + "] catch Exception, return default[" + defaultValue + "]");
        }
        return value;
    }

    /**
     * Returns whether the value was stored.
     */
    public static boolean putInt(Context context, String name, int value, String logtag) {
        try {
            return Settings.System.putInt(context.getContentResolver(), name, value);
        } catch (Exception e) {
            LogUtils2.error(logtag != null ? logtag : TAG, "putIntSystemSettings[" + name + "] = " + value + " failed: " + e);
            return false;
        }
    }
}
