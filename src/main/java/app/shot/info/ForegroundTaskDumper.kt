/*
 * Snapshots the foreground task state through ActivityManager and, by reflection, hidden framework
 * members. dump fills the private fields in one pass: the focused window name, the newest visible
 * recent task, the first running task's top and base components and windowing mode, and the first
 * running task that is floating or in multi-window mode. The getters only read those fields, so
 * they mean something only after dump, and reflective failures yield null or false instead of
 * throwing out of dump.
 */
package app.shot.info

import android.app.ActivityManager
import android.app.TaskInfo
import android.content.Context
import com.vivo.smartshot.foregroundtask.WindowDisplayMode
import com.vivo.smartshot.utils.LogUtils2

class ForegroundTaskDumper(context: Context) {

    /**
     * Filled by dump; fromPackage, fromClass and windowingMode are overwritten only when the top
     * task supplies them, so they can keep values from an earlier dump.
     */
    private var topPackage: String? = null
    private var topClass: String? = null
    private var fromPackage: String? = null
    private var fromClass: String? = null
    private var focusedWindowName: String? = null
    private var windowModeInfo: DisplayModeInfo? = null
    private var windowingMode: Int? = null
    private val activityManager: ActivityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager


    fun getTopPackage(): String? = topPackage

    fun getTopClass(): String? = topClass

    fun getFromPackage(): String? = fromPackage

    fun getWindowingModeInfo(): DisplayModeInfo? = windowModeInfo

    fun getWindowingMode(): Int? = windowingMode

    fun getFocusedWindowName(): String? = focusedWindowName

    /**
     * At most MAX_TASKS tasks; dump treats the first entry as the top task.
     */
    private fun getRunningTasks(): List<ActivityManager.RunningTaskInfo> =
        activityManager.getRunningTasks(MAX_TASKS)

    /**
     * Only the newest recent task is fetched, and it is dropped unless its isVisible field reads
     * true; a reflection failure counts as not visible.
     */
    private fun getRecentTask(): TaskInfo? =
        activityManager.getRecentTasks(
            MAX_RECENT_TASKS,
            ActivityManager.RECENT_IGNORE_UNAVAILABLE
        ).firstOrNull()?.takeIf(::isTaskVisibleSafe)

    private fun getWindowingModeSafe(task: ActivityManager.RunningTaskInfo): Int? =
        try {
            getWindowingMode(task)
        } catch (e: Exception) {
            LogUtils2.d("ForegroundTaskDumper", "getWindowingMode Exception:$e")
            null
        }

    /**
     * Walks configuration, then windowConfiguration, then getWindowingMode; a null at either field
     * gives 0, while a missing member or a non-Int result throws to the caller.
     */
    private fun getWindowingMode(task: ActivityManager.RunningTaskInfo): Int {
        val config = ActivityManager.RunningTaskInfo::class.java
            .getField("configuration")
            .get(task)
            ?: return 0
        val windowConfiguration = config.javaClass
            .getField("windowConfiguration")
            .get(config)
            ?: return 0
        return windowConfiguration.javaClass
            .getMethod("getWindowingMode")
            .invoke(windowConfiguration) as Int
    }

    /**
     * Both call static WindowConfiguration methods, hence the null receiver, passing the raw mode
     * as a primitive int.
     */
    private fun isInMultiWindowMode(mode: Int, c: Class<*>): Boolean =
        c.getMethod("inMultiWindowMode", Int::class.javaPrimitiveType)
            .invoke(null, mode) as Boolean

    private fun isFloating(mode: Int, c: Class<*>): Boolean =
        c.getMethod("isFloating", Int::class.javaPrimitiveType)
            .invoke(null, mode) as Boolean

    private fun isTaskVisible(taskInfo: TaskInfo): Boolean =
        TaskInfo::class.java.getField("isVisible").getBoolean(taskInfo)

    private fun isTaskVisibleSafe(taskInfo: TaskInfo): Boolean =
        try {
            isTaskVisible(taskInfo)
        } catch (e: Exception) {
            false
        }

    private fun getFocusedWindowNameSafe(): String? =
        try {
            queryFocusedWindowName()
        } catch (e: Exception) {
            LogUtils2.j("ForegroundTaskDumper", "callFwkFocusedWindowName Exception:$e")
            null
        }

