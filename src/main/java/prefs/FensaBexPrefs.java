/*
 * Static helpers over three SharedPreferences files (a main one, one for fast shot and one for
 * gesture settings), each opened lazily once and then cached for the life of the process. Getters
 * return the given default when a key is missing, and the plainly named methods just delegate to
 * their "2" versions. Most writes use commit and report whether the write succeeded; the gesture
 * boolean and fast shot int writes use apply and report nothing.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class FensaBexPrefs {
    /**
     * Each cached instance is set by the first call to its getter and is never reset in this
     * class.
     */
    private static SharedPreferences sFastShotPrefs;
    private static SharedPreferences sGesturePrefs;
    private static SharedPreferences sPrefs;

    public static boolean contains2(Context context, String str) {
        return getPrefs(context).contains(str);
    }

    public static boolean getBoolean2(Context context, String str, boolean z) {
        return getPrefs(context).getBoolean(str, z);
    }

    public static boolean getBoolean(Context context, String str, boolean z) { return getBoolean2(context, str, z); }

    public static boolean getGestureBoolean(Context context, String str, boolean z) {
        return getGesturePrefs(context).getBoolean(str, z);
    }

    public static boolean getFastShotBoolean(Context context, String str, boolean z) {
        return getFastShotPrefs(context).getBoolean(str, z);
    }

    public static float getFloat2(Context context, String str, float f) {
        return getPrefs(context).getFloat(str, f);
    }

    
    public static int getInt2(Context context, String str, int i) {
        return getPrefs(context).getInt(str, i);
    }

    public static int getFastShotInt(Context context, String str, int i) {
        return getFastShotPrefs(context).getInt(str, i);
    }

    public static long getLong2(Context context, String str, long j) {
        return getPrefs(context).getLong(str, j);
    }

    /**
     * Synchronized on the class, so concurrent first calls open the file only once.
     */
    public static synchronized SharedPreferences getPrefs(Context context) {
        // Only the first call's context is used to open the file; later calls return the cached
        // instance whatever context they pass. Mode 0 is private mode.
        if (sPrefs == null) {
            sPrefs = context.getSharedPreferences("FensaBex", 0);
        }
        return sPrefs;
    }

    public static synchronized SharedPreferences getFastShotPrefs(Context context) {
        if (sFastShotPrefs == null) {
            sFastShotPrefs = context.getSharedPreferences("FensaBexForFastShot", 0);
        }
        return sFastShotPrefs;
    }

    public static synchronized SharedPreferences getGesturePrefs(Context context) {
        if (sGesturePrefs == null) {
            sGesturePrefs = context.getSharedPreferences("FensaBexForFastShotByGesture", 0);
        }
        return sGesturePrefs;
    }

    public static String getString2(Context context, String str, String str2) {
        // When the key is absent, the default is returned, and it may be null.
        return getPrefs(context).getString(str, str2);
    }

    public static String getString(Context context, String str, String str2) { return getString2(context, str, str2); }

    public static boolean putBoolean2(Context context, String str, boolean z) {
        // commit writes to disk synchronously on the calling thread and returns false if the write
        // fails.
        return getPrefs(context).edit().putBoolean(str, z).commit();
    }

    public static boolean putBoolean(Context context, String str, boolean z) { return putBoolean2(context, str, z); }

    public static void putGestureBoolean(Context context, String str, boolean z) {
        // apply queues the disk write in the background, so the new value is readable at once but
        // no success result comes back.
        getGesturePrefs(context).edit().putBoolean(str, z).apply();
    }

    public static boolean putFastShotBoolean(Context context, String str, boolean z) {
        return getFastShotPrefs(context).edit().putBoolean(str, z).commit();
    }

    public static boolean putFloat2(Context context, String str, float f) {
        return getPrefs(context).edit().putFloat(str, f).commit();
    }

    public static boolean putInt2(Context context, String str, int i) {
        return getPrefs(context).edit().putInt(str, i).commit();
    }

    public static void putFastShotInt(Context context, String str, int i) {
        getFastShotPrefs(context).edit().putInt(str, i).apply();
    }

    public static boolean putLong2(Context context, String str, long j) {
        return getPrefs(context).edit().putLong(str, j).commit();
    }

    public static boolean putString2(Context context, String str, String str2) {
        return getPrefs(context).edit().putString(str, str2).commit();
    }

    public static boolean putString(Context context, String str, String str2) { return putString2(context, str, str2); }
}
