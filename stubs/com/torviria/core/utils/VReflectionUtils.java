// Stand-in for com.torviria.core.utils.VReflectionUtils of the vendor UI-component library (absent here).
// Like the vendor helper it calls the vendor framework's setNightMode(int) by reflection; android-all has no
// such method on View or Canvas, so there it does nothing. Only the members the code calls are here.
package com.torviria.core.utils;

import android.graphics.Canvas;
import android.view.View;

import java.lang.reflect.Method;

public class VReflectionUtils {
    public static void setNightMode(View view, int mode) {
        invokeSetNightMode(view, mode);
    }

    public static void setCanvasNightMode(Canvas canvas, int mode) {
        invokeSetNightMode(canvas, mode);
    }

    private static void invokeSetNightMode(Object target, int mode) {
        if (target == null) {
            return;
        }
        try {
            Method method = target.getClass().getMethod("setNightMode", int.class);
            method.invoke(target, mode);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // No vendor night-mode method on this framework.
        }
    }
}
