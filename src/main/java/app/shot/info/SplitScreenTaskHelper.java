/*
 * Reports the current multi-window layout for capture logic: split-screen bounds and direction,
 * freeform, picture-in-picture and small-window presence, and the packages at the top of each
 * split stage. Most queries call hidden service methods through reflection and fall back to null,
 * false, 0 or an empty value when the call fails. The static loadFloatingWindowInfo parses a
 * setting into a shared array that getSmallWindowBounds, getFloatingWindowPart and
 * isVInSmallWindow read, so it must run first. resolveSplitScreenType and getSplitMode combine
 * these checks into integer codes.
 */
package app.shot.info;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo;
import com.vivo.smartshot.utils.FensaBexUtil;
import log.FensaBexLog;

import app.capture.CaptureState;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SplitScreenTaskHelper {
    // "/"-separated values of the "floating_window_info" setting
    private static String[] floatingWindowInfo;
    /**
     * Window manager service, fetched once in the constructor. It may be null: isMiniSplitScreen
     * checks for that, and invokeCachedMethod returns null for it.
     */
    IWindowManager windowManager;
    private Context context;
    /**
     * Maps a method name to the Method that invokeCachedMethod found for it. The key is the name
     * alone, so the first Method found for a name is reused on every later call with that name.
     */
    HashMap methodCache;
    /**
     * Fetched once in the constructor, and each reflective task query checks it for null before
     * use.
     */
    private IActivityTaskManager activityTaskManager;
    /**
     * Set only by updateTopPackageName and stays null until one of its branches matches.
     */
    private String topPackageName;

    public SplitScreenTaskHelper(Context context) {
        this.windowManager = WindowManagerGlobal.getWindowManagerService();
        this.methodCache = new HashMap();
        this.context = context;
        ActivityTaskManager systemService = (ActivityTaskManager)context.getSystemService("activity_task");
        this.activityTaskManager = ActivityTaskManager.getService();
    }

    // Looks up a declared method by name and argument count via reflection, caching it by name.
    private Object invokeCachedMethod(Object obj, String methodName, Object... args) {
        // A null target yields null without touching the cache.
        if (obj == null) {
            return null;
        } else {
            // A cached Method is invoked directly, and an invoke failure is logged and gives null
            // while the entry stays cached.
            Method method = (Method)this.methodCache.get(methodName);
            if (method != null) {
                try {
                    return method.invoke(obj, args);
                } catch (Exception e) {
                    FensaBexLog.warn("SplitScreenTaskHelper", "Invoke method:" + methodName + " fail." + e);
                    return null;
                }
            } else {
                try {
                    Class<?> clazz = obj.getClass();
                    // Only methods declared on the runtime class itself are searched, not
                    // inherited ones, and the first with a matching name and parameter count wins.
                    Method[] methods = clazz.getDeclaredMethods();

                    for (Method m : methods) {
                        if (m != null && m.getName().equals(methodName) && m.getParameterCount() == args.length) {
                            method = m;
                            break;
                        }
                    }

                    if (method == null) {
                        throw new NoSuchMethodException();
                    } else {
                        // The Method is cached only after a match is found, so a name that never
                        // matches is searched again on each call.
                        this.methodCache.put(methodName, method);
                        return method.invoke(obj, args);
                    }
                } catch (Exception e) {
                    FensaBexLog.warn("SplitScreenTaskHelper", "Reflect method:" + methodName + " fail." + e);
                    return null;
                }
            }
        }
    }

    public static int getSplitMode(Context context) {
        // The freeform setting or copilot visibility gives the stopped status before any bounds
        // are read. Otherwise exactly two split rects give projecting when in_multi_window is
        // nonzero and paused when it is zero, while null bounds or any other count give idle.
        if (!isSmartMultiWindowFreeform(context) && !isCopilotVisible(context)) {
            Rect[] masterAndSlaveBounds = getSplitBounds(context);
            if (masterAndSlaveBounds != null && masterAndSlaveBounds.length == 2) {
                return isInMultiWindow(context) ? CaptureState.getCompanionStatusProjecting() : CaptureState.getCompanionStatusPaused();
            } else {
                return CaptureState.getCompanionStatusIdle();
            }
        } else {
            return CaptureState.getCompanionStatusStopped();
        }
    }

    public static Rect[] getSplitBounds(Context context) {
        ActivityTaskManager activityTaskManager = (ActivityTaskManager)context.getSystemService("activity_task");
        Rect[] rects = null;

        try {
            // The hidden method is looked up on ActivityTaskManager itself. Any failure leaves
            // rects null, and the debug log then prints null.
            Method getSplitBoundsMethod = ActivityTaskManager.class.getDeclaredMethod("getSplitBounds");
            getSplitBoundsMethod.setAccessible(true);
            rects = (Rect[])getSplitBoundsMethod.invoke(activityTaskManager);
        } catch (Exception e) {
            FensaBexLog.warn("SplitScreenTaskHelper", "getSplitBounds error: " + e);
        }

        FensaBexLog.debug("SplitScreenTaskHelper", "getSplitBounds: " + Arrays.toString(rects));
        return rects;
    }

    private static boolean isCopilotVisible(Context context) {
        // Only a stored 1 counts, and a missing setting reads as 0.
        return 1 == Settings.Secure.getInt(context.getContentResolver(), "copilot_visibility_setting", 0);
    }

    public static boolean isMinScreenEnabled(Context context) {
        // Compares strings, so a missing (null) setting reads as false.
        return "1".equals(Settings.System.getString(context.getContentResolver(), "minscreen_state_switch"));
    }

    public static boolean isSmartMultiWindowFreeform(Context context) {
        return "1".equals(Settings.System.getString(context.getContentResolver(), "smartmultiwindow_freeform"));
    }

    public static boolean isInMultiWindow(Context context) {
        // Any nonzero integer counts, and a missing setting reads as 0.
        return Settings.System.getInt(context.getContentResolver(), "in_multi_window", 0) != 0;
    }

    private boolean isMiniSplitScreen() {
        if (this.windowManager == null) {
            FensaBexLog.warn("SplitScreenTaskHelper", "isNormalSplitScreen mIwm is null, returns null.");
            return false;
        } else {
            boolean result = false;

            try {
                // getMethod finds only public methods, inherited ones included, and any failure
                // leaves the result false.
                Method method = this.windowManager.getClass().getMethod("isInMinimizedSplitScreen");
                method.setAccessible(true);
                result = (Boolean)method.invoke(this.windowManager);
            } catch (Exception e) {
                FensaBexLog.warn("SplitScreenTaskHelper", "error found in isInMinimizedSplitScreen: " + e);
            }

            FensaBexLog.debug("SplitScreenTaskHelper", "isMiniSplitScreen:" + result);
            return result;
        }
    }

    public static void loadFloatingWindowInfo(Context context) {
        String temp = Settings.System.getString(context.getContentResolver(), "floating_window_info");
        // A missing setting becomes the empty string, which split turns into a one-element array
        // holding "", so index 0 exists after any load.
        String perfromSplit = temp != null? temp : "";

        // The array is static, so one load is shared by every instance until the next load
        // replaces it.
        floatingWindowInfo = perfromSplit.split("/");
    }

    public int resolveSplitScreenType(Context context, CaptureState captureState, ForegroundDumpInfo dumpInfo) {
        // The checks run in order and the first match decides: a tablet, the min-screen setting or
        // a system UI foreground each give 3 before any window is counted.
        if (FensaBexUtil.isTablet()) {
            return 3;
        } else if (isMinScreenEnabled(context)) {
            return 3;
        } else if (dumpInfo.isSystemUI()) {
            return 3;
        } else if ((isSmartMultiWindowFreeform(context) || this.isPipExist() || this.isVInSmallWindow()) && this.getTotalWindowCount() == 1 && captureState.getCaptureMode() == CaptureState.getCompanionModeWindow()) {
            if (isSmartMultiWindowFreeform(context) && this.getVisibleFreeformTaskCount() == 1) {
                return 0;
            } else if (this.isPipExist()) {
                return 1;
            } else {
                return this.isVInSmallWindow() ? 4 : 3;
            }
        } else if (this.getTotalWindowCount() == 0 && captureState.getCaptureMode() == CaptureState.getCompanionModeWindow()) {
            int splitDirection = this.getSplitDirection();
            FensaBexLog.debug("SplitScreenTaskHelper", "getSplitScreenType:" + splitDirection);
            return (splitDirection == 1 || splitDirection == 0) && !this.isMiniSplitScreen() ? 2 : 3;
        } else {
            return 3;
        }
    }

    public void updateTopPackageName(int captureMode) {
        // Both stages are queried fresh on each call, and either may be null.
        ActivityTaskManager.RootTaskInfo taskInfo = this.getMainStageRootTaskInfo();
        ActivityTaskManager.RootTaskInfo taskInfo2 = this.getSideStageRootTaskInfo();
        // topActivity belongs to the stage at the top-left corner, topActivity2 to the other stage
        ComponentName topActivity = null;
        ComponentName topActivity2 = null;
        // The main stage is tested first, so if both stages start at (0,0) the main stage is the
        // top-left one. If neither does, both activities stay null.
        if (taskInfo != null && taskInfo.bounds.left == 0 && taskInfo.bounds.top == 0) {
            topActivity = taskInfo.topActivity;
            if (taskInfo2 != null) {
                topActivity2 = taskInfo2.topActivity;
            }
        } else if (taskInfo2 != null && taskInfo2.bounds.left == 0 && taskInfo2.bounds.top == 0) {
            topActivity = taskInfo2.topActivity;
            if (taskInfo != null) {
                topActivity2 = taskInfo.topActivity;
            }
        }

        // Full-screen mode takes the top-left stage and region mode the other stage. When the
        // chosen activity is null, the earlier package name is kept.
        if (captureMode == CaptureState.getCompanionModeFullScreen()) {
            if (topActivity != null) {
                this.topPackageName = topActivity.getPackageName();
            }
        } else if (captureMode == CaptureState.getCompanionModeRegion() && topActivity2 != null) {
            this.topPackageName = topActivity2.getPackageName();
        }

        // Window mode joins both names with "|". For example, top-left package a and other package
        // b give "a|b", and with no other stage just "a".
        if (captureMode == CaptureState.getCompanionModeWindow()) {
            if (topActivity != null) {
                this.topPackageName = topActivity.getPackageName();
            }

            if (topActivity2 != null) {
                this.topPackageName = this.topPackageName + "|" + topActivity2.getPackageName();
            }
        }

    }

    public ActivityTaskManager.RootTaskInfo getMainStageRootTaskInfo() {
        FensaBexLog.debug("SplitScreenTaskHelper", "getMainStackRootTaskInfo");
        ActivityTaskManager.RootTaskInfo taskInfo = null;
        if (this.activityTaskManager == null) {
            FensaBexLog.warn("SplitScreenTaskHelper", "getMainStageRootTaskInfo mIam is null, returns null.");
            return null;
        } else {
            try {
                // Reflection failures are logged and give null, the same result as a missing
                // service.
                Method getStageRootTask = this.activityTaskManager.getClass().getMethod("getMainStageRootTaskInfo");
                getStageRootTask.setAccessible(true);
                taskInfo = (ActivityTaskManager.RootTaskInfo)getStageRootTask.invoke(this.activityTaskManager);
            } catch (Exception e) {
                FensaBexLog.warn("SplitScreenTaskHelper", "error found in getMainStageRootTaskInfo: " + e);
            }

            return taskInfo;
        }
    }

    public Rect getPinnedTaskBounds() {
        if (this.activityTaskManager == null) {
            FensaBexLog.warn("SplitScreenTaskHelper", "getPipRect mIam is null, returns null.");
            return null;
        } else {
            Rect result = null;

            try {
                // Returns null both when the service is missing and when the reflective call
                // fails.
                Method method = this.activityTaskManager.getClass().getMethod("getPinnedTaskBounds");
                method.setAccessible(true);
                result = (Rect)method.invoke(this.activityTaskManager);
            } catch (Exception e) {
                FensaBexLog.warn("SplitScreenTaskHelper", "error found in getPinnedTaskBounds: " + e);
            }

            return result;
        }
    }

    public ActivityTaskManager.RootTaskInfo getRootTaskInfo() {
        if (this.activityTaskManager == null) {
            FensaBexLog.warn("SplitScreenTaskHelper", "getPipTaskInfo mIam is null, returns null.");
            return null;
        } else {
            ActivityTaskManager.RootTaskInfo result = null;

            try {
                // Matches the overload taking two primitive ints, given as Integer.TYPE rather
                // than the boxed type.
                Method method = this.activityTaskManager.getClass().getMethod("getRootTaskInfo", Integer.TYPE, Integer.TYPE);
                method.setAccessible(true);
                result = (ActivityTaskManager.RootTaskInfo)method.invoke(this.activityTaskManager, 2, 0);
            } catch (Exception e) {
                FensaBexLog.warn("SplitScreenTaskHelper", "error found in getRootTaskInfo: " + e);
            }

            return result;
        }
    }

    public String getTopPackageName() {
        // Returns whatever the last updateTopPackageName left, possibly null.
        return this.topPackageName;
    }

    public ActivityTaskManager.RootTaskInfo getSideStageRootTaskInfo() {
        FensaBexLog.debug("SplitScreenTaskHelper", "getSideStageRootTaskInfo");
        ActivityTaskManager.RootTaskInfo taskInfo = null;
        if (this.activityTaskManager == null) {
            FensaBexLog.warn("SplitScreenTaskHelper", "getSideStageRootTaskInfo mIam is null, returns null.");
            return null;
        } else {
            try {
                Method getStageRootTask = this.activityTaskManager.getClass().getMethod("getSideStageRootTaskInfo");
                getStageRootTask.setAccessible(true);
                taskInfo = (ActivityTaskManager.RootTaskInfo)getStageRootTask.invoke(this.activityTaskManager);
            } catch (Exception e) {
                FensaBexLog.warn("SplitScreenTaskHelper", "error found in getSideStageRootTaskInfo: " + e);
            }

            return taskInfo;
        }
    }

    public int getSplitDirection() {
        Point screenSize = FensaBexUtil.getRealScreenSize(this.context);
        Rect[] splitBounds = getSplitBounds(this.context);
        Rect splitBound = null;
        if (splitBounds != null) {
            // Only the first split rect is used.
            splitBound = (splitBounds)[0];
        }

        if (splitBound == null) {
            FensaBexLog.info("SplitScreenTaskHelper", "splitBound is null !");
            // Null or empty-valued bounds give 2.
            return 2;
        } else {
            // Compares the first rect's bottom with the real screen height. For example, a screen
            // height of 2400 with bottom 2400 gives 0, and bottom 1180 gives 1.
            return screenSize.y - splitBound.bottom == 0 ? 0 : 1;
        }
    }

    public int getTotalWindowCount() {
        int visibleFreeformTaskCount = this.getVisibleFreeformTaskCount();
        int pipTaskCount = this.isPipExist() ? 1 : 0;
        FensaBexLog.debug("SplitScreenTaskHelper", "visibleFreeformTaskCount:" + visibleFreeformTaskCount + "pipTaskCount:" + pipTaskCount);
        int totalCount;
        // For example, two visible freeform tasks, a pinned task and the small-window flag give 2
        // + 1 + 1 = 4. The flag depends on loadFloatingWindowInfo having run.
        if (this.isVInSmallWindow()) {
            totalCount = visibleFreeformTaskCount + pipTaskCount + 1;
            FensaBexLog.debug("SplitScreenTaskHelper", "getTotalWindowCount:" + totalCount);
        } else {
            totalCount = visibleFreeformTaskCount + pipTaskCount;
            FensaBexLog.debug("SplitScreenTaskHelper", "getTotalWindowCount:" + totalCount);
        }

        return totalCount;
    }

    public String getFloatingWindowPart() {
        // Needs loadFloatingWindowInfo first, and returns "" when fewer than two fields were
        // stored.
        if (floatingWindowInfo != null && floatingWindowInfo.length > 1 && floatingWindowInfo[1] != null) {
            return floatingWindowInfo[1];
        }
        return "";
    }

    public Rect getSmallWindowBounds() {
        String p2 = null;
        String p3 = null;
        String p4 = null;
        String p5 = null;
        // All four coordinates need at least six stored fields, and otherwise an empty Rect(0, 0,
        // 0, 0) is returned.
        if (floatingWindowInfo != null && floatingWindowInfo.length >= 6) {
            p2 = floatingWindowInfo[2];
            p3 = floatingWindowInfo[3];
            p4 = floatingWindowInfo[4];
            p5 = floatingWindowInfo[5];
        }

        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        if (p2 == null || p3 == null || p4 == null || p5 == null) {
            return new Rect(left, top, right, bottom);
        }

        // stored order is left, right, top, bottom; values parsed before a failure are kept
        try {
            // For example, fields "1/p/10/500/20/800" give Rect(10, 20, 500, 800). If the right
            // value fails to parse, left keeps 10 and the rest stay 0.
            left = Integer.parseInt(p2);
            right = Integer.parseInt(p3);
            top = Integer.parseInt(p4);
            bottom = Integer.parseInt(p5);
        } catch (NumberFormatException e) {
            FensaBexLog.warn("TAG", "error found in setSmallVInfo:" + e);
        }

        return new Rect(left, top, right, bottom);
    }

    public List getFreeformTasks() {
        // Goes through invokeCachedMethod with no arguments, so a null window manager or a failed
        // call gives null.
        Object result = this.invokeCachedMethod(this.windowManager, "getVivoFreeformTasks");
        List tasks;
        if (result != null) {
            // The result is cast unchecked to List.
            tasks = (List)result;
        } else {
            tasks = null;
        }

        return tasks;
    }

    public int getVisibleFreeformTaskCount() {
        int visibleFreeformTaskCount = 0;
        // Asks a freshly fetched service rather than the cached field.
        IActivityTaskManager iam = ActivityTaskManager.getService();

        try {
            // Only the tasks returned by this call are examined, so the count cannot exceed the
            // list's size.
            List<ActivityManager.RunningTaskInfo> runningTasks = iam.getTasks(4, true, false, 0);
            if (runningTasks.isEmpty()) {
                return 0;
            } else {
            Iterator runningTaskInfo = runningTasks.iterator();

            while(runningTaskInfo.hasNext()) {
                ActivityManager.RunningTaskInfo runningTaskInfo1 = (ActivityManager.RunningTaskInfo)runningTaskInfo.next();
                // windowing mode 5 is freeform
                if (runningTaskInfo1 != null && runningTaskInfo1.configuration.windowConfiguration.getWindowingMode() == 5 && runningTaskInfo1.isVisible) {
                    ++visibleFreeformTaskCount;
                }
            }

                return visibleFreeformTaskCount;
            }

        } catch (RemoteException e) {
            // A remote failure counts as no freeform tasks.
            return 0;

        }
    }

    public boolean isPipExist() {
        if (this.activityTaskManager == null) {
            FensaBexLog.warn("SplitScreenTaskHelper", "isPipExist mIam is null, returns null.");
            return false;
        } else {
            try {
                // Any reflection failure, a missing method included, gives false.
                Method hasPinnedTask = this.activityTaskManager.getClass().getMethod("hasPinnedTask");
                hasPinnedTask.setAccessible(true);
                boolean result = (Boolean)hasPinnedTask.invoke(this.activityTaskManager);
                return result;
            } catch (Exception e) {
                FensaBexLog.warn("SplitScreenTaskHelper", "error found in hasPinnedTask: " + e);
                return false;
            }
        }
    }

    public boolean isVInSmallWindow() {
        String isVInSmallWindowStr = "";
        // Reads the first stored field. Before any load the array is null and the result is false,
        // and only the exact string "1" counts.
        if (floatingWindowInfo != null && floatingWindowInfo[0] != null) {
            isVInSmallWindowStr = floatingWindowInfo[0];
        }

        FensaBexLog.debug("SplitScreenTaskHelper", "isVInSmallWindow isVInSmallWindowStr = " + isVInSmallWindowStr);
        return "1".equals(isVInSmallWindowStr);
    }
}
