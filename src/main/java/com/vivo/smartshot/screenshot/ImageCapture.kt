package com.vivo.smartshot.screenshot

import android.graphics.Bitmap
import android.graphics.Rect

/**
 * Takes the pixels of a display or of a task.
 */
interface ImageCapture {

    /**
     * Captures the crop of the given display, leaving out the windows named in excludeLayers
     * (this app's own windows, dividers, a floating task). Returns null when the capture fails.
     */
    fun captureBitmap(displayId: Int, crop: Rect?, excludeLayers: Array<String>): Bitmap?

    /**
     * Captures the last frame of one task (its snapshot), or null when it has none.
     */
    suspend fun captureTask(taskId: Int): Bitmap?
}
