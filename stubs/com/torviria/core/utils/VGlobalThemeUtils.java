// Stand-in for com.torviria.core.utils.VGlobalThemeUtils of the vendor UI-component library (absent here).
// The vendor theme engine ("global theme") is not on this host, so no global theme is applied. Only the
// members the code calls are here.
package com.torviria.core.utils;

import android.content.Context;

public class VGlobalThemeUtils {
    public static boolean isApplyGlobalTheme(Context context) {
        return false;
    }

    /**
     * The theme's resource of that name, type and package while a global theme applies; otherwise
     * the given fallback id.
     */
    public static int getGlobalIdentifier(Context context, int fallbackResId, boolean applyGlobalTheme,
            String name, String type, String packageName) {
        if (!applyGlobalTheme) {
            return fallbackResId;
        }
        int id = context.getResources().getIdentifier(name, type, packageName);
        return id != 0 ? id : fallbackResId;
    }
}
