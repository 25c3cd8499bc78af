/*
 * Reads multi-window state: a count of visible freeform tasks from the activity task manager by
 * reflection, plus two checks of system settings and a package name match.
 */
package log;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * @Description: multi-window and freeform state util class
 */
public abstract class SpecialSituationUtil {

    private static final String TAG = "SpecialSituationUtil";

    /**
     * get the visible freeform task count
     *
     * @return visible freeform task count
     */
    public static int getVisibleFreeformTaskCount() {
        int count = 0;
        try {
            Class<?> atmClass = Class.forName("android.app.ActivityTaskManager");
            Method getService = atmClass.getMethod("getService");
            // getService is static, so the Class object passed as receiver is ignored.
            Object atm = getService.invoke(atmClass);
            List<ActivityManager.RunningTaskInfo> list;
            // SDK 34 and later use a getTasks overload with an extra int, passed as 0; both
            // branches pass 4, true, false first.
            if (Build.VERSION.SDK_INT >= 34) {
                Method getTasks = atm.getClass().getMethod("getTasks", int.class, boolean.class, boolean.class, int.class);
                list = (List<ActivityManager.RunningTaskInfo>) getTasks.invoke(atm, 4, true, false, 0);
            } else {
                Method getTasks = atm.getClass().getMethod("getTasks", int.class, boolean.class, boolean.class);
                list = (List<ActivityManager.RunningTaskInfo>) getTasks.invoke(atm, 4, true, false);
            }
            // windowing mode 5 is freeform
            for (ActivityManager.RunningTaskInfo task : list) {
                // A task counts only if non-null, in windowing mode 5 and visible; for example,
                // two visible freeform tasks and one hidden one give 2.
                if (task != null && task.configuration.windowConfiguration.getWindowingMode() == 5 && task.isVisible) {
                    count++;
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            FensaBexLog.warn(TAG, "error occur in hasVisibleFreeformTaskCount :" + e);
            // Only these reflective exceptions are caught, giving 0; a runtime exception, such as
            // one from a null list, reaches the caller.
            return 0;
        }
        FensaBexLog.debug(TAG, "hasVisibleFreeformTaskCount count:" + count);
        return count;
    }


    /**
     * whether current app is wx
     *
     * @param pkg pkg
     * @return true if is wx
     */
    public static boolean isWeChat(String pkg) {
        return "com.tencent.mm".equals(pkg);
    }

    /**
     * whether the system setting reports multi-window mode
     *
     * @return true if yes
     */
    public static boolean isInMultiWindow(Context context) {
        // A missing setting reads as 0, so any non-zero value means multi-window.
        return Settings.System.getInt(context.getContentResolver(), "in_multi_window", 0) != 0;
    }

    public static boolean isFreeformEnabled(Context context) {
        // Only the exact string "1" counts; an unset setting reads as null and gives false.
        return "1".equals(Settings.System.getString(context.getContentResolver(), "smartmultiwindow_freeform"));
    }

}
