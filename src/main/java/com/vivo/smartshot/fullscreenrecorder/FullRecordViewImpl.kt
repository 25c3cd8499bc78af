/*
 * Runs the floating windows of a full-screen recording session. These are a main control window
 * over a hidden painting surface, plus optional paint, menu and float popup panels. start() builds
 * the painting controller and the main window, then subscribes to EventBus and to the
 * accessibility-services setting; release() tears all of this down and sets a flag that stops
 * later layout callbacks. Each time a panel is added or removed, the union of the panel rects is
 * recomputed; it sizes the main window's drag area and the padded touch zone where a pen stroke
 * fades the panels out. While the painting window is open, an hourly broadcast repeats, and each
 * writing session's count and duration are added to shared event parameters.
 */
package com.vivo.smartshot.fullscreenrecorder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.screenrecord2.BaseFloatingWindow
import app.screenrecord2.FloatingWindowListener
import app.screenrecord2.FullRecordMainWindow
import app.screenrecord2.MenuPanel
import app.screenrecord2.PaintPanel
import app.screenrecord2.PaintingWindowController
import app.screenrecord2.RecordMenuPopup
import app.screenrecord2.RecordView
import app.screenrecord2.ScreenRecorderManager
import com.vivo.smartshot.R
import com.vivo.smartshot.listener.ActionCallback
import com.vivo.smartshot.listener.RectListener
import com.vivo.smartshot.listener.RotationListener
import com.vivo.smartshot.screenshot.SettingsReader
import com.vivo.smartshot.utils.Interpolators
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.FensaBexUtil
import com.vivo.vdc.FensaBexEventParams
import events.NavBarEvent
import events.TaskBarChangeEvent
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Acts as the listener for every panel it creates: window add/remove, position, recording,
 * rotation and the menu actions all call back into this one instance.
 */
