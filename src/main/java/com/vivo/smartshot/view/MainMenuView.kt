/*
 * Runs a floating overlay panel, added as its own window, that starts as a menu of record and
 * close buttons and, once recording begins, changes into a timer-and-stop pill that shrinks to a
 * compact form when idle and grows back on tap. panelState drives the flow: expandToRecording
 * moves it 1→6→2, scheduleZoomOut queues zoomSmall three seconds later (5→3), and a tap in state 3
 * runs zoomBig (4→2). Each animation resizes menuContainer, hoverLayout and the window through
 * updateLayoutBounds, keeps the pill pinned to whichever side of the shot rect it touches, and
 * records itself in runningAnimators so cancelAllAnimations and zoomBig can see it. After the
 * first expansion, a FloatingRecordWindow gets the touches of states 2 and 3 and reports new
 * positions back through onPositionChanged. TalkBack focus and tablet hover pause the shrink
 * countdown, and once the chronometer passes an hour the pill widens through promoteBig or
 * promoteSmall.
 */
package com.vivo.smartshot.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.Chronometer
import android.widget.RelativeLayout
import callback.WindowCallback
import com.vivo.framework.themeicon.ThemeIconManager
import com.vivo.smartshot.R
import com.vivo.smartshot.listener.TalkBackListener
import com.vivo.smartshot.ui.layout.HoverRelativeLayout
import com.vivo.smartshot.utils.AccessibilityUtils
import com.vivo.smartshot.utils.Interpolators
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.NightModeManager
import com.vivo.smartshot.utils.FensaBexUtil
import com.vivo.widget.hover.HoverEffect
import floating.FloatingRecordWindow
import kotlin.math.abs
import vivo.app.themeicon.SystemFilletListener

/**
 * The panel's screen position is the x and y of its own WindowManager.LayoutParams, read by
 * getShipX and getShipY. As a WindowCallback it is moved by the floating-window controller.
 */
class MainMenuView(context: Context) : RelativeLayout(context), WindowCallback {
    private val windowManager: WindowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Holds every animator or set that is in flight. Each one adds itself in onAnimationStart and
     * removes itself in onAnimationEnd. zoomBig refuses to start while the list is non-empty, so a
     * shrink cannot be reversed halfway.
     */
    private val runningAnimators = mutableListOf<Animator>()
    /**
     * Raw screen coordinates of the last ACTION_DOWN in state 3. On ACTION_UP they are compared
     * with touchSlop to tell a tap from a drag.
     */
    private val touchDownPoint = PointF()
    /**
     * A distance in pixels. A touch counts as a tap only if it moves less than this on both axes.
     */
    private val touchSlop = context.resources.getDimension(R.dimen.main_menu_button_clickable_small)

    /**
     * Always the same instance, so the removeCallbacks in cancelZoomTimer and onDetachedFromWindow
     * can find what scheduleZoomOut posted.
     */
    private val zoomRunnable = Runnable { zoomSmall() }

    /**
     * Starts true, so with TalkBack on, scheduleZoomOut stays idle until the timer's accessibility
     * delegate sees an event that sets it false.
     */
    private var accessibilityFocused = true
    /**
     * Updated only by onHoverStateChanged, which is driven by the focus listener on the stop
     * button.
     */
    private var hoverActive = false
    private var changeListener: AccessibilityUtils.AccessibilityFocusListener? = null
    /**
     * Initialised only on tablets in initViews. Every use is behind FensaBexUtil.isTablet().
     */
    private lateinit var hoverEffect: HoverEffect
    private lateinit var timer: Chronometer
    private lateinit var hoverLayout: HoverRelativeLayout
    private lateinit var collapsedLayout: RelativeLayout
    private lateinit var menuContainer: View
    private lateinit var closeButton: View
    private lateinit var recordAnimButton: View
    private lateinit var recordVideoButton: View
    private lateinit var iconView: View
    private lateinit var timerContainer: View
    private lateinit var stopButton: View
    private lateinit var smallPanel: View
    private lateinit var panelBackground: View
    private lateinit var filletListener: SystemFilletListener
    /**
     * Set true when the expansion animation starts. resetLayout keeps it, and
     * setContainerMenuBackground uses it to choose the corner radius.
     */
    private var recordStarted = false
    /**
     * True between startRecordingTimer and stopRecordingTimer. The timer's accessibility delegate
     * uses it to decide whether to start or cancel the spoken-time announcements.
     */
    private var timerRunning = false

    // 1 menu, 2 recording (expanded), 3 recording (collapsed), 4 expanding, 5 collapsing, 6 starting to record
    private var panelState = 0

    // 1 normal timer width, 2 wider timer once the recording has run for an hour
    private var sizeMode = 0
    /**
     * The downTime of the last ACTION_DOWN seen in state 2 or 3. Only events with the same
     * downTime are forwarded to the controller.
     */
    private var downTime = 0L
    /**
     * Null until expandToRecording finishes. Every use is a safe call, so the menu phase runs
     * without it.
     */
    private var shipController: FloatingRecordWindow? = null
    /**
     * Created on first use. Once posted, it posts itself again every four seconds until
     * cancelAnnounceTimer removes it.
     */
    private var announceRunnable: Runnable? = null

