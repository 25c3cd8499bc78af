/*
 * Builds the erase-color mosaic, where each stroke is a list of points sampled on the source
 * bitmap, each paired with the color picked there, and drawn by EraseColorDraw. onTouchEvent
 * collects the two lists while the finger moves, and onDraw and getOverlay show the live stroke.
 * ACTION_UP, or onTouch, turns the stroke into a MosaicItem pushed onto the OperationStack.
 * setItems builds one smart item from boxes given as coordinate arrays, and draw renders a stored
 * item's data. The touch methods share points, colors and lastPoint, so a stroke must begin with
 * ACTION_DOWN, which clears them.
 */
package com.vivo.smartshot.editor.presenter.mosaic.impl

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Matrix.MSCALE_X
import android.graphics.Path
import android.graphics.PointF
import android.view.MotionEvent
import app.drawing.model.MosaicData
import app.editor.history.EditorView
import app.editor.history.OperationStack
import app.editor.overlay.MosaicItem
import app.editor.overlay.ScalablePath
import app.graphics.DrawLayer
import app.graphics.BitmapLoader
import app.fensabex.util.dpToPx
import com.vivo.smartshot.edit.LongShotEditView
import com.vivo.smartshot.editor.Mosaic
import com.vivo.smartshot.utils.LogUtils2
import kotlin.math.max
import kotlin.math.min

