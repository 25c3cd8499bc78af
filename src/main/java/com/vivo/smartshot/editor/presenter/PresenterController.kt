/*
 * Sits between an editor view and its per-tool presenters: it creates one presenter per tool
 * number on demand, forwards tool settings and touches to them, and owns the overlay selection. An
 * operation stack holds the overlays and calls onOverlayAdded and onOverlayRemoved, which select
 * new editable overlays, record undo steps and keep the host's operation list and accessibility
 * nodes in step. handleTouch uses the selected overlay's frame and corner handles to choose
 * between dragging, auto-scrolling, rotating and scaling the overlay, or passing the event to the
 * current presenter. Finished overlays of one kind are painted once into a cache bitmap the size
 * of the source, and a 200 ms animator shrinks and fades the selected overlay before deleting it.
 */
package com.vivo.smartshot.editor.presenter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.MotionEvent
import android.view.accessibility.AccessibilityEvent
import androidx.core.content.ContextCompat
import app.accessibility.TouchExploreHelper
import app.accessibility.ViewIdAllocator
import app.analytics.EventReporter
import color.ColorItem
import com.vivo.smartshot.editor.Shape
import com.vivo.smartshot.editor.bean.WordColor
import com.vivo.smartshot.listener.TalkBackListener
import com.vivo.smartshot.talkback.VirtualEnum
import com.vivo.smartshot.utils.Interpolators
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.NightModeManager
import com.vivo.smartshot.utils.ThreadPoolUtils
import com.vivo.vdc.FensaBexEventParams
import app.editor.history.EditLayer
import app.editor.history.EditorView
import app.editor.history.OperationStack
import app.fensabex.util.calcAngle
import app.fensabex.util.distanceFloat
import playback.state.ActivatableItem
import history.AddOverlayStep
import playback.state.OperationStep
import history.OverlayStep
import app.editor.overlay.Overlay as EditableOverlay
import app.editor.overlay.MosaicItem
import app.editor.overlay.ScalablePath as Overlay
import app.editor.overlay.ShapeOverlay
import app.editor.overlay.TextOverlay
import prefs.FensaBexPrefs
import java.util.HashMap
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Coordinates the tool presenters of an [EditorView] and the selected overlay:
 * drawing, touch handling and the selection frame with its delete / copy / rotate handles.
 */
class PresenterController(private val host: EditorView) {

    /** Overlay model; notifies this controller when an overlay is added or removed. */
    private val mOverlayModel = OperationStack(::onOverlayAdded, ::onOverlayRemoved)

    /**
     * Presenters keyed by tool number; createPresenter fills it lazily for numbers 1 to 5, and
     * release2 releases each entry.
     */
    private val presenters = SparseArray<EditLayer>()
    /**
     * Scratch rect for unpadded overlay bounds, overwritten by findOverlayAt,
     * handleTouchOnSelected and drawOverlayFrame.
     */
    private val tmpRect = RectF()
    /**
     * Axis-aligned rect that containsRotatedPoint rebuilds from its back-rotated corners.
     */
    private val tmpMappedRect = RectF()
    /**
     * Four x,y pairs of rect corners, rewritten by every containsRotatedPoint call.
     */
    private val cornerPoints = FloatArray(8)
    /**
     * The touch point after containsRotatedPoint rotates it back into the rect's frame.
     */
    private val touchPoint = FloatArray(2)
    /**
     * Handle centers in view coordinates, written by computeHandlePositions; onTouchOverlay reads
     * whatever values the last draw or touch-down left here.
     */
    private val deleteHandlePos = PointF()
    private val copyHandlePos = PointF()
    private val rotateHandlePos = PointF()
    private val resizeHandlePos = PointF()
    /**
     * Touch-down point of a rotate gesture; the angle from pivot to it is the baseline for the
     * rotation delta.
     */
    private val startTouch = PointF()
    /**
     * Center of the selected overlay's bounds at touch-down; rotation angle and distance are
     * measured about it.
     */
    private val pivot = PointF()
    /**
     * One x,y pair that computeHandlePositions reuses for each corner.
     */
    private val mappedPoints = FloatArray(2)
    /**
     * Shared by containsRotatedPoint and computeHandlePositions; each resets it before use.
     */
    private val rotateMatrix = Matrix()
    /**
     * Rebuilt on each rotate-mode move to scale the start and end points about their midpoint.
     */
    private val scaleMatrix = Matrix()
    /**
     * Last consumed finger position; drag and auto-scroll move the overlay by the distance from
     * here.
     */
    private val lastTouch = PointF()
    /**
     * Shared rect: it holds inset frame bounds in handleTouchOnSelected and drawOverlayFrame,
     * plain bounds in onTouchOverlay and the corner box in drawAnimatingBitmap, so each caller
     * refills it first.
     */
    private val overlayBounds = RectF()
    /**
     * The frame rect grown by the outer stroke width, for the outer border.
     */
    private val tmpInset = RectF()

    /** Size of a handle. */
    private val handleSize = host.context.resources.getDimension(2131165610)

    /** Half of the handle size; touch area around a handle's center. */
    private val handleRadius = handleSize / 2f

    /** Radius used to check that a handle lies on the visible screenshot. */
    private val handleHitRadius = host.context.resources.getDimension(2131165431)

    /** Offsets of a copied overlay from its source. */
    private val copyOffset = host.context.resources.getDimension(2131165414)
    /**
     * Added to a shape's scaled width when copyOverlay picks the copy offset.
     */
    private val extraOffset = host.context.resources.getDimension(2131165415)

    /** Stroke width of the selection frame. */
    private val strokeWidth = host.context.resources.getDimension(2131165423)

    /** Stroke width of the outer selection frame. */
    private val outerStrokeWidth = host.context.resources.getDimension(2131165426)

    /**
     * Handle icons; a null drawable skips that handle in drawing and in notifyVirtualHandle.
     */
    private val deleteIcon: Drawable? = ContextCompat.getDrawable(host.context, 2131231287)
    private val copyIcon: Drawable? = ContextCompat.getDrawable(host.context, 2131231286)
    private val rotateIcon: Drawable? = ContextCompat.getDrawable(host.context, 2131231288)

    /**
     * Fill of the circles behind the copy and rotate icons; drawOverlayFrame replaces its alpha
     * byte while the delete animation runs.
     */
    private val handleColor = ContextCompat.getColor(host.context, 2131099745)
    private val borderColor = ContextCompat.getColor(host.context, 2131099746)
    private val outerBorderColor = ContextCompat.getColor(host.context, 2131099747)

    /**
     * Reused for both frame rectangles; drawOverlayFrame sets colour, alpha and width before each
     * draw.
     */
    private val borderPaint = Paint().apply {
        strokeWidth = this@PresenterController.strokeWidth
        style = Paint.Style.STROKE
        color = borderColor
    }

