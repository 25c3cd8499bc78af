/*
 * Supplies a repeating shader for the starlight mosaic brush, built from a bitmap decoded from an
 * asset and cached in one field. The constructor starts the decode on a pool thread. clear() and
 * createShader() both lock on the instance, so that background decode and later draw-time calls
 * never decode or recycle the bitmap at the same time.
 */
package com.vivo.smartshot.editor.presenter.mosaic.impl

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Shader
import app.editor.history.EditorView
import app.editor.history.OperationStack
import app.graphics.BitmapLoader
import com.vivo.smartshot.editor.Mosaic
import com.vivo.smartshot.utils.ThreadPoolUtils

class StarlightMosaic(private val context: EditorView, operationStack: OperationStack) : AbstractMosaicDraw(context, operationStack) {

    private var bitmap: Bitmap? = null

    init {
        // Warms the cache off the calling thread; only the decoded bitmap is kept, and the
        // returned shader is thrown away.
        ThreadPoolUtils.getFixedThreadPool().execute { createShader(Mosaic.Starlight) }
    }

    override fun clear() {
        synchronized(this) {
            bitmap?.recycle()
            bitmap = null
        }
    }

    override fun mosaicType(): Mosaic {
        return Mosaic.Starlight
    }

    override fun createShader(mosaic: Mosaic): BitmapShader? {
        synchronized(this) {
            val bitmap = bitmap
            if (bitmap == null || bitmap.isRecycled) {
                // Recycles any stale bitmap before decoding again; clear() takes the same lock
                // again, which synchronized allows.
                clear()
                this.bitmap = BitmapLoader.decodeAsset(context.context.assets, "mosaic/mosaic_starlight.jpg")
                if (this.bitmap != null) {
                    return BitmapShader(this.bitmap!!, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                }
            } else {
                return BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            }
        }
        // Reached only when the asset decode gave null.
        return null
    }

    companion object
}
