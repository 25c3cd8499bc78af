package com.vivo.smartshot.screenshot

import android.app.ActivityTaskManager.RootTaskInfo
import android.app.IActivityTaskManager
import android.app.WindowConfiguration
import android.content.Context
import android.os.UserManager
import com.vivo.smartshot.settings.ItemCounter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Answers what a display shows: its topmost visible root task that is neither picture-in-picture
 * nor the home screen, and whether that content belongs to a work (managed) profile.
 */
class ScreenshotPolicyImpl(
    private val context: Context,
    private val userManager: UserManager,
    private val atmService: IActivityTaskManager,
    private val bgDispatcher: CoroutineDispatcher,
    private val displayTracker: ItemCounter
) : DisplayContentProvider {

    /** The display that screenshots are taken of. */
    override val displayId: Int
        get() = displayTracker.itemCount

    override suspend fun fetchDisplayContent(displayId: Int): DisplayContentProvider.DisplayContentInfo? {
        val rootTasks: List<RootTaskInfo> =
            withContext(bgDispatcher) { atmService.getAllRootTaskInfosOnDisplay(displayId) } ?: return null
        // The list is ordered top to bottom.
        return rootTasks.firstOrNull(::isPrimaryContent)?.let { RootTaskUtils.toTopTaskInfo(it) }
    }

    /**
     * True when the primary content of the display belongs to a managed profile; such content is
     * captured from its task rather than from the screen.
     */
    override suspend fun fetchDisplayState(displayId: Int): Boolean {
        val content = fetchDisplayContent(displayId) ?: return false
        return withContext(bgDispatcher) { userManager.isManagedProfile(content.user.identifier) }
    }

    private fun isPrimaryContent(task: RootTaskInfo): Boolean =
        task.visible && task.topActivity != null && task.childTaskIds?.isNotEmpty() == true &&
            task.windowingMode != WindowConfiguration.WINDOWING_MODE_PINNED &&
            task.activityType != WindowConfiguration.ACTIVITY_TYPE_HOME
}