    /**
     * Fills handle circles; drawHandleWithColor overwrites the colour each time, so this initial
     * colour only lasts until the first handle is drawn.
     */
    private val handlePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = Color.parseColor("#FF66CCFF")
        strokeWidth = 0f
    }

    /**
     * Tool number of the active presenter; 0 never gets a presenter, so getCurrentPresenter
     * returns null until setTool picks a tool from 1 to 5.
     */
    private var currentTool: Int = 0
    /**
     * Gesture state that handleTouchOnSelected sets on ACTION_DOWN: 3 drags the overlay, 4 and 5
     * are presses on the delete and copy handles, 6 is the bottom-left handle and 7 rotates and
     * scales; 0 lets the presenter have the events.
     */
    private var touchMode: Int = 0
    /**
     * Overlay rotation at touch-down of a rotate gesture.
     */
    private var startRotation: Float = 0f
    /**
     * Holds the distance from the bounds center to the touch-down point of a rotate gesture;
     * rotate mode subtracts it from the current distance to get the growth.
     */
    private var startAngle: Float = 0f
    /**
     * Distance from the bounds center to its bottom-right corner at touch-down; the denominator of
     * the rotate-mode scale.
     */
    private var startSpan: Float = 0f
    /**
     * Set once a second pointer appears; later events are ignored until the gesture ends with UP
     * or CANCEL.
     */
    private var multiTouch = false
    /**
     * Holds the already drawn overlays of one kind at the size of sourceBitmap; ensureCacheBitmap
     * recreates it after clearCache.
     */
    private var cacheBitmap: Bitmap? = null
    /**
     * Sizes the cache bitmap; MosaicPresenter receives the value current when tool 2 is first
     * created, so a mosaic presenter created before setSourceBitmap gets null.
     */
    private var sourceBitmap: Bitmap? = null
    private var hideSelected: Boolean = false
    private var selectedOverlay: EditableOverlay? = null
    /**
     * Main-looper handler that runs the auto-scroll loop and the delayed TalkBack focus.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Pending auto-scroll step; it is cancelled before each new step and on multi-touch or finger
     * up.
     */
    private var scrollRunnable: Runnable? = null
    /**
     * True only when the current gesture went down on the visible screenshot; it gates delivery to
     * the presenter.
     */
    private var touchActive = false
    private var accessHelper: TouchExploreHelper? = null

    /**
     * Delete animation from 0 to 1; each frame invalidates the host, and the frame and overlay
     * drawing read animatedValue to shrink and fade.
     */
    private val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 200
        interpolator = Interpolators.getEaseInterpolator()
        addUpdateListener { host.invalidate() }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // Any snapshot left from an earlier run is recycled before a new one is taken.
                textBitmap?.recycle()
                textBitmap = null
                // a selected text overlay is animated through a snapshot
                val overlay = selectedOverlay
                // Only text overlays get a snapshot; drawAnimatingOverlay redraws shapes every
                // frame instead.
                textBitmap = if (overlay is TextOverlay) renderTextBitmap(overlay) else null
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // recycle the snapshot and delete the selected overlay
                textBitmap?.recycle()
                textBitmap = null
                // Clearing the selection before removal lets setSelectedOverlayInternal record a
                // pending change step ahead of the removal step.
                val overlay = selectedOverlay
                if (overlay != null) {
                    setSelectedOverlayInternal(null)
                    mOverlayModel.remove(overlay)
                    host.getOperationStepsController().addStep(ActivatableItem(overlay, true))
                }
            }
        })
    }

    /**
     * drawAnimatingBitmap sets its alpha every frame.
     */
    private val bitmapPaint = Paint()

    /**
     * Snapshot of the text overlay being deleted; it exists only between animation start and end.
     */
    private var textBitmap: Bitmap? = null

    /**
     * Scratch corners of the shrinking shape in drawAnimatingOverlay.
     */
    private val animPoint1 = PointF()
    private val animPoint2 = PointF()

    /**
     * Overlay start and end points at touch-down of a rotate gesture; each move scales these
     * fresh, so the scale does not compound across moves.
     */
    private val pinchStart = PointF()
    private val pinchEnd = PointF()

    // overlays already drawn into the cache bitmap
    private var overlays: MutableList<Overlay> = mutableListOf()

    /**
     * Paints the cache bitmap onto the view through the show matrix.
     */
    private val cachePaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = 40f
    }

    /**
     * Callbacks set by the view's owner; they do nothing until the matching setter is called.
     */
    private var openTextEditAction: (TextOverlay) -> Unit = {}
    private var onOverlaySelected: (EditableOverlay) -> Unit = {}
    private var onOverlayUnSelected: () -> Unit = {}

    /** Called by the overlay model when an overlay was added. */
    private fun onOverlayAdded(overlay: Overlay, fromHistory: Boolean) {
        // Only an overlay that is not coming back from history is selected or recorded: an
        // editable one becomes the selection, and any other gets an OperationStep right away.
        if (!fromHistory) {
            if (overlay is EditableOverlay) {
                setSelectedOverlayInternal(overlay)
            } else {
                host.getOperationStepsController().addStep(OperationStep(overlay))
            }
        }
        // The host's operation list gets every added overlay, whatever its origin.
        host.addOperation(overlay)
    }

    /** Called by the overlay model when an overlay was removed. */
    private fun onOverlayRemoved(overlay: Overlay, fromHistory: Boolean) {
        // When history removes the selected overlay, the selection is dropped without a redraw;
        // otherwise the overlay's accessibility node is removed and focus moves to the canvas
        // node.
        if (fromHistory) {
            if (selectedOverlay == overlay) {
                setSelectedOverlayInternal(null)
            }
        } else {
            if (overlay is EditableOverlay) {
                accessHelper?.removeNodeById(overlay.getViewId())
            }
            accessHelper?.sendEventForVirtualView(
                VirtualEnum.CanvasView.getId(),
                AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED
            )
        }
        host.removeOperation(overlay)
    }

    private fun getCurrentPresenter(): EditLayer? {
        return getPresenter(currentTool)
    }

    /**
     * Returns null for a tool whose presenter has not been created.
     */
    fun getPresenter(type: Int): EditLayer? {
        return presenters.get(type, null)
    }

    fun getSelectedOverlay(): EditableOverlay? {
        return selectedOverlay
    }

    /**
     * Goes through the same path as internal changes, so leaving a changed overlay still records
     * its step, but onOverlaySelected is not called and the host is not invalidated here.
     */
    fun setSelectedOverlay(overlay: EditableOverlay?) {
        setSelectedOverlayInternal(overlay)
    }

    /**
     * The operation stack applies the matrix to its overlays.
     */
    fun updateTransform(matrix: Matrix) {
        mOverlayModel.transform(matrix)
    }

    fun getOverlays(): List<Overlay> {
        return mOverlayModel.getOperations()
    }

    fun addOverlay(overlay: Overlay) {
        mOverlayModel.addAndNotify(overlay, true)
    }

    fun removeOverlay(overlay: Overlay) {
        mOverlayModel.removeAndNotify(overlay, true)
    }

    fun getHost(): EditorView = host

    fun getTool(): Int = currentTool

    fun deselectOverlay() {
        if (selectedOverlay == null) return
        setSelectedOverlayInternal(null)
        host.invalidate()
    }

    /** Switches the active tool, creating its presenter on first use. */
    fun setTool(tool: Int) {
        // The presenter is created even when the tool is unchanged, so the early return below
        // never leaves a tool without its presenter.
        if (getPresenter(tool) == null) {
            createPresenter(tool)
        }
        val oldTool = currentTool
        if (oldTool == tool) return
        // The old presenter exits before currentTool changes, and the new one enters after.
        getPresenter(oldTool)?.exit()
        currentTool = tool
        getPresenter(tool)?.enter()
        val selected = selectedOverlay
        // A selection whose level differs from the new tool number is dropped.
        if (selected != null && selected.getLevel() != tool) {
            if (selected is TextOverlay && !selected.isDiy()) {
                // The cast throws if the text presenter was never created.
                val textPresenter = getPresenter(5) as TextPresenter
                // Text still at its default or blank is deleted rather than kept, together with
                // its accessibility node.
                if (textPresenter.isDefaultText(selected.getText()) || selected.getText().isBlank()) {
                    mOverlayModel.removeAndNotify(selected, true)
                    accessHelper?.removeNodeById(selected.getViewId())
                }
            }
            setSelectedOverlayInternal(null)
            host.invalidate()
        }
    }

    /**
     * Numbers other than 1 to 5 return without registering anything, so getPresenter keeps
     * returning null for them.
     */
    private fun createPresenter(type: Int) {
        val presenter: BasePresenter = when (type) {
            1 -> DoodlePresenter(host, mOverlayModel)
            2 -> MosaicPresenter(host, mOverlayModel, sourceBitmap)
            3 -> EraserPresenter(host, mOverlayModel)
            4 -> ShapePresenter(host, mOverlayModel)
            5 -> TextPresenter(host, mOverlayModel)
            else -> return
        }
        // The presenter takes the helper current at creation; a later setAccessHelper does not
        // reach presenters already created.
        presenters.set(type, presenter)
        (presenters.get(type) as? BasePresenter)?.listener = accessHelper
    }

    fun setPresenterArgs(type: Int, bundle: Bundle?) {
        getPresenter(type)?.restoreState(bundle)
    }

    /**
     * These setters cast the stored presenter directly and throw if setTool has not created that
     * tool's presenter yet.
     */
    fun setDoodleColor(color: Int) {
        (presenters.get(1) as DoodlePresenter).setColor(color)
    }

    /**
     * Slider values are divided by 100, so 50 reaches the doodle presenter as 0.5.
     */
    fun setDoodleSize(value: Float, isStart: Boolean, isEnd: Boolean) {
        (presenters.get(1) as DoodlePresenter).setWidth(
                value / 100, isStart, isEnd
        )
    }

    /**
     * Same scaling by 1/100 as the doodle width.
     */
    fun setEraserSize(value: Float, isStart: Boolean, isEnd: Boolean) {
        (presenters.get(3) as EraserPresenter).setEraserWidth(
                value / 100, isStart, isEnd
        )
    }

    /** Hides the selected overlay and its frame. */
    fun setHideSelected(hide: Boolean) {
        hideSelected = hide
    }

    fun setAccessHelper(helper: TouchExploreHelper?) {
        accessHelper = helper
    }

    fun setMosaicSize(type: Int) {
        (presenters.get(2) as MosaicPresenter).selectMosaicType(type)
    }

    /**
     * Mosaic strength is passed unscaled, unlike the doodle and eraser sizes.
     */
    fun setMosaicStrength(value: Float, isStart: Boolean, isEnd: Boolean) {
        (presenters.get(2) as MosaicPresenter).setPaintWidth(
                value, isStart, isEnd
        )
    }

    fun setOnOverlaySelected(listener: (EditableOverlay) -> Unit) {
        onOverlaySelected = listener
    }

    fun setOnOverlayUnselected(listener: () -> Unit) {
        onOverlayUnSelected = listener
    }

    fun setOnOpenTextEdit(listener: (TextOverlay) -> Unit) {
        openTextEditAction = listener
    }

    /**
     * Ignored when nothing is selected or when the selected overlay's level is not 5.
     */
    fun setTextContent(content: String) {
        val selected = selectedOverlay ?: return
        if (selected.getLevel() != 5) return
        val textOverlay = selected as TextOverlay
        textOverlay.setText(host.context, content)
        host.invalidate()
    }

    fun copyOverlay(overlay: EditableOverlay): EditableOverlay {
        val newOverlay = overlay.duplicate()
        newOverlay.setHelper(accessHelper)

        // Shapes move right and up by the larger of copyOffset and their scaled width plus
        // extraOffset; other overlays move by copyOffset. Example: copyOffset 40, scaled width 100
        // and extraOffset 10 give 110 right and 110 up.
        val offsetX = if (overlay is ShapeOverlay) maxOf(copyOffset, overlay.getScaledWidth() + extraOffset) else copyOffset
        val offsetY = if (overlay is ShapeOverlay) -maxOf(copyOffset, overlay.getScaledWidth() + extraOffset) else -copyOffset

        // The offset corners are view positions; the inverse show matrix maps them into the space
        // of start and end.
        val inverseMatrix = Matrix()
        host.getShowMatrix().invert(inverseMatrix)

        val coords = floatArrayOf(
            overlay.getTopLeft().x + offsetX,
            overlay.getTopLeft().y + offsetY,
            overlay.getBottomRight().x + offsetX,
            overlay.getBottomRight().y + offsetY
        )
        inverseMatrix.mapPoints(coords)

        newOverlay.getStart().x = coords[0]
        newOverlay.getStart().y = coords[1]
        newOverlay.getEnd().x = coords[2]
        newOverlay.getEnd().y = coords[3]

        // Added with add rather than addAndNotify; the AddOverlayStep pairs source and copy for
        // undo.
        mOverlayModel.add(newOverlay)
        host.getOperationStepsController().addStep(AddOverlayStep(overlay, newOverlay, true))

        // With TalkBack on, focus moves to a text copy's node after 100 ms.
        if (TalkBackListener.isTalkBackEnabled()) {
            if (overlay is TextOverlay) {
                handler.postDelayed({
                    accessHelper?.sendEventForVirtualView(
                        newOverlay.getViewId(),
                        AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED
                    )
                }, 100)
            }
        }

        // The caller decides whether to select the copy; onTouchOverlay does so after a
        // copy-handle tap.
        return newOverlay
    }

    fun setShapeStyle(color: Int) {
        (presenters.get(4) as ShapePresenter).setColor(color)
        val selected = selectedOverlay
        if (selected is ShapeOverlay) {
            selected.setColor(color)
            host.clearSelection()
            host.invalidate()
        }
    }

    fun setShape(type: Shape) {
        val presenter = presenters.get(4) as ShapePresenter
        presenter.setShapeType(type)

        val selected = selectedOverlay
        if (selected is ShapeOverlay) {
            // The presenter converts the shape type first, triangle and star then get their points
            // adjusted within start and end, and the show matrix is applied again afterwards.
            presenter.convertShapeType(selected, type)
            selected.setShape(type)
            if (type == Shape.Triangle) {
                presenter.adjustTrianglePoints(selected.getStart(), selected.getEnd())
            } else if (type == Shape.Star) {
                presenter.adjustStarPoints(selected.getStart(), selected.getEnd())
            }
            selected.applyMatrix(host.getShowMatrix())
            host.clearSelection()
            host.invalidate()
        }
    }

    fun setShapeStrokeWidth(scale: Float) {
        val presenter = presenters.get(4) as ShapePresenter
        presenter.setWidthPercent(scale)

        val selected = selectedOverlay
        if (selected is ShapeOverlay) {
            // The stroke is divided by the show matrix's horizontal scale so it keeps its
            // on-screen width: a stroke of 12 at scale 2 is stored as 6.
            val matrixValues = FloatArray(9)
            host.getShowMatrix().getValues(matrixValues)
            selected.setSliderValue(scale)
            selected.setWidth(presenter.widthToStroke(scale) / matrixValues[Matrix.MSCALE_X])
            selected.applyMatrix(host.getShowMatrix())
            host.clearSelection()
            host.invalidate()
        }
    }

    fun setSourceBitmap(bitmap: Bitmap?) {
        sourceBitmap = bitmap
    }

    fun setTextStyle(colorItem: ColorItem) {
        val presenter = presenters.get(5) as TextPresenter
        presenter.setWordColorFromData(colorItem)

        val selected = selectedOverlay
        // The presenter default changes even without a selected text; the selection changes only
        // when its word colour differs.
        if (selected == null || selected !is TextOverlay) return

        val newWordColor = WordColor(colorItem)
        if (selected.getWordColor() != newWordColor) {
            selected.setWordColor(newWordColor)
            host.clearSelection()
            host.invalidate()
            if (selected.isDiy()) {
                presenter.updateDIYForFrame(selected)
            }
        }
    }

    fun setTextFlag(filled: Boolean) {
        val presenter = presenters.get(5) as TextPresenter
        presenter.setFillColor(filled)

        val selected = selectedOverlay ?: return
        if (selected !is TextOverlay) return

        // Only a real change resets the host selection and refreshes a DIY frame.
        if (selected.isFilled() != filled) {
            selected.setFilled(filled)
            host.clearSelection()
            host.invalidate()
            if (selected.isDiy()) {
                presenter.updateDIYForFrame(selected)
            }
        }
    }

    fun setTextOrientation(orientation: Int) {
        val presenter = presenters.get(5) as TextPresenter
        presenter.setFrameIndex(orientation)

        val selected = selectedOverlay
        // Without a selection only the presenter default changes and the view is redrawn.
        if (selected == null) {
            host.invalidate()
        } else if (selected is TextOverlay) {
            // Same frame as before: nothing changes.
            if (selected.getFrame() == orientation) return
            // Frame 1 keeps the current style and alignment; any other frame gets a style and
            // alignment pair resolved by the presenter.
            if (orientation != 1) {
                val pair = presenter.resolveDirection(orientation, selected.getTextStyle(), selected.getAlign())
                selected.setTextStyle(pair.first)
                selected.setAlign(pair.second)
                // remember direction and alignment for the next text
                ThreadPoolUtils.getSingleThreadPool().execute {
                    FensaBexPrefs.putInt2(host.context, "key_edit_word_direction", pair.first)
                    FensaBexPrefs.putInt2(host.context, "key_edit_word_align", pair.second)
                }
            }
            selected.resizeToFrame(host.context, orientation, host.getShowMatrix())
            host.clearSelection()
            host.invalidate()
            if (selected.isDiy()) {
                presenter.updateDIYForFrame(selected)
            }
        }
    }

    // ------------------ Drawing ------------------

    /** Draws the current presenter's background and the frame of the selected overlay. */
    fun drawBackgroundLayer(canvas: Canvas) {
        // The mosaic presenter draws from the cache bitmap; every other presenter draws its own
        // background.
        val presenter = getCurrentPresenter()
        if (presenter != null) {
            if (presenter is MosaicPresenter) {
                // 需要用缓存, 来计算真实的马赛克
                getCurrentPresenter()?.drawScreenShot(canvas, cacheBitmap)
            } else {
                getCurrentPresenter()?.drawBackground(canvas)
            }
        }
        val selected = selectedOverlay
        // While hideSelected is set the frame is skipped but the handle nodes stay; they are
        // removed only when nothing is selected.
        if (selected != null && !hideSelected) {
            drawOverlayFrame(canvas, selected)
        } else if (selected == null) {
            accessHelper?.removeNodeById(VirtualEnum.CanvasShapeDelete.getId())
            accessHelper?.removeNodeById(VirtualEnum.CanvasShapeCopy.getId())
            accessHelper?.removeNodeById(VirtualEnum.CanvasShapeRotate.getId())
        }
    }

    /** Draws the overlays of [tool] through a cache bitmap, adding overlays not cached yet. */
    fun drawCachedOverlays(canvas: Canvas, tool: Int) {
        // Collects the model's overlays of this kind, in model order.
        val cache = mutableListOf<Overlay>()
        for (o in mOverlayModel.getOperations()) {
            if (o.getKind() == tool) {
                cache.add(o)
            }
        }

        // reset the cache when overlays were removed or the last one clears a smart mosaic
        if (overlays.size > cache.size) {
            // Example: 3 overlays cached, 2 left in the model after an undo; the cache is dropped,
            // and both are redrawn below into a fresh bitmap.
            clearCache()
        } else if (cache.isNotEmpty() && cache.last() is MosaicItem) {
            if ((cache.last() as MosaicItem).isClearSmartMosaic()) {
                LogUtils2.w("PresenterController", "last paint is clear smart mosaic ; reset cache")
                clearCache()
            }
        }
        // Without a valid source bitmap nothing is drawn, not even an existing cache.
        if (!ensureCacheBitmap()) return

        // Cached overlays are matched by identity, so each new one is drawn once and appended; the
        // presenter is chosen by getLevel even though the filter above used getKind.
        if (overlays.size < cache.size) {
            cacheBitmap?.let {
                val canvas1 = Canvas(it)
                NightModeManager.resetNightMode(canvas1)
                cache.forEach { overlay ->
                    if (overlays.lastOrNull { cached -> cached === overlay } == null) {
                        getPresenter(overlay.getLevel())?.drawOperationOverlay(canvas1, overlay)
                        overlays.add(overlay)
                        LogUtils2.i("PresenterController", "add overlay to cache")
                    }
                }
            }
        }

        // The cache holds source pixels and is mapped onto the view by the show matrix.
        cacheBitmap?.let { canvas.drawBitmap(it, host.getShowMatrix(), cachePaint) }
    }

    /**
     * Draws an overlay through its presenter. While the delete animation runs, the selected
     * overlay is drawn shrinking and fading out instead.
     */
    fun drawOverlay(canvas: Canvas, overlay: Overlay) {
        if (hideSelected && overlay === selectedOverlay) return
        if (animator.isRunning && overlay === selectedOverlay) {
            if (overlay is TextOverlay) {
                val bmp = textBitmap
                if (bmp != null) drawAnimatingBitmap(canvas, overlay, bmp)
            } else if (overlay is ShapeOverlay) {
                drawAnimatingOverlay(canvas, overlay)
            }
            return
        }
        // Outside the animation, the presenter of the overlay's level paints it with
        // drawOperationHandles; a level without a presenter draws nothing.
        getPresenter(overlay.getLevel())?.drawOperationHandles(canvas, overlay)
    }

    fun drawSelectedOverlay(canvas: Canvas, overlay: Overlay) {
        // Uses drawOperation, unlike drawOverlay, which uses drawOperationHandles.
        val presenter = getPresenter(overlay.getLevel())
        presenter?.drawOperation(canvas, overlay)
    }

    // ------------------ Touch ------------------

    fun delegateTouchEvent(event: MotionEvent) {
        // Hands the raw event to the current presenter without the selection logic of handleTouch.
        getCurrentPresenter()?.handleTouch(event)
    }

    /** Handles a tap: selects overlays, opens text editing or triggers the delete / copy handles. */
    fun onTouchOverlay(event: MotionEvent): Boolean {
        // Taps off the visible screenshot are not consumed.
        if (!host.getShowScreenShot().contains(event.x, event.y)) return false
        // Without a selection, the tap selects the topmost overlay under it, if any, and notifies
        // the listener.
        val selected = selectedOverlay ?: return findOverlayAt(event)?.let {
            setSelectedOverlayInternal(it)
            host.invalidate()
            onOverlaySelected(it)
            true
        } ?: false

        // Plain bounds without the frame inset: a tap inside opens text editing for a text overlay
        // and is not consumed for other kinds.
        selected.getBounds(overlayBounds)
        if (containsRotatedPoint(overlayBounds, selected.getRotation(), event.x, event.y)) {
            if (selected.getLevel() == 5) {
                openTextEditAction(selected as TextOverlay)
                return true
            }
            return false
        }
        // Handle positions are those left by the last computeHandlePositions call. The delete
        // handle only starts the animator; the removal happens when it ends.
        if (hitHandle(deleteHandlePos, event.x, event.y)) {
            animator.start()
            trackEditEvent(currentTool, "1")
            return true
        }
        if (hitHandle(copyHandlePos, event.x, event.y)) {
            trackEditEvent(currentTool, "2")
            // The old selection is left first, recording its changes, and then the copy becomes
            // the selection.
            setSelectedOverlayInternal(copyOverlay(selected))
            host.invalidate()
            return true
        }
        // The rotate handle is consumed here; rotation itself runs through handleTouch.
        if (hitHandle(rotateHandlePos, event.x, event.y)) {
            return true
        }
        // Any other tap moves the selection to the overlay under it, or clears it.
        val nextSelection = findOverlayAt(event)
        setSelectedOverlayInternal(nextSelection)
        host.invalidate()
        return true
    }

    /**
     * Moves or rotates the selected overlay; touches not used for that are passed to the
     * current presenter.
     */
    fun handleTouch(event: MotionEvent) {
        // multi-touch cancels the selection and any auto scroll
        if (event.pointerCount > 1) {
            multiTouch = true
            touchActive = false
            touchMode = 0
            setSelectedOverlayInternal(null)
            host.invalidate()
            scrollRunnable?.let { handler.removeCallbacks(it); scrollRunnable = null }
            return
        }
        // After a multi-touch gesture, single-pointer events are dropped until UP or CANCEL, and
        // that final event is then processed normally below.
        if (multiTouch) {
            if (event.action != MotionEvent.ACTION_CANCEL && event.action != MotionEvent.ACTION_UP) {
                return
            }
            multiTouch = false
            scrollRunnable?.let { handler.removeCallbacks(it); scrollRunnable = null }
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Each down resets the gesture; a down off the screenshot leaves touchActive
                // false, so neither this method nor the presenter acts for the rest of the
                // gesture.
                touchActive = false
                touchMode = 0
                if (!host.getShowScreenShot().contains(event.x, event.y)) return
                touchActive = true
                val selected = selectedOverlay
                // With no selection, touchMode stays 0 and the presenter receives the gesture.
                if (selected != null) {
                    handleTouchOnSelected(event, selected)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                when (touchMode) {
                    3 -> {
                        selectedOverlay?.let { overlay ->
                            if (host.getViewMode() == 11) {
                                dragOverlay(overlay, event.x, event.y)
                            } else {
                                autoScrollOverlay(overlay, event.x, event.y)
                            }
                        }
                    }

                    // Presses on the delete and copy handles ignore movement.
                    4, 5 -> {
                    }

                    7 -> {
                        // rotate around the overlay's center and scale by the distance from it
                        val startAngleF = calcAngle(pivot.x, pivot.y, startTouch.x, startTouch.y)
                        val endAngleF = calcAngle(pivot.x, pivot.y, event.x, event.y)
                        val rotation = startRotation + (endAngleF - startAngleF)
                        val finalRotation = rotation % 360f
                        val newSpan =
                                distanceFloat(pivot.x, pivot.y, event.x, event.y)

                        val matrixValues = FloatArray(9)
                        host.getShowMatrix().getValues(matrixValues)

                        // Growth of the finger's distance from the pivot since touch-down.
                        // Example: startSpan 100, touch-down distance 80 and current distance 100
                        // give deltaLen 20 and scale 1.2.
                        val deltaLen = newSpan - startAngle

                        val scale =
                                (startSpan + deltaLen) / startSpan
                        // Start and end from touch-down are scaled about their midpoint, so the
                        // overlay grows or shrinks around its center.
                        val pivotX = (pinchStart.x + pinchEnd.x) / 2f
                        val pivotY = (pinchStart.y + pinchEnd.y) / 2f

                        scaleMatrix.reset()

                        scaleMatrix.postScale(scale, scale, pivotX, pivotY)
                        val pts = FloatArray(4)
                        pts[0] = pinchStart.x
                        pts[1] = pinchStart.y
                        pts[2] = pinchEnd.x
                        pts[3] = pinchEnd.y
                        scaleMatrix.mapPoints(pts)

                        // Rotation and the new points are set together, and then the show matrix
                        // is applied to the overlay.
                        selectedOverlay?.let { overlay ->
                            overlay.setRotation(finalRotation)

                            overlay.setCoordinates(pts[0], pts[1], pts[2], pts[3])

                            overlay.applyMatrix(host.getShowMatrix())
                        }
                        // Keeps the rotate handle's accessibility node on the moving handle.
                        notifyVirtualHandle(rotateIcon)
                        host.invalidate()
                    }
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // A drag stops its auto-scroll loop when the finger lifts.
                if (touchMode == 3) {
                    scrollRunnable?.let { handler.removeCallbacks(it); scrollRunnable = null }
                }
                // After a drag or rotate, host.clearSelection runs when the overlay no longer has
                // a copy in the snapshot taken at selection.
                if (touchMode == 3 || touchMode == 7) {
                    selectedOverlay?.let { overlay ->
                        val original = overlay.getOriginal()
                        if (original != null && !original.hasCopy(overlay)) {
                            host.clearSelection()
                        }
                    }
                }
            }
        }
        // The presenter sees the gesture only when it started on the screenshot and did not hit
        // the selection; it also receives UP or CANCEL before the reset below.
        if (touchActive && touchMode == 0) {
            getCurrentPresenter()?.onTouchEvent(event)
        }
        when (event.action) {
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                touchMode = 0
                touchActive = false
            }
        }
    }

    /** Sets the touch mode on ACTION_DOWN depending on which part of the selected overlay was hit. */
    private fun handleTouchOnSelected(event: MotionEvent, selected: EditableOverlay): Boolean {
        // Handles sit on the inset frame corners, where drawOverlayFrame draws them; the checks
        // run in order, so a handle wins over the overlay body beneath it.
        getBoundsWithInset(selected, overlayBounds)
        computeHandlePositions(overlayBounds, selected.getRotation())

        when {
            hitHandle(deleteHandlePos, event.x, event.y) -> {
                touchMode = 4
                return true
            }

            hitHandle(copyHandlePos, event.x, event.y) -> {
                touchMode = 5
                return true
            }

            hitHandle(this.rotateHandlePos, event.x, event.y) -> {
                touchMode = 7
                // Rotate mode records the baselines the move handler needs: touch point, rotation,
                // both center distances, start and end points and the pivot.
                startTouch.set(event.x, event.y)
                lastTouch.set(event.x, event.y)

                startRotation = selected.getRotation()
                selected.getBounds(tmpRect)
                startAngle = distanceFloat(
                        tmpRect.centerX(), tmpRect.centerY(), event.x, event.y
                )
                startSpan = distanceFloat(
                        tmpRect.centerX(), tmpRect.centerY(), tmpRect.right, tmpRect.bottom
                )
                pinchStart.set(selected.getStart())
                pinchEnd.set(selected.getEnd())
                pivot.set(tmpRect.centerX(), tmpRect.centerY())
                trackEditEvent(currentTool, "3")
                return true
            }

            // The bottom-left handle only sets mode 6, which the move handler does not act on.
            hitHandle(resizeHandlePos, event.x, event.y) -> {
                touchMode = 6
                return true
            }

            // The body test here uses the inset frame, so a press in the margin around an overlay
            // also drags it.
            containsRotatedPoint(overlayBounds, selected.getRotation(), event.x, event.y) -> {
                touchMode = 3
                lastTouch.set(event.x, event.y)
                host.invalidate()
                return true
            }

            else -> {
                touchMode = 0
                // a touch outside the selected overlay clears the selection
                val hit = findOverlayAt(event)
                if (hit != selected) {
                    setSelectedOverlayInternal(null)
                    host.invalidate()
                }
                return false
            }
        }
    }

    /**
     * Moves the dragged overlay and scrolls the screenshot while the overlay leaves the gesture
     * boundary; keeps scrolling by reposting itself until an axis reaches the fill mode boundary.
     */
    private fun autoScrollOverlay(overlay: EditableOverlay, currentX: Float, currentY: Float) {
        // A pending step is cancelled so that only one loop runs.
        if (scrollRunnable != null) {
            handler.removeCallbacks(scrollRunnable!!)
            scrollRunnable = null
        }

        // Moves the overlay by the finger distance since lastTouch; junk is the distance actually
        // moved in view units after clamping.
        val dx = currentX - lastTouch.x
        val dy = currentY - lastTouch.y
        val junk = translateOverlay(overlay, dx, dy)

        // Overlay extent on both axes, ordered min and max whichever corner is which.
        val maxY = maxOf(overlay.getTopLeft().y, overlay.getBottomRight().y)
        val minY = minOf(overlay.getTopLeft().y, overlay.getBottomRight().y)
        val maxX = maxOf(overlay.getTopLeft().x, overlay.getBottomRight().x)
        val minX = minOf(overlay.getTopLeft().x, overlay.getBottomRight().x)

        val gestureBoundary = host.getGestureBoundary()

        // Scroll amount that would bring the overflowing edge back inside the gesture boundary.
        // Example: right boundary 1000 and right edge 1030 while moving right give -30. Horizontal
        // overflow counts only in the direction of movement, vertical overflow in either
        // direction.
        var offsetX = if (dx > 0 && maxX > gestureBoundary.right) {
            gestureBoundary.right - maxX
        } else if (dx < 0 && minX < gestureBoundary.left) {
            gestureBoundary.left - minX
        } else {
            0f
        }

        var offsetY = if (maxY > gestureBoundary.bottom) {
            gestureBoundary.bottom - maxY
        } else if (minY < gestureBoundary.top) {
            gestureBoundary.top - minY
        } else {
            0f
        }

        // The clip rect mapped through the show matrix is where the screenshot content currently
        // sits in the view.
        val scaleDisplayRect = RectF()
        host.getShowMatrix().mapRect(scaleDisplayRect, host.getClipRect())

        val fillModeBoundary = host.getFillModeBoundary()
        // no scrolling on an axis where the scaled screenshot fits into the gesture boundary
        if (gestureBoundary.top <= scaleDisplayRect.top && gestureBoundary.bottom >= scaleDisplayRect.bottom) {
            offsetY = 0f
        }
        if (gestureBoundary.left <= scaleDisplayRect.left && gestureBoundary.right >= scaleDisplayRect.right) {
            offsetX = 0f
        }

        // true for an axis that stops scrolling
        val includeFillModeX: Boolean
        val includeFillModeY: Boolean
        if (offsetX == 0f && offsetY == 0f) {
            includeFillModeX = true
            includeFillModeY = true
        } else {
            // the screenshot must not scroll beyond the fill mode boundary
            if (offsetY > 0 && scaleDisplayRect.top + offsetY > fillModeBoundary.top) {
                offsetY = fillModeBoundary.top - scaleDisplayRect.top
                includeFillModeY = true
            } else if (offsetY < 0 && scaleDisplayRect.bottom + offsetY < fillModeBoundary.bottom) {
                offsetY = fillModeBoundary.bottom - scaleDisplayRect.bottom
                includeFillModeY = true
            } else {
                includeFillModeY = offsetY == 0f
            }

            if (offsetX > 0 && scaleDisplayRect.left + offsetX > fillModeBoundary.left) {
                offsetX = fillModeBoundary.left - scaleDisplayRect.left
                includeFillModeX = true
            } else if (offsetX < 0 && scaleDisplayRect.right + offsetX < fillModeBoundary.right) {
                offsetX = fillModeBoundary.right - scaleDisplayRect.right
                includeFillModeX = true
            } else {
                includeFillModeX = offsetX == 0f
            }

            // The overlay gets a second move so that, before clamping, its total move on a
            // scrolling axis (junk plus this) equals -offset: with junk 20 and offset -30 it moves
            // 10 more.
            val overlayOffsetX = if (offsetX != 0f) {
                if (junk.x + offsetX != 0f) {
                    -(junk.x + offsetX)
                } else {
                    0f
                }
            } else {
                0f
            }

            val overlayOffsetY = if (offsetY != 0f) {
                if (junk.y + offsetY != 0f) {
                    -(junk.y + offsetY)
                } else {
                    0f
                }
            } else {
                0f
            }

            if (overlayOffsetX != 0f || overlayOffsetY != 0f) {
                translateOverlay(overlay, overlayOffsetX, overlayOffsetY)
            }
        }

        // lastTouch advances only on a stopped axis; on a scrolling axis it stays, so the reposted
        // step sees the same finger distance again and keeps moving.
        if (includeFillModeX) {
            lastTouch.x = currentX
        }
        if (includeFillModeY) {
            lastTouch.y = currentY
        }

        // Nothing to scroll, so the view is only redrawn.
        if (offsetX == 0f && offsetY == 0f) {
            host.invalidate()
        } else {
            // Scrolls by translating the show matrix and switches the host view mode to 2.
            host.getShowMatrix().postTranslate(offsetX, offsetY)
            host.setViewMode2(2)
            // When both axes are stopped, the loop ends after this step.
            if (includeFillModeX && includeFillModeY) {
                LogUtils2.i("PresenterController", "Stop rolling automatically")
                return
            }
            val selectedOverlayRef = overlay
            scrollRunnable = Runnable {
                autoScrollOverlay(selectedOverlayRef, currentX, currentY)
            }
            // With a delay of 0, the next step runs on a later pass of the main looper with the
            // same finger position, until a new move, a lift or both axes stopping ends it.
            handler.postDelayed(scrollRunnable!!, 0)
        }
    }

    private fun dragOverlay(overlay: EditableOverlay, currentX: Float, currentY: Float) {
        // Plain drag: moves by the finger distance and always advances lastTouch.
        translateOverlay(overlay, currentX - lastTouch.x, currentY - lastTouch.y)
        lastTouch.set(currentX, currentY)
        host.invalidate()
    }

    /**
     * Moves the overlay by a view distance, keeping its center on the screenshot.
     * Returns the distance actually moved in view coordinates.
     */
    private fun translateOverlay(overlay: EditableOverlay, dx: Float, dy: Float): PointF {
        // Dividing by the show matrix scale turns view distance into the start/end space: at scale
        // 2, dx 30 becomes 15 and, if not clamped, 30 is returned.
        val matrixValues1 = FloatArray(9)
        host.getShowMatrix().getValues(matrixValues1)

        val deltaX =  dx / matrixValues1[Matrix.MSCALE_X]
        val deltaY =  dy / matrixValues1[Matrix.MSCALE_Y]

        // The center of the draw bounds is kept within the screenshot's width and height.
        val overlayBounds = overlay.getDrawBounds()
        val offsetX = clampOffset(host.getScreenShotWidth(), overlayBounds.centerX(), deltaX)
        val offsetY = clampOffset(host.getScreenShotHeight(), overlayBounds.centerY(), deltaY)

        overlay.getStart().x += offsetX
        overlay.getStart().y += offsetY
        overlay.getEnd().x += offsetX
        overlay.getEnd().y += offsetY
        overlay.applyMatrix(host.getShowMatrix())

        return PointF(offsetX * matrixValues1[Matrix.MSCALE_X], offsetY * matrixValues1[Matrix.MSCALE_Y])
    }

    /** Limits [delta] so that [currentPos] stays within 0..[maxRange]. */
    private fun clampOffset(maxRange: Int, currentPos: Float, delta: Float): Float {
        // Example: range 1000, position 990 and delta 20 give 1010, so only 10 is returned;
        // position 5 with delta -10 returns -5.
        val remaining = currentPos + delta
        return when {
            remaining > maxRange -> maxRange - currentPos
            remaining < 0f -> 0f - currentPos
            else -> delta
        }
    }

    /** Whether (x, y) hits the handle at [pos]; the handle must lie on the visible screenshot. */
    private fun hitHandle(pos: PointF, x: Float, y: Float): Boolean {
        // A square of handleHitRadius around the handle must overlap the visible screenshot, so
        // handles lying off the screenshot cannot be hit.
        val rf = RectF(
                pos.x - handleHitRadius,
                pos.y - handleHitRadius,
                pos.x + handleHitRadius,
                pos.y + handleHitRadius
        )
        if (!rf.intersect(host.getShowScreenShot())) {
            return false
        }

        // The hit area is a half-open square of side handleSize centered on the handle.
        return x >= pos.x - handleRadius && x < pos.x + handleRadius && y >= pos.y - handleRadius && y < pos.y + handleRadius
    }

    /** Topmost editable overlay under the touch point. */
    private fun findOverlayAt(event: MotionEvent): EditableOverlay? {
        // 需要倒叙, 才能得到真实的点击在哪个 overlay 上
        val candidates = mOverlayModel.getOperations()
            .filterIsInstance<EditableOverlay>()
            .asReversed()

        // Only editable overlays are tested, each with its own rotation; the first hit counted
        // from the end of the model order wins.
        for (overlay in candidates) {
            overlay.getBounds(tmpRect)
            if (containsRotatedPoint(tmpRect, overlay.getRotation(), event.x, event.y)) {
                return overlay
            }
        }
        return null
    }

    /**
     * Tests (x, y) against a rect rotated by rotation degrees about its center. The corners are
     * rotated about the center, then everything is rotated back by -rotation about the origin,
     * which leaves a shifted axis-aligned copy of the rect; the touch point gets the same
     * back-rotation, so a plain contains decides. At rotation 0 this reduces to bounds.contains.
     */
    private fun containsRotatedPoint(bounds: RectF, rotation: Float, x: Float, y: Float): Boolean {
        rotateMatrix.reset()
        rotateMatrix.postRotate(rotation, bounds.centerX(), bounds.centerY())

        cornerPoints[0] = bounds.left
        cornerPoints[1] = bounds.top
        cornerPoints[2] = bounds.left + bounds.width()
        cornerPoints[3] = bounds.top
        cornerPoints[4] = bounds.left + bounds.width()
        cornerPoints[5] = bounds.bottom
        cornerPoints[6] = bounds.left
        cornerPoints[7] = bounds.bottom

        rotateMatrix.mapPoints(cornerPoints)

        rotateMatrix.reset()
        rotateMatrix.postRotate(-rotation)
        rotateMatrix.mapPoints(cornerPoints)
        touchPoint[0] = x
        touchPoint[1] = y
        rotateMatrix.mapPoints(touchPoint)

        // After the back-rotation, corner 0 is top-left, corner 2 top-right and corner 5 holds the
        // bottom y.
        tmpMappedRect.set(cornerPoints[0], cornerPoints[1], cornerPoints[2], cornerPoints[5])
        return tmpMappedRect.contains(touchPoint[0], touchPoint[1])
    }

    /** Changes the selection; a changed former selection is recorded as an operation step. */
    private fun setSelectedOverlayInternal(overlay: EditableOverlay?) {
        val old = selectedOverlay
        selectedOverlay = overlay

        if (old != null) {
            val original = old.getOriginal()
            // A step is recorded only for an overlay flagged by isDuplicate whose state no longer
            // matches the snapshot taken when it was selected.
            if (old.isDuplicate() && original != null && !old.isCopyOf(original)) {
                host.getOperationStepsController().addStep(OverlayStep(old, original))
            }
            old.setSelected(false)
            // The unselect listener fires only when the selection becomes empty, not when it moves
            // to another overlay.
            if (overlay == null) {
                onOverlayUnSelected()
            }
            old.setActive(false)
        }
        overlay?.let {
            // Selecting an overlay flagged by isDuplicate takes a fresh snapshot; other overlays
            // get their snapshot cleared.
            if (it.isDuplicate()) {
                it.setOriginal(it.duplicate())
            } else {
                it.setOriginal(null)
            }
            it.setActive(true)
        }
    }

    /** Bounds of the overlay grown by the frame margin of its type. */
    private fun getBoundsWithInset(overlay: EditableOverlay, out: RectF) {
        // A negative inset grows the rect by the margin on every side; other overlay kinds get no
        // margin.
        overlay.getBounds(out)
        val margin = when (overlay) {
            is TextOverlay -> -getDimen(2131165442)
            is ShapeOverlay -> -getDimen(2131165434)
            else -> 0f
        }
        out.inset(margin, margin)
    }

    private fun getDimen(resId: Int): Float {
        return host.context.resources.getDimension(resId)
    }

    /** Maps the four corners of the rotated rect to the handle positions. */
    private fun computeHandlePositions(rect: RectF, rotation: Float) {
        // Delete goes at top-left, copy at top-right, rotate at bottom-right and resizeHandlePos
        // at bottom-left, each corner rotated about the rect center.
        rotateMatrix.reset()
        rotateMatrix.postRotate(rotation, rect.centerX(), rect.centerY())
        val pts = mappedPoints
        pts[0] = rect.left
        pts[1] = rect.top
        rotateMatrix.mapPoints(pts)
        deleteHandlePos.set(pts[0], pts[1])

        pts[0] = rect.right
        pts[1] = rect.top
        rotateMatrix.mapPoints(pts)
        copyHandlePos.set(pts[0], pts[1])

        pts[0] = rect.right
        pts[1] = rect.bottom
        rotateMatrix.mapPoints(pts)
        rotateHandlePos.set(pts[0], pts[1])

        pts[0] = rect.left
        pts[1] = rect.bottom
        rotateMatrix.mapPoints(pts)
        resizeHandlePos.set(pts[0], pts[1])
    }

    /** Draws a handle icon on a filled circle of [color]. */
    private fun drawHandleWithColor(canvas: Canvas, pos: PointF, color: Int, drawable: Drawable?) {
        // The circle radius is half the icon's intrinsic width, and the icon is centered on the
        // same point.
        if (drawable == null) return
        handlePaint.color = color
        canvas.drawCircle(pos.x, pos.y, drawable.intrinsicWidth / 2f, handlePaint)

        drawable.setBounds(
                (pos.x - drawable.intrinsicWidth / 2f).toInt(),
                (pos.y - drawable.intrinsicHeight / 2f).toInt(),
                (pos.x + drawable.intrinsicWidth / 2f).toInt(),
                (pos.y + drawable.intrinsicHeight / 2f).toInt()
        )

        // Accessibility bounds are refreshed on every draw.
        notifyVirtualHandle(drawable)

        drawable.draw(canvas)
    }

    /** Registers the bounds of a handle as a virtual view while TalkBack is on. */
    private fun notifyVirtualHandle(drawable: Drawable?) {
        // Each handle's node is removed and added again with an id from ViewIdAllocator based on
        // the selected overlay's view id, or on -1 when nothing is selected, and with the icon's
        // current bounds.
        if (TalkBackListener.isTalkBackEnabled()) {
            val isDelete = (drawable === this.deleteIcon)
            if (isDelete && this.deleteIcon != null) {
                val bounds = this.deleteIcon!!.bounds
                if (bounds == null) return
                val virtualView = VirtualEnum.CanvasShapeDelete
                accessHelper?.removeNode(virtualView)
                virtualView.setId(ViewIdAllocator.offsetByOne(selectedOverlay?.getViewId() ?: -1))
                accessHelper?.setNodeRect(bounds, virtualView)
                accessHelper?.invalidateVirtualView(virtualView.getId())
            } else if (drawable === this.copyIcon && this.copyIcon != null) {
                val bounds = this.copyIcon!!.bounds
                if (bounds == null) return
                val virtualView = VirtualEnum.CanvasShapeCopy
                accessHelper?.removeNode(virtualView)
                virtualView.setId(ViewIdAllocator.offsetByTwo(selectedOverlay?.getViewId() ?: -1))
                accessHelper?.setNodeRect(bounds, virtualView)
                accessHelper?.invalidateVirtualView(virtualView.getId())
            } else if (drawable === this.rotateIcon && this.rotateIcon != null) {
                val bounds = this.rotateIcon!!.bounds
                if (bounds == null) return
                val virtualView = VirtualEnum.CanvasShapeRotate
                accessHelper?.removeNode(virtualView)
                virtualView.setId(ViewIdAllocator.offsetByThree(selectedOverlay?.getViewId() ?: -1))
                accessHelper?.setNodeRect(bounds, virtualView)
                accessHelper?.invalidateVirtualView(virtualView.getId())
            }
        }
    }

    /**
     * Renders an unrotated copy of the text overlay, moved to (0, 0), into a bitmap
     * no larger than the view.
     */
    private fun renderTextBitmap(textOverlay: TextOverlay): Bitmap? {
        val copy = textOverlay.duplicate()
        copy.setRotation(0f)
        // The copy is moved so its smaller x and y become 0, putting its box at the bitmap origin.
        val tx = if (copy.getTopLeft().x < copy.getBottomRight().x)
            copy.getTopLeft().x else copy.getBottomRight().x
        copy.getTopLeft().x -= tx
        copy.getBottomRight().x -= tx
        val ty = if (copy.getTopLeft().y < copy.getBottomRight().y)
            copy.getTopLeft().y else copy.getBottomRight().y
        copy.getTopLeft().y -= ty
        copy.getBottomRight().y -= ty

        val w = abs(copy.getTopLeft().x - copy.getBottomRight().x).toInt()
        val h = abs(copy.getTopLeft().y - copy.getBottomRight().y).toInt()
        val maxSize = max(host.getWidth(), host.getHeight())
        var W = w; var H = h
        // An oversized bitmap is shrunk to maxSize on its longer side, keeping the ratio: 3000 x
        // 1500 with maxSize 2000 becomes 2000 x 1000. The copy itself is not scaled, only the
        // bitmap size.
        if (W > maxSize || H > maxSize) {
            if (W < H) { W = W * maxSize / H; H = maxSize }
            else { H = H * maxSize / W; W = maxSize }
        }

        // A zero-sized box yields null, and the animation then draws nothing for that text.
        if (W <= 0 || H <= 0) {
            LogUtils2.i("PresenterController", "drawShowOverlayWarning: createBitmap $W x $H")
            return null
        }

        val bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)
        val canvas2 = Canvas(bitmap)
        // The copy is not the selected overlay, so drawOverlay paints it through its presenter
        // even while the animation runs.
        drawOverlay(canvas2, copy)
        return bitmap
    }

    private fun ensureCacheBitmap(): Boolean {
        // An existing, unrecycled cache is kept; otherwise the cache list is cleared too, so every
        // overlay is redrawn into the new bitmap.
        if (cacheBitmap != null && !cacheBitmap!!.isRecycled) {
            return true
        }
        clearCache()

        val bg = sourceBitmap
        if (bg == null) {
            LogUtils2.e("PresenterController", "source is null")
            return false
        }
        if (bg.isRecycled || bg.width <= 0 || bg.height <= 0) {
            LogUtils2.e("PresenterController", "source is invalid")
            return false
        }
        try {
            // The cache matches the source bitmap's pixel size; only Exception subclasses are
            // caught, logged and reported as false.
            cacheBitmap = bg.width.let { w ->
                bg.height.let { h ->
                    Bitmap.createBitmap(
                            w, h, Bitmap.Config.ARGB_8888, true
                    )
                }
            }
            return true
        } catch (e: Exception) {
            LogUtils2.e("PresenterController", "create cache bitmap err")
        }
        return false
    }

    private fun clearCache() {
        // Recycling the bitmap and emptying the list together keeps the list matching what the
        // bitmap holds.
        cacheBitmap?.recycle()
        cacheBitmap = null
        overlays.clear()
        LogUtils2.i("PresenterController", "reset layer1 cache bitmap")
    }

    /** Returns [end] - ([end] - [c]) * [t]. */
    private fun lerpValue(
            t: Float,
            end: Float,
            c: Float
    ): Float {
        // With end 1 and c 0.85 this runs from 1 at t 0 to 0.85 at t 1; t 0.5 gives 0.925.
        return end - (end - c) * t
    }

    /** Draws the selection frame and handles; they shrink and fade out while the delete animation runs. */
    private fun drawOverlayFrame(canvas: Canvas, selected: EditableOverlay) {
        // The frame is drawn on a canvas rotated about the unpadded bounds center, so the
        // axis-aligned rects turn with the overlay.
        getBoundsWithInset(selected, overlayBounds)
        selected.getBounds(tmpRect)
        canvas.save()
        canvas.rotate(
                selected.getRotation(), tmpRect.centerX(), tmpRect.centerY()
        )

        var alpha = 255
        // The outer border is drawn at 20 percent opacity, 51 of 255.
        var outerAlpha = (255 * 0.20f).roundToInt()
        var scale = 1f
        if (animator.isRunning) {
            animator.let {
                // At t 0.5: scale 0.925, alpha 128 and outer alpha 26, since roundToInt rounds
                // 127.5 and 25.5 up.
                val t = it.animatedValue as Float
                scale = lerpValue(t, 1f, 0.85f)
                alpha = (-255 * t + 255).roundToInt()
                outerAlpha = (-51 * t + 51).roundToInt()
            }
            canvas.scale(scale, scale, tmpRect.centerX(), tmpRect.centerY())
        }

        borderPaint.color = borderColor
        borderPaint.alpha = alpha
        borderPaint.strokeWidth = strokeWidth
        canvas.drawRect(overlayBounds, borderPaint)

        borderPaint.strokeWidth = outerStrokeWidth
        borderPaint.color = outerBorderColor
        borderPaint.alpha = outerAlpha
        tmpInset.set(overlayBounds)
        tmpInset.inset(-outerStrokeWidth, -outerStrokeWidth)
        canvas.drawRect(tmpInset, borderPaint)

        // The handles are drawn after the rotation is restored, because computeHandlePositions
        // already rotates their positions.
        canvas.restore()

        // During the animation the handles shrink about the same center as the frame.
        if (animator.isRunning) {
            canvas.save()
            canvas.scale(
                    scale, scale, tmpRect.centerX(), tmpRect.centerY()
            )
        }

        deleteIcon?.alpha = alpha
        copyIcon?.alpha = alpha
        rotateIcon?.alpha = alpha

        // Keeps the RGB of handleColor and puts the animated alpha into the top byte.
        val handleColorWithAlpha = (handleColor and 0x00FFFFFF) or ((alpha and 0xFF) shl 24)
        computeHandlePositions(overlayBounds, selected.getRotation())
        // The delete handle is drawn as a bare icon, while copy and rotate sit on a filled circle;
        // the bottom-left handle is not drawn.
        drawHandleIcon(canvas, deleteHandlePos, deleteIcon)
        drawHandleWithColor(canvas, copyHandlePos, handleColorWithAlpha, copyIcon)
        drawHandleWithColor(canvas, rotateHandlePos, handleColorWithAlpha, rotateIcon)

        if (animator.isRunning) {
            canvas.restore()
        }
    }

    private fun drawHandleIcon(canvas: Canvas, pos: PointF, drawable: Drawable?) {
        // Same placement and accessibility update as drawHandleWithColor, without the circle.
        if (drawable == null) return
        drawable.setBounds(
                (pos.x - drawable.intrinsicWidth / 2f).toInt(),
                (pos.y - drawable.intrinsicHeight / 2f).toInt(),
                (pos.x + drawable.intrinsicWidth / 2f).toInt(),
                (pos.y + drawable.intrinsicHeight / 2f).toInt()
        )

        notifyVirtualHandle(drawable)

        drawable.draw(canvas)
    }

    /** Draws the text snapshot of an overlay being deleted. */
    private fun drawAnimatingBitmap(canvas: Canvas, overlay: EditableOverlay, bitmap: Bitmap) {
        // Reuses overlayBounds for the box spanned by the overlay's corners.
        val rect = overlayBounds
        rect.set(
                minOf(
                        overlay.getTopLeft().x, overlay.getBottomRight().x
                ),
                minOf(
                        overlay.getTopLeft().y, overlay.getBottomRight().y
                ),
                maxOf(
                        overlay.getTopLeft().x, overlay.getBottomRight().x
                ),
                maxOf(
                        overlay.getTopLeft().y, overlay.getBottomRight().y
                )
        )

        val t = animator.animatedValue as Float
        val scale = lerpValue(t, 1f, 0.85f)
        val alpha = (-255 * t + 255).roundToInt()
        bitmapPaint.alpha = alpha
        canvas.save()

        canvas.rotate(overlay.getRotation(), rect.centerX(), rect.centerY())

        canvas.scale(scale, scale, rect.centerX(), rect.centerY())
        // The snapshot is stretched into that box, rotated and shrunk about its center, and fades
        // with the frame.
        canvas.drawBitmap(bitmap, null, rect, bitmapPaint)
        canvas.restore()
    }

    /** Draws a shape overlay being deleted, shrunk toward its center and faded. */
    private fun drawAnimatingOverlay(
            canvas: Canvas,
            shapeOverlay: ShapeOverlay
    ) {
        // Needs the shape presenter under tool 4; the cast below throws if it was never created.
        val t = animator.animatedValue as Float
        val scale = lerpValue(t, 1f, 0.85f)
        val alpha = (-255 * t + 255).roundToInt()

        val centerX = (shapeOverlay.getTopLeft().x + shapeOverlay.getBottomRight().x) / 2f
        val centerY = (shapeOverlay.getTopLeft().y + shapeOverlay.getBottomRight().y) / 2f

        val scaledWidth = shapeOverlay.getScaledWidth() * scale
        // Masks the animated alpha into the top byte and keeps the shape's RGB.
        val colorWithAlpha = (0xFF000000.toInt() and (alpha shl 24)) or (shapeOverlay.getColor() and 0x00FFFFFF)

        // lerpValue(scale, center, corner) equals center - (center - corner) * scale, which pulls
        // each corner toward the center: center 100, corner 0 and scale 0.925 give 7.5.
        animPoint1.x = lerpValue(scale, centerX, shapeOverlay.getTopLeft().x)
        animPoint1.y = lerpValue(scale, centerY, shapeOverlay.getTopLeft().y)
        animPoint2.x = lerpValue(scale, centerX, shapeOverlay.getBottomRight().x)
        animPoint2.y = lerpValue(scale, centerY, shapeOverlay.getBottomRight().y)
        (getPresenter(4) as ShapePresenter).drawShapeWithStyle(
                canvas,
                shapeOverlay.getShape(),
                animPoint1,
                animPoint2,
                scaledWidth,
                colorWithAlpha,
                shapeOverlay.getRotation()
        )
    }

    fun trackEditEvent(tool: Int, button: String) {
        // Only tools 5 and 4 add a tool entry; the button code is always sent.
        val data = HashMap<String, String>()
        when (tool) {
            5 -> data[FensaBexEventParams.SHOT_EDIT_TOOL.getName()] = "2"
            4 -> data[FensaBexEventParams.SHOT_EDIT_TOOL.getName()] = "1"
        }
        data[FensaBexEventParams.SHOT_EDIT_BTN_CLICK.getName()] = button
        EventReporter.report("A346|10064", data)
    }

    fun release2() {
        // Empties the cache, releases each created presenter and clears the operation stack; the
        // controller's other state is kept.
        clearCache()

        var i = 0
        val size = presenters.size()
        while (i < size) {
            presenters.keyAt(i)
            presenters.valueAt(i).release()
            i++
        }
        mOverlayModel.clear()
    }

    companion object
}
