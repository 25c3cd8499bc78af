/*
 * Turns single-finger drags into mosaic strokes on an editor. Touch events grow a smoothed Path in
 * screen coordinates, and onDraw previews it through a shader that a subclass supplies. Lifting
 * the finger converts the path into image coordinates and pushes it to the OperationStack as a
 * MosaicItem. Stored items are replayed through draw, which uses paintPath and the same Paint as
 * the live preview. setItems adds polygon areas as one filled smart-mosaic item in a single step,
 * and subclasses set the look by returning the mosaic type and building the BitmapShader.
 */
package com.vivo.smartshot.editor.presenter.mosaic.impl

import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import com.vivo.smartshot.R
import com.vivo.smartshot.editor.Mosaic
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.NightModeManager
import com.vivo.smartshot.utils.FensaBexUtil
import app.graphics.BitmapLoader
import app.graphics.DrawLayer
import app.editor.history.EditorView
import app.editor.history.OperationStack
import app.drawing.model.MosaicData
import app.editor.overlay.MosaicItem
import app.fensabex.util.dpToPx

/**
 * Subclasses must return a shader for the given Mosaic or null; with a null shader paintPath draws
 * nothing at all.
 */
abstract class AbstractMosaicDraw(
    private val editor: EditorView,
    private val callback: OperationStack
) : DrawLayer {

    /**
     * Set as soon as a second pointer appears and cleared only by the following UP or CANCEL, so a
     * stroke touched by two fingers is dropped as a whole.
     */
    private var multiTouch = false
    private val path = Path()
    /**
     * Previous raw touch position; it is the control point of the next quadratic segment.
     */
    private val lastPoint = PointF()
    /**
     * One Paint serves both the live preview and replayed items, so paintPath sets style, width
     * and shader again on every call.
     */
    private val paint = Paint()
    /**
     * Stroke width in screen pixels; commitPath divides it by the current zoom before storing it.
     */
    private var brushSize = dpToPx(editor.context, 26.65f)

    init {
        paint.isAntiAlias = true
        paint.isDither = true
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        // SRC makes the stroke replace destination pixels, alpha included, instead of blending
        // over them.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
    }

    abstract fun mosaicType(): Mosaic

    abstract fun createShader(mosaic: Mosaic): BitmapShader?

    private fun commitPath(path: Path) {
        // Works on a copy so the caller can reset the live path right after this returns.
        val dst = Path(path)
        val inverseMatrix = Matrix()
        val values = FloatArray(9)
        // Only the scale and translation of the display matrix are inverted. Example: zoom 2 with
        // the origin mapped to (100, 50) gives scale 0.5 then translate (-50, -25), so screen
        // point (300, 250) becomes image point (100, 100).
        editor.showMatrix.getValues(values)
        val zoomX = values[Matrix.MSCALE_X]
        val zoomY = values[Matrix.MSCALE_Y]
        val inverseZoomX = 1f / zoomX
        val inverseZoomY = 1f / zoomY
        inverseMatrix.postScale(inverseZoomX, inverseZoomY)
        val tran = floatArrayOf(0f, 0f)
        // Mapping the origin yields the translation part of the matrix.
        editor.showMatrix.mapPoints(tran)
        val inverseTranX = -tran[0] * inverseZoomX
        val inverseTranY = -tran[1] * inverseZoomY
        inverseMatrix.postTranslate(inverseTranX, inverseTranY)
        dst.transform(inverseMatrix)
        // The brush width is stored in image units as well: 80 screen px at zoom 2 becomes 40, and
        // the zoom itself is kept next to it.
        val item =
            MosaicItem(
                MosaicData(
                    zoomX,
                    brushSize * inverseZoomX,
                    mosaicType().name,
                    dst
                )
            )
        callback.add(item)
    }

    private fun paintPath(
        canvas: Canvas,
        path: Path,
        mosaicName: String,
        brushSize: Float,
        imgMatrix: Matrix?,
        isPrivacy: Boolean,
        fullImgShader: Boolean = false
    ) {
        NightModeManager.setNightMode(canvas, 0)
        val mosaic = Mosaic.getByMosaicName(mosaicName)
        val shader = createShader(mosaic)
        // Without a shader nothing is drawn and the paint is left unchanged.
        if (shader != null) {
            if (imgMatrix != null) {
                shader.setLocalMatrix(imgMatrix) // 整个路径跟随图片位移
            }
            paint.setShader(shader)
            // For privacy areas, drawing is skipped when fullImgShader is set or the operation
            // history already holds an item of this mosaic; otherwise the area is filled with zero
            // stroke width instead of stroked.
            if (isPrivacy) {
                // 这种情况下不绘制隐私区域
                if (fullImgShader || BitmapLoader.containsMosaic(callback.getOperations(), mosaicName)) {
                    LogUtils2.warn(TAG, "abandon paint privacy!")
                    return
                }
                paint.strokeWidth = 0f
                paint.style = Paint.Style.FILL_AND_STROKE
            } else {
                paint.strokeWidth = brushSize
                paint.style = Paint.Style.STROKE
            }
            canvas.drawPath(path, paint)
        }
    }

    /**
     * Previews the stroke in progress; passing showMatrix lines the shader texture up with the
     * displayed image while the path itself stays in screen coordinates.
     */
    override fun onDraw(canvas: Canvas) {
        if (!path.isEmpty) {
            paintPath(
                canvas,
                path,
                mosaicType().name,
                brushSize,
                editor.showMatrix,
                isPrivacy = false
            )
        }
    }

    /**
     * Ends a stroke from outside the normal event stream: paths no longer than the dimension
     * resource are discarded, and longer ones get a final segment to the event point and are
     * committed as on ACTION_UP.
     */
    override fun onTouch(event: MotionEvent) {
        val pathMeasure = PathMeasure(path, false)
        if (pathMeasure.length <= FensaBexUtil.getDimensionPixelSize(
                editor.context, R.dimen.editor_entrypanel_editbutton_newbanner_right_margin)
        ) {
            path.reset()
            editor.invalidate()
        } else {
            path.quadTo(
                lastPoint.x,
                lastPoint.y,
                event.x,
                event.y
            )
            commitPath(path)
            path.reset()
            editor.invalidate()
        }
    }

    /**
     * Every branch that changes the path invalidates the editor so onDraw shows the new state.
     */
    override fun onTouchEvent(event: MotionEvent) {
        if (event.pointerCount > 1) {
            // 多指参与绘制时，忽略多出的指
            multiTouch = true
            path.reset()
            editor.invalidate()
            return
        }
        if (multiTouch) {
            // 多指参与绘制，多余指抬起后，本次绘制失效
            if (event.action != MotionEvent.ACTION_CANCEL
                && event.action != MotionEvent.ACTION_UP
            ) {
                return
            }
            // The UP or CANCEL that ends a multi-touch gesture still falls through to the when
            // below, where the already reset path is discarded.
            multiTouch = false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                path.reset()
                path.moveTo(event.x, event.y)
                lastPoint.set(event.x, event.y)
            }

            MotionEvent.ACTION_MOVE -> {
                // Midpoint smoothing: the previous touch point is the control and the midpoint to
                // the new point is the end, so successive curves join smoothly. Example: last (0,
                // 0) and now (10, 20) add a curve ending at (5, 10).
                path.quadTo(
                    lastPoint.x,
                    lastPoint.y,
                    (event.x + lastPoint.x) / 2,
                    (lastPoint.y + event.y) / 2
                )
                lastPoint.set(event.x, event.y)
                editor.invalidate()
            }

            MotionEvent.ACTION_CANCEL -> {
                path.reset()
                editor.invalidate()
            }

            MotionEvent.ACTION_UP -> {
                // A tap with no movement leaves only the moveTo, of length 0, so nothing is
                // committed.
                val pathMeasure = PathMeasure(path, false)
                if (pathMeasure.length == 0f) {
                    path.reset()
                    editor.invalidate()
                    return
                }
                // The last segment ends exactly at the lift point rather than at a midpoint.
                path.quadTo(
                    lastPoint.x,
                    lastPoint.y,
                    event.x,
                    event.y
                )
                commitPath(path)
                path.reset()
                editor.invalidate()
            }
        }
    }

    /**
     * Replays a stored item through the same paint logic; only the path, mosaic name, brush size,
     * matrix, privacy flag and fullImgShader are used here.
     */
    override fun draw(
        canvas: Canvas,
        mosaicName: String,
        brushSize: Float,
        imgMatrix: Matrix?,
        drawPath: Path?,
        points: List<PointF>?,
        colors: List<Int>?,
        startPointsSize: Float,
        isPrivacy: Boolean,
        scale: Float,
        fullImgShader: Boolean
    ) {
        if (drawPath == null) {
            return
        }
        paintPath(canvas, drawPath, mosaicName, brushSize, imgMatrix, isPrivacy, fullImgShader)
    }

    /**
     * Each IntArray holds flat x, y pairs that form one closed polygon, so [10, 20, 30, 20, 30,
     * 40] gives a triangle. All polygons are merged into one path and stored as a single
     * smart-mosaic item.
     */
    override fun setItems(items: List<IntArray>, smartMosaicClear: Boolean) {
        val completePath = Path()
        for (item in items) {
            val path = Path()
            var i = 0
            while (i < item.size) {
                val x = item[i].toFloat()
                val y = item[i + 1].toFloat()
                if (i == 0) {
                    path.moveTo(x, y)
                } else {
                    path.lineTo(x, y)
                }
                i += 2
            }
            path.close()
            completePath.addPath(path)
        }
        // An empty list, or only empty arrays, leaves the path empty, and no item is added.
        if (completePath.isEmpty) {
            LogUtils2.log("smart area convert path fail")
            return
        }
        val values = FloatArray(9)
        editor.showMatrix.getValues(values)
        val zoomX = values[Matrix.MSCALE_X]
        // Unlike in commitPath, the polygon coordinates are stored as given, while the brush width
        // is still divided by the zoom.
        val item =
            MosaicItem(
                MosaicData(
                    zoomX,
                    1f / zoomX * brushSize,
                    mosaicType().name,
                    completePath,
                    isSmartMosaic = true,
                    isSmartMosaicClear = smartMosaicClear
                )
            )
        callback.add(item)
    }

    /**
     * Takes effect both for later strokes and on the paint at once.
     */
    override fun setProgress(brushSize: Float, save: Boolean, init: Boolean) {
        this.brushSize = brushSize
        paint.strokeWidth = brushSize
    }

    companion object {
        private const val TAG = "AbstractMosaic"
    }
}
