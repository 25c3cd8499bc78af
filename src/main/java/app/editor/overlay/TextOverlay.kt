/*
 * Models one text annotation as a frame style, text or handwriting content, colours, typeface and
 * a rectangle given by raw start and stop points, plus mapped copies of those points that
 * transform produces. resizeToFrame and setText use a WordRenderer to fit the rectangle and text
 * size to a frame's style; resizeToFrame then calls transform, and both transform and setText end
 * in refresh, which publishes the mapped rectangle to an attached TouchExploreHelper. In DIY mode
 * the content is a HandWritingBag in textCache rather than text. updateBounds changes only raw
 * points, so transform must follow before fillBounds reflects them.
 */
package app.editor.overlay

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextUtils
import app.accessibility.TouchExploreHelper
import app.accessibility.ViewIdAllocator
import app.drawing.model.HandWritingBag
import app.editor.history.WordRenderer
import com.vivo.smartshot.R
import com.vivo.smartshot.editor.bean.WordColor
import com.vivo.smartshot.listener.TalkBackListener
import com.vivo.smartshot.talkback.VirtualEnum
import com.vivo.smartshot.ui.FensaBexApp
import kotlin.math.max
import kotlin.math.min

/**
 * Text annotation drawn in a frame between two points; DIY overlays carry a
 * [HandWritingBag] instead of the text content.
 */
