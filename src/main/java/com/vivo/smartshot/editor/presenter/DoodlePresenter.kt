/*
 * Draws freehand strokes: onTouchEvent builds a smoothed Path in view coordinates and
 * drawBackground paints it live. On release, the stroke is mapped into image space and pushed to
 * the OperationStack as a PathOperation, and the drawOperation hooks later redraw it. All drawing
 * shares one Paint whose width and color are set on every call. Width and color start at the range
 * midpoint and red, and the init coroutine then replaces them with saved values.
 */
package com.vivo.smartshot.editor.presenter

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.view.MotionEvent
import com.vivo.smartshot.R
import com.vivo.smartshot.utils.FensaBexUtil
import app.editor.history.EditorView
import app.editor.history.OperationStack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import overlay.PathOperation
import app.editor.overlay.ScalablePath

/**
 * @Desc: 涂鸦动作实现。
 */
class DoodlePresenter constructor(
    private val view: EditorView, private val recorder: OperationStack
) : BasePresenter() {
    private val minWidth = view.context.resources.getDimension(R.dimen.doodle_width_min)
    private val maxWidth = view.context.resources.getDimension(R.dimen.doodle_width_max)

    private val path = Path()
    private val lastPoint = PointF()
    private val paint = Paint()
    private var multiTouch = false

    private var color = view.context.getColor(R.color.brush_color_red)
    /**
     * This is the midpoint of the dimension range, the same value setWidth gives for ratio 0.5.
     */
    private var width: Float = minWidth + (maxWidth - minWidth) * 0.5f

    // 画笔跟随的移动效果。
    private val drawer: TouchRipple = view.sizeOrTrackLookDraw

    init {
        // Dispatchers.Main posts this block, so the paint setup below and drawer.setRadius run
        // first with the default width. The saved value is a percentage with default 50, divided
        // by 100 into a 0..1 ratio.
        CoroutineScope(Dispatchers.Main).launch {
            val paintWidth = getInitFloat(
                view.context,
                "key_edit_doodle_paint_width",
                50f
            )
            setWidth(paintWidth / 100, false, false)
            setColor(getInitBrushColor(view.context, "key_edit_doodle_color"))
        }
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.STROKE
        drawer.setRadius(width)
    }

    /**
     * Undoes the show matrix's scale and translation so the stroke is stored in image space. For
     * example, scale 2 with the origin mapped to (100, 50) gives scale 0.5 and then translate
     * (-50, -25), so the view point (300, 250) becomes (100, 100) and width 20 becomes 10. The
     * path is copied because the caller resets it right after.
     */
    private fun commitPath(
        path: Path, color: Int, width: Float
    ) {
        // 转换的变化矩阵
        val matrix = Matrix()
        val result = floatArrayOf(0f, 0f)
        val values = FloatArray(9)
        view.getShowMatrix().getValues(values)
        val scaleX = values[Matrix.MSCALE_X]
        val scaleY = values[Matrix.MSCALE_Y]
        matrix.postScale(1 / scaleX, 1 / scaleY)
        view.getShowMatrix().mapPoints(result)
        matrix.postTranslate(-result[0] * (1 / scaleX), -result[1] * (1 / scaleY))
        val copy = Path(path)
        copy.transform(matrix)
        val operation = PathOperation(
            copy, width * (1 / scaleX), color
        )
        recorder.add(operation)
    }

    private fun drawPath(
        canvas: Canvas, path: Path, width: Float, color: Int
    ) {
        paint.strokeWidth = width
        paint.color = color
        canvas.drawPath(path, paint)
    }

    /**
     * Paints the stroke still being drawn, then the brush indicator on top of it.
     */
    override fun drawBackground(canvas: Canvas) {
        if (!path.isEmpty) {
            drawPath(canvas, path, width, color)
        }
        drawer.draw(canvas)
    }

    override fun drawOperation(
        canvas: Canvas, operation: ScalablePath
    ) {
        // Any other ScalablePath type throws ClassCastException here.
        operation as PathOperation
        drawPath(canvas, operation.path, operation.width, operation.color)
    }

    override fun drawOperationOverlay(
        canvas: Canvas, operation: ScalablePath
    ) {
        operation as PathOperation
        drawPath(
            canvas, operation.overlayPath, operation.overlayWidth, operation.color
        )
    }

    override fun drawOperationHandles(
        canvas: Canvas, operation: ScalablePath
    ) {
        operation as PathOperation
        drawPath(canvas, operation.handlePath, operation.handleWidth, operation.color)
    }

    override fun enter() {
        super.enter()
        drawer.setRadius(width)
    }

    override fun handleTouch(event: MotionEvent) {
        // Ends the current stroke from an outside event: a stroke no longer than the dp10
        // dimension is dropped, and a longer one gets a final curve to the event point and is
        // committed.
        val result = PathMeasure(path, false)
        // 短于阈值的路径不提交
        if (result.length <= FensaBexUtil.getDimensionPixelSize2(view.context, R.dimen.dp10)) {
            path.reset()
            view.invalidate()
        } else {
            path.quadTo(lastPoint.x, lastPoint.y, event.x, event.y)
            commitPath(path, color, width)
            path.reset()
            view.invalidate()
        }

        drawer.reset()
    }

    /**
     * supported touch and release
     */
    override fun onTouchEvent(event: MotionEvent) {
        drawer.onTouch(event)
        // A second pointer cancels the stroke, and the rest of the gesture is ignored until UP or
        // CANCEL clears multiTouch.
        if (event.pointerCount > 1) {
            multiTouch = true
            path.reset()
            view.invalidate()
            return
        }
        if (multiTouch) {
            if (event.action != MotionEvent.ACTION_CANCEL && event.action != MotionEvent.ACTION_UP) {
                return
            }
            multiTouch = false
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                path.reset()
                path.moveTo(event.x, event.y)
                lastPoint.set(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                // Ends each segment at the midpoint between the previous point and the current
                // one, using the previous point as control, which smooths the curve; going from
                // (0,0) to (10,20), the segment ends at (5,10).
                path.quadTo(
                    lastPoint.x,
                    lastPoint.y,
                    (lastPoint.x + event.x) / 2,
                    (lastPoint.y + event.y) / 2
                )
                lastPoint.set(event.x, event.y)
                view.invalidate()
            }
            MotionEvent.ACTION_UP -> {
                val result = PathMeasure(path, false)
                // A tap without movement leaves only a moveTo, so the length is 0 and nothing is
                // committed.
                if (result.length == 0f) {
                    path.reset()
                    view.invalidate()
                    return
                }
                path.quadTo(lastPoint.x, lastPoint.y, event.x, event.y)
                commitPath(path, color, width)
                path.reset()
                view.invalidate()
            }
            MotionEvent.ACTION_CANCEL -> {
                path.reset()
                view.invalidate()
            }
        }
    }

    fun setColor(color: Int) {
        this.color = color
    }

    override fun release() {
        super.release()
        // Cancels any hide that setWidth scheduled.
        drawer.cancelHide()
    }

    fun setWidth(ratio: Float, showUI: Boolean, delayHide: Boolean) {
        // Maps a 0..1 ratio linearly onto the dimension range. With showUI the size preview is
        // shown, with delayHide it is scheduled to hide, and otherwise only its radius changes.
        width = minWidth + (maxWidth - minWidth) * ratio
        if (showUI) {
            drawer.show(width)
        } else if (delayHide) {
            drawer.scheduleHide(width)
        } else {
            drawer.setRadius(width)
        }
    }
}
