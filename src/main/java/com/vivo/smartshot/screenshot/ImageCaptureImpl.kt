/*
 * Display captures and task captures take separate paths. A display capture tries
 * ScreenCaptureController first and then falls back to the window manager's captureDisplay. A task
 * capture fetches a snapshot through the activity task manager on bgContext and wraps its buffer.
 */
package com.vivo.smartshot.screenshot

import android.app.IActivityTaskManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.RemoteException
import android.view.IWindowManager
import android.window.ScreenCapture
import capture.ScreenCaptureController
import com.vivo.smartshot.utils.LogUtils2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Captures through the window manager. The vendor call that leaves named layers out comes first;
 * where the window manager lacks it, the display is captured whole with the platform call.
 */
class ImageCaptureImpl(
    private val windowManager: IWindowManager,
    private val atmService: IActivityTaskManager,
    private val bgContext: CoroutineDispatcher
) : ImageCapture {

    override fun captureBitmap(displayId: Int, crop: Rect?, excludeLayers: Array<String>): Bitmap? {
        // The same args feed both paths, so the crop applies either way, but the fallback leaves
        // excludeLayers out.
        val captureArgs = ScreenCaptureController.buildCaptureArgs(crop, true)
        // A null from the first call, whatever its cause, sends the capture to the fallback.
        return ScreenCaptureController.captureBitmap(windowManager, displayId, captureArgs, excludeLayers)
            ?: captureDisplay(displayId, captureArgs)
    }

    private fun captureDisplay(displayId: Int, captureArgs: ScreenCapture.CaptureArgs): Bitmap? {
        val syncScreenCapture = ScreenCapture.createSyncCaptureListener()
        try {
            // Only a RemoteException is caught here. A null buffer on the sync listener also
            // yields a null bitmap.
            windowManager.captureDisplay(displayId, captureArgs, syncScreenCapture)
        } catch (e: RemoteException) {
            LogUtils2.error(TAG, "captureDisplay failed: $e")
            return null
        }
        return syncScreenCapture.buffer?.asBitmap()
    }

    override suspend fun captureTask(taskId: Int): Bitmap? {
        // The binder call runs on bgContext so the caller's dispatcher is not blocked. A null
        // snapshot returns null at once.
        val snapshot = withContext(bgContext) { atmService.takeTaskSnapshot(taskId, false) }
            ?: return null
        // wrapHardwareBuffer wraps the snapshot's buffer without copying the pixels, so the result
        // is a hardware bitmap that cannot be modified, and it can be null.
        return Bitmap.wrapHardwareBuffer(snapshot.hardwareBuffer, snapshot.colorSpace)
    }

    private companion object {
        const val TAG = "ImageCaptureImpl"
    }
}
