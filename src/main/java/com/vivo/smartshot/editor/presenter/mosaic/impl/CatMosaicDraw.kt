/*
 * Supplies the cat-style mosaic shader. The brush image named by the mosaic's resource id is
 * decoded once into a mutable ARGB_8888 bitmap and kept until clear recycles it. On each request
 * that bitmap is wrapped in a BitmapShader that repeats in both directions.
 */
package com.vivo.smartshot.editor.presenter.mosaic.impl

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Shader
import com.vivo.smartshot.editor.Mosaic
import com.vivo.smartshot.utils.LogUtils2
import app.editor.history.EditorView
import app.editor.history.OperationStack

class CatMosaicDraw(
    private val editor: EditorView,
    callback: OperationStack,
    private val brushImage: Bitmap?
) : AbstractMosaicDraw(editor, callback) {

    private var catBitmap: Bitmap? = null
    override fun mosaicType(): Mosaic = Mosaic.Cat

    override fun createShader(mosaic: Mosaic): BitmapShader? {
        // Decoding happens only when no usable bitmap is held; a resource id of -1 yields null, so
        // the base class draws nothing.
        if (catBitmap == null || catBitmap?.isRecycled == true) {
            clear()
            if (mosaic.brushResId != -1) {
                val options = BitmapFactory.Options().apply {
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                    inMutable = true
                }
                // The old reference was dropped by clear above, so a failed decode leaves
                // catBitmap null.
                try {
                    catBitmap = BitmapFactory.decodeResource(
                        editor.context.resources,
                        mosaic.brushResId, options
                    )
                } catch (e: Exception) {
                    LogUtils2.error(TAG, "decode cat brush fail")
                }
            } else {
                return null
            }
        }
        // Only a live bitmap produces a shader; after a failed decode this falls through to null.
        if ((catBitmap?.isRecycled) == false) {
            val bitmap = catBitmap!!
            return BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
        return null
    }

    override fun clear() {
        catBitmap?.recycle()
        catBitmap = null
    }

    companion object {
        private const val TAG = "Catmpl"
    }
}
