/*
 * Draws erase-color strokes by stamping a scaled, recolored brush bitmap at every point of a list,
 * with each stamp rotated to face the previous point. Scaled brushes are made from one decoded
 * source image and cached per scale factor together with their pixel arrays. replaceBitmapColor
 * rewrites those arrays to change the brush color in place. Drawing, width queries and the
 * background build started by setBrushSize all reach the cache under one lock, and release
 * recycles every cached bitmap and the source.
 */
package com.vivo.smartshot.editor.presenter.mosaic.impl

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import com.vivo.smartshot.editor.Mosaic
import com.vivo.smartshot.utils.ThreadPoolUtils
import com.vivo.smartshot.utils.LogUtils2
import app.graphics.BitmapLoader
import app.editor.history.EditorView
import app.fensabex.util.dpToPx

class EraseColorDraw(private val editor: EditorView, bitmap: Bitmap?) {
    /**
     * Decoded brush image that every scaled variant is made from; it is loaded on first need.
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * Brush size as a progress value, which scaleForSize turns into a scale factor.
     */
    private var brushSize = dpToPx(editor.context, 26.65f)
    /**
     * Guards the cache and the brush bitmaps between drawing, width queries and the thread-pool
     * build in setBrushSize.
     */
    private val lock = Any()
    private val pixelExtractor = PixelExtractor()

    class PixelExtractor {
        // Copies all pixels row by row; it returns null for a missing or recycled bitmap or when
        // reading fails.
        fun extractPixels (bitmap: Bitmap?): IntArray? {
            try {
                if (bitmap == null || bitmap.isRecycled == true) {
                    return null
                }
                val width = bitmap.width
                val height = bitmap.height
                val pixels = IntArray(width * height)
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
                return pixels
            } catch (e: Exception) {
                LogUtils2.error("MosaicDraw", "saveBrushPixes err" + e.message)
            }
            return null
        }
    }

