// Stand-in for com.vivo.widget.hover.utils.ObjectUtils of the vendor pointer hover-effect library (absent
// here; other utils are in src/main/java): which kind of title bar, or title-bar menu, a view is. Title
// bars get their buttons registered as hover targets. Only what the library's classes use is here.
package com.vivo.widget.hover.utils;

import android.view.View;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.common.BbkTitleView;

public class ObjectUtils {
    public static boolean isBbkTitleView(View view) {
        return view instanceof BbkTitleView;
    }

    public static boolean isVToolbar(View view) {
        return view instanceof VToolbar;
    }

    /** The vendor framework's VivoTitleView; there is none on this host, so it is matched by name. */
    public static boolean isVivoTitleView(View view) {
        return view != null && isNamed(view.getClass(), "VivoTitleView");
    }

    /** The menu view of a framework title bar. */
    public static boolean isActionMenuInternal(View view) {
        return view instanceof android.widget.ActionMenuView;
    }

    /** The menu view of a VToolbar. */
    public static boolean isVActionMenuInternal(View view) {
        return view instanceof androidx.appcompat.widget.ActionMenuView;
    }

    private static boolean isNamed(Class<?> type, String simpleName) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (simpleName.equals(c.getSimpleName())) {
                return true;
            }
        }
        return false;
    }
}
