/*
 * Builds the recording panel inside a FrameLayout that reports display rotation changes, and
 * places it through RecordMenuPositioner. show takes the saved or default position, and a finished
 * drag saves the centre back. Touches on the root view become drags once they pass the touch slop,
 * clamped to dragRect. A single collapse runnable on the main handler hides the three buttons.
 * Every touch, click, show or state change reposts or cancels it. Collapsing or expanding
 * remeasures the window and tells the window listener its size changed.
 */
package app.screenrecord2

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.vivo.smartshot.R
import com.vivo.smartshot.listener.RotationListener
import com.vivo.smartshot.ui.FensaBexApp
import com.vivo.smartshot.utils.AccessibilityUtils
import com.vivo.smartshot.utils.FensaBexUtil
import java.util.Locale

/**
 * The floating panel of a full-screen recording: the running timer, the pen that opens the
 * painting overlay, pause/resume and stop. It can be dragged anywhere inside the drag rect. After
 * three seconds without a touch it collapses to the timer while zoom is enabled; a tap expands it.
 */
class FullRecordMainWindow(context: Context) : BaseFloatingWindow(context) {
    /**
     * Compares with lastRotation so rotationListener fires once per real rotation, not on every
     * configuration change such as a theme or locale switch.
     */
    private val rootView: FrameLayout = object : FrameLayout(context) {
        override fun onConfigurationChanged(newConfig: Configuration) {
            super.onConfigurationChanged(newConfig)
            val rotation = windowManager.defaultDisplay.rotation
            if (rotation != lastRotation) {
                lastRotation = rotation
                rotationListener?.onRotationChanged(rotation)
            }
        }
    }
    /**
     * The same object is assigned to rootView.layoutParams, so updates made through the base class
     * or this class edit one set of params.
     */
    private val layoutParams: WindowManager.LayoutParams
    private val chronometer: Chronometer
    private val penButton: ImageView
    private val pauseButton: ImageView
    private val stopButton: ImageView
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Distance in pixels a finger must move from the down point before a touch becomes a drag.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Area the panel and the panels below it must stay inside while dragging. It starts as the
     * positioner's safe rect.
     */
    private val dragRect = Rect()
    /**
     * Zero until updateDragPosition is called. dragTo then uses at least the window's own size.
     */
    private var dragWidth = 0
    private var dragHeight = 0
    /**
     * Finger and window positions at ACTION_DOWN. Each move is offset from these, not from the
     * previous move.
     */
    private var downRawX = 0f
    private var downRawY = 0f
    private var downX = 0
    private var downY = 0
    private var dragging = false
    private var lastRotation = windowManager.defaultDisplay.rotation
    private var recordListener: RecordView? = null
    private var rotationListener: RotationListener? = null
    /**
     * Collapsing happens only while this is true, accessibilityOn is false and the window is
     * added.
     */
    private var zoomEnabled = true
    private var accessibilityOn = false
    private var collapsed = false
    private var paused = false
    private var zoomAnimator: ValueAnimator? = null
    /**
     * A single instance, so removeCallbacks can always find and cancel the pending collapse.
     */
    private val collapseRunnable = Runnable { collapse() }

    /**
     * Where the saved or default panel position comes from, and the safe area it stays in.
     */
    val screenBounds = RecordMenuPositioner(context)

    /**
     * The rect tooltips of this panel point at: the pen button on screen.
     */
    val floatAnchorRect: Rect?
        get() {
            // Null before show or after dismiss. Otherwise it offsets the pen button's bounds by
            // the window's top-left corner.
            if (!isAdded()) return null
            val rect = windowRect
            return Rect(rect.left + penButton.left, rect.top + penButton.top,
                rect.left + penButton.right, rect.top + penButton.bottom)
        }

    override val view: View
        get() = rootView

    override val layoutParams2: WindowManager.LayoutParams
        get() = layoutParams

    override val animationStyle: Int
        get() = R.style.WindowAnimation_ScaleFade

    init {
        // Attaches the inflated layout to rootView so the findViewById calls below can reach the
        // timer and buttons.
        LayoutInflater.from(context).inflate(R.layout.full_record_main_window, rootView, true)
        chronometer = rootView.findViewById(R.id.record_chronometer)!!
        penButton = rootView.findViewById(R.id.record_pen)!!
        pauseButton = rootView.findViewById(R.id.record_pause)!!
        stopButton = rootView.findViewById(R.id.record_stop)!!
        layoutParams = createLayoutParams()
        layoutParams.windowAnimations = animationStyle
        rootView.layoutParams = layoutParams
        // Measures with unspecified specs, so the window's width and height wrap the content.
        measureWindow()
        dragRect.set(screenBounds.getSafeRect())

        penButton.setOnClickListener {
            restartCollapseTimer()
            // The painting overlay is closed from its own panel.
            recordListener?.showPaintingWindow()
        }
        pauseButton.setOnClickListener {
            restartCollapseTimer()
            // paused only changes through startRecording and pause, so the button sends the
            // opposite of the last state it was told.
            val intent = if (paused) {
                ScreenRecorderManager.createResumeIntent(context, -1, null)
            } else {
                ScreenRecorderManager.createPauseIntent(context, -1, null, true)
            }
            context.startService(intent)
        }
        stopButton.setOnClickListener {
            // Disabled at once so repeated taps send a single stop.
            stopButton.isEnabled = false
            FensaBexUtil.stopRecording(context)
        }
        rootView.setOnTouchListener { _, event -> onPanelTouch(event) }
        updateDescriptions()
    }