class TextOverlay(
    private var isDiy: Boolean,
    private var text: String,
    private val startPoint: PointF,
    private val stopPoint: PointF,
    private var degree: Float,
    private var frame: Int,
    private var align: Int,
    private var wordColor: WordColor,
    private var filled: Boolean,
    private var typefaceId: Int,
    private var typeface: Typeface,
    private var textSize: Float,
) : Overlay {

    /**
     * Allocated once per instance, duplicates included, and used both as the accessibility entry
     * id and as the invalidation target.
     */
    private val viewId: Int = ViewIdAllocator.advance()
    private var selected: Boolean = false
    private var active: Boolean = false
    private var parentOverlay: Overlay? = null
    private var virtualViewHelper: TouchExploreHelper? = null
    /**
     * Content for DIY overlays; copyFrom shares the other overlay's bag by reference, while
     * duplicate builds a new one.
     */
    private var textCache: HandWritingBag? = null

    private var textStyle: Int = 11

    /** Start and stop points mapped through the current matrix. */
    private val mappedStart: PointF = PointF(startPoint.x, startPoint.y)
    private val mappedStop: PointF = PointF(stopPoint.x, stopPoint.y)

    // region Model passthroughs

    override fun getOverlayType(): Int = 2

    override fun getOverlayKind(): Int = 5

    override fun getViewId(): Int = viewId

    override fun getParentOverlay(): Overlay? = parentOverlay

    override fun setParentOverlay(parent: Overlay?) {
        parentOverlay = parent
    }

    override fun isSelected(): Boolean = selected

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    /**
     * Returns the live raw point; mutating it leaves mappedStop stale until the next transform.
     */
    override fun getEnd(): PointF = stopPoint

    override fun getMappedEndPoint(): PointF = mappedStop

    override fun getMappedStartPoint(): PointF = mappedStart

    override fun getStart(): PointF = startPoint

    override fun getDegree(): Float = degree

    override fun setDegree(value: Float) {
        degree = value
    }

    override fun setVirtualViewHelper(helper: TouchExploreHelper?) {
        virtualViewHelper = helper
    }

    fun isActive(): Boolean = active

    /**
     * Only a real change of the flag triggers refresh, so repeated calls with the same value
     * publish nothing.
     */
    override fun setActive(active: Boolean) {
        val changed = this.active != active
        this.active = active
        if (changed) {
            refresh()
        }
    }

    fun getFrame(): Int = frame
    fun getAlign(): Int = align
    fun getText(): String = text
    fun getWordColor(): WordColor = wordColor
    fun isFilled(): Boolean = filled
    fun getTypefaceId(): Int = typefaceId
    fun getTypeface(): Typeface = typeface
    fun getTextSize(): Float = textSize
    fun getTextStyle(): Int = textStyle
    fun getStartPoint(): PointF = startPoint
    fun getStopPoint(): PointF = stopPoint
    fun getMappedStart(): PointF = mappedStart
    fun getMappedStop(): PointF = mappedStop
    fun getTextCache(): HandWritingBag? = textCache
    fun getVirtualViewHelper(): TouchExploreHelper? = virtualViewHelper

    fun isDiy(): Boolean = isDiy
    fun setDiy(value: Boolean) {
        isDiy = value
    }

    fun setAlign(value: Int) {
        align = value
    }

    fun setFilled(value: Boolean) {
        filled = value
    }

    fun setTextStyle(style: Int) {
        textStyle = style
    }

    fun setTextCache(value: HandWritingBag?) {
        textCache = value
    }

    fun setTypeface(value: Typeface) {
        typeface = value
    }

    fun setTypefaceId(value: Int) {
        typefaceId = value
    }

    fun setWordColor(value: WordColor) {
        wordColor = value
    }

    // endregion

    /** Re-style the overlay for a new [WordRenderer] frame while keeping its center anchored. */
    fun resizeToFrame(context: Context, newFrame: Int, matrix: Matrix) {
        val renderer = WordRenderer(context)
        val oldStyle = renderer.getStyle(frame)
        // The scale factor is the larger raw extent over the larger side of the old style. With
        // points (0, 0) and (200, 100) and an old style of 100 by 50 it is 200 / 100 = 2.
        val dx = max(stopPoint.x - startPoint.x, stopPoint.y - startPoint.y)
        val dy = max(oldStyle.width, oldStyle.height)
        val scaleFactor = dx / dy

        val newStyle = renderer.getStyle(newFrame)
        // Continuing the example, a new style of 80 by 120 gives 160 by 240, and with centre (100,
        // 50) the points become (20, -70) and (180, 170).
        val newWidth = newStyle.width * scaleFactor
        val newHeight = newStyle.height * scaleFactor
        val centerX = (startPoint.x + stopPoint.x) / 2f
        val centerY = (startPoint.y + stopPoint.y) / 2f
        startPoint.x = centerX - newWidth / 2f
        startPoint.y = centerY - newHeight / 2f
        stopPoint.x = centerX + newWidth / 2f
        stopPoint.y = centerY + newHeight / 2f
        frame = newFrame

        // The text size is measured against the new style's unscaled content area, not against the
        // scaled rectangle.
        val data = renderer.measureText(text, newStyle.contentWidth, newStyle.contentHeight, typeface)
        textSize = data.textSize
        // Recomputes the mapped points for the moved rectangle and refreshes the accessibility
        // node.
        transform(matrix)
    }

    /** Replace the text content, reflowing it into the current frame. */
    fun setText(context: Context, newText: String) {
        // The size is measured against the current frame before the text is replaced; the
        // rectangle and mapped points stay as they are, so only refresh follows.
        val renderer = WordRenderer(context)
        val style = renderer.getStyle(frame)
        val measuredSize = renderer.measureText(newText, style.contentWidth, style.contentHeight, typeface)
        text = newText
        textSize = measuredSize.textSize
        refresh()
    }

    fun refresh() {
        // Bounds are the mapped rectangle itself, without the stroke padding ShapeOverlay adds.
        val helper = virtualViewHelper ?: return
        val l = min(mappedStart.x, mappedStop.x)
        val t = min(mappedStart.y, mappedStop.y)
        val r = max(mappedStart.x, mappedStop.x)
        val b = max(mappedStart.y, mappedStop.y)
        val prefix = FensaBexApp.getInstance().getString(R.string.bottom_toolbar_new_add)
        // DIY overlays are announced with a fixed resource label instead of their text.
        val content = if (isDiy) FensaBexApp.getInstance().getString(R.string.ai_name_diy) else text
        val virtualEnum = VirtualEnum.CanvasText
        // The shared CanvasText entry is reset to prefix, comma and content whenever it differs,
        // which also restores a prefix stripped by an earlier inactive refresh. One entry serves
        // every text overlay, so the most recent refresh decides its text and id.
        if (!TextUtils.equals("$prefix,$content", virtualEnum.description)) {
            virtualEnum.description = "$prefix,$content"
        }
        virtualEnum.id = viewId
        val descPrefix = FensaBexApp.getInstance().getString(R.string.bottom_toolbar_new_add)
        // While active the entry offers long-click and edit click labels, and the contains check
        // keeps the prefix from stacking; when inactive both labels are emptied and the prefix is
        // stripped.
        if (active) {
            virtualEnum.longClickDesc = FensaBexApp.getInstance()
                .getString(R.string.accessibility_action_item_check)
            virtualEnum.clickDesc = FensaBexApp.getInstance()
                .getString(R.string.accessibility_action_item_edit)
            if (!virtualEnum.description.contains(descPrefix)) {
                virtualEnum.description = descPrefix + virtualEnum.description
            }
        } else {
            virtualEnum.longClickDesc = ""
            virtualEnum.clickDesc = ""
            if (virtualEnum.description.contains(descPrefix)) {
                virtualEnum.description = virtualEnum.description.replace(descPrefix, "")
            }
        }
        helper.setNodeBounds(l, t, r, b, virtualEnum)
        // Invalidation runs only with the screen reader on; the bounds are stored either way.
        if (TalkBackListener.isTalkBackEnabled()) {
            helper.invalidateVirtualView(viewId)
        }
    }

    override fun copyFrom(other: Overlay, matrix: Matrix) {
        // Other overlay kinds are ignored. The colour is taken through copy(), so the two overlays
        // hold separate WordColor objects. DIY overlays take the other's handwriting bag by
        // reference; text overlays take text, style, alignment and typeface id, keeping their own
        // typeface and text size.
        if (other !is TextOverlay) return
        this.isDiy = other.isDiy
        this.frame = other.frame
        this.filled = other.filled
        this.wordColor = other.wordColor.copy()
        if (other.isDiy) {
            this.textCache = other.textCache
        } else {
            this.text = other.text
            this.textStyle = other.textStyle
            this.align = other.align
            this.typefaceId = other.typefaceId
        }

        // Points first, then transform, since transform reads the raw points; the parent link is
        // cleared last so the copy stands alone.
        copyPointsFrom(other)
        transform(matrix)
        setParentOverlay(null)
    }

    override fun isSameAs(other: Overlay): Boolean {
        if (other !is TextOverlay) return false
        // The mode must match first, because the content check below compares textCache in DIY
        // mode and the text fields otherwise.
        if (this.isDiy != other.isDiy) return false

        // Degree, typeface and text size are not compared here, unlike equals.
        if (!isSamePointsOverlay(other)) return false

        // Style & Content checks
        if (other.frame != this.frame || other.filled != this.filled || other.wordColor != this.wordColor) return false

        return if (this.isDiy) {
            other.textCache == this.textCache
        } else {
            other.text == this.text && other.textStyle == this.textStyle && other.align == this.align && other.typefaceId == this.typefaceId
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextOverlay) return false

        // textCache and textStyle are outside both equals and hashCode, so overlays that differ
        // only in handwriting or style compare equal.
        if (isDiy != other.isDiy) return false
        if (text != other.text) return false
        if (startPoint != other.startPoint) return false
        if (stopPoint != other.stopPoint) return false
        if (!degree.equals(other.degree)) return false
        if (frame != other.frame) return false
        if (align != other.align) return false
        if (wordColor != other.wordColor) return false
        if (filled != other.filled) return false
        if (typefaceId != other.typefaceId) return false
        if (typeface != other.typeface) return false
        if (!textSize.equals(other.textSize)) return false

        return true
    }

    override fun fillBounds(outBounds: RectF) {
        outBounds.left = min(mappedStart.x, mappedStop.x)
        outBounds.top = min(mappedStart.y, mappedStop.y)
        outBounds.right = max(mappedStart.x, mappedStop.x)
        outBounds.bottom = max(mappedStart.y, mappedStop.y)
    }

    override fun hashCode(): Int {
        // Hashes the same fields equals compares, in the same order, so equal overlays give equal
        // hashes.
        var result = if (isDiy) 1 else 0
        result = 31 * result + text.hashCode()
        result = 31 * result + startPoint.hashCode()
        result = 31 * result + stopPoint.hashCode()
        result = 31 * result + degree.hashCode()
        result = 31 * result + frame
        result = 31 * result + align
        result = 31 * result + wordColor.hashCode()
        result = 31 * result + (if (filled) 1 else 0)
        result = 31 * result + typefaceId
        result = 31 * result + typeface.hashCode()
        result = 31 * result + textSize.hashCode()
        return result
    }

    override fun duplicate(): Overlay {
        val overlay = TextOverlay(
            isDiy,
            text,
            PointF(startPoint.x, startPoint.y),
            PointF(stopPoint.x, stopPoint.y),
            degree,
            frame,
            align,
            wordColor.copy(),
            filled,
            typefaceId,
            typeface,
            textSize
        )
        // The mapped points are copied too, so the duplicate is placed where the original was
        // drawn without waiting for a transform.
        overlay.mappedStart.set(PointF(mappedStart))
        overlay.mappedStop.set(PointF(mappedStop))
        overlay.textStyle = textStyle
        // Rebuilt around a new list holding the same elements, so adding strokes to one overlay's
        // list leaves the other's alone; handWritingFull is passed along as is.
        overlay.textCache = textCache?.let { HandWritingBag(it.handWritingFull, ArrayList(it.handWritingList)) }
        return overlay
    }

    override fun updateBounds(l: Float, t: Float, r: Float, b: Float) {
        // No minimum size is enforced here, unlike ShapeOverlay.updateBounds, and the mapped
        // points keep their old values until transform runs.
        startPoint.set(l, t)
        stopPoint.set(r, b)
    }

    override fun transform(matrix: Matrix) {
        // Only the two corners are mapped, so under a rotation the mapped points are a diagonal
        // and fillBounds builds an axis-aligned box from them.
        val pts = floatArrayOf(startPoint.x, startPoint.y, stopPoint.x, stopPoint.y)
        matrix.mapPoints(pts)

        mappedStart.set(pts[0], pts[1])
        mappedStop.set(pts[2], pts[3])
        refresh()
    }

    override fun toString(): String {
        return "TextOverlay(isDIY=$isDiy, mText=$text, startPoint=$startPoint, stopPoint=$stopPoint, degree=$degree, frame=$frame, align=$align, wordColor=$wordColor, fillColor=$filled, typefaceId=$typefaceId, typeface=$typeface, textSize=$textSize)"
    }

    companion object {
        @JvmField
        val FRAME_IDS: IntArray = intArrayOf(1, 2, 3, 4, 5, 6, 7)
    }
}
