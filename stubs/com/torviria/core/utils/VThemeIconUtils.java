// Stand-in for com.torviria.core.utils.VThemeIconUtils of the vendor UI-component library (absent here).
// The vendor system colour wheel is not on this host, so a caller always gets its default colour. Only the
// members the code calls are here.
package com.torviria.core.utils;

import android.content.Context;

public class VThemeIconUtils {
    public static void setSystemColorOS4(Context context, boolean followSystemColor,
            ISystemColorRom14 callback) {
        if (callback != null) {
            callback.setViewDefaultColor();
        }
    }

    public interface ISystemColorRom14 {
        void setSystemColorRom13AndLess(float alpha);

        void setSystemColorByDayModeRom14(int[] colors);

        void setSystemColorNightModeRom14(int[] colors);

        void setViewDefaultColor();
    }
}
