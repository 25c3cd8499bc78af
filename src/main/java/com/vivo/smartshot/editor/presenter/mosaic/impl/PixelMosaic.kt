/*
 * Supplies the Pixel mosaic brush, a pixelated copy of the source bitmap at output size wrapped in
 * a BitmapShader with CLAMP edges. The copy is built once and cached in cachedBitmap, then reused
 * until clear recycles it. Construction starts the work on a pool thread. createShader and clear
 * are synchronized, which keeps that preload from overlapping later calls. A null or recycled
 * source gives no shader.
 */
package com.vivo.smartshot.editor.presenter.mosaic.impl

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Shader.TileMode
import app.editor.history.EditorView
import app.editor.history.OperationStack
import app.graphics.BitmapLoader
import com.vivo.smartshot.edit.BaseEditView
import com.vivo.smartshot.editor.Mosaic
import com.vivo.smartshot.utils.ThreadPoolUtils
import com.vivo.smartshot.utils.LogUtils2

class PixelMosaic(
    private val view: EditorView,
    callback: OperationStack,
    private val sourceBitmap: Bitmap?
) : AbstractMosaicDraw(view, callback) {

    private var cachedBitmap: Bitmap? = null

    init {
        // Prepare the pixelated brush off the UI thread
        ThreadPoolUtils.getFixedThreadPool().execute { createShader(mosaicType()) }
    }

    @Synchronized
    override fun clear() {
        cachedBitmap?.recycle()
        cachedBitmap = null
    }

    override fun mosaicType() = Mosaic.Pixel

    @Synchronized
    override fun createShader(mosaic: Mosaic): BitmapShader? {
        if (sourceBitmap == null || sourceBitmap.isRecycled || sourceBitmap.width < 0 || sourceBitmap.height < 0) {
            LogUtils2.debug("PixelImpl", "source bitmap is invalid ")
            return null
        }

        if (cachedBitmap != null && !cachedBitmap!!.isRecycled) {
            return BitmapShader(cachedBitmap!!, TileMode.CLAMP, TileMode.CLAMP)
        }
        clear()
        // A view that is not a BaseEditView throws ClassCastException here, and the catch returns
        // null for it.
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
            // Long shots get a scaled bitmap. Other shots get a mutable copy of the source, made
            // in ARGB_8888 when the source reports no config.
            val scaled = if (isLongShot) {
                Bitmap.createScaledBitmap(sourceBitmap, outputWidth, outputHeight, false)
            } else {
                sourceBitmap.copy(sourceBitmap.config ?: Bitmap.Config.ARGB_8888, true)
            }
            // The bitmap is cached before pixelate runs, and pixelate is handed this same bitmap,
            // so later calls wrap it directly without pixelating again. The block size comes from
            // getPixelSize for the output dimensions.
            cachedBitmap = scaled
            if (scaled != null) {
                BitmapLoader.pixelate(scaled, BitmapLoader.getPixelSize(view.context, outputWidth, outputHeight))
                BitmapShader(scaled, TileMode.CLAMP, TileMode.CLAMP)
            } else {
                null
            }
        } catch (e: Exception) {
            LogUtils2.error("PixelImpl", "decode pixes brush fail")
            null
        }
    }

    companion object {
        private const val LONG_SHOT_SCREEN_SHOT_MAX_HEIGHT = 15000
    }
}
