package com.vivo.smartshot.utils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;

import java.lang.reflect.Method;

/**
 * Where a letterboxed app sits on the current display: the content rect comes from the display's
 * letterbox (hidden Display.getDisplayLetterBox), and each side's gap decides the alignment. When
 * the letterbox can't be read the content counts as filling the screen, which reads as aligned to
 * the top and the left.
 */
public final class DisplayInfo {
    private static final String TAG = "DisplayInfo";

    private DisplayInfo() {
    }

    public static boolean isAlignTop(Context context) {
        return getContentRect(context).top <= 0;
    }

    public static boolean isAlignCenterVertical(Context context) {
        Rect content = getContentRect(context);
        int bottomGap = getScreenSize(context).y - content.bottom;
        return content.top > 0 && Math.abs(content.top - bottomGap) <= 1;
    }

    public static boolean isAlignLeft(Context context) {
        return getContentRect(context).left <= 0;
    }

    public static boolean isAlignRight(Context context) {
        Rect content = getContentRect(context);
        return content.left > 0 && content.right >= getScreenSize(context).x;
    }

    public static boolean isAlignCenterHorizontal(Context context) {
        Rect content = getContentRect(context);
        int rightGap = getScreenSize(context).x - content.right;
        return content.left > 0 && Math.abs(content.left - rightGap) <= 1;
    }

    private static Point getScreenSize(Context context) {
        return MultiWindowManager.getInstance(context).getRealSize2();
    }

    private static Rect getContentRect(Context context) {
        Point size = getScreenSize(context);
        Rect letterBox = new Rect();
        try {
            Method method = Display.class.getDeclaredMethod("getDisplayLetterBox", Rect.class);
            method.setAccessible(true);
            method.invoke(MultiWindowManager.getInstance(context).getDisplay(), letterBox);
        } catch (Exception e) {
            LogUtils2.debug(TAG, "getDisplayLetterBox: " + e);
        }
        return letterBox.isEmpty() ? new Rect(0, 0, size.x, size.y) : letterBox;
    }
}
