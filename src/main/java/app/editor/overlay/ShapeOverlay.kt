/*
 * Models one shape annotation as two raw points plus stroke width, colour, slider value and
 * rotation, with a second pair of mapped points and a scaled stroke width that transform derives
 * from a caller's Matrix. fillBounds reads the mapped values, while updateBounds rewrites only the
 * raw points, so transform must run again before the bounds catch up. Each transform ends in
 * refresh, which publishes padded node bounds and active-state labels to an attached
 * TouchExploreHelper through a shared VirtualEnum entry.
 */
package app.editor.overlay

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import app.accessibility.TouchExploreHelper
import app.accessibility.ViewIdAllocator
import com.vivo.smartshot.R
import com.vivo.smartshot.editor.Shape
import com.vivo.smartshot.listener.TalkBackListener
import com.vivo.smartshot.talkback.VirtualEnum
import com.vivo.smartshot.ui.FensaBexApp
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * Shape annotation (rectangle, round rectangle, circle, triangle, star, line or arrow)
 * drawn between two points.
 */
class ShapeOverlay(
    private var shape: Shape,
    private val startPoint: PointF,
    private val endPoint: PointF,
    private var width: Float,
    private var sliderValue: Float,
    private var degree: Float,
    private var color: Int,
) : Overlay {

    /**
     * Taken from ViewIdAllocator at construction, so every instance, each duplicate included, gets
     * its own id, which refresh stamps onto the accessibility entry.
     */
    private val viewId: Int = ViewIdAllocator.advance()
    /**
     * Mapped points start as separate copies of the raw points and change only in transform, so
     * editing startPoint or endPoint never moves them by itself.
     */
    val mappedStart: PointF = PointF(startPoint.x, startPoint.y)
    val mappedEnd: PointF = PointF(endPoint.x, endPoint.y)
    private var scaledWidth: Float = width
    /**
     * While this is null, refresh returns at once and no accessibility node is published.
     */
    private var virtualViewHelper: TouchExploreHelper? = null
    private var selected: Boolean = false
    private var active: Boolean = false
    private var parentOverlay: Overlay? = null

    // region Model passthroughs

    override fun getOverlayType(): Int = 2

    override fun getOverlayKind(): Int = 4

    override fun getViewId(): Int = viewId

    override fun isSelected(): Boolean = selected

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun getParentOverlay(): Overlay? = parentOverlay

    override fun setParentOverlay(parent: Overlay?) {
        parentOverlay = parent
    }

    /**
     * Returns the live raw point, so a caller that mutates it changes the model without updating
     * mappedEnd.
     */
    override fun getEnd(): PointF = endPoint

    override fun getMappedEndPoint(): PointF = mappedEnd

    override fun getMappedStartPoint(): PointF = mappedStart

    override fun getStart(): PointF = startPoint

    override fun getDegree(): Float = degree

    override fun setDegree(value: Float) {
        degree = value
    }

    override fun setVirtualViewHelper(helper: TouchExploreHelper?) {
        virtualViewHelper = helper
    }

    fun getVirtualViewHelper(): TouchExploreHelper? = virtualViewHelper

    fun isActive(): Boolean = active

    /**
     * Refreshes only when the flag actually flips, so repeated calls with the same value do no
     * accessibility work.
     */
    override fun setActive(active: Boolean) {
        val changed = this.active != active
        this.active = active
        if (changed) {
            refresh()
        }
    }

    fun setShape(newShape: Shape) {
        shape = newShape
    }

    fun setColor(newColor: Int) {
        color = newColor
    }

    fun setWidth(newWidth: Float) {
        width = newWidth
    }

    fun setSliderValue(value: Float) {
        sliderValue = value
    }

    fun getWidth(): Float = width

    fun getScaledWidth(): Float = scaledWidth

    fun getSliderValue(): Float = sliderValue

    fun getColor(): Int = color

    fun getCanvasShape(): Shape = shape

    fun getShape(): Shape = shape

    // endregion

    override fun copyFrom(other: Overlay, matrix: Matrix) {
        // Other overlay kinds are ignored silently. Points are copied before transform because
        // transform reads startPoint and endPoint, and the parent link is cleared last so the copy
        // stands alone.
        if (other !is ShapeOverlay) return
        this.shape = other.shape
        this.color = other.color
        this.width = other.width
        this.sliderValue = other.sliderValue
        copyPointsFrom(other)
        transform(matrix)
        setParentOverlay(null)
    }

    /**
     * Unlike equals, this ignores sliderValue and degree and leaves the point comparison to
     * isSamePointsOverlay.
     */
    override fun isSameAs(other: Overlay): Boolean {
        if (other !is ShapeOverlay) return false
        if (this.shape != other.shape) return false
        if (this.color != other.color) return false
        if (this.width != other.width) return false
        return isSamePointsOverlay(other)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShapeOverlay) return false

        if (shape != other.shape) return false
        if (startPoint != other.startPoint) return false
        if (endPoint != other.endPoint) return false
        if (!width.equals(other.width)) return false
        if (!sliderValue.equals(other.sliderValue)) return false
        if (!degree.equals(other.degree)) return false
        if (color != other.color) return false

        return true
    }

    override fun fillBounds(outBounds: RectF) {
        // Lines pad each side by 1.75 times the scaled width, other shapes by half of it. With
        // mapped points (10, 20) and (50, 5) and scaledWidth 4, a rectangle gets 8, 3, 52, 22 and
        // a line gets 3, -2, 57, 27.
        if (shape.isLine) {
            // Lines get a wider margin around their end points.
            outBounds.set(getInflatedBounds())
        } else {
            outBounds.left = min(mappedStart.x, mappedEnd.x) - scaledWidth / 2
            outBounds.top = min(mappedStart.y, mappedEnd.y) - scaledWidth / 2
            outBounds.right = max(mappedStart.x, mappedEnd.x) + scaledWidth / 2
            outBounds.bottom = max(mappedStart.y, mappedEnd.y) + scaledWidth / 2
        }
    }

    override fun hashCode(): Int {
        var result = shape.hashCode()
        result = 31 * result + startPoint.hashCode()
        result = 31 * result + endPoint.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + sliderValue.hashCode()
        result = 31 * result + degree.hashCode()
        result = 31 * result + color
        return result
    }

    /**
     * Fresh PointF copies keep the raw points unaliased; the mapped points and scaledWidth restart
     * from the raw values, and selection, active state, parent and helper are not carried over.
     */
    override fun duplicate(): Overlay = ShapeOverlay(
        shape,
        PointF(startPoint.x, startPoint.y),
        PointF(endPoint.x, endPoint.y),
        width,
        sliderValue,
        degree,
        color,
    )

    override fun updateBounds(l: Float, t: Float, r: Float, b: Float) {
        // Keep the end points at least half the stroke width away from the center
        val pivotX = (l + r) / 2f
        val pivotY = (t + b) / 2f
        // With l = 98, r = 102 and width 10 the pivot is 100, so start.x becomes 95 and end.x 105;
        // spans already wider than the width pass through unchanged.
        startPoint.x = snapCoordinate(pivotX, l)
        startPoint.y = snapCoordinate(pivotY, t)
        endPoint.x = snapCoordinate(pivotX, r)
        endPoint.y = snapCoordinate(pivotY, b)
    }

    /**
     * Pushes [target] half the stroke width away from [pivot] when it lies closer than that.
     */
    private fun snapCoordinate(pivot: Float, target: Float): Float {
        // Uses the unscaled width, so the minimum size is in raw coordinates. A target exactly on
        // the pivot is not greater, so it goes to pivot minus threshold.
        val threshold = width / 2f
        return if (abs(pivot - target) < threshold) {
            if (target > pivot) pivot + threshold else pivot - threshold
        } else {
            target
        }
    }

    override fun transform(matrix: Matrix) {
        val pts = floatArrayOf(startPoint.x, startPoint.y, endPoint.x, endPoint.y)
        matrix.mapPoints(pts)
        // Only the matrix's first column is read below; for a scale of 2 with a 90-degree rotation
        // MSCALE_X is 0 and MSKEW_Y is 2, so width 10 gives scaledWidth 20.
        val values = FloatArray(9)
        matrix.getValues(values)
        mappedStart.set(pts[0], pts[1])
        mappedEnd.set(pts[2], pts[3])
        // The length of the mapped x unit feeds the stroke width, so a rotation keeps it.
        scaledWidth = width * hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y])
        refresh()
    }

    fun getStartSafe(): PointF = startPoint

    fun getEndSafe(): PointF = endPoint

    fun refresh() {
        val helper = virtualViewHelper ?: return
        // Node bounds are padded by the full scaled width on every side, twice the margin
        // fillBounds gives non-line shapes.
        val l = min(mappedStart.x, mappedEnd.x) - scaledWidth
        val t = min(mappedStart.y, mappedEnd.y) - scaledWidth
        val r = max(mappedStart.x, mappedEnd.x) + scaledWidth
        val b = max(mappedStart.y, mappedEnd.y) + scaledWidth

        // The when is an expression, so a new Shape value stops compiling until it gets an entry
        // here. Each entry is one shared member, so labels written below are seen by every overlay
        // of that shape until its next refresh.
        val virtualEnum = when (shape) {
            Shape.Rectangle -> VirtualEnum.CanvasShapeRect
            Shape.Round -> VirtualEnum.CanvasShapeRectRound
            Shape.Circle -> VirtualEnum.CanvasShapeCircle
            Shape.Triangle -> VirtualEnum.CanvasShapeTriangle
            Shape.Star -> VirtualEnum.CanvasShapeStar
            Shape.Line -> VirtualEnum.CanvasShapeLine
            Shape.Arrow -> VirtualEnum.CanvasShapeArrow
        }
        val descPrefix = FensaBexApp.getInstance().getString(R.string.bottom_toolbar_new_add)
        // Active overlays get a long-click label, no click label and the description prefixed
        // once, the contains check keeping the prefix from stacking; inactive overlays get empty
        // labels and the prefix stripped.
        if (active) {
            virtualEnum.longClickDesc = FensaBexApp.getInstance()
                .getString(R.string.accessibility_action_item_check)
            virtualEnum.clickDesc = null
            if (!virtualEnum.description.contains(descPrefix)) {
                virtualEnum.description = descPrefix + virtualEnum.description
            }
        } else {
            virtualEnum.clickDesc = ""
            virtualEnum.longClickDesc = ""
            if (virtualEnum.description.contains(descPrefix)) {
                virtualEnum.description = virtualEnum.description.replace(descPrefix, "")
            }
        }
        virtualEnum.id = getViewId()
        helper.setNodeBounds(l, t, r, b, virtualEnum)
        // Invalidation is skipped with the screen reader off, but the bounds are stored either
        // way.
        if (TalkBackListener.isTalkBackEnabled()) {
            helper.invalidateVirtualView(virtualEnum.id)
        }
    }

    fun toRect(start: PointF, end: PointF): RectF {
        return RectF(min(start.x, end.x), min(start.y, end.y), max(start.x, end.x), max(start.y, end.y))
    }

    /**
     * A negative inset grows the rectangle; toRect orders the corners first, so the margin is
     * right whichever way the line was drawn.
     */
    private fun getInflatedBounds(): RectF {
        val bounds = toRect(mappedStart, mappedEnd)
        bounds.inset(-(scaledWidth * 3.5f / 2f), -(scaledWidth * 3.5f / 2f))
        return bounds
    }

    override fun toString(): String =
        "ShapeOverlay(shape=$shape, startPoint=$startPoint, endPoint=$endPoint, width=$width, sliderValue=$sliderValue, degree=$degree, color=$color)"

}
