/*
 * Reads integer values from the system secure settings table, returning a caller-supplied default
 * when a value cannot be read.
 */
package com.vivo.widget.hover.utils;

import com.vivo.smartshot.utils.LogUtils2;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * @Information: 系统设置数据相关
 */
public class DBUtils {
    /**
     * Key names in the secure settings table, of the kind passed as name to
     * getValueFromSettingSecure.
     */
    public static final String HOVER_EFFECT_STATE = "cursor_adsorption_effect";
    public static final String HOVER_EFFECT_POINTER = "cursor_effect";

    /**
     * 从 SettingSecure 中获取值，未找到时返回默认值
     */
    public static int getValueFromSettingSecure(Context context, String name, int defVal) {
        ContentResolver resolver = context.getContentResolver();
        try {
            // Settings.Secure.getInt throws SettingNotFoundException when the key is missing or
            // its value is not an integer. Both cases are logged and return defVal, so a stored
            // value equal to defVal looks the same as a fallback.
            return Settings.Secure.getInt(resolver, name);
        } catch (Settings.SettingNotFoundException Exception) {
            LogUtils2.e("getValueFromSettingSecure settingNotFoundException: " + Exception.getMessage());
        }
        return defVal;
    }
}
