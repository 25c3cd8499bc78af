/*
 * Each method checks the message, builds the tag and hands both to the matching VLog level;
 * debugIfEnabled adds a check of AppConfig.debugEnabled, read on every call.
 */
package log;

import android.text.TextUtils;

import vivo.util.VLog;

import config.AppConfig;

/**
 * Every level drops null or empty messages and prefixes the tag, so the tag "Foo" is logged as
 * "FensaBexSdk/Foo".
 */
public abstract class FensaBexLog {
    public static void debug(String str, String str2) {
        // Only the message is checked; a null tag is still concatenated and logs as
        // "FensaBexSdk/null".
        if (TextUtils.isEmpty(str2)) {
            return;
        }
        VLog.d("FensaBexSdk/" + str, str2);
    }

    public static void debugIfEnabled(String str, String str2) {
        // When the flag is false the message is dropped before any check or tag building.
        if (AppConfig.debugEnabled) {
            debug(str, str2);
        }
    }

    public static void error(String str, String str2) {
        if (TextUtils.isEmpty(str2)) {
            return;
        }
        VLog.e("FensaBexSdk/" + str, str2);
    }

    public static void info(String str, String str2) {
        if (TextUtils.isEmpty(str2)) {
            return;
        }
        VLog.i("FensaBexSdk/" + str, str2);
    }

    public static void verbose(String str, String str2) {
        if (TextUtils.isEmpty(str2)) {
            return;
        }
        VLog.v("FensaBexSdk/" + str, str2);
    }

    public static void warn(String str, String str2) {
        if (TextUtils.isEmpty(str2)) {
            return;
        }
        VLog.w("FensaBexSdk/" + str, str2);
    }

    public static void logDebug(String str, String str2) {
        // logDebug and log are plain aliases of debug, with the same empty check and tag prefix.
        debug(str, str2);
    }

    public static void log(String str, String str2) {
        debug(str, str2);
    }

    /**
     * Logged under the bare tag "FensaBexSdk".
     */
    public static void info(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        VLog.i("FensaBexSdk", str);
    }

    /**
     * Logged under the bare tag "FensaBexSdk".
     */
    public static void errorUntagged(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        VLog.e("FensaBexSdk", str);
    }
}
