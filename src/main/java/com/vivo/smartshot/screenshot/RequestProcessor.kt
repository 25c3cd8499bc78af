package com.vivo.smartshot.screenshot

import android.graphics.Insets
import android.view.WindowManager
import com.vivo.smartshot.flags.FeatureFlags
import com.vivo.smartshot.utils.LogUtils2
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Looks at a screenshot request before it is taken. A full-screen request whose primary content
 * belongs to a work profile is turned into a provided image of that task, so the shot only holds
 * what the profile may share; every other request passes unchanged.
 */
class RequestProcessor(
    private val capture: ImageCapture,
    private val policy: DisplayContentProvider,
    private val flags: FeatureFlags,
    private val mainScope: CoroutineScope
) {

    suspend fun process(screenshot: ScreenshotData): ScreenshotData {
        if (screenshot.type != WindowManager.TAKE_SCREENSHOT_FULLSCREEN) {
            return screenshot
        }
        val displayId = policy.displayId
        if (!policy.fetchDisplayState(displayId)) {
            return screenshot
        }
        val info = policy.fetchDisplayContent(displayId) ?: return screenshot
        val image = capture.captureTask(info.taskId)
        if (image == null) {
            LogUtils2.error(TAG, "Task snapshot returned a null Bitmap, task ${info.taskId}")
            return screenshot
        }
        screenshot.type = WindowManager.TAKE_SCREENSHOT_PROVIDED_IMAGE
        screenshot.bitmap = image
        screenshot.screenBounds = info.bounds
        screenshot.taskId = info.taskId
        screenshot.insets = Insets.NONE
        screenshot.userHandle = info.user
        screenshot.topComponent = info.component
        return screenshot
    }

    /**
     * Processes on the main scope and hands the result to the callback there.
     */
    fun processAsync(screenshot: ScreenshotData, callback: Consumer<ScreenshotData>) {
        mainScope.launch { callback.accept(process(screenshot)) }
    }

    private companion object {
        const val TAG = "RequestProcessor"
    }
}