    fun setRecordListener(listener: RecordView?) {
        recordListener = listener
    }

    fun setRotationListener(listener: RotationListener?) {
        rotationListener = listener
    }

    /**
     * Runs the timer from the given elapsedRealtime base.
     */
    fun startRecording(base: Long) {
        paused = false
        chronometer.base = base
        chronometer.start()
        pauseButton.setImageResource(R.drawable.ic_pause_record)
        updateDescriptions()
    }

    /**
     * Stops the timer showing the given elapsed milliseconds.
     */
    fun pause(elapsed: Long) {
        paused = true
        chronometer.stop()
        // Setting the base after stopping makes the chronometer show exactly elapsed. Example:
        // elapsed 65000 shows 01:05.
        chronometer.base = SystemClock.elapsedRealtime() - elapsed
        pauseButton.setImageResource(R.drawable.ic_stert_record)
        updateDescriptions()
    }

    fun isPaused(): Boolean = paused

    fun isCollapsed(): Boolean = collapsed

    /**
     * Positions the window only on the first add. Calling show while added just restarts the
     * collapse timer and keeps a dragged position.
     */
    override fun show() {
        if (!isAdded()) {
            val pos = screenBounds.getMenuPosition(layoutParams.width, layoutParams.height)
            moveTo(pos.x, pos.y)
            super.show()
        }
        restartCollapseTimer()
    }

    /**
     * Cancels the pending collapse and the expand fade first, so neither runs against a removed
     * window.
     */
    override fun dismiss() {
        handler.removeCallbacks(collapseRunnable)
        cancelZoomAnimator()
        chronometer.stop()
        super.dismiss()
    }

    fun disableZoom() {
        zoomEnabled = false
        handler.removeCallbacks(collapseRunnable)
        if (collapsed) expand()
    }

    fun enableZoom() {
        zoomEnabled = true
        restartCollapseTimer()
    }

    fun cancelZoomAnimator() {
        zoomAnimator?.cancel()
        zoomAnimator = null
    }

    fun cancelDrag() {
        dragging = false
    }

    /**
     * Size of everything that moves with this panel (the panels below it), kept inside the drag
     * rect while dragging.
     */
    fun updateDragPosition(width: Int, height: Int) {
        dragWidth = width
        dragHeight = height
    }

    fun updateDragRect(rect: Rect) {
        dragRect.set(rect)
    }

    /**
     * With TalkBack on the panel stays expanded, so its buttons remain reachable.
     */
    fun onAccessibilityStateChanged(enabled: Boolean) {
        accessibilityOn = enabled
        if (enabled) {
            handler.removeCallbacks(collapseRunnable)
            if (collapsed) expand()
        } else {
            restartCollapseTimer()
        }
    }