class FullRecordViewImpl(contextProvider: ContextProvider) : RecordView, FloatingWindowListener, RectListener,
    RotationListener, ActionCallback {
    /**
     * Set at the start of release(), before any window is dismissed, so that onPanelRemoved and
     * updatePanelLocation skip relayout for removals caused by teardown.
     */
    private var released = false
    /**
     * Uses the creating thread's looper, or the main looper when that thread has none; the
     * settings observer and the repeating broadcast task both run here.
     */
    private val handler: Handler =
        Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val context: Context = contextProvider.context
    /**
     * Pixels added on each side of the panels' union in setTouchBounds, so a stroke near a panel's
     * edge also hides the panels.
     */
    private val touchPadding: Int = FensaBexUtil.getDimensionPixelSize2(
        context,
        R.dimen.regional_screenshot_menu_touch_padding
    )
    /**
     * Tells the main window whether the enabled-accessibility-services setting names the screen
     * reader component in the literal below; an empty or null setting reports false.
     */
    private val talkbackObserver: ContentObserver = object : ContentObserver(handler) {
        public override fun onChange(z: Boolean) {
            val enabledAccessibilityServices = FensaBexUtil.getEnabledAccessibilityServices(
                context
            )
            LogUtils2.debug(
                TAG,
                "talkbackObserver-onChange: $enabledAccessibilityServices"
            )
            if (TextUtils.isEmpty(enabledAccessibilityServices)) {
                mainPanel?.onAccessibilityStateChanged(false)
                return
            }
            if (isTalkBackService(enabledAccessibilityServices)) {
                mainPanel?.onAccessibilityStateChanged(true)
            } else {
                mainPanel?.onAccessibilityStateChanged(false)
            }
        }

        // Case-sensitive substring check over the whole setting value, so the component matches
        // wherever it sits in the list.
        private fun isTalkBackService(str: String?): Boolean {
            return str != null && str.contains(
                "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService",
                false
            )
        }
    }
    /**
     * Padded union of the shown panels in screen coordinates; while it is empty, touches never
     * hide the panels.
     */
    private val touchBounds = Rect()
    private var mainPanel: FullRecordMainWindow? = null
    private var paintingController: PaintingWindowController? = null
    private var paintPanel: PaintPanel? = null
    private var menuPanel: MenuPanel? = null
    private var floatPanel: RecordMenuPopup? = null
    /**
     * Stored from showFloatWindow and reset whenever the float popup is dismissed.
     */
    private var keepVisible = false
    /**
     * Elapsed-realtime start of the open writing session; 0 means none is open, so
     * reportWritingTime adds no duration.
     */
    private var writingStartTime: Long = 0
    /**
     * Becomes true when a gesture first enters touchBounds; this limits the fade-out to once per
     * gesture and marks that a fade-in is owed when the finger lifts.
     */
    private var touchMoved = false
    /**
     * Recomputed on every read and holds only added panels, in the order main, paint, menu, float.
     */
    private val activePanels: List<BaseFloatingWindow>
        get() = listOfNotNull(
            mainPanel,
            paintPanel,
            menuPanel,
            floatPanel
        ).filter { it.isAdded() }

    interface ContextProvider {
        val context: Context
    }

    // A touch on the painting surface dismisses the menu and float panels; while the
    // finger is over the panels they are hidden and shown again when it is lifted.
    private val touchListener = View.OnTouchListener { v, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            dismissMenuPanel()
            dismissFloatPanel()
        }
        when (event.action) {
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_DOWN -> hideMenuIfTouched(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onTouchEnded()
        }
        // Returning true consumes every event, so the painting view receives the whole gesture.
        true
    }

    /**
     * Any controller or main window from an earlier start is removed first, so calling start again
     * leaves no stale windows behind. The painting surface is attached hidden and is only shown by
     * showPaintingWindow.
     */
    override fun start() {
        paintingController?.removeFromWindow()
        PaintingWindowController(context).also { paintingController = it }.apply {
            setPenMoveListener(touchListener)
            attachHidden()
        }

        mainPanel?.apply {
            setWindowListener(null)
            setPositionListener(null)
            dismiss()
        }
        val panel = FullRecordMainWindow(context).apply {
            setWindowListener(this@FullRecordViewImpl)
            setPositionListener(this@FullRecordViewImpl)
            setRecordListener(this@FullRecordViewImpl)
            setRotationListener(this@FullRecordViewImpl)
        }
        mainPanel = panel
        panel.apply {
            // Resumes the on-screen timer from the paused duration held by the recorder manager.
            startRecording(ScreenRecorderManager.getInstance().getPausedDuration())
            show()
        }

        // Resets the per-session statistics; reportWritingTime treats a WRITE_TIME of "0" as an
        // empty list.
        FensaBexEventParams.WRITE_PV.value = "0"
        FensaBexEventParams.WRITE_TIME.value = "0"

        // EventBus throws when a subscriber registers twice, and a repeated start would otherwise
        // do so.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // The true flag also reports changes to URIs that descend from the setting's URI.
        context.contentResolver.registerContentObserver(
            Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), true,
            talkbackObserver
        )
    }

    /**
     * closePaintingWindow runs before the windows are dismissed, so the last writing session is
     * recorded and the side-back and settings flags are restored.
     */
    override fun release() {
        LogUtils2.debug(TAG, "release")
        released = true
        closePaintingWindow()

        mainPanel?.apply {
            setWindowListener(null)
            setPositionListener(null)
            dismiss()
        }
        mainPanel = null

        paintingController?.apply {
            setPenMoveListener(null)
            removeFromWindow()
        }
        paintingController = null

        EventBus.getDefault().unregister(this)
        context.contentResolver.unregisterContentObserver(talkbackObserver)
    }


    /**
     * The menu is dismissed before the paint panel because the menu holds the paint panel and is
     * registered as its position listener; dismissMenuPanel clears that link.
     */
    override fun closePaintingWindow() {
        LogUtils2.debug(TAG, "closePaintingWindow")

        paintingController?.hidePainting()
        dismissMenuPanel()
        dismissPaintPanel()
        dismissFloatPanel()
        reportWritingTime()
    }

    /**
     * Yields null when no menu is shown; callers ignore the result.
     */
    private fun dismissMenuPanel() = menuPanel?.run {
        paintPanel?.setPositionListener(null)
        setPaintPanel(null)
        setPaintingView(null)
        dismiss()
        setWindowListener(null)
        menuPanel = null
    }

    override fun dismissFloatPanel() {
        if (keepVisible) keepVisible = false
        floatPanel?.dismiss()
        floatPanel = null
    }

    /**
     * The pen-tracks listener is detached from the controller first, so no stroke reaches a panel
     * that is being dismissed.
     */
    private fun dismissPaintPanel() = paintPanel?.run {
        paintingController?.setPenTracksListener(null)
        setPaintingView(null)
        dismiss()
        setWindowListener(null)
        paintPanel = null
    }

    /**
     * Needs the main window, because the paint panel opens at the main window's rect. An existing
     * paint panel is replaced, and the side-slide back gesture is turned off while writing.
     */
    override fun showPaintingWindow() {
        val panel = mainPanel ?: return
        LogUtils2.debug(TAG, "showPaintingWindow")

        paintingController?.showFullscreen()
        if (paintPanel != null) {
            dismissPaintPanel()
        }

        PaintPanel(context).also { paintPanel = it }.apply {
            setPaintingView(paintingController?.getPaintingView())
            setWindowListener(this@FullRecordViewImpl)
            paintingController?.setPenTracksListener(this)
            showAt(panel.windowRect)
        }

        FensaBexUtil.sendSideSlideBackAvailability(context, false)
        SettingsReader.putInt(
            context,
            "record_writting_panel_show",
            1,
            TAG
        )

        sendRecordWritingBroadcast()
        // Removing the callback before posting keeps only one repeating task queued, even when the
        // panel is shown twice in a row.
        handler.apply {
            removeCallbacks(recordWritingTask)
            postDelayed(recordWritingTask, RECORD_WRITTING_INTERVAL)
        }

        // Counts openings as a decimal string, for example "0" becomes "1" on the first opening.
        FensaBexEventParams.WRITE_PV.value =
            (FensaBexEventParams.WRITE_PV.value.toInt() + 1).toString()
        writingStartTime = SystemClock.elapsedRealtime()
    }

    /**
     * Undoes the side-back and settings changes from showPaintingWindow and stops the broadcasts.
     * Durations are joined with commas; for example, a 5000 ms session gives "5000", and a later
     * 1200 ms session makes it "5000,1200".
     */
    private fun reportWritingTime() {
        FensaBexUtil.sendSideSlideBackAvailability(context, true)
        SettingsReader.putInt(
            context,
            "record_writting_panel_show",
            0,
            TAG
        )

        handler.removeCallbacks(recordWritingTask)

        if (writingStartTime > 0) {
            val spacingTime = SystemClock.elapsedRealtime() - writingStartTime
            FensaBexEventParams.WRITE_TIME.apply {
                value = if (value == "0") spacingTime.toString()
                else "$value,$spacingTime"
            }
        }
        writingStartTime = 0
    }

    /**
     * Posts itself again after every run, so it keeps repeating until removeCallbacks in
     * showPaintingWindow or reportWritingTime stops it.
     */
    private val recordWritingTask = object : Runnable {
        override fun run() {
            sendRecordWritingBroadcast()
            handler.postDelayed(this, RECORD_WRITTING_INTERVAL)
        }
    }

    private fun sendRecordWritingBroadcast() {
        LogUtils2.debug(TAG, "sendBroadcastRecordWriting")
        val intent = Intent(ACTION_RECORD_WRITTING_INTERVAL).apply {
            putExtra(EXTRA_RECORD_INTERVAL, RECORD_WRITTING_INTERVAL)
        }
        // Only receivers holding this permission get the broadcast.
        context.sendBroadcast(intent, PERMISSION_RECORD_WRITTING_INTERVAL)
    }

    override fun onPaintingHidden() = Unit

    /**
     * When the menu is shown it is dismissed and false is returned; otherwise a menu is requested
     * and true is returned, even when showMenuPanel returns early because no paint panel is shown.
     */
    override fun handleBack(): Boolean {
        val panel = menuPanel
        return if (panel?.isAdded() == true) {
            dismissMenuPanel()
            false
        } else {
            showMenuPanel()
            true
        }
    }

    /**
     * The menu is anchored to the paint panel's rect and becomes its position listener, so that
     * moving the paint panel reaches the menu.
     */
    private fun showMenuPanel() {
        val panel = paintPanel ?: return
        MenuPanel(context).also { menuPanel = it }.apply {
            setWindowListener(this@FullRecordViewImpl)
            setPaintingView(paintingController?.getPaintingView())
            setPaintPanel(panel)
            panel.setPositionListener(this)
            showAt(panel.windowRect)
        }
    }

    override fun hideMenuWindow() {
        LogUtils2.debug(TAG, "hideMenuWindow")
        // Panels whose animation is disabled are left as they are.
        activePanels.filter { !it.isAnimationDisabled() }.forEach { it.fadeOut() }
    }

    override fun showMenuWindow() {
        LogUtils2.debug(TAG, "showMenuWindow")
        activePanels.filter { !it.isAnimationDisabled() }.forEach { it.fadeIn() }
    }

    override fun startRecording(savedInstanceState: Long) {
        mainPanel?.startRecording(savedInstanceState)
    }

    override fun pause(savedInstanceState: Long) {
        mainPanel?.pause(savedInstanceState)
    }

    /**
     * The anchor mode, arrow and position are all computed from the anchor rect before the popup
     * is shown, so it appears already in place.
     */
    override fun showFloatWindow(rect: Rect, keepVisible: Boolean) {
        this.keepVisible = keepVisible
        RecordMenuPopup(context).also { mpi ->
            mpi.setWindowListener(this)
            mpi.updateAnchorMode(rect)
            mpi.updateArrow(rect)

            val pos = mpi.computePosition(rect)
            mpi.moveTo(pos.x, pos.y)
            floatPanel = mpi
            floatPanel!!.show()
        }
    }

    /**
     * Configuration changes are forwarded only to panels that are currently added.
     */
    override fun onThemeChanged2(theme: Int) {
        activePanels.forEach { it.onThemeChanged2(theme) }
    }

    override fun onNightModeChanged(nightMode: Boolean) {
        activePanels.forEach { it.onNightModeChanged(nightMode) }
    }

    override fun onDensityChanged(density: Int) {
        activePanels.forEach { it.onDensityChanged(density) }
    }

    override fun onLocaleChanged(locale: Locale) {
        activePanels.forEach { it.onLocaleChanged(locale) }
    }

    override fun onScaleChanged(scale: Float) {
        activePanels.forEach { it.onScaleChanged(scale) }
    }

    /**
     * Adding any panel other than the main window turns off the main window's zoom.
     */
    override fun onPanelAdded(panel: BaseFloatingWindow) {
        LogUtils2.debug(TAG, "onPanelAdded: $panel")
        val bounds = getPanelsBounds()
        updatePanelSize(bounds)
        setTouchBounds(bounds)

        if (panel is PaintPanel || panel is MenuPanel || panel is RecordMenuPopup) {
            mainPanel?.disableZoom()
        }
    }

    /**
     * Zoom comes back only when neither the paint nor the menu panel remains. For example,
     * removing the float popup while the paint panel is shown keeps zoom off.
     */
    override fun onPanelRemoved(panel: BaseFloatingWindow) {
        LogUtils2.debug(TAG, "onPanelRemoved: $panel")
        if (released) return

        val bounds = getPanelsBounds()
        updatePanelSize(bounds)
        setTouchBounds(bounds)

        if (panel !is FullRecordMainWindow
            && listOf(paintPanel, menuPanel).all { it?.isAdded() != true }
        ) {
            mainPanel?.enableZoom()
        }
    }

    /**
     * Navigation bar and task bar changes both move the main window back inside the safe area.
     */
    @Subscribe
    fun onNavBarChange(event: NavBarEvent) {
        LogUtils2.debug(TAG, "onNavBarChange")
        updatePanelLocation()
    }

    @Subscribe
    fun taskBarChange(event: TaskBarChangeEvent) {
        LogUtils2.debug(TAG, "taskBarChange")
        updatePanelLocation()
    }

    /**
     * The float popup is re-anchored with the main window's floatAnchorRect rather than the rect
     * passed in.
     */
    override fun onRectChanged(rect: Rect) {
        paintPanel?.takeIf { it.isAdded() }?.onRectChanged(rect)
        floatPanel?.takeIf { it.isAdded() }?.let { popup ->
            mainPanel?.floatAnchorRect?.let { popup.onRectChanged(it) }
        }
        updateTouchBounds()
    }

    override fun onPanelSizeChanged() {
        updatePanelSize(getPanelsBounds())
    }

    override fun onScreenSizeChanged(old: Point, new: Point) {
        LogUtils2.debug(TAG, "resetLoc: screenSize $old => $new")
        updatePanelLocation()
    }

    /**
     * Slides the main window vertically by -dy over 250 ms with overshoot and keeps x fixed; for
     * example, y 800 with dy 120 animates to 680.
     */
    override fun onOffsetChanged(dy: Int) {
        val panel = mainPanel ?: return

        val lp = panel.layoutParams2
        val x = lp.x
        val fromY = lp.y
        val toY = fromY - dy

        ValueAnimator.ofInt(fromY, toY).apply {
            duration = 250L
            interpolator = Interpolators.getOvershootInterpolator()
            addUpdateListener { panel.tryUpdatePosition(x, it.animatedValue as Int) }
            start()
        }
    }

    override fun onRotationChanged(rotation: Int) {
        LogUtils2.debug(TAG, "onRotationChanged: rotation = $rotation")
        updatePanelLocation()
        // The rotation value is passed to each panel's onThemeChanged.
        activePanels.forEach { it.onThemeChanged(rotation) }
    }

    override fun onOrientationChanged(orientation: Int) {
        // Strokes are cleared only when the painting surface is attached and visible.
        paintingController?.takeIf { it.isAttached() && it.isVisible() }?.clearPainting()
        activePanels.forEach { it.onOrientationChanged(orientation) }
    }

    override fun onRelease() {
        release()
    }

    /**
     * Skips a menu that is not shown or is already dismissing. Otherwise it cancels any running
     * view-property animation, then shrinks the menu from 1 to 0.8 over 350 ms while its alpha
     * falls from 1 to 0 over 150 ms.
     */
    override fun onAction() {
        val view = menuPanel ?: return
        if (!view.isAdded() || view.isDismissing()) return

        view.prepareForAnimation()

        val menu = view.view
        menu.animate().cancel()

        val shrinkAnimator = ValueAnimator.ofFloat(1f, 0.8f).apply {
            duration = 350L
            interpolator = Interpolators.getEaseInterpolator()
            addUpdateListener {
                val scale = it.animatedValue as Float
                menu.scaleX = scale
                menu.scaleY = scale
            }
        }

        val fadeAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 150L
            interpolator = Interpolators.getEaseInOutInterpolator()
            addUpdateListener { menu.alpha = it.animatedValue as Float }
        }

        AnimatorSet().apply {
            addListener(FadeOutListener(menu))
            playTogether(shrinkAnimator, fadeAnimator)
            start()
        }
    }

    /**
     * Android calls onAnimationEnd after a cancel as well, so the menu is hidden and dismissed
     * even when the set is cancelled.
     */
    private inner class FadeOutListener(private val view: View) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            view.visibility = View.GONE
            dismissMenuPanel()
        }
    }

    override fun onMenuDismissed() {
        dismissMenuPanel()
    }

    override fun updateMenuLocation() {
        updatePanelLocation()
    }

    /**
     * Raw screen coordinates are used so the touch can be compared with the windows' screen rects.
     */
    private fun hideMenuIfTouched(event: MotionEvent) {
        if (!touchBounds.isEmpty &&
            !touchMoved && touchBounds.contains(event.rawX.toInt(), event.rawY.toInt())
        ) {
            touchMoved = true
            hideMenuWindow()
        }
    }

    private fun onTouchEnded() {
        if (touchMoved) {
            touchMoved = false
            showMenuWindow()
        }
    }

    // Union of the window rects of all shown panels except the float popup.
    private fun getPanelsBounds(): Rect {
        val panels = activePanels.filter { it != floatPanel }
        if (panels.isEmpty()) return Rect()

        // Example: rects (0,0,100,50) and (20,40,200,300) reduce to (0,0,200,300).
        return panels.map { it.windowRect }.reduce { acc, rect ->
            Rect(
                min(acc.left, rect.left),
                min(acc.top, rect.top),
                max(acc.right, rect.right),
                max(acc.bottom, rect.bottom)
            )
        }
    }

    /**
     * Example: with a padding of 10, bounds (0,0,200,300) become (-10,-10,210,310).
     */
    private fun setTouchBounds(bounds: Rect) {
        touchBounds.set(
            Rect(
                bounds.left - touchPadding,
                bounds.top - touchPadding,
                bounds.right + touchPadding,
                bounds.bottom + touchPadding,
            )
        )
    }

    private fun updateTouchBounds() = setTouchBounds(getPanelsBounds())

    private fun updatePanelSize(bounds: Rect) {
        mainPanel?.updateDragPosition(bounds.width(), bounds.height())
    }

    /**
     * A drag or zoom in progress is cancelled first, so it cannot move the window after
     * repositioning. If the stacked panels would pass the safe bottom, the window is lifted; for
     * example, with safe bottom 2000, y 1800 and height 400, y becomes 1600.
     */
    private fun updatePanelLocation() {
        if (released) return
        LogUtils2.debug(TAG, "updatePanelLoc")

        val panel = mainPanel ?: return
        panel.cancelDrag()
        panel.cancelZoomAnimator()

        val bounds = panel.screenBounds
        val size = panel.viewSize
        val safeRect = bounds.getSafeRect()
        val pos = bounds.getMenuPosition(size.width, size.height)

        var isOverBottom = false
        val panelsBounds = getPanelsBounds()
        if (!panelsBounds.isEmpty && pos.y + panelsBounds.height() > safeRect.bottom) {
            pos.y = safeRect.bottom - panelsBounds.height()
            isOverBottom = true
        }

        LogUtils2.debug(TAG, "updatePanelLoc: $pos, isOverBottom = $isOverBottom")
        panel.moveTo(pos.x, pos.y)
        panel.updateDragRect(safeRect)
    }

    companion object {
        private const val TAG = "FullRecordViewImpl"
        private const val ACTION_RECORD_WRITTING_INTERVAL =
            "com.vivo.smartshot.action.RECORD_WRITTING_INTERVAL"
        private const val PERMISSION_RECORD_WRITTING_INTERVAL =
            "com.vivo.smartshot.permission.RECORD_WRITTING_INTERVAL"
        private const val EXTRA_RECORD_INTERVAL = "record_interval"
        /**
         * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
         */
        private const val RECORD_WRITTING_INTERVAL = 60 * 60 * 1000L
    }
}