    /**
     * initViews must run first, because hoverLayout is lateinit and MenuAnimatorUtil.prepareHidden
     * reads it.
     */
    init {
        initViews()
        MenuAnimatorUtil.prepareHidden(hoverLayout)
        // With TalkBack on at construction, a one-shot listener sends an accessibility event of
        // type 128 from recordAnimButton two seconds after the first attach. It then removes
        // itself, so a later re-attach does not repeat this.
        if (TalkBackListener.isTalkBackEnabled()) {
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                    view.postDelayed({
                        recordAnimButton.sendAccessibilityEvent(128)
                    }, 2000L)
                    view.removeOnAttachStateChangeListener(this)
                }

                override fun onViewDetachedFromWindow(view: View) {}
            })
        }
    }

    /**
     * z is the new focus state of the stop button. Losing it while expanded (state 2) restarts the
     * shrink countdown. Gaining it, or any change in another state, only cancels the countdown.
     */
    private fun onHoverStateChanged(z: Boolean) {
        hoverActive = z
        if (!z && panelState == 2) {
            scheduleZoomOut()
        } else {
            cancelZoomTimer()
        }
    }

    /**
     * Does not remove an earlier post, so several callers run cancelZoomTimer first to keep a
     * single shrink queued. With TalkBack on, nothing is posted while the pointer hovers the stop
     * button or the timer holds accessibility focus.
     */
    fun scheduleZoomOut() {
        if (TalkBackListener.isTalkBackEnabled() && (hoverActive || accessibilityFocused)) {
            return
        }
        LogUtils2.d(TAG, "timingZoomStart")
        postDelayed(zoomRunnable, 3000L)
    }

    private fun cancelZoomTimer() {
        LogUtils2.d(TAG, "timingZoomCancel")
        removeCallbacks(zoomRunnable)
    }

    /**
     * The first announcement comes four seconds after focus and then repeats every four seconds.
     * Cancelling before posting keeps repeated focus events from stacking several copies of the
     * loop.
     */
    private fun startAnnounceTimer() {
        if (announceRunnable == null) {
            announceRunnable = Runnable {
                announceForAccessibility(timer.contentDescription)
                handler.postDelayed(announceRunnable!!, 4000L)
            }
        }
        cancelAnnounceTimer()
        LogUtils2.d(TAG, "timingAnnounceTime: $announceRunnable")
        handler.postDelayed(announceRunnable!!, 4000L)
    }

    /**
     * Does nothing before the first startAnnounceTimer, when the runnable does not exist yet.
     */
    private fun cancelAnnounceTimer() {
        val runnable = announceRunnable
        if (runnable != null) {
            LogUtils2.d(TAG, "announceTimeCancel: $runnable")
            handler.removeCallbacks(runnable)
        }
    }

    /**
     * Stops everything time-based: the animator kept in the main_menu_expand_animator tag, the
     * shrink countdown, each tracked animator and the announcement loop. A cancelled animator
     * still runs its onAnimationEnd, so its end-of-animation layout and panelState are applied.
     */
    private fun cancelAllAnimations() {
        val tag = getTag(R.id.main_menu_expand_animator)
        if (tag != null) {
            (tag as Animator).cancel()
            setTag(R.id.main_menu_expand_animator, null)
        }
        cancelZoomTimer()
        // Cancelling ends the animation, whose listener removes it from the list
        for (animator in ArrayList(runningAnimators)) {
            animator.cancel()
        }
        runningAnimators.clear()
        cancelAnnounceTimer()
    }

    /**
     * Scales a radius by the system fillet level. For example, level 2 with a 20 px radius gives
     * 20 × 1.4 = 28 px. Unknown levels leave the radius unchanged.
     */
    private fun scaleFilletRadius(f: Float): Float {
        val systemFilletLevel = ThemeIconManager.getInstance().getSystemFilletLevel()
        val f2 = when (systemFilletLevel) {
            0 -> 0.3333f
            1 -> 1.0f
            2 -> 1.4f
            3 -> 1.96f
            else -> 1.0f
        }
        return f * f2
    }

    /**
     * Inflates the layout into this view, binds the child views, installs the click and
     * accessibility handlers, and puts everything into the menu look with panelState 1.
     * resetLayout also calls it after removing the old hoverLayout. sizeMode is set only when it
     * is still 0, so a widening after one hour survives a reset.
     */
    private fun initViews() {
        inflate(getContext(), R.layout.main_menu_view, this)
        hoverLayout = findViewById(R.id.main_menu_hover_layout)!!
        collapsedLayout = findViewById(R.id.main_menu_collapsed)!!
        menuContainer = findViewById(R.id.main_menu_content_container)!!
        NightModeManager.getInstance().clearViewNightMode(menuContainer)
        closeButton = findViewById(R.id.close_screenshot_btn)!!
        recordAnimButton = findViewById(R.id.main_menu_gif_record)!!
        recordVideoButton = findViewById(R.id.main_menu_video_record)!!
        iconView = findViewById(R.id.main_menu_video_join)!!
        timerContainer = findViewById(R.id.main_menu_timer_container)!!
        stopButton = findViewById(R.id.main_menu_stop)!!
        stopButton.contentDescription = context.getString(R.string.main_menu_stop_record)
        timer = findViewById(R.id.main_menu_time)!!
        timer.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        // The timer's click handling depends on panelState; see onTimerClicked.
        timer.setOnClickListener { onTimerClicked(it) }
        setTimeTalkback(timer)
        // Focus changes on the stop button reach onHoverStateChanged through the single listener
        // that getChange keeps.
        AccessibilityUtils.setFocusChangeListener(getChange(), stopButton)
        smallPanel = findViewById(R.id.main_menu_small_panel)!!
        panelBackground = findViewById(R.id.main_menu_panel_bg)!!
        recordAnimButton.isClickable = true
        recordVideoButton.isClickable = true
        closeButton.isClickable = true
        setButtonTalkback(recordAnimButton)
        setButtonTalkback(recordVideoButton)
        setButtonTalkback(closeButton)
        // The background must be a GradientDrawable: its alpha and corner radius are changed
        // directly here and by later animations. zoomSmall fades the alpha toward
        // main_menu_all_color_alpha, and zoomBig brings it back to main_menu_color_alpha.
        val defaultDrawable = menuContainer.background as GradientDrawable
        defaultDrawable.alpha = resources.getInteger(R.integer.main_menu_color_alpha)
        setContainerMenuBackground(ThemeIconManager.getInstance().getSystemFilletLevel())
        collapsedLayout.visibility = VISIBLE
        timerContainer.visibility = GONE
        stopButton.visibility = GONE
        timer.visibility = GONE
        smallPanel.visibility = GONE
        panelBackground.visibility = GONE
        recordStarted = false
        timerRunning = false
        timer.setOnChronometerTickListener { onTimerTick(it) }
        panelState = 1
        if (sizeMode == 0) {
            sizeMode = 1
        }
        // Measures hoverLayout and copies its measured height into the container's layout params,
        // so the container starts as tall as the menu content.
        val params = menuContainer.layoutParams
        hoverLayout.measure(params.width, -2)
        params.height = hoverLayout.measuredHeight
        menuContainer.layoutParams = params
        // Tablets only: registers hover targets for the buttons and panel background. Hover events
        // on the stop button also pause and restart the shrink countdown through onHoverEvent.
        if (FensaBexUtil.isTablet()) {
            hoverEffect = hoverLayout.hoverEffect
            hoverEffect.setUseDarkMode(true)
            FensaBexUtil.addHoverTarget(hoverEffect, recordAnimButton, 0, 0, 8)
            FensaBexUtil.addHoverTarget(hoverEffect, closeButton, 0, 0, 8)
            FensaBexUtil.addHoverTarget(hoverEffect, recordVideoButton, 0, 0, 8)
            FensaBexUtil.addHoverTarget(hoverEffect, stopButton, 0, 0, 13)
            FensaBexUtil.addHoverTarget(hoverEffect, panelBackground, 0, 0, 8)
            stopButton.setOnHoverListener { view, motionEvent -> onHoverEvent(view, motionEvent) }
        }
    }

    /**
     * In the expanded state (2), a tap restarts the three-second countdown. In the compact state
     * (3), it expands the pill. Other states ignore it.
     */
    private fun onTimerClicked(view: View) {
        when (panelState) {
            2 -> {
                cancelZoomTimer()
                scheduleZoomOut()
            }
            3 -> zoomBig()
        }
    }

    /**
     * Entering with the pointer pauses the countdown and leaving restarts it. Returning false
     * leaves the event to the view's own hover handling.
     */
    private fun onHoverEvent(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_HOVER_ENTER -> cancelZoomTimer()
            MotionEvent.ACTION_HOVER_EXIT -> scheduleZoomOut()
        }
        return false
    }

    /**
     * Allows one pixel of slack. For example, with rect.left = 0, x values of 0 and 1 both count
     * as touching the left edge.
     */
    private fun isAtLeftEdge(rect: Rect): Boolean {
        return getShipX() <= rect.left + 1
    }

    /**
     * Uses hoverLayout's current width, so callers test the edges before they change any size.
     */
    private fun isAtRightEdge(rect: Rect): Boolean {
        return getShipX() + hoverLayout.width >= rect.right - 1
    }

    /**
     * Checks once the elapsed time since base reaches 3,600,000 ms (one hour). The switch happens
     * only if the panel is at rest in state 2 or 3. After that the tick listener is removed, so
     * the widening runs once. In any other state the check repeats on the next tick.
     */
    private fun onTimerTick(chronometer: Chronometer) {
        if (SystemClock.elapsedRealtime() - chronometer.base >= 3600000L && sizeMode != 2 && promoteByPanelState()) {
            sizeMode = 2
            timer.onChronometerTickListener = null
        }
    }

    /**
     * Returns false without changing anything when the panel is animating or in the menu, so
     * onTimerTick keeps trying.
     */
    private fun promoteByPanelState(): Boolean {
        LogUtils2.d(TAG, "promoteFormat: panel=$panelState")
        when (panelState) {
            2 -> promoteBig()
            3 -> promoteSmall()
            else -> return false
        }
        return true
    }

    /**
     * Widens the expanded pill from main_menu_stop_width to main_menu_stop_small_width. The window
     * gets its final width at once, shifted left by margin, and the container then grows from the
     * old width while its leftMargin eases to 0. For a difference of 60 px in the middle of the
     * screen: margin 30, the window moves 30 px left, and each side grows 30 px. At the left edge
     * it grows only rightward, and at the right edge only leftward.
     */
    private fun promoteBig() {
        LogUtils2.d(TAG, "promoteBig")
        val rect = FensaBexUtil.getShotRect(context)
        val atLeftEdge = isAtLeftEdge(rect)
        val atRightEdge = isAtRightEdge(rect)
        val smallWidth = resources.getDimensionPixelSize(R.dimen.main_menu_stop_width)
        val bigWidth = resources.getDimensionPixelSize(R.dimen.main_menu_stop_small_width)
        val shipHeight = getShipHeight()
        (timerContainer.layoutParams as RelativeLayout.LayoutParams).width = bigWidth
        val layoutParams = menuContainer.layoutParams as RelativeLayout.LayoutParams
        val margin = when {
            atLeftEdge -> 0
            atRightEdge -> bigWidth - smallWidth
            else -> (bigWidth - smallWidth) / 2
        }
        layoutParams.leftMargin = margin
        // The stop button starts offset by the growth on the side being added and eases back to 0,
        // so it seems to stay in place. RTL mirrors the offsets.
        var translationX = when {
            atLeftEdge -> (-(bigWidth - smallWidth)).toFloat()
            atRightEdge -> 0f
            else -> (-(bigWidth - smallWidth) / 2).toFloat()
        }
        if (FensaBexUtil.isRtl(resources)) {
            translationX = when {
                atLeftEdge -> 0f
                atRightEdge -> (bigWidth - smallWidth).toFloat()
                else -> ((bigWidth - smallWidth) / 2).toFloat()
            }
        }
        val shipX = getShipX()
        stopButton.translationX = translationX
        updateLayoutBounds(shipX - margin, getShipY(), bigWidth, shipHeight)
        shipController?.setSize(bigWidth, shipHeight)
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 250L
        animator.interpolator = Interpolators.getOvershootInterpolator()
        // A val copy of the start offset for the update lambda.
        val capturedTranslationX = translationX
        animator.addUpdateListener {
            val animationFraction = it.animatedValue as Float
            layoutParams.width = (smallWidth + (bigWidth - smallWidth) * animationFraction).toInt()
            layoutParams.leftMargin = (margin + (0 - margin) * animationFraction).toInt()
            menuContainer.layoutParams = layoutParams
            stopButton.translationX = capturedTranslationX + (0 - capturedTranslationX) * animationFraction
        }
        // The countdown is paused during the growth and restarted when it ends, so the pill does
        // not shrink mid-animation.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                runningAnimators.add(animation)
                cancelZoomTimer()
            }
            override fun onAnimationEnd(animation: Animator) {
                runningAnimators.remove(animation)
                scheduleZoomOut()
            }
        })
        animator.start()
    }

    /**
     * Widens the compact pill from main_menu_stop_rec_width to main_menu_stop_rec_width_begin,
     * using the same edge anchoring as promoteBig. Here panelBackground slides instead of the stop
     * button, and there is no RTL branch. The countdown is not touched, because the compact form
     * has none.
     */
    private fun promoteSmall() {
        LogUtils2.d(TAG, "promoteSmall")
        val rect = FensaBexUtil.getShotRect(context)
        val atLeftEdge = isAtLeftEdge(rect)
        val atRightEdge = isAtRightEdge(rect)
        val smallWidth = resources.getDimensionPixelSize(R.dimen.main_menu_stop_rec_width)
        val transitionWidth = resources.getDimensionPixelSize(R.dimen.main_menu_stop_rec_width_begin)
        val height = getShipHeight()
        val layoutParams = timerContainer.layoutParams as RelativeLayout.LayoutParams
        val panelLayoutParams = smallPanel.layoutParams as RelativeLayout.LayoutParams
        val containerLayoutParams = menuContainer.layoutParams as RelativeLayout.LayoutParams

        // The panel and timer container take the final width at once; only menuContainer animates.
        panelLayoutParams.width = transitionWidth
        layoutParams.width = transitionWidth

        val margin = when {
            atLeftEdge -> 0
            atRightEdge -> transitionWidth - smallWidth
            else -> (transitionWidth - smallWidth) / 2
        }
        containerLayoutParams.leftMargin = margin
        val translationX = when {
            atLeftEdge -> 0f
            atRightEdge -> (transitionWidth - smallWidth).toFloat()
            else -> ((transitionWidth - smallWidth) / 2).toFloat()
        }
        panelBackground.translationX = translationX
        updateLayoutBounds(getShipX() - margin, getShipY(), transitionWidth, getShipHeight())
        shipController?.setSize(transitionWidth, height)
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 250L
        animator.interpolator = Interpolators.getOvershootInterpolator()
        animator.addUpdateListener {
            val animationFraction = it.animatedValue as Float
            containerLayoutParams.width = (smallWidth + (transitionWidth - smallWidth) * animationFraction).toInt()
            containerLayoutParams.leftMargin = (margin + (0 - margin) * animationFraction).toInt()
            menuContainer.layoutParams = containerLayoutParams
            panelBackground.translationX = translationX + (0 - translationX) * animationFraction
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                runningAnimators.add(animation)
            }
            override fun onAnimationEnd(animation: Animator) {
                runningAnimators.remove(animation)
            }
        })
        animator.start()
    }

    /**
     * Runs from zoomRunnable three seconds after the panel settles in state 2. It shrinks the pill
     * toward the side it touches while the stop button fades and a half-transparent panel
     * background fades in. sizeMode picks the width pair; any other value returns with nothing
     * changed. The window keeps its size during the animation and is moved and shrunk only at the
     * end.
     */
    private fun zoomSmall() {
        LogUtils2.d(TAG, "zoomSmall")
        val bigWidth: Int
        val smallWidth: Int
        when (sizeMode) {
            1 -> {
                bigWidth = resources.getDimensionPixelSize(R.dimen.main_menu_stop_width)
                smallWidth = resources.getDimensionPixelSize(R.dimen.main_menu_stop_rec_width)
            }
            2 -> {
                bigWidth = resources.getDimensionPixelSize(R.dimen.main_menu_stop_small_width)
                smallWidth = resources.getDimensionPixelSize(R.dimen.main_menu_stop_rec_width_begin)
            }
            else -> return
        }
        val previousSizeMode = sizeMode
        val height = resources.getDimensionPixelSize(R.dimen.main_menu_stop_rec_height)
        // Measured from the window's current width, not from bigWidth. For example, a 260 px
        // window shrinking to 120 gives widthDiff 140 and halfWidthDiff 70.
        val widthDiff = getShipWidth() - smallWidth
        val halfWidthDiff = widthDiff / 2
        val currentX = getShipX()
        val rect = FensaBexUtil.getShotRect(context)
        val atLeftEdge = isAtLeftEdge(rect)
        val atRightEdge = isAtRightEdge(rect)

        // The background starts invisible (alpha 0) and its animator brings it to 0.5.
        smallPanel.visibility = VISIBLE
        panelBackground.visibility = VISIBLE
        panelBackground.alpha = 0f

        // RelativeLayout keeps rules until they are removed. The rules left by zoomBig or the
        // layout file are cleared before the one for the current edge is added.
        val panelLayoutParams = smallPanel.layoutParams as RelativeLayout.LayoutParams
        panelLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
        panelLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL)
        panelLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START)
        panelLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
        panelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        panelLayoutParams.width = smallWidth

        // The timer's marginEnd animates from its current value to the final margin plus the
        // removed width on the moving side. At the end it snaps back to finalMarginEnd, when the
        // window itself shrinks.
        val timerLayoutParams = timer.layoutParams as RelativeLayout.LayoutParams
        val startMarginEnd = timerLayoutParams.marginEnd
        val finalMarginEnd = resources.getDimension(R.dimen.main_menu_timer_margin_start)
        val stopTranslation = resources.getDimension(R.dimen.main_menu_stop_btn_translation_x)
        val startTranslationX = -stopTranslation
        val targetMarginEnd: Float
        // RTL swaps the anchoring. Touching the left edge pins the panel to parent end, and
        // touching the right edge pins it to parent start, with the extra margin.
        if (FensaBexUtil.isRtl(resources)) {
            if (!atLeftEdge) {
                if (atRightEdge) {
                    targetMarginEnd = widthDiff + finalMarginEnd
                    panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                } else {
                    targetMarginEnd = halfWidthDiff + finalMarginEnd
                    panelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                }
            } else {
                panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                targetMarginEnd = finalMarginEnd
            }
        } else if (atLeftEdge) {
            panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            targetMarginEnd = widthDiff + finalMarginEnd
        } else if (!atRightEdge) {
            targetMarginEnd = halfWidthDiff + finalMarginEnd
            panelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        } else {
            panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            targetMarginEnd = finalMarginEnd
        }
        // How far the container's left side moves inside the unchanged window: 0 at the left edge,
        // half the difference in the middle, all of it at the right edge. With the numbers above,
        // the middle case moves 70 px and the window ends at x + 70.
        val targetLeftMargin = when {
            atLeftEdge -> 0
            !atRightEdge -> halfWidthDiff
            else -> widthDiff
        }

        smallPanel.layoutParams = panelLayoutParams
        panelBackground.translationX = startTranslationX
        // Computed from the position at the start; the window is moved there in onAnimationEnd.
        val finalX = currentX + targetLeftMargin
        val y = getShipY()
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 250L
        animator.interpolator = Interpolators.getOvershootInterpolator()

        animator.addUpdateListener {
            val fraction = it.animatedValue as Float
            val stopLayoutParams = menuContainer.layoutParams as RelativeLayout.LayoutParams
            stopLayoutParams.width = (bigWidth + (smallWidth - bigWidth) * fraction).toInt()
            stopLayoutParams.leftMargin = (targetLeftMargin * fraction).toInt()
            menuContainer.layoutParams = stopLayoutParams

            timerLayoutParams.marginEnd = (startMarginEnd + (targetMarginEnd - startMarginEnd) * fraction).toInt()
            timer.layoutParams = timerLayoutParams
            panelBackground.translationX = startTranslationX + (0f - startTranslationX) * fraction
        }

        val compAlphaAnimator = ValueAnimator.ofInt(menuContainer.background.alpha, resources.getInteger(R.integer.main_menu_all_color_alpha))
        compAlphaAnimator.duration = 250L
        compAlphaAnimator.interpolator = Interpolators.getEaseInOutInterpolator()
        compAlphaAnimator.addUpdateListener {
            menuContainer.background.alpha = it.animatedValue as Int
        }

        // The stop button fades in 100 ms, faster than the other 250 ms parts, so it is gone
        // before the pill reaches its smallest size.
        val smallAlphaAnimator = ValueAnimator.ofFloat(stopButton.alpha, 0f)
        smallAlphaAnimator.duration = 100L
        smallAlphaAnimator.interpolator = Interpolators.getEaseInOutInterpolator()
        smallAlphaAnimator.addUpdateListener {
            stopButton.alpha = it.animatedValue as Float
        }

        val panelAlphaAnimator = ValueAnimator.ofFloat(0f, 0.5f)
        panelAlphaAnimator.duration = 250L
        panelAlphaAnimator.interpolator = Interpolators.getEaseInOutInterpolator()
        panelAlphaAnimator.addUpdateListener {
            panelBackground.alpha = it.animatedValue as Float
        }

        // State 5 is set on start, so dispatchTouchEvent neither drags nor treats a touch as a tap
        // to expand; both happen only in states 2 and 3. The stop button is disabled for the same
        // period.
        val set = AnimatorSet()
        set.playTogether(animator, compAlphaAnimator, smallAlphaAnimator, panelAlphaAnimator)
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                stopButton.isEnabled = false
                runningAnimators.add(animation)
                setPanelState(5)
            }

            // Removing zoomRunnable drops any shrink queued during the animation, so it cannot run
            // again on the compact panel.
            override fun onAnimationEnd(animation: Animator) {
                runningAnimators.remove(animation)
                removeCallbacks(zoomRunnable)

                val containerLayoutParams = menuContainer.layoutParams as RelativeLayout.LayoutParams
                containerLayoutParams.leftMargin = 0

                val timerContainerLayoutParams = timerContainer.layoutParams as RelativeLayout.LayoutParams
                timerContainerLayoutParams.width = smallWidth
                timerContainer.layoutParams = timerContainerLayoutParams

                // INVISIBLE keeps the stop button's layout space, and zoomBig can fade it back
                // without a layout jump.
                stopButton.visibility = INVISIBLE
                panelBackground.translationX = 0f

                timerLayoutParams.marginEnd = finalMarginEnd.toInt()
                timer.layoutParams = timerLayoutParams

                // The window is resized only now, so during the animation the shrinking container
                // had room inside the old window.
                updateLayoutBounds(finalX, y, smallWidth, height)
                setPanelState(3)
                shipController?.setSize(smallWidth, height)
                // Widens the compact form if sizeMode moved to 2 after this shrink began.
                if (sizeMode != previousSizeMode && sizeMode == 2) {
                    promoteSmall()
                }
            }
        })
        set.start()
    }

    /**
     * Reverses zoomSmall. It refuses while any tracked animator runs. Otherwise it moves and
     * widens the window at once, sets the container's leftMargin so the small pill stays where it
     * was, then grows the container while that margin eases to 0. For example, with widths 120 and
     * 200 in the middle of the screen, the window moves 40 px left and the margin animates from 40
     * to 0.
     */
    private fun zoomBig() {
        LogUtils2.d(TAG, "zoomBig: runningAnimators=${runningAnimators.size}")
        if (runningAnimators.isNotEmpty()) {
            return
        }
        val smallWidth: Int
        val bigWidth: Int
        when (sizeMode) {
            1 -> {
                smallWidth = resources.getDimensionPixelSize(R.dimen.main_menu_stop_rec_width)
                bigWidth = resources.getDimensionPixelSize(R.dimen.main_menu_stop_width)
            }
            2 -> {
                smallWidth = resources.getDimensionPixelSize(R.dimen.main_menu_stop_rec_width_begin)
                bigWidth = resources.getDimensionPixelSize(R.dimen.main_menu_stop_small_width)
            }
            else -> return
        }
        // The timer's marginEnd starts from main_menu_timer_margin_start plus the offset for the
        // side being added, then animates to main_menu_timer_margin_end.
        var computedMarginEnd = resources.getDimension(R.dimen.main_menu_timer_margin_start)
        val widthDiff = bigWidth - smallWidth
        val halfWidthDiff = widthDiff / 2

        val rect = FensaBexUtil.getShotRect(context)
        val atLeftEdge = isAtLeftEdge(rect)
        val atRightEdge = isAtRightEdge(rect)

        val layoutParams = menuContainer.layoutParams as RelativeLayout.LayoutParams
        val timerContainerLayoutParams = timerContainer.layoutParams as RelativeLayout.LayoutParams
        val panelLayoutParams = smallPanel.layoutParams as RelativeLayout.LayoutParams

        // Clears the horizontal rule that zoomSmall added before choosing one for the current
        // edge.
        panelLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START)
        panelLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL)
        panelLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
        timerContainerLayoutParams.width = bigWidth

        val timerLayoutParams = timer.layoutParams as RelativeLayout.LayoutParams
        val finalMarginEnd = resources.getDimensionPixelSize(R.dimen.main_menu_timer_margin_end)

        if (FensaBexUtil.isRtl(resources)) {
            if (atLeftEdge) {
                panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            } else if (!atRightEdge) {
                panelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                computedMarginEnd += halfWidthDiff
            } else {
                panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                computedMarginEnd += widthDiff
            }
        } else if (!atLeftEdge) {
            if (atRightEdge) {
                panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            } else {
                panelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                computedMarginEnd += halfWidthDiff
            }
        } else {
            panelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            computedMarginEnd += widthDiff
        }

        timerLayoutParams.marginEnd = computedMarginEnd.toInt()
        timer.layoutParams = timerLayoutParams

        val originalY = getShipY()
        val originalX: Int
        val targetLeftMargin: Int
        if (atLeftEdge) {
            originalX = getShipX() - 0
            targetLeftMargin = 0
        } else if (atRightEdge) {
            originalX = getShipX() - widthDiff
            targetLeftMargin = widthDiff
        } else {
            originalX = getShipX() - halfWidthDiff
            targetLeftMargin = halfWidthDiff
        }

        smallPanel.layoutParams = panelLayoutParams
        layoutParams.leftMargin = targetLeftMargin
        menuContainer.layoutParams = layoutParams
        // The controller's animation is stopped before the window is moved, and then the
        // controller gets the new size.
        shipController?.stopAnimation()
        updateLayoutBounds(originalX, originalY, timerContainerLayoutParams.width, timerContainerLayoutParams.height)
        shipController?.setSize(timerContainerLayoutParams.width, timerContainerLayoutParams.height)

        val initialMarginEnd = computedMarginEnd
        val alphaAnimator = ValueAnimator.ofFloat(0f, 1f)
        alphaAnimator.duration = 250L
        alphaAnimator.interpolator = Interpolators.getOvershootInterpolator()
        alphaAnimator.addUpdateListener {
            val fraction = it.animatedValue as Float
            layoutParams.width = (smallWidth + (bigWidth - smallWidth) * fraction).toInt()
            layoutParams.leftMargin = (targetLeftMargin + (0 - targetLeftMargin) * fraction).toInt()
            menuContainer.layoutParams = layoutParams

            timerLayoutParams.marginEnd = (initialMarginEnd + (finalMarginEnd - initialMarginEnd) * fraction).toInt()
            timer.layoutParams = timerLayoutParams
        }

        val alphaAnim3 = ValueAnimator.ofInt(menuContainer.background.alpha, resources.getInteger(R.integer.main_menu_color_alpha))
        alphaAnim3.duration = 250L
        alphaAnim3.interpolator = Interpolators.getEaseInOutInterpolator()
        alphaAnim3.addUpdateListener {
            menuContainer.background.alpha = it.animatedValue as Int
        }

        val alphaAnim1 = ValueAnimator.ofFloat(stopButton.alpha, 1f)
        alphaAnim1.duration = 250L
        alphaAnim1.interpolator = Interpolators.getEaseInOutInterpolator()
        alphaAnim1.addUpdateListener {
            stopButton.alpha = it.animatedValue as Float
        }

        val alphaAnim2 = ValueAnimator.ofFloat(panelBackground.alpha, 0f)
        alphaAnim2.duration = 250L
        alphaAnim2.interpolator = Interpolators.getEaseInOutInterpolator()
        alphaAnim2.addUpdateListener {
            panelBackground.alpha = it.animatedValue as Float
        }

        val previousSizeMode = sizeMode
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(alphaAnimator, alphaAnim3, alphaAnim2, alphaAnim1)
        // On start, the stop button becomes visible and the state becomes 4. On end, the panel
        // parts are hidden, the stop button is re-enabled and the state becomes 2. The pill is
        // then widened if the hour passed meanwhile; otherwise the countdown restarts.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                runningAnimators.remove(animation)
                panelBackground.visibility = GONE
                smallPanel.visibility = GONE
                stopButton.isEnabled = true
                setPanelState(2)
                if (sizeMode != previousSizeMode && sizeMode == 2) {
                    promoteBig()
                } else {
                    cancelZoomTimer()
                    scheduleZoomOut()
                }
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                runningAnimators.add(animation)
                stopButton.visibility = VISIBLE
                setPanelState(4)
            }
        })
        animatorSet.start()
    }

    /**
     * Turns the menu into the expanded recording pill over 350 ms. The container resizes to
     * main_menu_stop_width × main_menu_stop_rec_height, the menu buttons fade out in 150 ms, the
     * timer and stop button fade in, and the corners move to the scaled recording radius. When it
     * ends, the window is snapped to its new bounds, a FloatingRecordWindow is created for
     * dragging, and the shrink countdown starts.
     */
    fun expandToRecording() {
        val translation = resources.getDimension(R.dimen.main_menu_expand_translation_x)
        val shipWidth = getShipWidth()
        val shipHeight = getShipHeight()
        val targetWidth = resources.getDimensionPixelSize(R.dimen.main_menu_stop_width)
        val targetHeight = resources.getDimensionPixelSize(R.dimen.main_menu_stop_rec_height)
        val widthDiff = getShipWidth() - targetWidth
        val finalMarginEnd = resources.getDimensionPixelSize(R.dimen.main_menu_timer_margin_end)
        val halfWidthDiff = widthDiff / 2
        val rect = FensaBexUtil.getShotRect(context)
        val atLeftEdge = isAtLeftEdge(rect)
        val atRightEdge = isAtRightEdge(rect)
        timerContainer.visibility = VISIBLE
        stopButton.visibility = VISIBLE
        timer.visibility = VISIBLE
        stopButton.alpha = 0f
        stopButton.translationX = translation
        stopButton.isEnabled = false
        closeButton.isEnabled = false
        timer.alpha = 0f
        val menuDrawable = menuContainer.background as GradientDrawable
        val timerContainerLayoutParams = timerContainer.layoutParams as RelativeLayout.LayoutParams
        val timerLayoutParams = timer.layoutParams as RelativeLayout.LayoutParams
        val initialRadius = menuDrawable.cornerRadius
        val targetRadius = scaleFilletRadius(resources.getDimension(R.dimen.main_menu_record_start_radius))
        val buttonTranslationX: Float
        val stopStartTranslationX: Float
        val startMarginEnd: Float
        val closeTranslationX: Float
        // Depending on the edge touched and the layout direction, the timer container is pinned to
        // one side and three start offsets are picked: for the menu buttons, the close button and
        // the stop button. RTL mirrors the LTR choices.
        if (FensaBexUtil.isRtl(resources)) {
            if (atLeftEdge) {
                timerContainerLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
                timerContainerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
                timerContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                buttonTranslationX = translation
                stopStartTranslationX = translation
                startMarginEnd = finalMarginEnd + translation
                closeTranslationX = -translation
            } else if (!atRightEdge) {
                buttonTranslationX = -translation
                closeTranslationX = translation
                startMarginEnd = finalMarginEnd + translation
                stopStartTranslationX = -translation
            } else {
                startMarginEnd = finalMarginEnd - translation
                stopStartTranslationX = -translation
                timerContainerLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
                timerContainerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
                timerContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                buttonTranslationX = translation
                closeTranslationX = translation
            }
        } else if (atLeftEdge) {
            closeTranslationX = -translation
            timerContainerLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
            timerContainerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            timerContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            stopStartTranslationX = translation
            startMarginEnd = finalMarginEnd - translation
            buttonTranslationX = -translation
        } else if (!atRightEdge) {
            stopStartTranslationX = translation
            startMarginEnd = finalMarginEnd + translation
            closeTranslationX = -translation
            buttonTranslationX = translation
        } else {
            startMarginEnd = finalMarginEnd + translation
            stopStartTranslationX = -translation
            timerContainerLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
            timerContainerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            timerContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            buttonTranslationX = translation
            closeTranslationX = translation
        }
        // The timer starts shifted by the translation and eases to finalMarginEnd with the rest of
        // the expansion.
        timerLayoutParams.marginEnd = startMarginEnd.toInt()
        timer.layoutParams = timerLayoutParams
        val leftMargin = when {
            atLeftEdge -> 0
            !atRightEdge -> halfWidthDiff
            else -> widthDiff
        }
        timerContainer.layoutParams = timerContainerLayoutParams
        // Centres the new height inside the old one. For example, going from 300 px to 100 px
        // gives topMargin 100, so the window ends 100 px lower.
        val topMargin = (shipHeight - targetHeight) / 2
        val targetX = getShipX() + leftMargin
        val targetY = getShipY() + topMargin

        val expandAnimator = ValueAnimator.ofFloat(0f, 1f)
        expandAnimator.duration = 350L
        expandAnimator.interpolator = Interpolators.getOvershootInterpolator()
        expandAnimator.addUpdateListener {
            val fraction = it.animatedValue as Float
            // leftMargin and topMargin grow from 0, so the shrinking container slides toward the
            // edge-anchored target inside the unchanged window.
            val containerParams = menuContainer.layoutParams as RelativeLayout.LayoutParams
            containerParams.width = (shipWidth + (targetWidth - shipWidth) * fraction).toInt()
            containerParams.height = (shipHeight + (targetHeight - shipHeight) * fraction).toInt()
            containerParams.leftMargin = (leftMargin * fraction).toInt()
            containerParams.topMargin = (topMargin * fraction).toInt()
            menuContainer.layoutParams = containerParams

            val buttonOffset = buttonTranslationX * fraction
            recordAnimButton.translationX = buttonOffset
            recordVideoButton.translationX = buttonOffset
            closeButton.translationX = closeTranslationX * fraction

            timerLayoutParams.marginEnd = (startMarginEnd + (finalMarginEnd - startMarginEnd) * fraction).toInt()
            timer.layoutParams = timerLayoutParams

            stopButton.translationX = stopStartTranslationX + (0f - stopStartTranslationX) * fraction

            menuDrawable.cornerRadius = initialRadius + (targetRadius - initialRadius) * fraction
        }

        val menuAlphaAnimator = ValueAnimator.ofFloat(1f, 0f)
        menuAlphaAnimator.duration = 150L
        menuAlphaAnimator.interpolator = Interpolators.getEaseInOutInterpolator()
        menuAlphaAnimator.addUpdateListener {
            val value = it.animatedValue as Float
            recordAnimButton.alpha = value
            recordVideoButton.alpha = value
            closeButton.alpha = value
            iconView.alpha = value
        }

        val timerAlphaAnimator = ValueAnimator.ofFloat(0f, 1f)
        timerAlphaAnimator.duration = 350L
        timerAlphaAnimator.interpolator = Interpolators.getEaseInOutInterpolator()
        timerAlphaAnimator.addUpdateListener {
            val value = it.animatedValue as Float
            timer.alpha = value
            stopButton.alpha = value
        }

        val set = AnimatorSet()
        set.playTogether(expandAnimator, menuAlphaAnimator, timerAlphaAnimator)
        // focusTimer records, at start, whether one of the menu buttons held accessibility focus.
        // Only then does the end send an event of type 128 from the timer, 500 ms later.
        set.addListener(object : AnimatorListenerAdapter() {
            private var focusTimer = false

            override fun onAnimationEnd(animation: Animator) {
                runningAnimators.remove(animation)
                collapsedLayout.visibility = GONE
                val containerParams = menuContainer.layoutParams as RelativeLayout.LayoutParams
                containerParams.leftMargin = 0
                containerParams.topMargin = 0
                stopButton.translationX = 0f
                stopButton.isEnabled = true
                // The window is resized and moved only at the end, to the target computed before
                // the animation.
                updateLayoutBounds(targetX, targetY, targetWidth, targetHeight)
                setPanelState(2)
                // The controller gets the shot rect as its bounds and this view as its callback,
                // so drags come back through onPositionChanged.
                val controller = FloatingRecordWindow(context, windowManager, targetWidth, targetHeight)
                controller.setMode(0)
                controller.setBounds(rect.left, rect.top, rect.right, rect.bottom)
                controller.addCallback(this@MainMenuView)
                shipController = controller
                scheduleZoomOut()
                if (focusTimer) {
                    postDelayed({ timer.sendAccessibilityEvent(128) }, 500L)
                }
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                runningAnimators.add(animation)
                focusTimer = false
                // State 6 stops dispatchTouchEvent from dragging or handling taps during the
                // expansion.
                recordStarted = true
                setPanelState(6)
                if (!recordAnimButton.isAccessibilityFocused &&
                    !recordVideoButton.isAccessibilityFocused &&
                    !closeButton.isAccessibilityFocused) {
                    return
                }
                focusTimer = true
            }
        })
        set.start()
    }

    /**
     * Always passes the event on to the children, so the button clicks keep working.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val controller = shipController
        // Touches go to the controller only once it exists and the panel is at rest, expanded or
        // compact. In states 4, 5 and 6 nothing is forwarded.
        if (controller != null && (panelState == 2 || panelState == 3)) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                downTime = event.downTime
            }
            // Only the gesture that started with the last down event drags the window
            if (event.downTime == downTime) {
                controller.addMovement(event)
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> controller.onDown(event.x, event.y)
                    MotionEvent.ACTION_UP -> controller.onUp()
                    MotionEvent.ACTION_MOVE -> controller.onMove()
                }
            }
        }
        // In state 2, touching pauses the countdown and lifting or cancelling restarts it. In
        // state 3, a release close to the down point expands the pill. With a 10 px slop, a move
        // of 4 px across and 12 px down does not expand, because dy ≥ slop.
        when (panelState) {
            2 -> when (event.action) {
                MotionEvent.ACTION_DOWN -> cancelZoomTimer()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    cancelZoomTimer()
                    scheduleZoomOut()
                }
            }
            3 -> when (event.action) {
                MotionEvent.ACTION_DOWN -> touchDownPoint.set(event.rawX, event.rawY)
                MotionEvent.ACTION_UP -> {
                    val dx = abs(event.rawX - touchDownPoint.x)
                    val dy = abs(event.rawY - touchDownPoint.y)
                    if (dx < touchSlop && dy < touchSlop) {
                        zoomBig()
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Reports the view's class as Button, so screen readers announce it as a button.
     */
    private fun setButtonTalkback(view: View) {
        view.setAccessibilityDelegate(object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(
                view: View,
                accessibilityNodeInfo: AccessibilityNodeInfo
            ) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo)
                accessibilityNodeInfo.className = Button::class.java.name
            }
        })
    }

    /**
     * Builds the background with the recording radius once recordStarted is true, and the menu
     * radius before that.
     */
    private fun setContainerMenuBackground(systemLevel: Int) {
        FensaBexUtil.setContainerMenuBackground(
            context,
            menuContainer,
            if (recordStarted) R.dimen.main_menu_record_start_radius else R.dimen.main_menu_radius,
            systemLevel
        )
    }

    /**
     * Installed only if TalkBack was on when the views were built. The delegate turns the timer's
     * accessibility events into countdown and announcement control.
     */
    private fun setTimeTalkback(chronometer: Chronometer) {
        if (TalkBackListener.isTalkBackEnabled()) {
            chronometer.setAccessibilityDelegate(object : View.AccessibilityDelegate() {
                override fun onInitializeAccessibilityEvent(view: View, accessibilityEvent: AccessibilityEvent) {
                    // Events of type 0, content changes and announcements are ignored here. Any
                    // other event sets accessibilityFocused true only for focus or click. When
                    // that leaves neither focus nor hover, the countdown restarts; otherwise it is
                    // cancelled.
                    if (accessibilityEvent?.eventType != 0 &&
                        accessibilityEvent?.eventType != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED &&
                        accessibilityEvent?.eventType != AccessibilityEvent.TYPE_ANNOUNCEMENT) {
                        accessibilityFocused = accessibilityEvent?.eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED ||
                                accessibilityEvent?.eventType == AccessibilityEvent.TYPE_VIEW_CLICKED
                        if (!accessibilityFocused && !hoverActive) {
                            scheduleZoomOut()
                        } else {
                            cancelZoomTimer()
                        }
                    }
                    // While the timer runs, gaining focus starts the spoken-time loop. Clearing
                    // focus, or any event while the timer is stopped, cancels it.
                    if (accessibilityEvent?.eventType != AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED && timerRunning) {
                        if (timerRunning && accessibilityEvent?.eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                            startAnnounceTimer()
                        }
                    } else {
                        cancelAnnounceTimer()
                    }
                    // A content-changed event has its type rewritten to 0 before it is passed on.
                    if (accessibilityEvent != null && accessibilityEvent.eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
                        accessibilityEvent.eventType = 0
                    }
                    super.onInitializeAccessibilityEvent(view, accessibilityEvent)
                }

                // Removes the click and long-click actions from the node, so TalkBack offers no
                // activation. Touch clicks still reach onTimerClicked.
                override fun onInitializeAccessibilityNodeInfo(view: View, accessibilityNodeInfo: AccessibilityNodeInfo) {
                    super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo)
                    accessibilityNodeInfo.isClickable = false
                    accessibilityNodeInfo.isLongClickable = false
                    accessibilityNodeInfo.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK)
                    accessibilityNodeInfo.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK)
                }
            })
        }
    }

    /**
     * The base is a SystemClock.elapsedRealtime() value, as Chronometer expects. onTimerTick
     * measures the hour from it.
     */
    fun startRecordingTimer(initialTime: Long) {
        timer.base = initialTime
        timerRunning = true
        timer.start()
    }

    fun stopRecordingTimer() {
        timerRunning = false
        timer.stop()
    }

    /**
     * Shows the expanded recording look at once, without animation. The width comes from sizeMode.
     * It does not set panelState; resetLayout sets state 2 before calling it. It ends by starting
     * the shrink countdown.
     */
    fun showRecordingState() {
        collapsedLayout.visibility = GONE
        timerContainer.visibility = VISIBLE
        timer.visibility = VISIBLE
        stopButton.visibility = VISIBLE
        smallPanel.visibility = GONE
        panelBackground.visibility = GONE

        val menuDrawable = menuContainer.background as GradientDrawable
        menuDrawable.alpha = resources.getInteger(R.integer.main_menu_color_alpha)
        menuDrawable.cornerRadius = scaleFilletRadius(resources.getDimension(R.dimen.main_menu_record_start_radius))

        val windowWidthRecordStarted = getWindowWidthRecordStarted()
        val containerParams = menuContainer.layoutParams
        containerParams.width = windowWidthRecordStarted
        menuContainer.layoutParams = containerParams
        val timerContainerParams = timerContainer.layoutParams
        timerContainerParams.width = windowWidthRecordStarted
        timerContainer.layoutParams = timerContainerParams

        stopButton.alpha = 1f
        stopButton.translationX = 0f
        stopButton.visibility = VISIBLE
        timer.alpha = 1f

        val timerLayoutParams = timer.layoutParams as RelativeLayout.LayoutParams
        timerLayoutParams.marginEnd = resources.getDimensionPixelSize(R.dimen.main_menu_timer_margin_end)
        timer.layoutParams = timerLayoutParams

        recordStarted = true
        scheduleZoomOut()
    }

    /**
     * Moves the window only; its size is unchanged.
     */
    fun updateShipPosition(x: Int, y: Int) {
        val params = layoutParams as WindowManager.LayoutParams
        params.x = x
        params.y = y
        windowManager.updateViewLayout(this, params)
    }

    /**
     * Gives the container, hoverLayout and the window the same size, and moves the window, in one
     * step. The animations call it so all three stay in step.
     */
    fun updateLayoutBounds(x: Int, y: Int, width: Int, height: Int) {
        val containerParams = menuContainer.layoutParams as RelativeLayout.LayoutParams
        containerParams.width = width
        containerParams.height = height

        val hoverParams = hoverLayout.layoutParams as RelativeLayout.LayoutParams
        hoverParams.width = width
        hoverParams.height = height
        hoverLayout.layoutParams = hoverParams

        val windowParams = layoutParams as WindowManager.LayoutParams
        windowParams.x = x
        windowParams.y = y
        windowParams.width = width
        windowParams.height = height
        windowManager.updateViewLayout(this, windowParams)
    }

    /**
     * Passes the rect to the controller as its bounds. Before the first expansion this does
     * nothing.
     */
    fun setShipPadding(rect: Rect) {
        shipController?.setBounds(rect.left, rect.top, rect.right, rect.bottom)
    }

    private fun setPanelState(state: Int) {
        panelState = state
    }

    /**
     * Creates the listener once, so every registration gets the same instance.
     */
    private fun getChange(): AccessibilityUtils.AccessibilityFocusListener {
        if (changeListener == null) {
            changeListener = AccessibilityUtils.AccessibilityFocusListener { onHoverStateChanged(it) }
        }
        return changeListener!!
    }

    /**
     * Requires the view to have WindowManager.LayoutParams, which means it must already be added
     * as a window; otherwise the cast fails.
     */
    private fun getShipX(): Int {
        return (layoutParams as WindowManager.LayoutParams).x
    }

    private fun getShipY(): Int {
        return (layoutParams as WindowManager.LayoutParams).y
    }

    /**
     * The controller's callback moves the window to the new position; state is not used.
     */
    override fun onPositionChanged(x: Int, y: Int, state: Int) {
        updateShipPosition(x, y)
    }

    fun showMenuAnimation() {
        MenuAnimatorUtil.show(hoverLayout)
    }

    fun hideMenuAnimation() {
        MenuAnimatorUtil.hide(hoverLayout)
    }

    fun isRecordStarted(): Boolean {
        return recordStarted
    }

    fun isTimerRunning(): Boolean {
        return timerRunning
    }

    /**
     * Plays the show animation; on tablets the hover targets are updated when it completes. A
     * fillet listener is registered on each attach and unregistered in onDetachedFromWindow.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        MenuAnimatorUtil.show(hoverLayout) {
            if (FensaBexUtil.isTablet()) {
                hoverEffect.updateTargetsPosition(recordVideoButton)
                hoverEffect.updateTargetsPosition(recordAnimButton)
                hoverEffect.updateTargetsPosition(closeButton)
                hoverEffect.updateTargetsPosition(stopButton)
            }
        }
        filletListener = object : SystemFilletListener() {
            override fun onSystemFilletChanged(oldLevel: Int, newLevel: Int) {
                // Callbacks whose first level is -1 are skipped. Otherwise the background is
                // rebuilt with that level.
                if (oldLevel != -1) {
                    setContainerMenuBackground(oldLevel)
                }
            }
        }
        ThemeIconManager.getInstance().registerSystemFilletChangeListener(filletListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A pending shrink is dropped, so zoomSmall does not run on a detached view.
        removeCallbacks(zoomRunnable)
        ThemeIconManager.getInstance().unregisterSystemFilletChangeListener(filletListener)
    }

    fun setBaseTime(baseTime: Long) {
        timer.base = baseTime
    }

    fun setOnClickCloseListener(listener: View.OnClickListener) {
        setOnClickWithDebounce(closeButton, listener)
    }

    fun setOnClickRecordAnimListener(listener: View.OnClickListener?) {
        recordAnimButton.setOnClickListener(listener)
    }

    fun setOnClickRecordVideoListener(listener: View.OnClickListener?) {
        recordVideoButton.setOnClickListener(listener)
    }

    fun setOnClickStopListener(listener: View.OnClickListener) {
        setOnClickWithDebounce(stopButton, listener)
    }

    // Ignores clicks that follow the previous one within 500 ms
    private fun setOnClickWithDebounce(view: View, listener: View.OnClickListener) {
        view.setOnClickListener {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            // The time is kept in a tag on each view, so the close and stop buttons debounce
            // separately. Clicks at 1000 and 1300 ms: the second is ignored. A click at 1600
            // passes, because an ignored click does not update the stored time.
            val lastClickTime = it.getTag(R.id.last_click_time) as Long?
            if (lastClickTime != null && elapsedRealtime - lastClickTime < 500L) {
                return@setOnClickListener
            }
            it.setTag(R.id.last_click_time, elapsedRealtime)
            listener.onClick(it)
        }
    }

    /**
     * Sets the main_menu_button_working tag of both record buttons back to false.
     */
    fun resetButtonTags() {
        recordAnimButton.setTag(R.id.main_menu_button_working, false)
        recordVideoButton.setTag(R.id.main_menu_button_working, false)
    }

    /**
     * Rebuilds the view tree and restores the state. It reads the timer base, the flags, the
     * position, the width and the visibility first, because initViews replaces every child view. A
     * recording panel always returns expanded (state 2), even if it was compact, with its centre
     * kept. A menu panel is measured again at main_menu_collapse_timer_width.
     */
    fun resetLayout() {
        LogUtils2.d(TAG, "resetLayout: isRecordStarted = $recordStarted")
        val baseTime = this.baseTime
        val wasTimerRunning = isTimerRunning()
        val isRecordStarted = isRecordStarted()
        var currentX = getShipX()
        val currentY = getShipY()
        val currentWidth = getShipWidth()
        val visibility = hoverLayout.visibility

        // Drops the controller callback and all running animations before the old hoverLayout is
        // removed; the callback is added again at the end.
        releaseResources()
        removeView(hoverLayout)
        initViews()

        val newWidth: Int
        val newHeight: Int

        if (isRecordStarted) {
            panelState = 2
            showRecordingState()
            newWidth = getWindowWidthRecordStarted()
            newHeight = resources.getDimensionPixelSize(R.dimen.main_menu_stop_rec_height)
            // Keeps the centre. For example, x 100 and width 200 give centre 200; a new width of
            // 260 gives x 70. That x is then clamped into the shot rect.
            val centerX = currentX + currentWidth / 2
            val bounds = FensaBexUtil.getShotRect(context)
            currentX = centerX - newWidth / 2

            if (currentX < bounds.left) {
                currentX = bounds.left
            } else if (currentX + newWidth > bounds.right) {
                currentX = bounds.right - newWidth
            }

            // Restarting with the old base continues the same elapsed time on the new chronometer.
            if (wasTimerRunning) {
                startRecordingTimer(baseTime)
            } else {
                setBaseTime(baseTime)
            }
        } else {
            panelState = 1
            newWidth = resources.getDimensionPixelSize(R.dimen.main_menu_collapse_timer_width)
            val widthSpec = View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            hoverLayout.measure(widthSpec, heightSpec)
            newHeight = hoverLayout.measuredHeight
            LogUtils2.d(TAG, "newShipHeight = $newHeight")
        }

        hoverLayout.visibility = visibility
        updateLayoutBounds(currentX, currentY, newWidth, newHeight)
        shipController?.setSize(newWidth, newHeight)
        shipController?.addCallback(this)
    }

    /**
     * Before the first layout pass height is 0, so the measured height from initViews or
     * resetLayout is used.
     */
    fun getShipHeight(): Int {
        return if (hoverLayout.height == 0) {
            hoverLayout.measuredHeight
        } else {
            hoverLayout.height
        }
    }

    /**
     * Before the first layout pass width is 0, so the width in the layout params is used.
     */
    fun getShipWidth(): Int {
        return if (hoverLayout.width == 0) {
            hoverLayout.layoutParams.width
        } else {
            hoverLayout.width
        }
    }

    /**
     * Cancelling runs the animators' end listeners; see cancelAllAnimations.
     */
    fun releaseResources() {
        shipController?.removeCallback(this)
        cancelAllAnimations()
    }

    val baseTime: Long
        get() {
            return timer.base
        }

    fun getLocation(): Point {
        val params = layoutParams as WindowManager.LayoutParams
        return Point(params.x, params.y)
    }

    /**
     * Gives the expanded width for the current sizeMode. Any value other than 2 uses
     * main_menu_stop_width.
     */
    private fun getWindowWidthRecordStarted(): Int {
        return when (sizeMode) {
            1 -> resources.getDimensionPixelSize(R.dimen.main_menu_stop_width)
            2 -> resources.getDimensionPixelSize(R.dimen.main_menu_stop_small_width)
            else -> resources.getDimensionPixelSize(R.dimen.main_menu_stop_width)
        }
    }

    companion object {
        private const val TAG = "MainMenuView"
    }
}
