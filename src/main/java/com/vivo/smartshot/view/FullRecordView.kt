/*
 * A floating screen-recording control that lives in a WindowManager overlay and follows a numeric
 * status: in status 2 a tap expands it through zoomBig, status 3 covers that expand animation,
 * status 1 is the expanded state, and status 4 is set once stop is clicked. When shown it scales
 * and fades in, then creates or resizes a FloatingRecordWindow that handles dragging and calls
 * back onWindowMove, which shifts the overlay or the background inside it. The menu centre is
 * saved per orientation as "centerX/screenWidth/centerY/screenHeight" and rescaled to the current
 * real screen size when read back. AnimatorSets in flight are kept in animators, so zoomBig starts
 * only when none are running and cancelAnimations can stop them all. Attaching registers EventBus
 * and the fillet listener, and detaching stops recording and unregisters both.
 */
package com.vivo.smartshot.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.PathInterpolator
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.RelativeLayout

import com.vivo.framework.themeicon.ThemeIconManager
import com.vivo.smartshot.R
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.FensaBexUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.util.Locale

import recordwindow.FloatingRecordWindow

import windowcallback.WindowCallback

import events.NavBarEvent

import org.greenrobot.eventbus.ThreadMode

import prefs.FensaBexPrefs

import vivo.app.themeicon.SystemFilletListener

class FullRecordView protected constructor() : RelativeLayout(null), WindowCallback {
    /**
     * Target alpha for bgView's background drawable at the end of the zoomBig animation.
     */
    private var backgroundAlpha: Int = 0
    private lateinit var windowManager: WindowManager
    /**
     * Chooses between the format 1 and format 2 widths; any value other than 1 or 2 makes
     * getBigWidth and getSmallWidth return 0.
     */
    private var timeFormat: Int = 0
    private var bigWidthFormat1: Int = 0
    private var bigWidthFormat2: Int = 0
    private var smallWidthFormat1: Int = 0
    private var smallWidthFormat2: Int = 0
    /**
     * Display rotation seen at the last configuration change, so onConfigurationChanged can
     * reposition only when the rotation really changes.
     */
    private var lastRotation: Int = 0
    /**
     * SystemClock.elapsedRealtime taken in stopRecording; stays 0 until recording is stopped.
     */
    private var timestampOnStop: Long = 0
    /**
     * Raw screen position of ACTION_DOWN in status 2, compared on ACTION_UP to tell a tap from a
     * drag, and cleared on up or cancel.
     */
    private var pressPoint: PointF? = null
    private var recordWindow: FloatingRecordWindow? = null
    private var filletListener: SystemFilletListener? = null
    /**
     * 1 expanded, 2 tap-to-expand, 3 expanding, 4 stop clicked; 3 and 4 block moveWindow, and 3
     * also stops touches from reaching recordWindow.
     */
    private var status: Int = 0
    /**
     * Largest raw movement in x and in y that still counts as a tap in status 2.
     */
    private var touchSlop: Float = 0f
    private var running: Boolean = false
    /**
     * Posted with a 3000 ms delay by startZoomTimer and removed by cancelZoomTimer and
     * cancelAnimations.
     */
    private lateinit var zoomTimerRunnable: Runnable
    /**
     * Allowed screen region from FensaBexUtil.getShotRect; it bounds clampPoint, the edge checks
     * and moveWindow, and a copy of it is pushed to recordWindow through setSafeRect.
     */
    private lateinit var safeArea: Rect
    /**
     * AnimatorSets currently running: each adds itself in onAnimationStart and removes itself in
     * onAnimationEnd.
     */
    private lateinit var animators: MutableList<Animator>
    /**
     * Reused output point for toLocalPoint, so ACTION_DOWN does not allocate.
     */
    private lateinit var touchPoint: PointF
    private lateinit var bgView: View
    private lateinit var stopView: View
    private lateinit var controlView: ImageView
    private lateinit var timeView: Chronometer
    private lateinit var pointView: View

