/*
 * Reads an integer from the global system settings table and returns the caller's default when the
 * read throws, logging under the caller's tag or a fixed fallback tag.
 */
package com.vivo.smartshot.screenshot;

import android.content.Context;
import android.provider.Settings;

import com.vivo.smartshot.utils.LogUtils2;

public abstract class GlobalSettingsUtils {

  private static final String TAG = "SettingsUtils";

  public static int getIntGlobal(Context context, String name,
      int defaultValue, String logtag) {
    int value = defaultValue;
    // The lookup itself returns defaultValue for a missing key, so the catch only handles
    // exceptions from the read, and value keeps its initial default.
    try {
      value = Settings.Global.getInt(context.getContentResolver(),
          name, defaultValue);
    } catch (Exception e) {
      LogUtils2.error(logtag != null ? logtag : TAG,
          "getIntGlobalSettings[" + name + "] catch Exception, return default[" + defaultValue
              + "]");
    }
    return value;
  }
}
