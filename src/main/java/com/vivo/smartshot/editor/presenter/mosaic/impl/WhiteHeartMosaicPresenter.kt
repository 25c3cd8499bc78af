/*
 * Supplies a repeating shader for the white-heart mosaic brush by decoding the drawable resource
 * named by the given Mosaic's brushResId. The decoded bitmap is cached until clear() recycles it.
 * Nothing here locks or preloads, so the first createShader() call decodes on the calling thread.
 */
package com.vivo.smartshot.editor.presenter.mosaic.impl

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Shader
import app.editor.history.EditorView
import app.editor.history.OperationStack
import com.vivo.smartshot.editor.Mosaic
import com.vivo.smartshot.utils.LogUtils2

class WhiteHeartMosaicPresenter(private val context: EditorView, operationStack: OperationStack) : AbstractMosaicDraw(context, operationStack) {

    private var bitmap: Bitmap? = null

    override fun clear() {
        bitmap?.recycle()
        bitmap = null
    }

    override fun mosaicType(): Mosaic {
        return Mosaic.WhiteHeart
    }

    override fun createShader(mosaic: Mosaic): BitmapShader? {
        val bitmap = bitmap
        // A live cached bitmap is reused; a recycled one falls through to a fresh decode.
        if (bitmap != null && !bitmap.isRecycled) {
            return BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
        clear()
        // With brushResId -1 nothing is decoded and null is returned.
        if (mosaic!!.brushResId != -1) {
            val opt = BitmapFactory.Options()
            // Asks for a mutable ARGB_8888 bitmap, which keeps per-pixel alpha.
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888
            opt.inMutable = true
            try {
                this.bitmap = BitmapFactory.decodeResource(context.context.resources, mosaic.brushResId, opt)
            } catch (e: Exception) {
                // A failed decode leaves bitmap null, so the check below returns null.
                LogUtils2.d("Catmpl", "decode WhiteHeart brush fail")
            }
            val decoded = this.bitmap
            if (decoded != null && !decoded.isRecycled) {
                return BitmapShader(decoded, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            }
        }
        return null
    }

    companion object
}
