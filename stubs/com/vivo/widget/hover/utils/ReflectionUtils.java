// Stand-in for com.vivo.widget.hover.utils.ReflectionUtils of the vendor pointer hover-effect library
// (absent here; other utils are in src/main/java). Only what the library's classes use is here.
package com.vivo.widget.hover.utils;

import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public class ReflectionUtils {
    /**
     * The child of parent that the pointer hovers, read from the framework's hidden
     * ViewGroup.mFirstHoverTarget; null when none or unreadable.
     */
    public static View getFirstHoverChild(ViewGroup parent) {
        if (parent == null) {
            return null;
        }
        try {
            Field targetField = ViewGroup.class.getDeclaredField("mFirstHoverTarget");
            targetField.setAccessible(true);
            Object hoverTarget = targetField.get(parent);
            if (hoverTarget == null) {
                return null;
            }
            Field childField = hoverTarget.getClass().getDeclaredField("child");
            childField.setAccessible(true);
            return (View) childField.get(hoverTarget);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** Hides the system pointer over view while the hover view stands in for it, or restores it. */
    public static void interceptPointerIcon(View view, boolean intercept) {
        if (view == null) {
            return;
        }
        view.setPointerIcon(intercept ? PointerIcon.getSystemIcon(view.getContext(), PointerIcon.TYPE_NULL) : null);
    }
}