class EraseColorMosaic(
    private val view: EditorView,
    private val callback: OperationStack,
    private val sourceBitmap: Bitmap?
) : DrawLayer {

    private val drawer = EraseColorDraw(view, sourceBitmap)

    /**
     * Parallel lists: the touch handler adds a point and its color together, so colors[i] is the
     * color picked at points[i].
     */
    private val points = ArrayList<PointF>()
    private val colors = ArrayList<Int>()

    /**
     * Set when a second pointer appears; touch input is then ignored until that gesture ends with
     * ACTION_UP or ACTION_CANCEL.
     */
    private var multiTouch = false
    /**
     * Screen coordinates of the last sampled touch, used by ACTION_MOVE to measure how far the
     * finger went; points holds mapped coordinates instead.
     */
    private val lastPoint = PointF()
    private var brushWidth = dpToPx(view.context, 26.65f)
    /**
     * Passed to pickColor; for a LongShotEditView it is the view's sourceWidth over the bitmap
     * width, e.g. 1080 over 540 gives 2, and it stays 1 otherwise.
     */
    private var bitmapScale = 1f

    init {
        if (view is LongShotEditView && sourceBitmap != null) {
            bitmapScale = view.sourceWidth / sourceBitmap.width.toFloat()
        }
    }

    /**
     * Records the current stroke as one MosaicItem on the operation stack, stamped with the X
     * scale of showMatrix and the brush width in effect; an empty stroke adds nothing.
     */
    private fun commitStroke() {
        if (points.isNotEmpty() && colors.isNotEmpty()) {
            val m = view.showMatrix
            val values = FloatArray(9)
            m.getValues(values)

            val item = MosaicItem(
                MosaicData(
                    scaleX = values[MSCALE_X],
                    curBrushWidth = brushWidth,
                    mosaicName = Mosaic.EraseColor.name,
                    pointList = BitmapLoader.toPointList(points),
                    colorList = BitmapLoader.toColorList(colors)
                )
            )
            callback.add(item)
        }
    }

    /**
     * Draws only the in-progress stroke, at scale 1 through showMatrix.
     */
    override fun onDraw(canvas: Canvas) {
        if (points.isNotEmpty() && colors.isNotEmpty()) {
            drawer.drawBrush(canvas, points, colors, brushWidth, 1f, view.showMatrix)
        }
    }

    /**
     * Ends the current stroke whatever the event is: a stroke with fewer than two points is
     * discarded, a longer one is committed, and the view redraws either way.
     */
    override fun onTouch(event: MotionEvent) {
        if (points.isEmpty() || points.size < 2) {
            points.clear()
            colors.clear()
            view.invalidate()
        } else {
            commitStroke()
            points.clear()
            colors.clear()
            view.invalidate()
        }
    }

    /**
     * Builds one smart item from all boxes: each IntArray is read as x,y pairs, and a row of
     * points is sampled across the middle of its bounding box.
     */
    override fun setItems(items: List<IntArray>, isSmartClear: Boolean) {
        val resultPoints = arrayListOf<PointF>()
        val resultColors = arrayListOf<Int>()
        var brushSize = 0f
        for (item in items) {
            var minX = 0f
            var maxX = 0f
            var minY = 0f
            var maxY = 0f
            // Each item holds x/y pairs; find its bounding box
            for (i in item.indices step 2) {
                val x = item[i].toFloat()
                val y = item[i + 1].toFloat()
                minX = if (i == 0) x else min(x, minX)
                maxX = if (i == 0) x else max(x, maxX)
                minY = if (i == 0) y else min(y, minY)
                maxY = if (i == 0) y else max(y, maxY)
            }
            // brushSize ends as the tallest box height; boxes 40 and 60 high give 60.
            brushSize = if (brushSize == 0f) {
                maxY - minY
            } else {
                max(brushSize, maxY - minY)
            }
            // Points run along the box's horizontal center line from minX in steps of the brush
            // width, and the do-while always takes at least one. For minX 10, maxX 50 and step 15
            // it samples x = 10, 25 and 40, stopping once 55 is reached.
            var startX = minX
            val stepX = drawer.computeBrushWidth()
            val y = (minY + maxY) / 2
            do {
                val point = PointF(startX, y)
                resultPoints.add(point)
                // A point whose color comes back null keeps its point but adds no color, which
                // leaves the lists unequal, and the check below then drops the whole batch.
                val colorRgb = BitmapLoader.pickSmartColor(point, sourceBitmap, view.showMatrix)
                colorRgb?.let {
                    resultColors.add(it)
                }
                startX += stepX
            } while (startX < maxX)
        }
        // Nothing is added unless every sampled point got a color.
        if (resultPoints.isEmpty() || resultColors.isEmpty() || resultPoints.size != resultColors.size) {
            LogUtils2.log("smart mosaic has no data")
            return
        }

        val m = view.showMatrix
        val values = FloatArray(9)
        m.getValues(values)
        val item = MosaicItem(
            MosaicData(
                scaleX = values[MSCALE_X],
                curBrushWidth = brushWidth,
                mosaicName = Mosaic.EraseColor.name,
                pointList = resultPoints,
                colorList = resultColors,
                isSmartMosaic = true,
                smartBrushSize = brushSize,
                isSmartMosaicClear = isSmartClear
            )
        )
        callback.add(item)
    }

    /**
     * Returns the live stroke as an item built the same way as in commitStroke but not added to
     * the stack; null while no stroke is in progress.
     */
    override fun getOverlay(): ScalablePath? {
        if (points.isNotEmpty() && colors.isNotEmpty()) {
            val m = view.showMatrix
            val values = FloatArray(9)
            m.getValues(values)

            return MosaicItem(
                MosaicData(
                    scaleX = values[MSCALE_X],
                    curBrushWidth = brushWidth,
                    mosaicName = Mosaic.EraseColor.name,
                    pointList = BitmapLoader.toPointList(points),
                    colorList = BitmapLoader.toColorList(colors)
                )
            )
        }
        return null
    }

    /**
     * Only releases the drawer; the stroke lists are left as they are.
     */
    override fun clear() {
        drawer.release()
    }

    /**
     * Only the final value of a slider gesture (isEnd) changes the width, both here, where new
     * items record it, and in the drawer.
     */
    override fun setProgress(widthValue: Float, isStart: Boolean, isEnd: Boolean) {
        LogUtils2.debug("EraseColorImpl", "widthValue=$widthValue  isStart=$isStart isEnd=$isEnd")
        if (isEnd) {
            brushWidth = widthValue
            drawer.setBrushSize(widthValue)
        }
    }

    override fun draw(
        canvas: Canvas,
        name: String,
        brushWidth: Float,
        matrix: Matrix?,
        path: Path?,
        pointList: List<PointF>?,
        colorList: List<Int>?,
        scale: Float,
        isSmartMosaic: Boolean,
        smartBrushSize: Float,
        isSmartMosaicClear: Boolean
    ) {
        // Draws a stored stroke unless it is a smart-clear item, or a smart item while
        // BitmapLoader.containsMosaic reports true for the stack's operations and this name; those
        // cases reach the warning. The point and color lists must be non-empty and of equal
        // length, or the item is logged and skipped.
        if (!isSmartMosaicClear) {
            if (!(isSmartMosaic && BitmapLoader.containsMosaic(callback.operations, name))) {
                if (pointList != null && colorList != null) {
                    if (pointList.isEmpty() || colorList.isEmpty() || pointList.size != colorList.size) {
                        LogUtils2.log("erase color mosaic invalid data")
                    } else {
                        drawer.drawBrush(
                            canvas,
                            pointList,
                            colorList,
                            brushWidth,
                            scale,
                            matrix,
                            isSmartMosaic,
                            smartBrushSize,
                            isSmartMosaicClear
                        )
                    }
                }
                return
            }
        }
        LogUtils2.warn("EraseColorImpl", "abandon paint privacy!")
    }

    override fun onTouchEvent(event: MotionEvent) {
        // A second finger discards the stroke being drawn and switches to ignoring input.
        if (event.pointerCount > 1) {
            multiTouch = true
            points.clear()
            colors.clear()
            view.invalidate()
            return
        } else if (multiTouch) {
            if (event.action != MotionEvent.ACTION_CANCEL && event.action != MotionEvent.ACTION_UP) {
                return
            }
            multiTouch = false
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                points.clear()
                colors.clear()
                val b = sourceBitmap
                // Sampling happens only for a live source that is not HARDWARE (its pixels can't be read); otherwise the stroke
                // stays empty and ACTION_UP commits nothing.
                if (b != null && !b.isRecycled && b.config != Bitmap.Config.HARDWARE) {
                    // The touch is mapped through showMatrix before sampling, so points are stored
                    // as mapTouchPoint returns them while lastPoint keeps raw screen coordinates.
                    val point = BitmapLoader.mapTouchPoint(event.x, event.y, view.showMatrix)
                    val colorRgb = BitmapLoader.pickColor(
                        point,
                        sourceBitmap,
                        view.showMatrix,
                        bitmapScale
                    )
                    // A null color leaves the stroke empty, so ACTION_UP commits nothing.
                    if (colorRgb != null) {
                        points.add(point)
                        lastPoint.set(event.x, event.y)
                        colors.add(colorRgb)
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val distance = BitmapLoader.distance(
                    event.x,
                    event.y,
                    lastPoint.x,
                    lastPoint.y
                )
                // Only sample a new point once the finger moved farther than the brush width
                val isJump = distance > drawer.computeBrushWidth()
                LogUtils2.debug("EraseColorImpl", "jump =$isJump")
                // A move whose color comes back null is skipped and lastPoint stays put, so the
                // next move is measured from the last sampled touch.
                if (isJump) {
                    val realPoint = BitmapLoader.mapTouchPoint(event.x, event.y, view.showMatrix)
                    val colorRgb = BitmapLoader.pickColor(
                        realPoint,
                        sourceBitmap,
                        view.showMatrix,
                        bitmapScale
                    )

                    if (colorRgb != null) {
                        points.add(realPoint)
                        lastPoint.set(event.x, event.y)
                        colors.add(colorRgb)
                        view.invalidate()
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // A stroke with no sampled points only redraws; otherwise a single point is enough
                // to commit, unlike onTouch, which needs two.
                if (points.isEmpty() || colors.isEmpty()) {
                    view.invalidate()
                    return
                }
                commitStroke()
                points.clear()
                colors.clear()
                view.invalidate()
            }
            // Cancel drops the stroke without committing it.
            MotionEvent.ACTION_CANCEL -> {
                points.clear()
                colors.clear()
                view.invalidate()
            }
        }
    }
}
