// Stand-in for com.torviria.core.utils.VLogUtils, the log helper of the vendor UI-component library (absent
// here). It writes to android.util.Log. Only the members the code calls are here.
package com.torviria.core.utils;

import android.util.Log;

public class VLogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