    /**
     * Asks the window manager service for its current focus name; null when the service is
     * unavailable. getDeclaredMethod searches only the service object's own class.
     */
    private fun queryFocusedWindowName(): String? {
        val windowManager = Class
            .forName("android.view.WindowManagerGlobal")
            .getMethod("getWindowManagerService")
            .invoke(null)
            ?: return null

        return windowManager.javaClass
            .getDeclaredMethod("getCurrentFocusName")
            .invoke(windowManager) as String?
    }

    private fun resolveDisplayModeSafe(tasks: List<ActivityManager.RunningTaskInfo>): DisplayModeInfo? =
        try {
            resolveDisplayMode(tasks)
        } catch (e: Exception) {
            LogUtils2.d("ForegroundTaskDumper", "resolveDisplayMode Exception:$e")
            null
        }

    /**
     * Scans tasks in list order and returns the first with a base activity whose mode maps to a
     * display mode. Floating is checked before multi-window, so a mode meeting both is reported as
     * picture-in-picture, and WINDOWING_MODE_MULTI_LANDSCAPE is excluded before either check. An
     * exception on any task ends the whole scan, and resolveDisplayModeSafe turns it into null.
     */
    private fun resolveDisplayMode(tasks: List<ActivityManager.RunningTaskInfo>): DisplayModeInfo? {
        tasks.forEachIndexed { index, task ->
            val mode = getWindowingMode(task)
            val windowModeClass = Class.forName("android.app.WindowConfiguration")
            val displayMode = when {
                mode == WINDOWING_MODE_MULTI_LANDSCAPE -> null
                isFloating(mode, windowModeClass) -> WindowDisplayMode.InPictureInPictureMode
                isInMultiWindowMode(mode, windowModeClass) -> WindowDisplayMode.SplitScreenWindowingMode
                else -> null
            }
            val componentName = task.baseActivity
            if (displayMode != null && componentName != null) {
                LogUtils2.b(
                    "ForegroundTaskDumper",
                    "index:$index componentName:$componentName windowingMode:$mode displayMode:${displayMode.name}"
                )
                return DisplayModeInfo(displayMode, componentName, mode)
            }
        }
        LogUtils2.b("ForegroundTaskDumper", "windowingMode: none")
        return null
    }

    /**
     * Top package and class reset to empty strings, not null, so callers see "" when there is no
     * top task or top activity.
     */
    fun dump() {
        topPackage = ""
        topClass = ""
        windowModeInfo = null
        focusedWindowName = getFocusedWindowNameSafe()
        LogUtils2.b("ForegroundTaskDumper", "FocusedWindowName:$focusedWindowName")

        val recentTask = getRecentTask()
        val recentComponentName = recentTask?.baseIntent?.component
        val recentPackageName = recentComponentName?.packageName
        val recentClassName = recentComponentName?.className

        val runningTasks = getRunningTasks()
        val topTask = runningTasks.firstOrNull()

        if (topTask != null) {
            val topComponent = topTask.topActivity
            if (topComponent != null) {
                topPackage = topComponent.packageName
                topClass = topComponent.className
                LogUtils2.b(
                    "ForegroundTaskDumper",
                    "topActivity:${topComponent.className} package:${topComponent.packageName}"
                )
            }

            val baseComponent = topTask.baseIntent.component
            if (baseComponent != null) {
                // Set only when the top task has a base component; then the recent task's values
                // win, and the base component fills in only without a recent task.
                fromPackage = recentPackageName ?: baseComponent.packageName
                fromClass = recentClassName ?: baseComponent.className
                LogUtils2.b("ForegroundTaskDumper", "fromActivity:$fromClass package:$fromPackage")
            }

            windowingMode = getWindowingModeSafe(topTask)
            LogUtils2.b("ForegroundTaskDumper", "activityWindowingMode=$windowingMode")
        }
        // Scans all running tasks, so a split or floating task further down the list is still
        // found.
        windowModeInfo = resolveDisplayModeSafe(runningTasks)
    }

    companion object {
        private const val MAX_TASKS = 20
        private const val MAX_RECENT_TASKS = 1

        // Vendor windowing mode that is never treated as picture-in-picture or split screen.
        private const val WINDOWING_MODE_MULTI_LANDSCAPE = 86
    }
}