    /**
     * Insertion-ordered cache keyed by the exact scale value; once it holds more than 50 entries
     * the oldest is evicted and its bitmap recycled.
     */
    private val brushCache = object : LinkedHashMap<Float, Pair<Bitmap, IntArray>>() {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Float, Pair<Bitmap, IntArray>>?): Boolean {
            val result = size > 50
            if (result) {
                LogUtils2.warn(TAG, "brush size too big .remove ${eldest?.key}")
                eldest?.value?.first?.recycle() // 回收被删除的Bitmap资源
            }
            return result
        }
    }

    companion object {
        private const val TAG = "MosaicDraw"
    }

    fun drawBrush(
        canvas: Canvas,
        points: List<PointF>,
        colors: List<Number>,
        startPointsSize: Float,
        scale: Float,
        imgMatrix: Matrix?,
        fixedDirection: Boolean = false,
        targetWidth: Float = 0f,
        keepColor: Boolean = false
    ) {
        try {
            // Holding the lock makes drawing wait for any brush build running in the background.
            synchronized(lock) {
                drawBrushStrokes(
                    canvas,
                    points,
                    colors,
                    startPointsSize,
                    scale,
                    imgMatrix,
                    fixedDirection,
                    targetWidth,
                    keepColor
                )
            }
        } catch (e: Exception) {
            // 绘制异常时忽略本次绘制
        }
    }

    private fun drawBrushStrokes(
        canvas: Canvas,
        points: List<PointF>,
        colors: List<Number>,
        startPointsSize: Float,
        scale: Float,
        imgMatrix: Matrix?,
        fixedDirection: Boolean,
        targetWidth: Float,
        keepColor: Boolean
    ) {
        // With a fixed direction and a positive target width the scale is targetWidth / 291, so
        // 582 gives 2.0. Otherwise it comes from the size value times the caller's scale, so size
        // 50 and scale 2 give 0.3 × 2 = 0.6.
        val scaledBrushSize = if (fixedDirection && targetWidth > 0f) {
            targetWidth / 291f
        } else {
            scaleForSize(startPointsSize) * scale
        }
        val curBrush = getScaledBrush(scaledBrushSize)
        if (curBrush == null || curBrush.isRecycled) {
            LogUtils2.info(TAG, "curBrush is isRecycled")
            return
        }
        // Only the x scale and the translation of imgMatrix are applied to points; with no matrix
        // the points are used as given.
        val matrix = FloatArray(9)
        imgMatrix?.getValues(matrix)
        val zm = matrix[0]
        val dx = matrix[2]
        val dy = matrix[5]
        val matrixPaint = Paint()
        var x = 0f
        var y = 0f
        var oldColor = 0
        var firstX = 0f
        var firstY = 0f
        // Pixel array of the current brush, rewritten in place whenever the color changes.
        val curBitmapAndPixels = brushCache[scaledBrushSize]
        val curPixels = curBitmapAndPixels?.second
        var index = 0
        for (point in points) {
            canvas.save()
            if (!keepColor) {
                // Colors are read per point and reduced to RGB; the filter and brush are rebuilt
                // only when the value differs from the previous one, so a run of one color costs a
                // single recolor.
                val color = colors[index].toInt() and 0xFFFFFF
                if (color != oldColor) {
                    val filter =
                        PorterDuffColorFilter(Color.rgb(Color.red(color),Color.green(color),Color.blue(color)), PorterDuff.Mode.SRC_IN)
                    matrixPaint.colorFilter = filter
                    if (curPixels != null) {
                        replaceBitmapColor(curBrush, color, curBrush.height, curBrush.width, curPixels)
                    }
                    oldColor = color
                }
            }
            if (imgMatrix == null) {
                x = point.x
                y = point.y
            } else {
                x = zm * point.x + dx
                y = zm * point.y + dy
            }
            val destRect: Rect
            var postDegree = 90.0
            // This branch runs while the previous position is still at or below zero on both axes,
            // as before the first stamp, and aims that point toward the second one. Later points
            // face the previous stamp, and fixedDirection keeps 90 degrees.
            if (firstX <= 0f && firstY <= 0f && points.size > 1) {
                // 第一个点的方向取自第二个点
                var nextX = points[1].x
                var nextY = points[1].y
                if (imgMatrix != null) {
                    nextX = zm * points[1].x + dx
                    nextY = zm * points[1].y + dy
                }
                if (!fixedDirection) {
                    postDegree = BitmapLoader.computeDegree(nextX, nextY, x, y)
                }
            } else if (!fixedDirection) {
                postDegree = BitmapLoader.computeDegree(x, y, firstX, firstY)
            }
            // Rotation is about the stamp center, and restore undoes it before the next point.
            canvas.rotate(postDegree.toFloat(), x, y)
            val srcRect = Rect(0, 0, curBrush.width, curBrush.height)
            // Centers the brush on the point; the halves use integer division.
            destRect = Rect(
                (x - curBrush.width / 2).toInt(),
                (y - curBrush.height / 2).toInt(),
                (curBrush.width / 2 + x).toInt(),
                (curBrush.height / 2 + y).toInt()
            )
            canvas.drawBitmap(curBrush, srcRect, destRect, matrixPaint)
            canvas.restore()
            firstX = x
            firstY = y
            index += 1
        }
    }

    /**
     * Returns the cached brush for this exact scale if it is still alive. Otherwise it scales the
     * source, first decoding it from the EraseColor resource if missing, and caches the result
     * with its pixels. Example: a 200 × 100 source at scale 0.3 gives 60 × 30.
     */
    private fun getScaledBrush(scale: Float): Bitmap? {
        val cachedBitmap = brushCache[scale]
        if (cachedBitmap != null && !cachedBitmap.first.isRecycled) {
            return cachedBitmap.first
        }

        val brushBitmap = sourceBitmap
        if (brushBitmap == null || brushBitmap.isRecycled) {
            val options = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                inMutable = true
            }
            val decodedBitmap = BitmapFactory.decodeResource(editor.context.resources, Mosaic.EraseColor.brushResId, options)
            if (decodedBitmap != null) {
                sourceBitmap = decodedBitmap

                // A scale small enough to truncate a side to 0 returns null, and nothing is
                // cached.
                val newWidth = (decodedBitmap.width * scale).toInt()
                val newHeight = (decodedBitmap.height * scale).toInt()

                // 检查新尺寸是否有效
                if (newWidth == 0 || newHeight == 0) {
                    LogUtils2.info(TAG, "WrongSizeOnDec: $newWidth x $newHeight, scale $scale")
                    return null
                }

                val scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap, newWidth, newHeight, true)
                val pixels = pixelExtractor.extractPixels(scaledBitmap)
                // If the pixels cannot be read, the bitmap is returned but not cached, so the next
                // call builds it again.
                if (pixels != null) {
                    brushCache[scale] = Pair(scaledBitmap, pixels)
                }

                return scaledBitmap
            }
        }

        // Reached when the source exists but the cached entry is missing or recycled; the stale
        // entry is dropped before rebuilding.
        cachedBitmap?.first?.recycle()
        brushCache.remove(scale)
        sourceBitmap?.let { source ->
            val newWidth = (source.width * scale).toInt()
            val newHeight = (source.height * scale).toInt()

            if (newWidth == 0 || newHeight == 0) {
                LogUtils2.info(TAG, "WrongSizeOnSca: $newWidth x $newHeight, scale $scale")
                return null
            }

            val scaledBitmap = Bitmap.createScaledBitmap(source, newWidth, newHeight, true)
            val pixels = pixelExtractor.extractPixels(scaledBitmap)
            if (pixels != null) {
                brushCache[scale] = Pair(scaledBitmap, pixels)
            }
            LogUtils2.info(TAG, "getEraseColorMosaicBrush scale=$scale")
            return scaledBitmap
        }

        // Reached only when decoding the source returned null.
        return null
    }

    /**
     * 缩放比例
     */
    private fun scaleForSize(progress: Float): Float {
        // Maps the size value linearly to 0.2 plus 0.002 per unit: 0 gives 0.2, 50 gives 0.3 and
        // 100 gives 0.4.
        val v = 0.2f + (progress * 0.25f) / 100 * 0.8f
        return v
    }

    /**
     * Keeps each pixel's alpha, forces its top bit on and puts the target RGB below it, while
     * fully transparent pixels stay untouched. Example: 0x40123456 with color 0x00FF0000 becomes
     * 0xC0FF0000. The array is changed in place and written back to the bitmap.
     */
    private fun replaceBitmapColor(bitmap: Bitmap, targetColor: Int, height: Int, width: Int, pixels: IntArray?): Bitmap {
        try {
            pixels?.let {
                for (i in 0 until it.size) {
                    val alpha = it[i] and 0xFFFFFF.inv()
                    if (alpha != 0) {
                        it[i] = (alpha or 0x80000000.toInt()) + targetColor
                    }
                }
                bitmap.setPixels(it, 0, width, 0, 0, width, height)
            }
        } catch (e: Exception) {
            LogUtils2.info(TAG, "replaceBitmapColor err")
        }

        return bitmap
    }

    /**
     * 释放资源
     */
    fun release() {
        // Recycles each cached brush as its entry is removed, leaving the cache empty.
        val iterator = brushCache.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            entry.value.first.recycle()
            iterator.remove()
        }

        // 释放sourceBitmap
        sourceBitmap?.recycle()
        sourceBitmap = null
    }

    /**
     * 计算笔刷的显示宽度（相对于图片缩放）
     */
    fun computeBrushWidth(): Float {
        // Divides one fifth of the scaled brush width, using integer division, by the display
        // zoom, so a 60 px brush at zoom 2 gives 6. It falls back to 11 when no brush can be
        // built.
        val matrix = FloatArray(9)
        editor.showMatrix.getValues(matrix)
        val zm = matrix[0]
        var scaledWidth = synchronized(lock) { getScaledBrush(scaleForSize(brushSize)) }
        val width = scaledWidth?.let { (it.width/5) / zm } ?: 11f
        return width
    }

    /**
     * An unchanged value returns at once; otherwise the brush for the new size is built on the
     * thread pool so later drawing finds it cached.
     */
    fun setBrushSize(brushSize: Float) {
        if (brushSize == this.brushSize) {
            return
        }
        this.brushSize = brushSize
        val eraseColorDraw = this
        ThreadPoolUtils.getFixedThreadPool().execute{
            synchronized(eraseColorDraw.lock) {
                eraseColorDraw.getScaledBrush(eraseColorDraw.scaleForSize(eraseColorDraw.brushSize))
            }
        }
    }
}
