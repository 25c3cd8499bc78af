/*
 * Looks for the moving area of the screen. start launches a coroutine that, on the IO dispatcher,
 * captures up to ten full-screen frames, halves each one and feeds it to MoveDetection. All of
 * this runs under a 450 ms timeout. Back on the main dispatcher, the detector's target rect is
 * scaled up to screen pixels and handed to the callback. release cancels the scope and frees the
 * detector.
 */
package com.vivo.smartshot.arearecorder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect

import com.vivo.imageprocess.codec.MoveDetection
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.MultiWindowManager

import capture.ScreenCaptureController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class DynamicRegionDetector(private val context: Context) {


    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    private var rotation = 0
    /**
     * Because of SupervisorJob, a failed launch does not cancel the scope, and only release ends
     * it.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private val moveDetection = MoveDetection()

    companion object {
        private const val TAG = "DynamicRegionDetector"
        private const val COUNT = 10
        private const val SCALE_FACTOR = 2
    }

    /**
     * The flow is cold and skips null captures, so fewer than COUNT frames may be emitted.
     */
    private suspend fun captureScreen(): Flow<Bitmap> {
        return flow {
            for (i in 0 until COUNT) {
                val bitmap = screenShotForDetection()
                bitmap?.let { emit(bitmap) }
            }
        }
    }

    /**
     * Returns a mutable ARGB_8888 copy and recycles the source, so the caller owns the copy. Any
     * exception gives null.
     */
    private fun screenShotForDetection(): Bitmap? {
        val crop = Rect(0, 0, screenWidth, screenHeight)
        val fieldNames = arrayOf(
            "StatusBar",
            "InputMethod",
            "SecureInputMethod",
            "FensaBexMainFloatView",
            "com.vivo.smartshot/com.vivo.smartshot.ui.SettingMenuActivity",
            "com.vivo.smartshot/com.vivo.smartshot.settings.RecordGuideActivity",
            "GestureView",
            "InputMethod"
        )
        return try {
            val srcBitmap = ScreenCaptureController.captureScreen(
                context,
                crop, Int.MAX_VALUE, false, fieldNames, false, rotation, ""
            )

            if (srcBitmap == null || srcBitmap.isRecycled) {
                return null
            }

            val copyBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true)
            srcBitmap.recycle()
            copyBitmap
        } catch (e: Exception) {
            LogUtils2.error(TAG, "screenShotForDetection: Exception:$e")
            null
        }
    }

    fun release() {
        scope.cancel()
        moveDetection.release()
    }

    /**
     * Screen size and rotation are read here, so capture only works after start.
     */
    fun start(complete: (Rect?) -> Unit) {
        val multiWindowManager = MultiWindowManager.getInstance(context)
        val screenDisplayMetrics = multiWindowManager.realMetrics2
        this.screenWidth = screenDisplayMetrics.widthPixels
        this.screenHeight = screenDisplayMetrics.heightPixels
        this.rotation = multiWindowManager.display.rotation

        scope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // When the 450 ms run out, the caught timeout keeps the frames already added.
                    // If each capture takes about 100 ms, roughly four frames reach the detector.
                    // Cancellation by release is not caught, so complete is then never called.
                    withTimeout(450L) {
                        captureScreen().collect {
                            val scaledBitmap = Bitmap.createScaledBitmap(
                                it,
                                it.width / SCALE_FACTOR,
                                it.height / SCALE_FACTOR,
                                true
                            )
                            it.recycle()
                            moveDetection.addImage(scaledBitmap)
                            scaledBitmap.recycle()
                        }
                    }
                } catch (e: TimeoutCancellationException) {
                    LogUtils2.info(TAG, "DynamicRegion time out " + e.message)
                }
            }

            // A null region or a left of -1 leaves rect null. Otherwise, for example, (100, 50,
            // 300, 150) becomes (200, 100, 600, 300).
            var rect: Rect? = null
            val region = moveDetection.targetRect
            // Detection ran on half-size frames, so the region is scaled back up
            if (region != null && region.left != -1) {
                rect = Rect(
                    region.left * 2,
                    region.top * 2,
                    region.right * 2,
                    region.bottom * 2
                )
            }

            // complete runs on the main dispatcher, because withContext has already returned.
            complete(rect)
        }
    }
}
