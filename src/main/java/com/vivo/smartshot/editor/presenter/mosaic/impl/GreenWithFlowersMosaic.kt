/*
 * Supplies the GreenWithFlowers mosaic brush as a repeating BitmapShader over the drawable
 * referenced by mosaic.brushResId. The bitmap is decoded lazily on the first createShader call and
 * held until clear recycles it. Each later call builds a new shader over that same bitmap.
 */
package com.vivo.smartshot.editor.presenter.mosaic.impl

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Shader.TileMode
import app.editor.history.EditorView
import app.editor.history.OperationStack
import com.vivo.smartshot.editor.Mosaic
import com.vivo.smartshot.utils.LogUtils2

class GreenWithFlowersMosaic(
    private val view: EditorView,
    callback: OperationStack
) : AbstractMosaicDraw(view, callback) {

    private var bitmap: Bitmap? = null

    override fun clear() {
        bitmap?.recycle()
        bitmap = null
    }

    override fun mosaicType() = Mosaic.GreenWithFlowers

    override fun createShader(mosaic: Mosaic): BitmapShader? {
        if (bitmap != null && !bitmap!!.isRecycled) {
            return BitmapShader(bitmap!!, TileMode.REPEAT, TileMode.REPEAT)
        }
        clear()
        // A brushResId of -1 stands for no brush drawable; the result is then null.
        if (mosaic.brushResId == INVALID_RES_ID) {
            return null
        }
        val opts = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ARGB_8888
            inMutable = true
        }
        // The decode requests a mutable ARGB_8888 bitmap; if it throws, the error is logged,
        // bitmap stays null and null is returned below.
        try {
            this.bitmap = BitmapFactory.decodeResource(
                view.context.resources, mosaic.brushResId, opts
            )
        } catch (e: Exception) {
            LogUtils2.error("Catmpl", "decode GreenWithFlowers brush fail")
        }

        return if (bitmap != null && !bitmap!!.isRecycled) {
            BitmapShader(bitmap!!, TileMode.REPEAT, TileMode.REPEAT)
        } else {
            null
        }
    }

    companion object {
        private const val INVALID_RES_ID = -1
    }
}
