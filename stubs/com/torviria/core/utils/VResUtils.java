// Stand-in for com.torviria.core.utils.VResUtils of the vendor UI-component library (absent here).
// Only the members the code calls are here.
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class VResUtils {
    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    /** dp to pixels at the system display density. */
    public static int dp2Px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
