/*
 * Supplies the Diamond mosaic brush as a repeating BitmapShader over a texture decoded from the
 * mosaic/mosaic_diamond.jpg asset. The texture is decoded once and kept in bitmap. Later calls
 * reuse it until clear recycles it. Construction already starts that decode on a pool thread.
 */
package com.vivo.smartshot.editor.presenter.mosaic.impl

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Shader.TileMode
import app.editor.history.EditorView
import app.editor.history.OperationStack
import app.graphics.BitmapLoader
import com.vivo.smartshot.editor.Mosaic
import com.vivo.smartshot.utils.ThreadPoolUtils

class DiamondMosaic(private val view: EditorView, callback: OperationStack) :
    AbstractMosaicDraw(view, callback) {

    private var bitmap: Bitmap? = null

    init {
        // Preload the brush texture off the UI thread
        ThreadPoolUtils.getFixedThreadPool().execute { createShader(mosaicType()) }
    }

    @Synchronized
    override fun clear() {
        bitmap?.recycle()
        bitmap = null
    }

    override fun mosaicType() = Mosaic.Diamond

    /**
     * Synchronized with clear, so the pool-thread preload and a UI call never decode or recycle at
     * the same time; a failed decode returns null and leaves bitmap empty.
     */
    @Synchronized
    override fun createShader(mosaic: Mosaic): BitmapShader? {
        if (bitmap != null && !bitmap!!.isRecycled) {
            return BitmapShader(bitmap!!, TileMode.REPEAT, TileMode.REPEAT)
        }
        clear()

        val b = BitmapLoader.decodeAsset(view.context.assets, "mosaic/mosaic_diamond.jpg")
        if (b != null) {
            bitmap = b
            return BitmapShader(bitmap!!, TileMode.REPEAT, TileMode.REPEAT)
        }
        return null
    }
}
