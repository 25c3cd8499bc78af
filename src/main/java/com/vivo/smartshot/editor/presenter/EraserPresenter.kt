/*
 * Turns single-finger drags into eraser strokes that clear pixels, and redraws committed erase
 * operations. A stroke is built in view coordinates from ACTION_DOWN through ACTION_MOVE and
 * previewed by drawBackground. On lift it is mapped into bitmap space and pushed to the
 * OperationStack as a ScaledPath. onTouchEvent and handleTouch both finish strokes, under
 * different length rules. One shared Paint is used for all drawing, so each draw call sets its
 * stroke width first, and the eraser size indicator is driven through eraserRenderer.
 */
package com.vivo.smartshot.editor.presenter

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import com.vivo.smartshot.R
import com.vivo.smartshot.utils.FensaBexUtil
import app.editor.history.EditorView
import app.editor.history.OperationStack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.editor.overlay.ScalablePath
import app.editor.overlay.ScaledPath

class EraserPresenter(
    private val editor: EditorView,
    private val operations: OperationStack,
) : BasePresenter() {

    /**
     * Stroke in progress, in view coordinates; null when no stroke is active or after a
     * multi-touch gesture cancels it.
     */
    private var path: Path? = null
    /**
     * Width captured at ACTION_DOWN, so resizing the eraser during a stroke does not change that
     * stroke's preview or committed scale.
     */
    private var strokeScale = 0f
    private val minWidth = editor.context!!.resources.getDimension(R.dimen.editor_paint_stroke_min_width)
    private val maxWidth = editor.context!!.resources.getDimension(R.dimen.editor_paint_stroke_max_width)
    private val paint = Paint()
    private val lastPoint = PointF()
    private var multiTouch = false
    /**
     * Midpoint of the dimension range (for example min 4 and max 24 give 14) until the stored
     * setting is applied.
     */
    private var currentWidth = minWidth + (maxWidth - minWidth) * 0.5f

    /**
     * True when the stack holds an operation of level 1 or 2; onTouchEvent discards a finished
     * stroke when this is false.
     */
    private fun hasEraseOperation(): Boolean {
        val currentOperations = operations.getOperations()
        return currentOperations.any {
            it.level == 1 || it.level == 2
        }
    }
    private val eraserRenderer = editor.sizeOrTrackLookDraw

    init {
        // Reads the stored percentage (default 50, on a 0–100 scale) and divides it by 100 for
        // setEraserWidth's 0–1 range, updating the radius without showing the indicator.
        CoroutineScope(Dispatchers.Main).launch {
            val storedPcent = getInitFloat(editor.context!!, "key_edit_eraser_paint_width", 50f)
            setEraserWidth(storedPcent / 100, show = false, scheduleHide = false)
        }

        paint.apply {
            isAntiAlias = true
            strokeWidth = currentWidth
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
            color = Color.BLACK
            // CLEAR mode makes each stroke remove pixels instead of painting them, so the black
            // colour never shows.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        eraserRenderer.setRadius(currentWidth)
    }

    /**
     * @param pcetn : 笔触宽度百分比（范围：0-1）
     * @param show : true, 调节流程，显示笔触大小
     * @param scheduleHide : true，在橡皮擦上抬时，开启延迟消失
     */
    fun setEraserWidth(pcetn: Float, show: Boolean, scheduleHide: Boolean) {
        currentWidth = minWidth + (maxWidth - minWidth) * pcetn
        if (show) {
            eraserRenderer.show(currentWidth)
        } else {
            if (scheduleHide) {
                eraserRenderer.scheduleHide(currentWidth)
            } else {
                eraserRenderer.setRadius(currentWidth)
            }
        }
    }

    override fun release() {
        super.release()
        eraserRenderer.cancelHide()
    }

    override fun enter() {
        super.enter()
        eraserRenderer.setRadius(currentWidth)
    }

    /**
     * Committed erases are replayed from sourcePath at baseSize; the overlay and handle variants
     * below use the initial and transformed paths instead.
     */
    override fun drawOperation(canvas: Canvas, operation: ScalablePath) {
        val scaledPath = operation as ScaledPath
        paint.strokeWidth = scaledPath.baseSize
        canvas.drawPath(scaledPath.sourcePath, paint)
    }

    override fun drawOperationOverlay(canvas: Canvas, operation: ScalablePath) {
        val scaledPath = operation as ScaledPath
        paint.strokeWidth = scaledPath.initialSize
        canvas.drawPath(scaledPath.initialPath, paint)
    }

    override fun drawOperationHandles(canvas: Canvas, operation: ScalablePath) {
        val scaledPath = operation as ScaledPath
        paint.strokeWidth = scaledPath.currentScale
        canvas.drawPath(scaledPath.transformedPath, paint)
    }

    override fun onTouchEvent(event: MotionEvent) {
        // The renderer sees every event before any early return, including multi-touch ones.
        eraserRenderer.onTouch(event)

        // A second finger abandons the current stroke; later events are ignored until the gesture
        // ends.
        if (event.pointerCount > 1) {
            multiTouch = true
            path = null
            return
        }

        // The ACTION_UP or ACTION_CANCEL that clears the flag still reaches the when block, but
        // path is null, so nothing is committed.
        if (multiTouch) {
            if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
                multiTouch = false
            } else {
                return
            }
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                path = Path().apply { moveTo(event.x, event.y) }
                strokeScale = currentWidth
                lastPoint.set(event.x, event.y)
            }

            MotionEvent.ACTION_MOVE -> {
                // Uses the previous point as control and the midpoint as end, smoothing the curve:
                // last (0,0) and event (10,0) add a curve ending at (5,0).
                path?.quadTo(lastPoint.x, lastPoint.y, (event.x + lastPoint.x) / 2, (event.y + lastPoint.y) / 2)
                lastPoint.set(event.x, event.y)
                editor.invalidate()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                path?.let {
                    pathMeasure.setPath(it, false)
                    // Zero-length strokes (a tap) and strokes with no level 1 or 2 operation
                    // present are dropped but still trigger a redraw.
                    if (pathMeasure.length > 0f && hasEraseOperation()) {
                        // Inverting the display matrix maps the view-space path into bitmap space.
                        editor.showMatrix.invert(matrix)
                        matrix.getValues(matrixValues)
                        it.transform(matrix)
                        // Element 0 is the inverse's x scale: width 14 shown at 2x zoom is stored
                        // as 7.
                        val scale = strokeScale * matrixValues[0]
                        val operation = ScaledPath(it, scale)
                        operations.add(operation)
                    }
                    editor.invalidate()
                    path = null
                }
            }
        }
    }

    private val pathMeasure = PathMeasure()
    private val matrixValues = FloatArray(9)
    private val matrix = Matrix()

    override fun handleTouch(event: MotionEvent) {
        // Unlike onTouchEvent, this commit path skips hasEraseOperation and instead requires the
        // stroke to exceed the minimum track width.
        val measure = PathMeasure(path, false)
        // 滑动距离不超过mintrackwidth时，不生成轨迹
        if (measure.length <= FensaBexUtil.getDimensionPixelSize(editor.context!!, R.dimen.editor_min_track_width)) {
            this.path?.reset()
            editor.invalidate()
        } else {
            path?.let {
                measure.setPath(it, false)
                if (measure.length > 0f) {
                    editor.showMatrix.invert(matrix)
                    matrix.getValues(matrixValues)

                    it.transform(matrix)

                    val scale = strokeScale * matrixValues[0]
                    val operation = ScaledPath(it, scale)
                    operations.add(operation)
                    editor.invalidate()
                }
            }
        }
        // Always ends the stroke and resets the renderer, whether or not anything was committed.
        this.path = null
        eraserRenderer.reset()
    }

    override fun drawBackground(canvas: Canvas) {
        // The live stroke is drawn first so the size indicator appears above it.
        path?.let {
            paint.strokeWidth = strokeScale
            canvas.drawPath(it, paint)
        }
        eraserRenderer.draw(canvas)
    }

    companion object
}
