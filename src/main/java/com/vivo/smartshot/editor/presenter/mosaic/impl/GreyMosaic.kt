/*
 * Supplies the Grey mosaic brush, a blurred copy of the source bitmap wrapped in a repeating
 * BitmapShader. The copy is shrunk to a quarter size, blurred, scaled to the output size and
 * cached in cachedBitmap. Construction starts this work on a pool thread. createShader and clear
 * are both synchronized, so that preload and later calls never overlap. A null or recycled source
 * gives no shader.
 */
package com.vivo.smartshot.editor.presenter.mosaic.impl

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Shader.TileMode
import app.editor.history.EditorView
import app.editor.history.OperationStack
import app.graphics.StackBlur
import com.vivo.smartshot.edit.BaseEditView
import com.vivo.smartshot.editor.Mosaic
import com.vivo.smartshot.utils.ThreadPoolUtils
import com.vivo.smartshot.utils.LogUtils2

class GreyMosaic(
    private val view: EditorView,
    callback: OperationStack,
    private val sourceBitmap: Bitmap?
) : AbstractMosaicDraw(view, callback) {

    private var cachedBitmap: Bitmap? = null

    init {
        // Prepare the blurred brush off the UI thread
        ThreadPoolUtils.getFixedThreadPool().execute { createShader(mosaicType()) }
    }

    @Synchronized
    override fun clear() {
        LogUtils2.debug("GreyImpl", "clearBrush")
        cachedBitmap?.recycle()
        cachedBitmap = null
    }

    override fun mosaicType() = Mosaic.Grey

    @Synchronized
    override fun createShader(mosaic: Mosaic): BitmapShader? {
        if (sourceBitmap == null || sourceBitmap.isRecycled || sourceBitmap.width < 0 || sourceBitmap.height < 0) {
            LogUtils2.debug("GreyImpl", "source bitmap is invalid ")
            return null
        }

        if (cachedBitmap != null && !cachedBitmap!!.isRecycled) {
            return BitmapShader(cachedBitmap!!, TileMode.REPEAT, TileMode.REPEAT)
        }
        clear()
        // A view that is not a BaseEditView throws ClassCastException at this cast, which the
        // catch turns into null.
        return try {
            val isLongShot = (view as BaseEditView).isLongShot()
            val sourceWidth = sourceBitmap.width
            val sourceHeight = sourceBitmap.height

            val outputWidth: Int
            val outputHeight: Int
            // Long shots are capped at a maximum height, keeping the aspect ratio
            if (isLongShot) {
                outputWidth = if (view.screenShotHeight < LONG_SHOT_SCREEN_SHOT_MAX_HEIGHT) {
                    view.screenShotWidth
                } else {
                    view.screenShotWidth * LONG_SHOT_SCREEN_SHOT_MAX_HEIGHT / view.screenShotHeight
                }
                outputHeight = if (view.screenShotHeight < LONG_SHOT_SCREEN_SHOT_MAX_HEIGHT) {
                    view.screenShotHeight
                } else {
                    LONG_SHOT_SCREEN_SHOT_MAX_HEIGHT
                }
            } else {
                outputWidth = sourceWidth
                outputHeight = sourceHeight
            }
            // The blur runs at a quarter of each side, so a 1080x2400 source is blurred at 270x600
            // and then scaled back up to 1080x2400.
            val scaledBitmap = Bitmap.createScaledBitmap(
                sourceBitmap,
                sourceBitmap.width / 4,
                sourceBitmap.height / 4,
                false
            )
            val blurredBitmap = StackBlur.blur(scaledBitmap, BLUR_RADIUS, true)
            val outputBitmap = blurredBitmap?.let {
                Bitmap.createScaledBitmap(it, outputWidth, outputHeight, false)
            }

            // cachedBitmap takes the result even when it is null, so a failed blur is tried again
            // on the next call.
            cachedBitmap = outputBitmap
            outputBitmap?.let {
                blurredBitmap?.recycle()
                BitmapShader(it, TileMode.REPEAT, TileMode.REPEAT)
            }
        } catch (e: Exception) {
            LogUtils2.error("GreyImpl", e.message)
            null
        }
    }

    companion object {
        private const val LONG_SHOT_SCREEN_SHOT_MAX_HEIGHT = 15000
        private const val BLUR_RADIUS = 20
    }
}