    /**
     * Always returns true so the root view keeps receiving the whole gesture.
     */
    private fun onPanelTouch(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                handler.removeCallbacks(collapseRunnable)
                downRawX = event.rawX
                downRawY = event.rawY
                downX = layoutParams.x
                downY = layoutParams.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = (event.rawX - downRawX).toInt()
                val dy = (event.rawY - downRawY).toInt()
                // Example: slop 24 and a finger 30 px right of the down point starts a drag, and
                // the window moves to downX + 30.
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true
                }
                if (dragging) {
                    dragTo(downX + dx, downY + dy)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    dragging = false
                    // Only the final position of a drag is saved, as a centre, per orientation.
                    screenBounds.saveCenterPosition(layoutParams.x, layoutParams.y,
                        layoutParams.width, layoutParams.height)
                } else if (collapsed) {
                    expand()
                }
                restartCollapseTimer()
            }
            MotionEvent.ACTION_CANCEL -> {
                dragging = false
                restartCollapseTimer()
            }
        }
        return true
    }

    /**
     * Keeps the panels (dragWidth x dragHeight, at least this window) inside the drag rect.
     */
    private fun dragTo(x: Int, y: Int) {
        // Example: dragRect from 0 to 1080 wide and width 300 turns x 900 into 780 and x -50 into
        // 0. When the rect is narrower than the width, coerceAtLeast runs last, so the left edge
        // wins.
        val width = Math.max(dragWidth, layoutParams.width)
        val height = Math.max(dragHeight, layoutParams.height)
        val newX = x.coerceAtMost(dragRect.right - width).coerceAtLeast(dragRect.left)
        val newY = y.coerceAtMost(dragRect.bottom - height).coerceAtLeast(dragRect.top)
        tryUpdatePosition(newX, newY)
    }

    /**
     * Always clears the old post first, so at most one collapse is pending.
     */
    private fun restartCollapseTimer() {
        handler.removeCallbacks(collapseRunnable)
        if (zoomEnabled && !accessibilityOn && isAdded()) {
            handler.postDelayed(collapseRunnable, COLLAPSE_DELAY_MS)
        }
    }

    /**
     * Checks the state again when the runnable runs, since it may have changed after the post.
     */
    private fun collapse() {
        if (collapsed || !zoomEnabled || !isAdded()) return
        collapsed = true
        setButtonsVisibility(View.GONE)
    }

    /**
     * The buttons fade from 0 to 1 over 250 ms. collapse hides them instantly without a fade.
     */
    private fun expand() {
        if (!collapsed) return
        collapsed = false
        setButtonsVisibility(View.VISIBLE)
        cancelZoomAnimator()
        zoomAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 250L
            addUpdateListener {
                val alpha = it.animatedValue as Float
                penButton.alpha = alpha
                pauseButton.alpha = alpha
                stopButton.alpha = alpha
            }
            start()
        }
    }

    /**
     * Remeasures so the window shrinks to the timer or grows back. The live layout is updated only
     * when attached.
     */
    private fun setButtonsVisibility(visibility: Int) {
        penButton.visibility = visibility
        pauseButton.visibility = visibility
        stopButton.visibility = visibility
        measureWindow()
        if (rootView.isAttachedToWindow) {
            windowManager.updateViewLayout(rootView, layoutParams)
        }
        windowListener?.onPanelSizeChanged()
    }

    private fun measureWindow() {
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        rootView.measure(spec, spec)
        layoutParams.width = rootView.measuredWidth
        layoutParams.height = rootView.measuredHeight
    }

    /**
     * The pause button's label follows paused, so it is refreshed whenever paused or the locale
     * changes.
     */
    private fun updateDescriptions() {
        penButton.contentDescription = context.getString(R.string.record_pen)
        pauseButton.contentDescription = context.getString(
            if (paused) R.string.tts_start_record else R.string.tts_pause_record)
        stopButton.contentDescription = context.getString(R.string.record_stop)
    }

    override fun onLocaleChanged(p0: Locale) {
        updateDescriptions()
    }

    override fun onThemeChanged2(theme: Int) {
    }

    /**
     * Read by both accessibility delegates whenever an accessibility event is initialised for
     * their host.
     */
    private var filletCallback: AccessibilityUtils.AccessibilityFocusListener? = null

    /**
     * Presents the host as a clickable Button whose click action label depends on isOn. It passes
     * filletCallback whether each event's type equals 32768.
     */
    class ShotButtonDelegateOne internal constructor(
        private val isOn: Boolean,
        window: FullRecordMainWindow
    ) :
        AccessibilityDelegateCompat() {
        private val window: FullRecordMainWindow

        init {
            this.window = window
        }

        public override fun onInitializeAccessibilityEvent(
            host: View,
            event: AccessibilityEvent
        ) {
            val filletCallback = window.filletCallback
            if (filletCallback != null) {
                filletCallback.onFocusChanged(event.eventType == 32768)
            }
            super.onInitializeAccessibilityEvent(host, event)
        }

        public override fun onInitializeAccessibilityNodeInfo(
            host: View,
            info: AccessibilityNodeInfoCompat
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.className = android.widget.Button::class.java.name
            info.setSelected(false)
            info.isClickable = true
            info.addAction(
                AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                    AccessibilityNodeInfoCompat.ACTION_CLICK, FensaBexApp.getInstance()
                        .getString(if (isOn) R.string.play_sound else R.string.silent_sound)
                )
            )
        }
    }

    /**
     * Behaves the same as ShotButtonDelegateOne.
     */
    class ShotButtonDelegateTwo internal constructor(
        private val isOn: Boolean,
        window: FullRecordMainWindow
    ) :
        AccessibilityDelegateCompat() {
        private val window: FullRecordMainWindow

        init {
            this.window = window
        }

        public override fun onInitializeAccessibilityEvent(
            host: View,
            event: AccessibilityEvent
        ) {
            val filletCallback = window.filletCallback
            if (filletCallback != null) {
                filletCallback.onFocusChanged(event.eventType == 32768)
            }
            super.onInitializeAccessibilityEvent(host, event)
        }

        public override fun onInitializeAccessibilityNodeInfo(
            host: View,
            info: AccessibilityNodeInfoCompat
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.className = android.widget.Button::class.java.name
            info.setSelected(false)
            info.isClickable = true
            info.addAction(
                AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                    AccessibilityNodeInfoCompat.ACTION_CLICK, FensaBexApp.getInstance()
                        .getString(if (isOn) R.string.play_sound else R.string.silent_sound)
                )
            )
        }
    }

    companion object {
        /**
         * Idle time after the last touch or action before the panel collapses.
         */
        private const val COLLAPSE_DELAY_MS = 3000L
    }
}
