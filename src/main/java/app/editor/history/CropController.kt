/*
 * Drives an interactive crop box over an image: cropRect holds the crop in image pixels,
 * updateLayout maps it through the host's display matrix into the on-screen imageRect, and the
 * shade, border, guide path and accessibility node bounds are all derived from that screen
 * rectangle. Touches go through onTouchEvent, which picks one of eight handles with hitHandle. On
 * each move, onDrag either moves the crop edges directly or, when the finger is past limitRect,
 * starts a handler loop that repeatedly grows the crop with stretchHandle and re-zooms the host
 * through applyCropRect. setImageSize must run before layout so boundsRect is known, and
 * setLimitRect sizes the canvas area without which drawShade draws nothing. On release a changed
 * crop is recorded on the host as a ClipChangeOperation step.
 */
package app.editor.history

import app.accessibility.TouchExploreHelper
import app.analytics.EventReporter
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.vivo.smartshot.R
import com.vivo.smartshot.editor.presenter.PresenterController
import com.vivo.smartshot.talkback.VirtualEnum
import com.vivo.smartshot.ui.FensaBexApp
import com.vivo.smartshot.utils.FensaBexUtil
import com.vivo.vdc.FensaBexEventParams
import app.fensabex.util.distanceFloat
import playback.state.ClipChangeOperation
import util.DensityUtils

/**
 * Built around its host EditorView, which supplies the context, the display matrix, zooming and
 * clip-rect updates; all state here is mutable and read and written from the host's calls and the
 * handler loop.
 */