    /**
     * 加载保存的菜单位置坐标
     */
    private fun loadConfigPoint(windowWidth: Int, windowHeight: Int, menuKey: String): Point? {
        // Returns null when nothing is saved or the value does not split into exactly four parts;
        // each part must be an integer, since toInt throws on anything else.
        val point = FensaBexPrefs.getString2(context, menuKey, "")
        if (point.isEmpty()) {
            return null
        }

        val parts = point.split("/")
        if (parts.size != 4) {
            return null
        }

        val centerX = parts[0].toInt()
        val screenWidth = parts[1].toInt()
        val centerY = parts[2].toInt()
        val screenHeight = parts[3].toInt()
        val realScreenSize = FensaBexUtil.getRealScreenSize(context)
        // Rescales the saved centre to the current screen by multiplying before dividing, e.g.
        // 540/1080/1200/2400 on a 1440x3200 screen gives 1440*540/1080 = 720 and 3200*1200/2400 =
        // 1600; half the window size is then taken off to get the top-left corner, which is
        // clamped.
        val screenX = realScreenSize.x * centerX / screenWidth
        val screenY = realScreenSize.y * centerY / screenHeight
        val configPoint = clampPoint(windowWidth, windowHeight, screenX - windowWidth / 2, screenY - windowHeight / 2)
        return configPoint
    }

