/*
 * Lets the user drag out lines, arrows, rectangles, rounded rectangles, circles, triangles and
 * stars, and redraws committed shapes. A single-finger drag sets startPoint and endPoint in view
 * coordinates, and drawBackground previews the shape once it is long enough. On lift, commitShape
 * normalises the two points for the chosen shape and converts them to bitmap space. It then pushes
 * a ShapeOverlay onto both the OperationStack and the editor's step controller. drawOperation and
 * drawOperationHandles render stored overlays through the same drawShape routine, which rotates
 * the canvas by the overlay's angle around the shape's bounding box. Width, colour and shape type
 * come from stored settings, and one Paint is reconfigured before every draw.
 */
package com.vivo.smartshot.editor.presenter

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import com.vivo.smartshot.R
import com.vivo.smartshot.edit.SvgPathParser
import com.vivo.smartshot.editor.Shape
import com.vivo.smartshot.utils.FensaBexUtil
import app.editor.history.EditorView
import app.editor.history.OperationStack
import app.fensabex.util.*
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.editor.overlay.ScalablePath
import app.editor.overlay.ShapeOverlay
import prefs.FensaBexPrefs
import playback.state.OperationStep

class ShapePresenter(
    private val editor: EditorView,
    private val operations: OperationStack,
) : BasePresenter() {

    /**
     * Changes start and end in place, so the caller's startPoint keeps its adjusted position after
     * the commit.
     */
    private fun commitShape(shape: Shape, start: PointF, end: PointF, strokeWidth: Float, widthPcent: Float, color :Int) {
        val centerX: Float
        val centerY: Float
        val dist: Float
        val angle: Float

        // A line is stored as a vertical segment plus an angle: start (0,0) and end (10,0) become
        // start (5,5) and end (5,-5), with start always lower on screen; drawShape's rotation
        // restores the direction.
        if (shape.isLine) {
            // 计算中心点
            centerX = (start.x + end.x) / 2
            centerY = (start.y + end.y) / 2
            val sddleEndX = end.x
            val sddleEndY = end.y
            angle = calcAngle(centerX, centerY, sddleEndX, sddleEndY)
            dist = pointDistance(start, end)
            start.set(centerX, centerY + dist / 2)
            end.set(centerX, centerY - dist / 2)
        }else{
            angle = 0f
        }

        if(shape == Shape.Triangle){
            adjustTrianglePoints(start, end)
        }else if(shape == Shape.Star){
            adjustStarPoints(start, end)
        }

        val showMatrix = FloatArray(9)
        editor.showMatrix.getValues(showMatrix)
        // Applies only scale and translation: x_bitmap = (x - transX) / scaleX, so x 300 with
        // scale 2 and translation 100 maps to 100; rotation or skew in showMatrix is not accounted
        // for.
        val startPointInBitmap = PointF(start.x/showMatrix[Matrix.MSCALE_X]-showMatrix[Matrix.MTRANS_X]/showMatrix[Matrix.MSCALE_X], start.y/showMatrix[Matrix.MSCALE_Y]-showMatrix[Matrix.MTRANS_Y]/showMatrix[Matrix.MSCALE_Y])
        val endPointInBitmap = PointF(end.x/showMatrix[Matrix.MSCALE_X]-showMatrix[Matrix.MTRANS_X]/showMatrix[Matrix.MSCALE_X], end.y/showMatrix[Matrix.MSCALE_Y]-showMatrix[Matrix.MTRANS_Y]/showMatrix[Matrix.MSCALE_Y])

        // Stroke width is also divided by the x scale, so it keeps its on-screen thickness at the
        // current zoom.
        val operation = ShapeOverlay(shape, startPointInBitmap, endPointInBitmap, strokeWidth / showMatrix[Matrix.MSCALE_X], widthPcent, angle, color)
        operation.setVirtualViewHelper(listener)
        // The view-mapped points that selection and dragging test are set before it is added.
        operation.applyMatrix(editor.showMatrix)
        operations.add(operation)

        // The operation goes to both the operation stack and the step controller.
        editor.operationStepsController.addStep(OperationStep(operation))
    }


    private val minWidth = editor.context!!.resources.getDimension(R.dimen.editor_shape_min_width)
    private val maxWidth = editor.context!!.resources.getDimension(R.dimen.editor_shape_max_width)
    /**
     * View-space drag endpoints; startPoint is null when the press began outside the screenshot,
     * endPoint until the first move.
     */
    private var startPoint: PointF? = null
    private var endPoint: PointF? = null
    /**
     * The shape type saved in preferences, falling back to Rectangle.
     */
    private var shapeType = Shape.getByShapeName(FensaBexPrefs.getString(editor.context!!, "key_edit_shape_type", Shape.Rectangle.name))
    private var color = editor.context!!.getColor(R.color.brush_color_red)
    private var strokeWidth = minWidth + (maxWidth - minWidth) * 0.5f
    /**
     * Percentage on a 0–100 scale, unlike the 0–1 fraction the eraser uses.
     */
    private var widthPercent = 50f
    private var multiTouch = false

    private val paint = Paint()
    private val rectangle = RectF()
    private val cornerRadius = editor.context!!.resources.getDimension(R.dimen.editor_shape_round_corners)
    private val minDistance = editor.context!!.resources.getDimension(R.dimen.editor_shape_min_dist)
    private val starPath = SvgPathParser().parsePath("M151.358907,171.818617 L140.97728,111.289084 L184.95456,68.4218311 L124.179454,59.5906913 L97,4.51910292 L69.8205463,59.5906913 L9.0454402,68.4218311 L53.0227201,111.289084 L42.6410926,171.818617 L97,143.240449 L151.358907,171.818617 Z")
    private val starMatrix = Matrix()

    /**
     * Makes the horizontal extent equal to the vertical one around the same centre, keeping
     * left-to-right order: start (0,0) and end (40,100) give x values -30 and 70.
     */
    fun adjustStarPoints(start: PointF, end: PointF) {
        val lenW = abs(end.y - start.y)
        val centerX = (start.x + end.x) / 2f
        if (end.x > start.x) {
            start.x = centerX - lenW / 2f
            end.x = centerX + lenW / 2f
        } else {
            end.x = centerX - lenW / 2f
            start.x = centerX + lenW / 2f
        }
    }

    /**
     * For an equilateral triangle of height h the half-base is h/√3, which matches the dx used in
     * drawShape; a height of 51.96 gives a half-width of 30.
     */
    fun adjustTrianglePoints(start: PointF, end: PointF) {
        val height = abs(end.y - start.y)
        val width = height / Math.sqrt(3.0).toFloat() // h = w*tan(60°)  ==> w = h / tan(60°)
        val centerX = (start.x + end.x) / 2f
        if (end.x > start.x) {
            start.x = centerX - width
            end.x = centerX + width
        } else {
            end.x = centerX - width
            start.x = centerX + width
        }
    }

    init {
        // Restores the stored width percentage and brush colour on the main dispatcher, after the
        // paint is configured below.
        CoroutineScope(Dispatchers.Main).launch {
            val storedWidth = getInitFloat(editor.context!!, "key_edit_shape_paint_width", widthPercent)
            setWidthPercent(storedWidth)
            val scolor = getInitBrushColor(editor.context!!, "key_edit_shape_color")
            setColor(scolor)
        }
        paint.apply {
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
        }
    }

    override fun drawBackground(canvas: Canvas) {
        if (startPoint != null && endPoint != null
            && distanceFloat(startPoint!!.x, startPoint!!.y, endPoint!!.x, endPoint!!.y) >= getMinLength()
        ) {
            drawShapeWithStyle(canvas, shapeType, startPoint!!, endPoint!!, strokeWidth, color, 0f)
        }
    }

    /**
     * Commits when the drag is longer than the minimum track width; endPoint is cleared either way
     * while startPoint is kept.
     */
    override fun handleTouch(event: MotionEvent) {
        if (startPoint != null && endPoint != null) {
            val l = Math.sqrt(
                Math.pow((endPoint!!.x - startPoint!!.x).toDouble(), 2.0) + Math.pow((endPoint!!.y - startPoint!!.y).toDouble(), 2.0)
            )
            val minTrackWidth = FensaBexUtil.getDimensionPixelSize(editor.context!!, R.dimen.editor_min_track_width)
            if (l > minTrackWidth) {
                commitShape(shapeType, startPoint!!, endPoint!!, strokeWidth, widthPercent, color)
                endPoint = null
                editor.invalidate()
            }
            endPoint = null
            editor.invalidate()
        }
    }

    fun setColor(color: Int) {
        this.color = color
    }

    /**
     * Takes a 0–100 value: 50 with min 4 and max 24 gives stroke width 14.
     */
    fun setWidthPercent(widthPercent: Float) {
        this.widthPercent = widthPercent
        strokeWidth = widthToStroke(widthPercent)
    }

    fun widthToStroke(widthPercent: Float) = minWidth + (maxWidth - minWidth) * (widthPercent / 100)

    fun setShapeType(shapeType: Shape) {
        this.shapeType = shapeType
    }

    /**
     * Shapes shorter than this are neither previewed nor committed: minDistance 20 with stroke 15
     * gives 30.
     */
    private fun getMinLength() = maxOf(minDistance, strokeWidth * 2)

    /**
     * Draws from the overlay's stored bitmap-space points and width, while drawOperationHandles
     * uses the mapped points and scaled width.
     */
    override fun drawOperation(canvas: Canvas, operation: ScalablePath) {
        val shapeOperation = operation as ShapeOverlay
        drawShapeWithStyle(canvas, shapeOperation.getCanvasShape(), shapeOperation.getStart(), shapeOperation.getEnd(), shapeOperation.getWidth(), shapeOperation.getColor(), shapeOperation.getDegree())
    }

    fun drawShapeWithStyle(canvas: Canvas, shape: Shape, startPoint: PointF, endPoint: PointF, strokeWidth: Float, color: Int, angle: Float) {
        paint.strokeWidth = strokeWidth
        paint.color = color

        drawShape(canvas, shape, startPoint, endPoint, angle, paint)
    }

    private fun drawShape(canvas: Canvas, shape: Shape, startPoint: PointF, endPoint: PointF, angle: Float, paint: Paint) {
        // The bounding box is rebuilt from the two points each time, so the point order does not
        // matter for box-based shapes.
        rectangle.left = minOf(startPoint.x, endPoint.x)
        rectangle.top = minOf(startPoint.y, endPoint.y)
        rectangle.right = maxOf(startPoint.x, endPoint.x)
        rectangle.bottom = maxOf(startPoint.y, endPoint.y)
        // The save and restore pair keeps the rotation from affecting anything drawn afterwards on
        // this canvas.
        canvas.save()
        canvas.rotate(angle, rectangle.centerX(), rectangle.centerY())
        when (shape) {
            Shape.Line -> {
                // Line uses the raw points rather than the box, so the rotation turns the stored
                // vertical segment back to its drawn angle.
                canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint)
            }

            Shape.Arrow -> {
                drawArrow(canvas, paint, startPoint, endPoint)
            }

            Shape.Rectangle -> {
                canvas.drawRect(rectangle, paint)
            }

            Shape.Round -> {
                canvas.drawRoundRect(rectangle, cornerRadius, cornerRadius, paint)
            }

            Shape.Circle -> {
                canvas.drawOval(rectangle, paint)
            }

            Shape.Triangle -> {
                // Apex at top centre, base along the bottom edge.
                val path = Path().apply {
                    moveTo(rectangle.centerX(), rectangle.top)
                    val dx = rectangle.height() / Math.sqrt(3.0).toFloat() // dx = h / tan(60°)
                    lineTo(rectangle.centerX() + dx, rectangle.bottom)
                    lineTo(rectangle.centerX() - dx, rectangle.bottom)
                    close()
                }
                canvas.drawPath(path, paint)
            }

            Shape.Star -> {
                drawStar(canvas, paint, rectangle)
            }
            else -> {}
        }
        canvas.restore()
    }

    private fun drawStar(canvas: Canvas, paint: Paint, rectangle: RectF) {
        // Copies the parsed path so the shared starPath is not changed by the offset and
        // transform.
        val p = Path(starPath)
        // 平移星形矢量图使其中心位于原点（以便缩放可始终保持中心点不变）
        p.offset(-93f, -97f)
        // 缩放矢量图到合适大小
        val scale = rectangle.height() / 186
        starMatrix.reset()
        starMatrix.postScale(scale, scale)
        // 平移星形矢量图到指定中心点
        starMatrix.postTranslate(rectangle.centerX(), rectangle.centerY())
        p.transform(starMatrix)
        canvas.drawPath(p, paint)
    }

    private fun drawArrow(canvas: Canvas, paint: Paint, startPoint: PointF, endPoint: PointF) {

        val startX = startPoint.x
        val startY = startPoint.y
        val endX = endPoint.x
        val endY = endPoint.y

        // Head length is 4× and half-width 1.75× the stroke width: width 4 gives 16 and 7, a wing
        // length of about 17.46 and a half-angle of about 23.6°.
        val l = 8 * paint.strokeWidth / 2
        val halfW = paint.strokeWidth * 3.5 / 2

        val angle = Math.atan(halfW / l)
        val length = Math.sqrt(halfW * halfW + l * l)

        // Rotating the shaft direction by ±angle and subtracting from the tip gives the two back
        // corners of the head, truncated to whole pixels.
        val trend = rotateVector((endX - startX), (endY - startY), angle, length)
        val trend2 = rotateVector((endX - startX), (endY - startY), -angle, length)

        val tPoint1 = Pair((endX - trend[0]).toInt(), (endY - trend[1]).toInt())
        val tPoint2 = Pair((endX - trend2[0]).toInt(), (endY - trend2[1]).toInt())

        val tLinePath = Path()
        tLinePath.apply {
            moveTo(startX, startY)
            // The shaft stops at the midpoint of the head's base, so its round cap does not stick
            // through the tip.
            lineTo((tPoint1.first + tPoint2.first) / 2f, (tPoint1.second + tPoint2.second) / 2f)
            close()
        }

        // Join and style are set back after each draw because the paint is shared with every other
        // shape.
        paint.strokeJoin = Paint.Join.ROUND
        canvas.drawPath(tLinePath, paint)
        paint.strokeJoin = Paint.Join.MITER
        tLinePath.reset()

        tLinePath.apply {
            moveTo(endX, endY)
            lineTo(tPoint1.first.toFloat(), tPoint1.second.toFloat())
            lineTo(tPoint2.first.toFloat(), tPoint2.second.toFloat())
            close()
        }

        paint.style = Paint.Style.FILL
        canvas.drawPath(tLinePath, paint)
        paint.style = Paint.Style.STROKE
    }

    override fun drawOperationHandles(canvas: Canvas, operation: ScalablePath) {
        val shapeOperation = operation as ShapeOverlay
        drawShapeWithStyle(canvas, shapeOperation.getCanvasShape(), shapeOperation.getMappedStartPoint(), shapeOperation.getMappedEndPoint(), shapeOperation.getScaledWidth(), shapeOperation.getColor(), shapeOperation.getDegree())
    }

    /**
     * Used only for the emptiness check on ACTION_UP.
     */
    private fun toRect(startPoint: PointF, endPoint: PointF): RectF {
        val left = minOf(startPoint.x, endPoint.x)
        val top = minOf(startPoint.y, endPoint.y)
        val right = maxOf(startPoint.x, endPoint.x)
        val bottom = maxOf(startPoint.y, endPoint.y)
        return RectF(left, top, right, bottom)
    }

    /**
     * A second finger clears both points; further events are ignored until that gesture's
     * ACTION_UP or ACTION_CANCEL.
     */
    override fun onTouchEvent(event: MotionEvent) {
        if (event.pointerCount > 1) {
            multiTouch = true
            startPoint = null
            endPoint = null
            editor.invalidate()
            return
        }
        if (multiTouch) {
            if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
                multiTouch = false
            } else {
                return
            }
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Drags that start outside the displayed screenshot leave startPoint null, so MOVE
                // and UP do nothing.
                if (editor.showScreenShot.contains(event.x, event.y)) {
                    startPoint = PointF(event.x, event.y)
                } else {
                    startPoint = null
                }
                endPoint = null
                editor.invalidate()
            }

            MotionEvent.ACTION_MOVE -> {
                if (startPoint == null) return
                if (shapeType.isLine) {
                    endPoint = PointF(event.x, event.y)
                    editor.invalidate()
                } else {
                    endPoint = PointF(event.x, event.y)
                    // Each axis gap is pushed to at least the stroke width, keeping its sign:
                    // start x 100, stroke 10 and event x 104 give end x 110.
                    if (abs(endPoint!!.x - startPoint!!.x) < strokeWidth) {
                        if (endPoint!!.x > startPoint!!.x) {
                            endPoint!!.x = startPoint!!.x + strokeWidth
                        } else {
                            endPoint!!.x = startPoint!!.x - strokeWidth
                        }
                    }
                    if (abs(endPoint!!.y - startPoint!!.y) < strokeWidth) {
                        if (endPoint!!.y > startPoint!!.y) {
                            endPoint!!.y = startPoint!!.y + strokeWidth
                        } else {
                            endPoint!!.y = startPoint!!.y - strokeWidth
                        }
                    }
                    editor.invalidate()
                }
            }

            MotionEvent.ACTION_UP -> {
                if (startPoint != null && endPoint != null) {
                    // 未滑动多少距离，不响应
                    if ((!shapeType.isLine && !toRect(startPoint!!, endPoint!!).isEmpty
                                || shapeType.isLine)
                        && pointDistance(startPoint!!, endPoint!!) >= getMinLength()
                    ) {
                        commitShape(shapeType, startPoint!!, endPoint!!, strokeWidth, widthPercent, color)
                    }
                }

                endPoint = null
                editor.invalidate()
            }

            // Cancel clears only endPoint, so startPoint stays set.
            MotionEvent.ACTION_CANCEL -> {
                endPoint = null
                editor.invalidate()
            }
        }
    }

    /**
     * Writes through the PointF objects returned by getStart and getEnd.
     */
    fun convertShapeType(operation: ShapeOverlay, shapeType: Shape) {
        if (operation.getCanvasShape().isLine) {
            if (!shapeType.isLine) {
                // Line to box: a vertical span becomes the width, so start (50,100) and end (50,0)
                // become x 0 and x 100.
                val delY = operation.getStart().y - operation.getEnd().y
                operation.getStart().x = operation.getStart().x - delY / 2
                operation.getEnd().x = operation.getEnd().x + delY / 2
            }
        } else {
            if (shapeType.isLine) {
                // 转换为直线, Y坐标从上至下，由大到小
                val x0 = (operation.getStart().x + (operation.getEnd().x)) / 2
                operation.getStart().x = x0
                operation.getEnd().x = x0
                if (operation.getStart().y < operation.getEnd().y) {
                    val yTmp = operation.getStart().y
                    operation.getStart().y = operation.getEnd().y
                    operation.getEnd().y = yTmp
                }
            }
        }
    }

    /**
     * Rotates (px, py) by angle and rescales it to length w; a zero vector gives a zero norm and
     * NaN components.
     */
    private fun rotateVector(px: Float, py: Float, angle: Double, w: Double): DoubleArray {
        val pPx = px * Math.cos(angle) - py * Math.sin(angle)
        val pPy = px * Math.sin(angle) + py * Math.cos(angle)

        val norm = Math.sqrt(pPx * pPx + pPy * pPy)

        return doubleArrayOf(
            pPx / norm * w, pPy / norm * w
        )
    }

    companion object
}