class CropController(arg: EditorView) {
    private var context: Context = arg.context
    /**
     * Pixel sizes read from dimension resources: borderWidth strokes the crop rectangle,
     * pathStrokeWidth the guide path, and the handle sizes shape the guide path and accessibility
     * nodes; handleSize is also the hit radius in hitHandle.
     */
    private val borderWidth: Int = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.dp_px_1_match)
    private val pathStrokeWidth: Int = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.crop_stroke_width)
    private val handleLength: Int = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.crop_handle_length)
    private val handleThickness: Int = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.crop_handle_thickness)
    private val handleInset: Int = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.crop_handle_inset)
    private val handleWidth: Int = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.crop_handle_width)
    private val handleSize: Int = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.crop_handle_size)
    /**
     * Distance in screen pixels the finger must travel from the down point before onDrag starts
     * the stretch loop.
     */
    private val touchSlop: Int = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.crop_touch_slop)
    private val dimColorLight: Int = ContextCompat.getColor(arg.context, R.color.crop_dim_light)
    private val dimColor: Int = ContextCompat.getColor(arg.context, R.color.crop_dim)
    /**
     * Cache of the host's showMatrix values, refreshed in onDrag; the clamp and stretch methods
     * read the scale factors from it, so they see the matrix as of the latest move event.
     */
    private val matrixValues = FloatArray(9)
    /**
     * Crop in image pixel coordinates, kept within boundsRect by the clamp methods.
     */
    private val cropRect = RectF()
    /**
     * Crop on screen, cropRect mapped through the display matrix by updateLayout; hit testing,
     * drawing and region checks all use it.
     */
    private val imageRect = RectF()
    /**
     * imageRect grown by half the border width and rounded; stroked as the border and given to the
     * accessibility helper as the whole-canvas node.
     */
    private val handleBounds = RectF()
    private val gridPath = Path()
    private val borderPaint = Paint()
    private val fillPaint = Paint()
    private val clearPaint = Paint()
    /**
     * Full image in image pixels (0, 0, width, height), set by setImageSize; displayBounds is the
     * same rectangle on screen.
     */
    private val boundsRect = RectF()
    private val displayBounds = RectF()
    private val lastTouchPoint = PointF()
    /**
     * Whole parent area, used as the save-layer bounds when shading; empty until setLimitRect
     * runs.
     */
    private val canvasRect = RectF()
    /**
     * Snapshots taken on ACTION_DOWN; the release path and commitChange compare against them to
     * decide whether a step is recorded.
     */
    private val startCropRect = RectF()
    /**
     * Repeat interval in milliseconds of the stretch loop while the finger stays outside
     * limitRect.
     */
    private val longPressDelay = 15L
    private val startImageRect = RectF()
    /**
     * Screen area the crop box must fit in; applyCropRect zooms so the crop fills it and regionAt
     * tests the finger against it.
     */
    private val limitRect = RectF()

    /**
     * 0 means no handle; 1 to 8 run clockwise from the top-left: 1 top-left, 2 top, 3 top-right, 4
     * right, 5 bottom-right, 6 bottom, 7 bottom-left, 8 left.
     */
    private var activeHandle: Int = 0
    /**
     * Where the finger lies relative to limitRect, from regionAt: 1 left, 2 right, 3 top, 4
     * bottom, 5 top-right, 6 top-left, 7 bottom-right, 8 bottom-left, 9 inside or not stretchable.
     */
    private var region: Int = 9
    /**
     * scale and the two offsets hold the zoom last sent to the host by applyCropRect.
     */
    private var scale: Float = 1.0f
    private var offsetX: Float = 0.0f
    private var offsetY: Float = 0.0f
    /**
     * Non-null while a stretch loop is running; onDrag creates a runnable only when this is null,
     * so at most one loop runs at a time.
     */
    private var longPressRunnable: Runnable? = null
    private var longPressPending: Boolean = false
    private var downX: Float = 0.0f
    private var downY: Float = 0.0f
    private var handlesVisible: Boolean = true
    private var lastRegion: Int = 0
    private var deltaX: Float = 0.0f
    private var deltaY: Float = 0.0f
    private var touchX: Float = 0.0f
    private var touchY: Float = 0.0f
    /**
     * Extra per-tick movement in screen pixels added to the finger's delta while stretching.
     */
    private var stretchX: Float = 0.0f
    private var stretchY: Float = 0.0f
    /**
     * Set once any stretch tick runs with a handle; reported by reportEdit and not reset in this
     * class.
     */
    private var changed: Boolean = false

    /**
     * Handler() without a looper argument binds to the constructing thread's looper, so the
     * stretch loop runs on that thread.
     */
    private val handler = Handler()
    private var presenter: PresenterController? = null
    private var callback: TouchExploreHelper? = null
    private val host: EditorView = arg

    /**
     * borderPaint strokes the border and guide path, fillPaint draws the dim, and clearPaint with
     * DST_OUT erases the dim where the crop is.
     */
    init {
        borderPaint.isAntiAlias = false
        borderPaint.style = Paint.Style.STROKE
        borderPaint.color = ContextCompat.getColor(arg.context, R.color.crop_border)
        fillPaint.isAntiAlias = false
        fillPaint.style = Paint.Style.FILL
        clearPaint.isAntiAlias = false
        clearPaint.style = Paint.Style.FILL
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    companion object {
        /** 触发长按后的延迟调整 */
        private fun runLongPress(controller: CropController, handle: Int) {
            controller.longPressRunnable?.let {
                controller.handler.postDelayed(it, controller.longPressDelay)
            }
            controller.stretchHandle(handle, controller.touchX, controller.touchY)
        }
    }

    /**
     * Removing the callback before nulling the field matters because runLongPress reposts whatever
     * runnable the field holds.
     */
    private fun cancelLongPress() {
        longPressRunnable?.let {
            handler.removeCallbacks(it)
        }
        longPressRunnable = null
        longPressPending = false
    }

    /**
     * Fits a box with the content's aspect ratio into width x height, touching two opposite sides,
     * and places it along the free axis by scaleType, a handle number: handles 1, 7, 8 align left
     * and 3, 4, 5 right; 1, 2, 3 align top and 5, 6, 7 bottom; others centre. Example: a 400x200
     * area with 100x100 content gives a 200x200 box at x 0 for type 1, x 200 for type 3 and x 100
     * for type 2.
     */
    private fun computeFitRect(width: Float, height: Float, contentWidth: Float, contentHeight: Float, scaleType: Int): RectF {
        val rectF: RectF
        // Area relatively wider than the content: height fills and the horizontal slack is placed
        // by scaleType; halfHeight holds half of that horizontal slack.
        if (width / height > contentWidth / contentHeight) {
            val width1 = height * contentWidth / contentHeight
            var offset = width - width1
            val halfHeight = offset / 2

            when (scaleType) {
                1, 7, 8 -> offset = 0f
                // keeps the full offset (aligned to the right)
                3, 4, 5 -> {
                }
                else -> offset = halfHeight
            }
            rectF = RectF(offset, 0f, width1 + offset, height)
        } else {
            val height1 = contentHeight * width / contentWidth
            var verticalOffset = height - height1
            val halfHeight = verticalOffset / 2

            when (scaleType) {
                1, 2, 3 -> verticalOffset = 0f
                // keeps the full offset (aligned to the bottom)
                5, 6, 7 -> {
                }
                else -> verticalOffset = halfHeight
            }
            rectF = RectF(0f, verticalOffset, width, verticalOffset + height1)
        }
        return rectF
    }

    /**
     * Each clamp takes a screen-pixel delta and returns the new crop edge in image pixels. If the
     * moved screen edge would pass the image's screen edge, the crop edge snaps to boundsRect; if
     * the box would become thinner than 4 scale units, it stops 4 image pixels from the opposite
     * edge; otherwise the delta is divided by the scale, so a 10 px drag at scale 2 moves the edge
     * 5 image pixels.
     */
    private fun clampBottom(delta: Float): Float {
        return when {
            imageRect.bottom + delta > displayBounds.bottom -> boundsRect.bottom
            imageRect.bottom + delta <= imageRect.top + 4.0f * matrixValues[Matrix.MSCALE_X] -> cropRect.top + 4.0f
            else -> cropRect.bottom + delta / matrixValues[Matrix.MSCALE_Y]
        }
    }

    private fun clampLeft(delta: Float): Float {
        return when {
            imageRect.left + delta < displayBounds.left -> boundsRect.left
            imageRect.left + delta >= imageRect.right - 4.0f * matrixValues[Matrix.MSCALE_X] -> cropRect.right - 4.0f
            else -> cropRect.left + delta / matrixValues[Matrix.MSCALE_X]
        }
    }

    private fun clampRight(delta: Float): Float {
        return when {
            imageRect.right + delta > displayBounds.right -> boundsRect.right
            imageRect.right + delta <= imageRect.left + 4.0f * matrixValues[Matrix.MSCALE_X] -> cropRect.left + 4.0f
            else -> cropRect.right + delta / matrixValues[Matrix.MSCALE_X]
        }
    }

    private fun clampTop(delta: Float): Float {
        return when {
            imageRect.top + delta < displayBounds.top -> boundsRect.top
            imageRect.top + delta >= imageRect.bottom - 4.0f * matrixValues[Matrix.MSCALE_X] -> cropRect.bottom - 4.0f
            else -> cropRect.top + delta / matrixValues[Matrix.MSCALE_Y]
        }
    }

    /**
     * Chooses the screen area the crop should fill, fits the crop's aspect into it anchored as in
     * computeFitRect, and sends the zoom that puts the crop's top-left on the fitted box. Regions
     * 1 and 2 use limitRect's full width but keep the box's current vertical extent inside the
     * limit; regions 3 and 4 swap the axes; other regions use the whole limitRect.
     */
    private fun applyCropRect(mode: Int) {
        val resultRect = RectF()
        if (region == 2 || region == 1) {
            resultRect.set(limitRect.left, imageRect.top.coerceAtLeast(limitRect.top),
                    limitRect.right, imageRect.bottom.coerceAtMost(limitRect.bottom))
        } else {
            if (region == 3 || region == 4) {
                resultRect.set(imageRect.left.coerceAtLeast(limitRect.left), limitRect.top,
                        imageRect.right.coerceAtMost(limitRect.right), limitRect.bottom)
            } else {
                resultRect.set(limitRect)
            }
        }

        val transRect = computeFitRect(resultRect.width(), resultRect.height(),
                cropRect.width(), cropRect.height(), mode)
        // Example: a crop 100 image px wide fitted to a 300 px wide box gives scale 3; if the box
        // starts at screen x 50 and crop left is 20, offsetX = 50 - 60 = -10, so image x 20 lands
        // on screen x 50.
        scale = transRect.width() / cropRect.width()
        val matrixLeft = resultRect.left + transRect.left
        val matrixTop = resultRect.top + transRect.top
        offsetX = matrixLeft - cropRect.left * scale
        offsetY = matrixTop - cropRect.top * scale
        host.zoomTo(offsetX, offsetY, scale)
    }

    /**
     * Returns the handle whose point is nearest the touch if it is within handleSize, else 0. The
     * right and left handle points sit half a handle outside the edge, and ties go to the lower
     * index because the when tests in order.
     */
    private fun hitHandle(x: Float, y: Float): Int {
        val resultIndex: Int

        val distances = FloatArray(8)
        distances[0] = distance(x, y, imageRect.left, imageRect.top)
        distances[1] = distance(x, y, imageRect.centerX(), imageRect.top)
        distances[2] = distance(x, y, imageRect.right, imageRect.top)
        distances[3] = distance(x, y, imageRect.right + handleSize / 2.0f, imageRect.centerY())
        distances[4] = distance(x, y, imageRect.right, imageRect.bottom)
        distances[5] = distance(x, y, imageRect.centerX(), imageRect.bottom)
        distances[6] = distance(x, y, imageRect.left, imageRect.bottom)
        distances[7] = distance(x, y, imageRect.left - handleSize / 2.0f, imageRect.centerY())
        // Non-null because the array always has eight entries.
        val minDistance = distances.minOrNull()!!

        if (minDistance <= handleSize.toFloat()) {
            resultIndex = when {
                minDistance == distances[0] -> 1
                minDistance == distances[1] -> 2
                minDistance == distances[2] -> 3
                minDistance == distances[3] -> 4
                minDistance == distances[4] -> 5
                minDistance == distances[5] -> 6
                minDistance == distances[6] -> 7
                minDistance == distances[7] -> 8
                else -> 0
            }
        } else {
            resultIndex = 0
        }
        return resultIndex
    }

    /**
     * Draws the dim on an offscreen layer: fill the whole image area, then DST_OUT over the crop
     * clears it, so after restore only the image outside the crop is tinted. Skipped until
     * setLimitRect gives canvasRect a size.
     */
    private fun drawShade(canvas: Canvas, color: Int) {
        if (!canvasRect.isEmpty) {
            fillPaint.color = color
            canvas.saveLayer(canvasRect, null)
            canvas.drawRect(displayBounds, fillPaint)
            canvas.drawRect(imageRect, clearPaint)
            canvas.restore()
        }
    }

    /**
     * Sets the accessibility description of the canvas node from the presenter's current tool 1 to
     * 5; other tools or a missing presenter leave the previous strings in place.
     */
    private fun updateDescriptions() {
        when (presenter?.getTool()) {
            1 -> {
                VirtualEnum.CanvasView.description = FensaBexApp.getInstance().getString(R.string.description_paint,
                        FensaBexApp.getInstance().getString(R.string.tool_paint))
                VirtualEnum.CanvasView.longClickDesc = FensaBexApp.getInstance().getString(R.string.longclick_paint)
            }
            2 -> {
                VirtualEnum.CanvasView.description = FensaBexApp.getInstance().getString(R.string.description_paint,
                        FensaBexApp.getInstance().getString(R.string.tool_mosaic))
                VirtualEnum.CanvasView.longClickDesc = FensaBexApp.getInstance().getString(R.string.longclick_mosaic)
            }
            3 -> {
                VirtualEnum.CanvasView.description = FensaBexApp.getInstance().getString(R.string.description_paint,
                        FensaBexApp.getInstance().getString(R.string.tool_background))
                VirtualEnum.CanvasView.longClickDesc = FensaBexApp.getInstance().getString(R.string.longclick_background)
            }
            4 -> {
                VirtualEnum.CanvasView.description = FensaBexApp.getInstance().getString(R.string.description_paint,
                        FensaBexApp.getInstance().getString(R.string.text))
                VirtualEnum.CanvasView.longClickDesc = FensaBexApp.getInstance().getString(R.string.longclick_text)
            }
            5 -> {
                VirtualEnum.CanvasView.description = FensaBexApp.getInstance().getString(R.string.description_paint,
                        FensaBexApp.getInstance().getString(R.string.outside))
                VirtualEnum.CanvasView.longClickDesc = ""
            }
        }
    }

    /**
     * A side counts only when the finger is beyond that side of limitRect, the crop has not
     * reached the image edge there, and the box on screen already touches or passes the limit.
     * Corners are tested before single sides; anything else yields 9.
     */
    private fun regionAt(x: Float, y: Float): Int {
        val onLeft = x < limitRect.left && DensityUtils.round(cropRect.left) > DensityUtils.round(boundsRect.left) && DensityUtils.round(imageRect.left) <= limitRect.left
        val onRight = x > limitRect.right && DensityUtils.round(cropRect.right) < DensityUtils.round(boundsRect.right) && DensityUtils.round(imageRect.right) >= limitRect.right
        val onTop = y < limitRect.top && DensityUtils.round(cropRect.top) > DensityUtils.round(boundsRect.top) && DensityUtils.round(imageRect.top) <= limitRect.top
        val onBottom = y > limitRect.bottom && DensityUtils.round(cropRect.bottom) < DensityUtils.round(boundsRect.bottom) && DensityUtils.round(imageRect.bottom) >= limitRect.bottom
        return when {
            onRight && onTop -> 5
            onRight && onBottom -> 7
            onLeft && onTop -> 6
            onLeft && onBottom -> 8
            onLeft -> 1
            onTop -> 3
            onBottom -> 4
            onRight -> 2
            else -> 9
        }
    }

    /**
     * Euclidean distance, computed in double and narrowed to float.
     */
    private fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        return Math.sqrt(Math.pow((x1 - x2).toDouble(), 2.0) + Math.pow((y1 - y2).toDouble(), 2.0)).toFloat()
    }

    /**
     * Moves only the edges of the given handle by the last move delta, then remaps and redraws. An
     * edge is skipped while the finger is outside the box on that side and moving back toward it,
     * so the edge waits until the finger reaches it instead of jumping inward. Mode 0 or any other
     * value returns without layout.
     */
    private fun moveEdges(mode: Int, x: Float, y: Float) {
        when (mode) {
            1 -> {
                if (x < imageRect.left && deltaX > 0f) {
                } else {
                    cropRect.left = clampLeft(deltaX)
                }
                if (y < imageRect.top && deltaY > 0f) {
                } else {
                    cropRect.top = clampTop(deltaY)
                }
            }
            3 -> {
                if (y < imageRect.top && deltaY > 0f) {
                } else {
                    cropRect.top = clampTop(deltaY)
                }
                if (x > imageRect.right && deltaX < 0f) {
                } else {
                    cropRect.right = clampRight(deltaX)
                }
            }
            5 -> {
                if (x > imageRect.right && deltaX < 0f) {
                } else {
                    cropRect.right = clampRight(deltaX)
                }
                if (y > imageRect.bottom && deltaY < 0f) {
                } else {
                    cropRect.bottom = clampBottom(deltaY)
                }
            }
            7 -> {
                if (y > imageRect.bottom && deltaY < 0f) {
                } else {
                    cropRect.bottom = clampBottom(deltaY)
                }
                if (x < imageRect.left && deltaX > 0f) {
                } else {
                    cropRect.left = clampLeft(deltaX)
                }
            }
            2 -> {
                if (y < imageRect.top && deltaY > 0f) {
                } else {
                    cropRect.top = clampTop(deltaY)
                }
            }
            4 -> {
                if (x > imageRect.right && deltaX < 0f) {
                } else {
                    cropRect.right = clampRight(deltaX)
                }
            }
            6 -> {
                if (y > imageRect.bottom && deltaY < 0f) {
                } else {
                    cropRect.bottom = clampBottom(deltaY)
                }
            }
            8 -> {
                if (x < imageRect.left && deltaX > 0f) {
                } else {
                    cropRect.left = clampLeft(deltaX)
                }
            }
            else -> return
        }
        // Passing 2 maps cropRect forward to the screen, refreshing imageRect, the border and the
        // accessibility bounds.
        updateLayout(host.showMatrix, 2)
        host.invalidate()
    }

    /**
     * One tick of the stretch loop: the edges the finger is beyond move by the delta plus a speed
     * that grows with the square of the distance past limitRect, capped at 200 and multiplied by
     * the horizontal scale, then applyCropRect re-zooms so the bigger crop fits the limit.
     * Example: 20 px left of the limit gives 20*20*0.003+4 = 5.2, times scale; vertical uses
     * 0.001.
     */
    private fun stretchHandle(mode: Int, x: Float, y: Float) {
        if (mode in 1..8) changed = true
        when (mode) {
            1 -> {
                stretchX = 200.0f.coerceAtMost((x - limitRect.left) * (x - limitRect.left) * 0.003f + 4.0f) * matrixValues[Matrix.MSCALE_X]
                stretchY = 200.0f.coerceAtMost((y - limitRect.top) * (y - limitRect.top) * 0.001f + 4.0f) * matrixValues[Matrix.MSCALE_X]
                // Only edges matching the finger's region stretch; the corner's other edge follows
                // the plain delta after the zoom. A region not listed leaves the crop unchanged
                // but still relays out.
                when (region) {
                    1 -> {
                        cropRect.left = clampLeft(deltaX - stretchX)
                        applyCropRect(1)
                        cropRect.top = clampTop(deltaY)
                    }
                    3 -> {
                        cropRect.top = clampTop(deltaY - stretchY)
                        applyCropRect(1)
                        cropRect.left = clampLeft(deltaX)
                    }
                    6 -> {
                        cropRect.left = clampLeft(deltaX - stretchX)
                        cropRect.top = clampTop(deltaY - stretchY)
                        applyCropRect(1)
                    }
                }
                updateLayout(host.showMatrix, 2)
                host.invalidate()
            }
            3 -> {
                stretchX = 200.0f.coerceAtMost((x - limitRect.right) * (x - limitRect.right) * 0.003f + 4.0f) * matrixValues[Matrix.MSCALE_X]
                stretchY = 200.0f.coerceAtMost((y - limitRect.top) * (y - limitRect.top) * 0.001f + 4.0f) * matrixValues[Matrix.MSCALE_X]
                when (region) {
                    2 -> {
                        cropRect.right = clampRight(deltaX + stretchX)
                        applyCropRect(3)
                        cropRect.top = clampTop(deltaY)
                    }
                    3 -> {
                        cropRect.top = clampTop(deltaY - stretchY)
                        applyCropRect(3)
                        cropRect.right = clampRight(deltaX)
                    }
                    5 -> {
                        cropRect.right = clampRight(deltaX + stretchX)
                        cropRect.top = clampTop(deltaY - stretchY)
                        applyCropRect(3)
                    }
                }
                updateLayout(host.showMatrix, 2)
                host.invalidate()
            }
            5 -> {
                stretchX = 200.0f.coerceAtMost((x - limitRect.right) * (x - limitRect.right) * 0.003f + 4.0f) * matrixValues[Matrix.MSCALE_X]
                stretchY = 200.0f.coerceAtMost((y - limitRect.bottom) * (y - limitRect.bottom) * 0.001f + 4.0f) * matrixValues[Matrix.MSCALE_X]
                when (region) {
                    2 -> {
                        cropRect.right = clampRight(deltaX + stretchX)
                        applyCropRect(5)
                        cropRect.bottom = clampBottom(deltaY)
                    }
                    4 -> {
                        cropRect.bottom = clampBottom(deltaY + stretchY)
                        applyCropRect(5)
                        cropRect.right = clampRight(deltaX)
                    }
                    7 -> {
                        cropRect.right = clampRight(deltaX + stretchX)
                        cropRect.bottom = clampBottom(deltaY + stretchY)
                        applyCropRect(5)
                    }
                }
                updateLayout(host.showMatrix, 2)
                host.invalidate()
            }
            7 -> {
                stretchX = 200.0f.coerceAtMost((x - limitRect.left) * (x - limitRect.left) * 0.003f + 4.0f) * matrixValues[Matrix.MSCALE_X]
                stretchY = 200.0f.coerceAtMost((y - limitRect.bottom) * (y - limitRect.bottom) * 0.001f + 4.0f) * matrixValues[Matrix.MSCALE_X]
                when (region) {
                    1 -> {
                        cropRect.left = clampLeft(deltaX - stretchX)
                        applyCropRect(7)
                        cropRect.bottom = clampBottom(deltaY)
                    }
                    4 -> {
                        cropRect.bottom = clampBottom(deltaY + stretchY)
                        applyCropRect(7)
                        cropRect.left = clampLeft(deltaX)
                    }
                    8 -> {
                        cropRect.left = clampLeft(deltaX - stretchX)
                        cropRect.bottom = clampBottom(deltaY + stretchY)
                        applyCropRect(7)
                    }
                }
                updateLayout(host.showMatrix, 2)
                host.invalidate()
            }
            // Edge handles stretch their one edge whatever the region and, unlike the corners, do
            // not call updateLayout or invalidate here.
            2 -> {
                stretchY = 200.0f.coerceAtMost((y - limitRect.top) * (y - limitRect.top) * 0.001f + 4.0f) * matrixValues[Matrix.MSCALE_X]
                cropRect.top = clampTop(deltaY - stretchY)
                applyCropRect(2)
            }
            6 -> {
                stretchY = 200.0f.coerceAtMost((y - limitRect.bottom) * (y - limitRect.bottom) * 0.001f + 4.0f) * matrixValues[Matrix.MSCALE_X]
                cropRect.bottom = clampBottom(deltaY + stretchY)
                applyCropRect(6)
            }
            4 -> {
                stretchX = 200.0f.coerceAtMost((x - limitRect.right) * (x - limitRect.right) * 0.003f + 4.0f) * matrixValues[Matrix.MSCALE_X]
                cropRect.right = clampRight(deltaX + stretchX)
                applyCropRect(4)
            }
            8 -> {
                stretchX = 200.0f.coerceAtMost((x - limitRect.left) * (x - limitRect.left) * 0.003f + 4.0f) * matrixValues[Matrix.MSCALE_X]
                cropRect.left = clampLeft(deltaX - stretchX)
                applyCropRect(8)
            }
            else -> return
        }
        // After a tick the host is notified for handles 1, 2, 3, 5, 6 and 7 with a zero position;
        // handles 4 and 8 are not passed on.
        when (activeHandle) {
            1, 2, 3, 5, 6, 7 -> {
                host.rotateSelectionBy(activeHandle, 0.0f, 0.0f)
            }
        }
    }

    /**
     * Lets updateLayout place the eight handle accessibility nodes again after hideHandles.
     */
    fun enable() {
        handlesVisible = true
    }

    /**
     * DOWN snapshots the rects and picks a handle; MOVE feeds onDrag with the previous and current
     * points and forwards the position to the host; UP or CANCEL stops the stretch loop first so
     * no tick runs after release. The gesture is claimed only while a handle is active.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchPoint.set(event.x, event.y)
                downX = event.x
                downY = event.y
                startCropRect.set(cropRect)
                startImageRect.set(imageRect)
                activeHandle = hitHandle(event.x, event.y)
                if (activeHandle != 0) {
                    host.moveSelectionBy(activeHandle, event.x, event.y)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // onDrag runs even with no handle; moveEdges and stretchHandle then return without
                // changes.
                onDrag(activeHandle, lastTouchPoint.x, lastTouchPoint.y, event.x, event.y)
                lastTouchPoint.set(event.x, event.y)
                if (activeHandle != 0) {
                    host.rotateSelectionBy(activeHandle, event.x, event.y)
                }
                return activeHandle != 0
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                cancelLongPress()
                if (activeHandle != 0) {
                    activeHandle = 0
                    // A step is recorded only if the on-screen box moved in this gesture; copies
                    // are stored because cropRect keeps being mutated.
                    if (imageRect != startImageRect) {
                        host.operationStepsController.addStep(ClipChangeOperation(RectF(startCropRect), RectF(cropRect)))
                        host.setClipRect(RectF(cropRect))
                    }
                    host.commitOperations()
                    return true
                }
            }
        }
        return activeHandle != 0
    }

    /**
     * Reports whether the crop differs from the full image and whether a stretch ever ran, each as
     * "1" or "0".
     */
    fun reportEdit() {
        val params = HashMap<String, String>()
        params[FensaBexEventParams.SHOT_EDIT_IS_CUT.getName()] = if (hasCrop()) {
            "1"
        } else {
            "0"
        }
        params[FensaBexEventParams.SHOT_EDIT_IS_OUT_SIDE.getName()] = if (changed) {
            "1"
        } else {
            "0"
        }
        EventReporter.reportEvent("A346|10062", params)
    }

    /**
     * Also stops updateLayout from re-adding handle node bounds, since it checks handlesVisible.
     */
    fun hideHandles() {
        handlesVisible = false

        callback?.apply {
            removeNode(VirtualEnum.CanvasViewLeftTop)
            removeNode(VirtualEnum.CanvasViewTop)
            removeNode(VirtualEnum.CanvasViewRightTop)
            removeNode(VirtualEnum.CanvasViewLeft)
            removeNode(VirtualEnum.CanvasViewRight)
            removeNode(VirtualEnum.CanvasViewLeftBottom)
            removeNode(VirtualEnum.CanvasViewBottom)
            removeNode(VirtualEnum.CanvasViewRightBottom)
        }
    }

    /**
     * Compares against the ACTION_DOWN snapshot, which is not refreshed here, so a second call
     * before another touch records the same change again.
     */
    fun commitChange() {
        if (cropRect != startCropRect) {
            host.operationStepsController.addStep(ClipChangeOperation(RectF(startCropRect), RectF(cropRect)))
        }
    }

    /**
     * Resets the crop to the whole image; run before updateLayout, which maps boundsRect.
     */
    fun setImageSize(width: Int, height: Int) {
        boundsRect.set(0.0f, 0.0f, width.toFloat(), height.toFloat())
        cropRect.set(boundsRect)
    }

    /**
     * Also sizes canvasRect from the host's stable parent size, which enables drawShade.
     */
    fun setLimitRect(rect: RectF) {
        limitRect.set(rect)
        canvasRect.set(0.0f, 0.0f, host.stableParentWidth.toFloat(), host.stableParentHeight.toFloat())
    }

    fun setPresenter(presenter: PresenterController) {
        this.presenter = presenter
    }

    fun setCallback(touchHelper: TouchExploreHelper) {
        callback = touchHelper
    }

    /**
     * Replaces the crop, maps it with the given matrix and hands a reference to the host; no step
     * is recorded.
     */
    fun setCropRect(newRect: RectF, matrix: Matrix, isNoChange: Boolean) {
        cropRect.set(newRect)
        updateLayout(matrix, 2)
        host.setClipRect(newRect)
    }

    fun updateViews() {
        callback?.apply {
            updateDescriptions()
            setNodeRectF(handleBounds, VirtualEnum.CanvasView)
        }
    }

    /**
     * Stores the delta and position for the clamps and stretch loop, refreshes matrixValues and
     * classifies the finger with regionAt. In region 9 the edges follow the finger directly.
     * Outside, a loop starts once the finger is at least touchSlop from the down point and runs
     * until the region changes, the finger returns within touchSlop, or the touch ends.
     */
    fun onDrag(handleIndex: Int, last_x: Float, last_y: Float, x: Float, y: Float) {
        deltaX = x - last_x
        deltaY = y - last_y
        touchX = x
        touchY = y
        host.showMatrix.getValues(matrixValues)
        region = regionAt(x, y)
        // A region change, such as left to top-left, stops any running loop; reaching 9 from
        // outside is such a change, so no loop survives into the direct-move path.
        if (lastRegion != region) {
            lastRegion = region
            if (longPressPending) {
                cancelLongPress()
            }
        }
        if (region == 9) {
            moveEdges(handleIndex, x, y)
            return
        }
        if (distanceFloat(downX, downY, x, y) < touchSlop.toFloat()) {
            if (longPressPending) {
                cancelLongPress()
            }
        } else if (longPressRunnable == null) {
            val runnable = Runnable {
                runLongPress(this@CropController, handleIndex)
            }
            longPressRunnable = runnable
            // The first tick runs as soon as the handler gets to it; runLongPress then reposts it
            // every longPressDelay ms.
            handler.post(runnable)
            longPressPending = true
        }
    }

    /**
     * scaleType 2 maps cropRect forward to imageRect; 1 does the reverse, rebuilding cropRect from
     * imageRect by the ratio of image size to displayed size. Example: bounds 1000 wide shown 500
     * wide gives ratio 2, so imageRect.left 150 with displayBounds.left 50 gives crop left 200.
     * Calls in this class pass 2.
     */
    fun updateLayout(matrix: Matrix, scaleType: Int) {
        matrix.mapRect(displayBounds, boundsRect)
        if (scaleType == 1) {
            val widthRatio: Float = boundsRect.width() / displayBounds.width()
            val heightRatio: Float = boundsRect.height() / displayBounds.height()
            cropRect.set((imageRect.left - displayBounds.left) * widthRatio, (imageRect.top - displayBounds.top) * heightRatio, (imageRect.right - displayBounds.left) * widthRatio, (imageRect.bottom - displayBounds.top) * heightRatio)
        } else {
            matrix.mapRect(imageRect, cropRect)
        }
        // Growing by half the stroke width puts the inner side of the centred border stroke on the
        // crop edge.
        val handleOffset = borderWidth / 2.0f
        handleBounds.apply {
            left = DensityUtils.round(imageRect.left - handleOffset)
            top = DensityUtils.round(imageRect.top - handleOffset)
            right = DensityUtils.round(imageRect.right + handleOffset)
            bottom = DensityUtils.round(imageRect.bottom + handleOffset)
        }

        val strokeOffset = pathStrokeWidth / 2.0f
        gridPath.reset()
        // The guide path is rebuilt from scratch at each layout from the current screen box.
        gridPath.set(FensaBexUtil.buildCropGuidePath(imageRect, strokeOffset, handleLength, handleInset, handleWidth, handleThickness))

        callback?.apply {
            updateDescriptions()
            setNodeRectF(handleBounds, VirtualEnum.CanvasView)
            // Each handle node reaches pathStrokeWidth outside the crop edge and handleWidth or
            // handleLength inward; side nodes sit on the edge's midpoint.
            if (handlesVisible) {
                var left = imageRect.left
                var top = imageRect.top
                val centerX = (imageRect.left + imageRect.right - handleWidth) / 2.0f
                val centerY = (imageRect.top + imageRect.bottom - handleThickness) / 2.0f
                setNodeBounds(left - pathStrokeWidth, top - pathStrokeWidth, left + handleWidth, top + handleLength, VirtualEnum.CanvasViewLeftTop)
                setNodeBounds(centerX, top - pathStrokeWidth, centerX + handleWidth, top + handleLength, VirtualEnum.CanvasViewTop)
                left = imageRect.right
                top = imageRect.top
                setNodeBounds(left - handleWidth, top - pathStrokeWidth, left + pathStrokeWidth, top + handleLength, VirtualEnum.CanvasViewRightTop)
                left = imageRect.left
                setNodeBounds(left - pathStrokeWidth, centerY, left + handleWidth, handleThickness + centerY, VirtualEnum.CanvasViewLeft)
                left = imageRect.right
                setNodeBounds(left - handleWidth, centerY, left + pathStrokeWidth, handleThickness + centerY, VirtualEnum.CanvasViewRight)
                left = imageRect.left
                top = imageRect.bottom
                setNodeBounds(left - pathStrokeWidth, top - handleLength, handleWidth + left, top + pathStrokeWidth, VirtualEnum.CanvasViewLeftBottom)
                left = imageRect.bottom
                top = centerX
                setNodeBounds(top, left - handleLength, top + handleWidth, left + pathStrokeWidth, VirtualEnum.CanvasViewBottom)
                left = imageRect.right
                setNodeBounds(left - handleWidth, imageRect.bottom - handleLength, left + pathStrokeWidth, imageRect.bottom + pathStrokeWidth, VirtualEnum.CanvasViewRightBottom)
            }
        }
    }

    /**
     * Full-strength dim with an opaque border.
     */
    fun draw(canvas: Canvas) {
        drawShade(canvas, dimColor)
        drawBorder(canvas, 255)
    }

    fun drawBorder(canvas: Canvas, alpha: Int) {
        borderPaint.alpha = alpha
        borderPaint.strokeWidth = borderWidth.toFloat()
        canvas.drawRect(handleBounds, borderPaint)
        borderPaint.strokeWidth = pathStrokeWidth.toFloat()
        canvas.drawPath(gridPath, borderPaint)
    }

    /**
     * Same shade in the light dim colour, without a border.
     */
    fun drawShadeLight(canvas: Canvas) {
        drawShade(canvas, dimColorLight)
    }

    fun getActiveHandle(): Int = activeHandle

    fun getCropRect(): RectF = cropRect

    fun getImageRect(): RectF = imageRect

    fun getDisplayRect(): RectF = displayBounds

    /**
     * Square touch areas of side 2 * handleSize centred on the eight handle points in hitHandle's
     * order, except that side handles are centred on the edge itself; coordinates are truncated to
     * Int.
     */
    fun getHandleRects(): List<Rect> {
        val rects = ArrayList<Rect>()
        rects.add(Rect((imageRect.left - handleSize).toInt(), (imageRect.top - handleSize).toInt(), (imageRect.left + handleSize).toInt(), (imageRect.top + handleSize).toInt()))
        rects.add(Rect((imageRect.centerX() - handleSize).toInt(), (imageRect.top - handleSize).toInt(), (imageRect.centerX() + handleSize).toInt(), (imageRect.top + handleSize).toInt()))
        rects.add(Rect((imageRect.right - handleSize).toInt(), (imageRect.top - handleSize).toInt(), (imageRect.right + handleSize).toInt(), (imageRect.top + handleSize).toInt()))
        rects.add(Rect((imageRect.right - handleSize).toInt(), (imageRect.centerY() - handleSize).toInt(), (imageRect.right + handleSize).toInt(), (imageRect.centerY() + handleSize).toInt()))
        rects.add(Rect((imageRect.right - handleSize).toInt(), (imageRect.bottom - handleSize).toInt(), (imageRect.right + handleSize).toInt(), (imageRect.bottom + handleSize).toInt()))
        rects.add(Rect((imageRect.centerX() - handleSize).toInt(), (imageRect.bottom - handleSize).toInt(), (imageRect.centerX() + handleSize).toInt(), (imageRect.bottom + handleSize).toInt()))
        rects.add(Rect((imageRect.left - handleSize).toInt(), (imageRect.bottom - handleSize).toInt(), (imageRect.left + handleSize).toInt(), (imageRect.bottom + handleSize).toInt()))
        rects.add(Rect((imageRect.left - handleSize).toInt(), (imageRect.centerY() - handleSize).toInt(), (imageRect.left + handleSize).toInt(), (imageRect.centerY() + handleSize).toInt()))
        return rects
    }

    /**
     * True when the crop, after rounding its origin with DensityUtils.round, clamping to the image
     * and keeping its size, no longer equals the full image bounds.
     */
    fun hasCrop(): Boolean {
        val left = Math.max(DensityUtils.round(cropRect.left), boundsRect.left)
        val top = Math.max(DensityUtils.round(cropRect.top), boundsRect.top)
        return RectF(left, top,
                Math.min(DensityUtils.round(cropRect.right + left - cropRect.left), boundsRect.right),
                Math.min(DensityUtils.round(cropRect.bottom + top - cropRect.top), boundsRect.bottom)) != boundsRect
    }
}