    /**
     * 获取菜单的初始位置（如果没有保存过位置，则使用这个方法）
     */
    private fun getDefaultPoint(windowWidth: Int, windowHeight: Int): Point {
        val point: Point
        // Portrait phones, and foldables whose aspect type is 2, put the menu at the safe area's
        // right edge, space_large above the real screen bottom (screen height 2400, space 60,
        // window 100 gives y = 2240); every other case centres it vertically.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (FensaBexUtil.isPhone()
                || (FensaBexUtil.isFoldable() &&
                        FensaBexUtil.getScreenAspectType(context) == 2)
            ) {
                val y = context.resources.getDimensionPixelSize(R.dimen.space_large)
                val realScreenSize = FensaBexUtil.getRealScreenSize(context)
                point = Point(safeArea.right - windowWidth, realScreenSize.y - y - windowHeight)
            } else {
                val realScreenSize = FensaBexUtil.getRealScreenSize(context)
                point = Point(safeArea.right - windowWidth, (realScreenSize.y - windowHeight) / 2)
            }
        } else {
            val realScreenSize = FensaBexUtil.getRealScreenSize(context)
            point = Point(safeArea.right - windowWidth, (realScreenSize.y - windowHeight) / 2)
        }
        return point
    }

    /**
     * 根据宽度、高度把目标坐标限制在安全区域内
     */
    private fun clampPoint(width: Int, height: Int, targetX: Int, targetY: Int): Point {
        // The far edge is checked first, so a window wider or taller than the safe area ends up at
        // right - width or bottom - height, even if that is before safeArea.left or top. With left
        // 0, right 1080 and width 200, targetX 950 becomes 880 and targetX -30 becomes 0.
        val right = safeArea.right
        val pointX = if (targetX + width > right) {
            right - width
        } else {
            maxOf(targetX, safeArea.left)
        }

        val bottom = safeArea.bottom
        val pointY = if (targetY + height > bottom) {
            bottom - height
        } else {
            maxOf(targetY, safeArea.top)
        }

        return Point(pointX, pointY)
    }

    private fun showWindow() {
        LogUtils2.debug("FullRecordView", "showWindow: $this")
        // Animates scale and alpha from their current values to 1; the AnimatorSet is tracked in
        // animators while it runs.
        val interpolator = PathInterpolator(0.25f, 0.1f, 0.14f, 1f)
        val animatorContent = createFloatAnimator(scaleX, 1f, 300, interpolator) {
            scaleX = it.animatedValue as Float
        }
        val animatorPoint = createFloatAnimator(scaleY, 1f, 300, interpolator) {
            scaleY = it.animatedValue as Float
        }
        val repairInterpolator = PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f)
        val animatorAlpha = createFloatAnimator(alpha, 1f, 250, repairInterpolator) {
            alpha = it.animatedValue as Float
        }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animatorContent, animatorPoint, animatorAlpha)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animators.remove(animation)
                val layoutParams = layoutParams as WindowManager.LayoutParams
                // Before the first measure, width and height are 0, so the window size is taken
                // from the overlay's layout params instead.
                val windowWidth = if (width == 0) layoutParams.width else width
                val windowHeight = if (height == 0) layoutParams.height else height
                // The drag window is created or resized only after the entrance animation, and
                // only then does the 3000 ms zoom timer begin.
                updateWindow(windowWidth, windowHeight)
                startZoomTimer()
            }

            override fun onAnimationStart(animation: Animator) {
                animators.add(animation)
            }
        })
        animatorSet.start()
    }

    private fun updateLayoutPosition() {
        // Reloads the safe area, passes it to recordWindow, and places the overlay at the rescaled
        // saved centre, or at the default point when none is saved; called on rotation and nav bar
        // changes.
        safeArea.set(FensaBexUtil.getShotRect(context))
        recordWindow?.setSafeRect(safeArea.left, safeArea.top, safeArea.right, safeArea.bottom)
        val point = getMenuPosition(width, height)
        val layoutParams = layoutParams as WindowManager.LayoutParams
        layoutParams.x = point.x
        layoutParams.y = point.y
        windowManager.updateViewLayout(this, layoutParams)
    }

    private fun updateWindow(targetWidth: Int, targetHeight: Int) {
        // Reuses the existing FloatingRecordWindow and only updates its size and safe rect;
        // otherwise creates one with window type 0 and this view as its callback, which is how
        // onWindowMove gets called.
        var createdWindow = recordWindow
        if (createdWindow != null) {
            createdWindow.setWindowSize(targetWidth, targetHeight)
            createdWindow.setSafeRect(safeArea.left, safeArea.top, safeArea.right, safeArea.bottom)
        } else {
            createdWindow = FloatingRecordWindow(context, windowManager, targetWidth, targetHeight).apply {
                setWindowType(0)
                setSafeRect(safeArea.left, safeArea.top, safeArea.right, safeArea.bottom)
                setWindowCallback(this@FullRecordView)
            }
        }
        recordWindow = createdWindow
    }

    /**
     * Takes coordinates local to this view and subtracts bgView's margins, giving a point relative
     * to the visible background.
     */
    private fun toLocalPoint(rawX: Float, rawY: Float, outPoint: PointF) {
        val layoutParams = bgView.layoutParams as LayoutParams
        outPoint.x = rawX - layoutParams.leftMargin
        outPoint.y = rawY - layoutParams.topMargin
    }

    /**
     * 拖动时移动悬浮窗；到达安全区域边缘时改为移动背景的左边距
     */
    private fun moveWindow(targetX: Int, targetY: Int) {
        // No moves while expanding (3) or after stop is clicked (4), so a drag cannot fight the
        // zoom animation or the stop flow.
        if (status == 3 || status == 4) {
            return
        }
        val layoutParams = layoutParams as WindowManager.LayoutParams
        layoutParams.y = targetY
        val contentLayoutParams = bgView.layoutParams as LayoutParams
        var layoutX = layoutParams.x
        var contentMargin = contentLayoutParams.leftMargin
        // targetX is where the background's left edge should land on screen; expectedLeft is the
        // window x that would keep the current inner margin, and dx is how far the background must
        // travel.
        val expectedLeft = targetX - contentMargin
        var dx = targetX - (layoutX + contentMargin)
        val layoutWidth = layoutParams.width
        val contentWidth = contentLayoutParams.width
        // Margin that centres the background inside the wider window; the background is brought
        // back to this margin when it moves away from an edge.
        val centerMargin = (layoutWidth - contentWidth) / 2
        var actualDeltaX = 0
        if (dx > 0) {
            // Moving right into the safe right edge: instead of pushing the window past the edge,
            // the background slides right inside the window until it touches the window's right
            // side, and only the rest of dx moves the window.
            if (expectedLeft + layoutWidth > safeArea.right) {
                if (contentMargin + contentWidth < layoutWidth) {
                    // Example: window 300, background 200, margin 50, layoutX 780, safe right
                    // 1080, targetX 850 gives dx 20 and 50+200+20 = 270 <= 300, so the margin
                    // becomes 70 and the window stays at 780.
                    if (contentMargin + contentWidth + dx <= layoutWidth) {
                        contentMargin += dx
                        actualDeltaX = dx
                        contentLayoutParams.leftMargin = contentMargin
                    } else {
                        actualDeltaX = layoutWidth - (contentMargin + contentWidth)
                        contentMargin = layoutWidth - contentWidth
                        layoutX += dx - actualDeltaX
                        contentLayoutParams.leftMargin = contentMargin
                    }
                    bgView.layoutParams = contentLayoutParams
                } else {
                    layoutX = expectedLeft
                }
            } else if (layoutX >= safeArea.left) {
                if (contentMargin < centerMargin) {
                    if (contentMargin + dx <= centerMargin) {
                        contentMargin += dx
                        actualDeltaX = dx
                        contentLayoutParams.leftMargin = contentMargin
                    } else {
                        // Reduces to centerMargin - contentMargin, so the background stops exactly
                        // at centre and the remaining dx moves the window.
                        actualDeltaX = dx - (contentMargin + dx - centerMargin)
                        contentMargin = centerMargin
                        layoutX += dx - actualDeltaX
                        contentLayoutParams.leftMargin = contentMargin
                    }
                    bgView.layoutParams = contentLayoutParams
                } else {
                    layoutX = expectedLeft
                }
            } else {
                layoutX += dx
            }
        } else if (dx < 0) {
            // Mirror of the right-edge case: moving left past the safe left edge slides the
            // background toward margin 0 before the window moves.
            if (expectedLeft < safeArea.left) {
                if (contentMargin > 0) {
                    if (contentMargin + dx >= 0) {
                        contentMargin += dx
                        actualDeltaX = dx
                        contentLayoutParams.leftMargin = contentMargin
                    } else {
                        actualDeltaX = dx - (contentMargin + dx - 0)
                        contentMargin = 0
                        layoutX += dx - actualDeltaX
                        contentLayoutParams.leftMargin = contentMargin
                    }
                    bgView.layoutParams = contentLayoutParams
                } else {
                    layoutX = expectedLeft
                }
            } else if (layoutX + layoutWidth <= safeArea.right) {
                if (contentMargin > centerMargin) {
                    val nextMargin = contentMargin + dx
                    if (nextMargin >= centerMargin) {
                        actualDeltaX = dx
                        contentMargin = nextMargin
                        contentLayoutParams.leftMargin = contentMargin
                    } else {
                        actualDeltaX = centerMargin - contentMargin
                        contentMargin = centerMargin
                        layoutX += dx - actualDeltaX
                        contentLayoutParams.leftMargin = contentMargin
                    }
                    bgView.layoutParams = contentLayoutParams
                } else {
                    layoutX = expectedLeft
                }
            } else {
                layoutX += dx
            }
        }
        layoutParams.x = layoutX
        // The point and time views follow only the background's shift inside the window, because a
        // window move already carries them.
        pointView.translationX += actualDeltaX
        timeView.translationX += actualDeltaX
        windowManager.updateViewLayout(this, layoutParams)
        // Saves the new centre on every move, so the position survives being hidden and rotated.
        updateMenuCenter(layoutX, targetY, layoutParams.width, layoutParams.height)
    }

    private fun updateMenuCenter(targetX: Int, targetY: Int, targetWidth: Int, targetHeight: Int) {
        val finalMenuKey: String
        // Stores the centre together with the current real screen size, so loadConfigPoint can
        // rescale it to a different screen; orientations other than portrait and landscape are not
        // saved.
        val centerX = targetX + targetWidth / 2
        val centerY = targetY + targetHeight / 2
        val configurationOrientation = context.resources.configuration.orientation
        val realScreenSize = FensaBexUtil.getRealScreenSize(context)
        when (configurationOrientation) {
            Configuration.ORIENTATION_PORTRAIT -> finalMenuKey = "record_menu_portrait_center"
            Configuration.ORIENTATION_LANDSCAPE -> finalMenuKey = "record_menu_landscape_center"
            else -> return
        }
        saveMenuPosition(finalMenuKey, centerX, realScreenSize.x, centerY, realScreenSize.y)
    }

    private fun saveMenuPosition(menuKey: String, centerX: Int, screenWidth: Int, centerY: Int, screenHeight: Int) {
        // A fixed locale keeps the %d output in ASCII digits, which the split("/") and toInt in
        // loadConfigPoint parse back.
        val point = String.format(Locale.CHINA, "%d/%d/%d/%d", centerX, screenWidth, centerY, screenHeight)
        FensaBexPrefs.putString2(context, menuKey, point)
    }

    private fun zoomBig() {
        LogUtils2.debug("FullRecordView", "zoomBig: animators size ${animators.size}")
        // Runs only when no tracked animation is in progress, so repeated taps cannot start
        // overlapping expansions.
        if (animators.isEmpty()) {
            val smallWidth = getSmallWidth()
            val bigWidth = getBigWidth()
            val centerMargin = (bigWidth - smallWidth) / 2
            val dimensionOffset = resources.getDimension(R.dimen.space_small_6)
            val zoomInterpolator = PathInterpolator(0.38f, 0.12f, 0.3f, 1.0f)
            val repairInterpolator = PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f)

            val startTranslationX = pointView.translationX
            val endTranslationX = startTranslationX - dimensionOffset
            val atLeftEdge = isAtLeftEdge
            val atRightEdge = isAtRightEdge
            val startTimeTranslationX = timeView.translationX
            var startMarginLeft = 0
            // The small background starts at the left end at the left edge, at the right end at
            // the right edge, and centred otherwise; it then widens toward margin 0, so it grows
            // away from the nearest safe edge.
            startMarginLeft = when {
                atLeftEdge -> 0
                atRightEdge -> bigWidth - smallWidth
                else -> centerMargin
            }

            val bgLayoutParams = bgView.layoutParams as LayoutParams
            bgLayoutParams.leftMargin = startMarginLeft
            bgView.layoutParams = bgLayoutParams
            // The drag window is hidden while the size changes and rebuilt at bigWidth when the
            // animation ends.
            recordWindow?.hide()

            val animatorSize = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 250
                interpolator = zoomInterpolator
                addUpdateListener {
                    val ratio = it.animatedValue as Float
                    // Width and margin are interpolated by ratio, e.g. small 100 and big 300 with
                    // a centred start margin of 100 give width 200 and margin 50 at ratio 0.5.
                    bgLayoutParams.width = (smallWidth + (bigWidth - smallWidth) * ratio).toInt()
                    bgLayoutParams.leftMargin = (startMarginLeft + (0 - startMarginLeft) * ratio).toInt()
                    bgView.layoutParams = bgLayoutParams
                    timeView.translationX = startTimeTranslationX + (0 - startTimeTranslationX) * ratio
                    // The time view slides back to translation 0 while the point view shifts left
                    // by space_small_6 and fades out.
                    pointView.translationX = startTranslationX + (endTranslationX - startTranslationX) * ratio
                }
            }

            val animatorAlpha = createIntAnimator(
                bgView.background.alpha,
                backgroundAlpha,
                250,
                repairInterpolator
            ) {
                val bgBg = bgView.background
                bgBg.alpha = it.animatedValue as Int
            }
            val animatorShow = createFloatAnimator(stopView.alpha, 1f, 250, repairInterpolator) {
                stopView.alpha = it.animatedValue as Float
                controlView.alpha = it.animatedValue as Float
            }
            val animatorHide = createFloatAnimator(pointView.alpha, 0f, 250, repairInterpolator) {
                pointView.alpha = it.animatedValue as Float
            }

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(listOf(animatorSize, animatorAlpha, animatorHide, animatorShow))
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Status 1 and enabled buttons are set only when the animation ends, so stop
                    // and control cannot be clicked halfway through the expansion.
                    status = 1
                    animators.remove(animation)
                    pointView.visibility = GONE
                    stopView.isEnabled = true
                    controlView.isEnabled = true
                    updateWindow(bigWidth, this@FullRecordView.height)
                    // Cancelling first matters because startZoomTimer only posts and never removes
                    // an earlier posting.
                    cancelZoomTimer()
                    startZoomTimer()
                }

                override fun onAnimationStart(animation: Animator) {
                    // Status 3 during the animation blocks drag forwarding in onTouchEvent and
                    // moves in moveWindow.
                    status = 3
                    animators.add(animation)
                    stopView.visibility = VISIBLE
                    controlView.visibility = VISIBLE
                }
            })
            animatorSet.start()
        }
    }

    /**
     * Builds an unstarted float ValueAnimator from start to end with the given duration,
     * interpolator and update listener; callers start it or add it to an AnimatorSet.
     */
    private fun createFloatAnimator(
        start: Float,
        end: Float,
        duration: Long,
        interpolator: TimeInterpolator,
        listener: ValueAnimator.AnimatorUpdateListener
    ): ValueAnimator {
        val animator = ValueAnimator.ofFloat(start, end).apply {
            this.duration = duration
            this.interpolator = interpolator
            this.addUpdateListener(listener)
        }
        return animator
    }

    /**
     * Int version of createFloatAnimator, used for the background drawable's alpha.
     */
    private fun createIntAnimator(
        start: Int,
        end: Int,
        duration: Long,
        interpolator: TimeInterpolator,
        listener: ValueAnimator.AnimatorUpdateListener
    ): ValueAnimator {
        val animator = ValueAnimator.ofInt(start, end).apply {
            this.duration = duration
            this.interpolator = interpolator
            this.addUpdateListener(listener)
        }
        return animator
    }

    /**
     * Width for the current timeFormat, or 0 when the format is neither 1 nor 2.
     */
    private fun getBigWidth(): Int { //大型态的长度
        var width = 0
        when (timeFormat) {
            1 -> width = bigWidthFormat1
            2 -> width = bigWidthFormat2
        }
        return width
    }

    /**
     * Collapsed background width for the current timeFormat, or 0 when the format is neither 1 nor
     * 2.
     */
    private fun getSmallWidth(): Int {
        var width = 0
        when (timeFormat) {
            1 -> width = smallWidthFormat1
            2 -> width = smallWidthFormat2
        }
        return width
    }

    private fun setContainerMenuBackground(targetColor: Int) {
        // Forwards the system fillet round level to FensaBexUtil to restyle bgView's background
        // with the record_menu_bg dimension.
        FensaBexUtil.setContainerMenuBackground(context, bgView, R.dimen.record_menu_bg, targetColor)
    }

    private fun cancelAnimations() {
        // Cancels the animator stored under R.id.animation_key, if any, then drops the pending
        // zoom task and every tracked animator.
        val animation = getTag(R.id.animation_key)
        if (animation != null) {
            animation as Animator
            animation.cancel()
            setTag(R.id.animation_key, null)
        }
        removeCallbacks(zoomTimerRunnable)
        // Iterates over a copy, because cancel runs onAnimationEnd, which removes the animator
        // from the same list during the loop.
        animators.toList().forEach { it.cancel() }
        animators.clear()
    }

    private fun stopRecording() {
        // The tick listener is cleared before the chronometer stops, so no tick reaches the caller
        // after recording ends.
        recordWindow?.hide()
        timeView.onChronometerTickListener = null
        cancelAnimations()
        running = false
        timestampOnStop = SystemClock.elapsedRealtime()
        timeView.stop()
    }

    /**
     * 取消延时缩放任务
     */
    fun cancelZoomTimer() {
        // The result is true only when a posted zoom task was really removed.
        val result = removeCallbacks(zoomTimerRunnable)
        LogUtils2.debug("FullRecordView", "timingZoomCancel: result = $result")
    }

    /**
     * 延时 3000ms 执行缩放任务
     */
    fun startZoomTimer() {
        LogUtils2.debug("FullRecordView", "timingZoomStart: 3000")
        // Does not remove an earlier posting, so callers that may already have one pending call
        // cancelZoomTimer first.
        postDelayed(zoomTimerRunnable, 3000)
    }

    companion object {
        private fun toggleControl(callback: RecordViewCallback, view: FullRecordView, v: View) {
            // A selected control finishes the recording, and an unselected one pauses it; this
            // method does not change the selected state itself.
            if (v.isSelected) {
                callback.onFinish()
                v.contentDescription = view.context.getString(R.string.tts_start_record)
            } else {
                callback.onPause()
                v.contentDescription = view.context.getString(R.string.tts_pause_record)
            }
        }
    }

    fun getBaseTime(): Long {
        return timeView.base
    }

    fun getBgLeftMargin(): Int {
        return (bgView.layoutParams as LayoutParams).leftMargin
    }

    fun setBgLeftMargin(leftMargin: Int) {
        val bgLayoutParams = bgView.layoutParams as LayoutParams
        bgLayoutParams.leftMargin = leftMargin
        bgView.layoutParams = bgLayoutParams
    }

    fun getBgWidth(): Int {
        return (bgView.layoutParams as LayoutParams).width
    }

    fun getPointLeft(): Int {
        return pointView.left
    }

    fun getPointTranslationX(): Float {
        return pointView.translationX
    }

    fun setPointTranslationX(translationX: Float) {
        pointView.translationX = translationX
    }

    fun getPointX(): Float {
        return pointView.x
    }

    /**
     * Returns the live Rect that updateLayoutPosition overwrites in place, not a copy.
     */
    fun getSafeArea(): Rect {
        return safeArea
    }

    fun getShipHeight(): Int {
        return (bgView.layoutParams as LayoutParams).height
    }

    fun getShipWidth(): Int {
        return (bgView.layoutParams as LayoutParams).width
    }

    fun getStatus(): Int {
        return status
    }

    fun getTimeFormat(): Int {
        return timeFormat
    }

    fun getTimeWidth(): Int {
        return timeView.width
    }

    fun getTimeX(): Float {
        return timeView.x
    }

    fun getTimestampOnStop(): Long {
        return timestampOnStop
    }

    fun setBgVisibility(visibility: Int) {
        bgView.visibility = visibility
    }

    fun setOnClickStopListener(listener: View.OnClickListener) {
        // Status 4 is set before the caller's listener runs, so later drag moves are ignored from
        // then on.
        stopView.setOnClickListener { v ->
            status = 4
            listener.onClick(v)
        }
    }

    fun setOnControlListener(callback: RecordViewCallback) {
        controlView.setOnClickListener { v -> toggleControl(callback, this, v) }
    }

    fun setOnTickListener(listener: Chronometer.OnChronometerTickListener) {
        timeView.onChronometerTickListener = listener
    }

    fun setTimeTranslationX(translationX: Float) {
        timeView.translationX = translationX
    }

    /**
     * Passes the callback's coordinates to moveWindow unless stop has been clicked; direction is
     * not used.
     */
    override fun onWindowMove(centerX: Int, centerY: Int, direction: Int) {
        if (status != 4) {
            moveWindow(centerX, centerY)
        }
    }

    protected override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        showWindow()
        EventBus.getDefault().register(this)
        filletListener = object : SystemFilletListener() {
            override fun onSystemFilletChanged(roundLevel: Int, type: Int) {
                // A round level of -1 is ignored and the current background is kept.
                if (roundLevel == -1) {
                    return
                }
                setContainerMenuBackground(roundLevel)
            }
        }
        ThemeIconManager.getInstance().registerSystemFilletChangeListener(filletListener)
    }

    override fun onConfigurationChanged(newConfiguration: Configuration) {
        super.onConfigurationChanged(newConfiguration)
        // Only a change in display rotation repositions the overlay; other configuration changes
        // leave it in place.
        val rotation = windowManager.defaultDisplay.rotation
        val isRotated = lastRotation != rotation
        lastRotation = rotation
        if (isRotated) {
            updateLayoutPosition()
        }
    }

    protected override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the timer and every animation and runs the recording cleanup before unregistering,
        // mirroring what onAttachedToWindow registered.
        stopRecording()
        EventBus.getDefault().unregister(this)
        ThemeIconManager.getInstance().unregisterSystemFilletChangeListener(filletListener)
    }

    /**
     * Delivered on the main thread because it updates the WindowManager layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNavStatusChanged(event: NavBarEvent) {
        LogUtils2.debug("FullRecordView", "onNavStatusChanged")
        updateLayoutPosition()
    }

    /**
     * Saved centre for the current orientation if one parses, else the default point; an undefined
     * orientation always uses the default.
     */
    fun getMenuPosition(width: Int, height: Int): Point {
        val menuKey: String
        val configurationOrientation = context.resources.configuration.orientation
        when (configurationOrientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                menuKey = "record_menu_portrait_center"
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                menuKey = "record_menu_landscape_center"
            }

            else -> return getDefaultPoint(width, height)
        }
        return loadConfigPoint(width, height, menuKey) ?: getDefaultPoint(width, height)
    }

    public override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event except during expansion goes to recordWindow, which handles the drag;
        // ACTION_DOWN also gives it the grab point relative to the background.
        val recordWindow2 = this.recordWindow
        if (this.status != 3 && recordWindow2 != null) {
            recordWindow2.testOverlayToOthers(event)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    toLocalPoint(event.x, event.y, this.touchPoint)
                    recordWindow2.setDragStartPositionInShip(this.touchPoint.x, this.touchPoint.y)
                }

                MotionEvent.ACTION_MOVE -> recordWindow2.onDragMove()

                MotionEvent.ACTION_UP -> recordWindow2.onDragEnd()
            }
        }
        // In status 2 a down and up within touchSlop expands the view; in status 1 any touch holds
        // off the zoom timer, which restarts on up or cancel.
        if (status != 1) {
            if (this.status == 2) {
                // 点击（未超过触摸阈值）时放大
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> this.pressPoint = PointF(event.rawX, event.rawY)
                    MotionEvent.ACTION_UP -> {
                        val pointF = this.pressPoint
                        if (pointF != null) {
                            if (Math.abs(event.rawX - pointF.x) < this.touchSlop && Math.abs(
                                    event.rawY - pointF.y
                                ) < this.touchSlop
                            ) {
                                zoomBig()
                            }
                            this.pressPoint = null
                        }
                    }

                    MotionEvent.ACTION_CANCEL -> this.pressPoint = null
                }
            }
        } else {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> cancelZoomTimer()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    cancelZoomTimer()
                    startZoomTimer()
                }
            }
        }
        // Always consumes the event, so touches never pass through the overlay.
        return true
    }

    private val isAtLeftEdge: Boolean
        get() {
            val layoutParams = layoutParams as WindowManager.LayoutParams
            // True when the window's left side is at or beyond the safe area's left edge; zoomBig
            // uses this to start the background at the left end.
            return layoutParams.x <= this.safeArea.left
        }

    private val isAtRightEdge: Boolean
        get() {
            val layoutParams = layoutParams as WindowManager.LayoutParams
            // True when the window's right side reaches the safe area's right edge; checked only
            // when isAtLeftEdge is false.
            return layoutParams.x + layoutParams.width >= this.safeArea.right
        }
}
