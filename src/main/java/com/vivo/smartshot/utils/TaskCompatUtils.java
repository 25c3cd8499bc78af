/*
 * Finds the component of the top activity in the focused root task by reflection.
 * getTopActivityComponent gets the ActivityTaskManager service object and calls its
 * getFocusedRootTaskInfo. It then reads the public topActivity field of the returned RootTaskInfo.
 * Each step logs its exception and returns null, and the chain stops at the first null, so callers
 * receive null and never an exception from these steps.
 */
package com.vivo.smartshot.utils;

import android.content.ComponentName;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class TaskCompatUtils {

    public static Object getFocusedRootTaskInfo(Object iActivityTaskManager) {
        try {
            // getDeclaredMethod searches only the runtime class's own methods, not inherited ones.
            // A failure inside the call arrives wrapped in InvocationTargetException and is caught
            // here.
            return iActivityTaskManager.getClass().getDeclaredMethod("getFocusedRootTaskInfo").invoke(iActivityTaskManager);
        } catch (Exception e) {
            LogUtils2.warnTag("UpSlideCompatibleUtils", "getFocusedRootTaskInfo exception, " + e);
        }
        return null;
    }

    public static Object getFocusedRootTaskInfoOrNull(Object iActivityTaskManager) {
        if (iActivityTaskManager == null) {
            return null;
        }
        return getFocusedRootTaskInfo(iActivityTaskManager);
    }

    public static Object getIActivityTaskManager() {
        try {
            // Returns null if this class or its getService method cannot be found or invoked.
            Class<?> aClass = Class.forName("android.app.ActivityTaskManager");
            Method method = aClass.getDeclaredMethod("getService");
            return method.invoke(null);
        } catch (Exception e) {
            LogUtils2.errorTag("UpSlideCompatibleUtils", "getIActivityTaskManager: " + e);
        }
        return null;
    }

    public static ComponentName getRootTaskTopActivity(Object rootTaskInfo) {
        try {
            Class<?> aClass = Class.forName("android.app.ActivityTaskManager$RootTaskInfo");
            // The nested class is named with $ for Class.forName. getField finds public fields,
            // including inherited ones.
            Field topActivity = aClass.getField("topActivity");
            return (ComponentName) topActivity.get(rootTaskInfo);
        } catch (Exception e) {
            LogUtils2.warnTag("UpSlideCompatibleUtils", "getRootTaskInfoTopActivityField exception, " + e);
        }
        return null;
    }

    public static ComponentName getTopActivityOf(Object rootTaskInfo) {
        return getRootTaskTopActivity(rootTaskInfo);
    }

    public static ComponentName getTopActivityComponent() {
        ComponentName topActivityComponent = null;
        try {
            Object iActivityTaskManager = getIActivityTaskManager();
            Object rootTaskInfo = getFocusedRootTaskInfoOrNull(iActivityTaskManager);
            if (rootTaskInfo != null) {
                topActivityComponent = getTopActivityOf(rootTaskInfo);
            }
        } catch (Exception e) {
            LogUtils2.errorTag("UpSlideCompatibleUtils", "getTopActivityComponent Fail because RemoteException");
        }
        return topActivityComponent;
    }
}
