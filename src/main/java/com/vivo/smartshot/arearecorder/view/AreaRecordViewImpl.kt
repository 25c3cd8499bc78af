/*
 * Drives one area-recording session from choosing the region to showing the result.
 * startRecordFlow adds two overlay windows, startRecording locks the region and hands a copy of it
 * to a new video or GIF presenter, and the presenter reports back through the AreaRecordHost
 * methods. The recording flag turns true only when the presenter reports that recording runs
 * (notifyRecordStarted or onStarted) and false in hideView; interruptRecord and gifStopReceiver
 * read it to choose between stopping the presenter and ending the session. Window changes and
 * toasts are posted to a main-looper handler, because some host callbacks arrive on other threads.
 * A GIF recording can also be stopped by stopRunnable once the delay set through startTimer runs
 * out.
 */
package com.vivo.smartshot.arearecorder.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.vivo.smartshot.arearecorder.AreaRecordHost
import com.vivo.smartshot.arearecorder.AreaRecordMainService
import com.vivo.smartshot.arearecorder.AreaRecordPresenter
import com.vivo.smartshot.arearecorder.RecordResultAnim
import com.vivo.smartshot.arearecorder.RecordResultVideo
import com.vivo.smartshot.arearecorder.presenter.AreaRecordAnimPresenter
import com.vivo.smartshot.arearecorder.presenter.AreaRecordVideoPresenter
import com.vivo.smartshot.ui.FensaBexApp
import com.vivo.smartshot.utils.FensaBexUtil
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.view.MainMenuView

/**
 * The screen part of area recording, owned by AreaRecordMainService: a full-screen layer on which
 * the region is chosen and the floating panel (MainMenuView) with close, video, GIF, and while
 * recording the timer and stop. It creates the presenter for the chosen kind and serves as its
 * host.
 */
class AreaRecordViewImpl(private val service: AreaRecordMainService) : AreaRecordHost {
    /**
     * The owning service gets the close, video and GIF choices, so AreaRecordMainService must
     * implement AreaRecordViewListener for this assignment to compile.
     */
    private val listener: AreaRecordViewListener = service
    private val windowManager = service.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Presenter callbacks from other threads post their window and toast work here, and
     * stopRunnable is scheduled on it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var regionView: AreaRegionView? = null
    private var menuView: MainMenuView? = null
    /**
     * Set by the first startRecording and never cleared, so one instance starts at most one
     * presenter.
     */
    private var presenter: AreaRecordPresenter? = null
    /**
     * startRecording does not set this, so a presenter still waiting for consent counts as not
     * recording.
     */
    private var recording = false
    /**
     * Removed before every stop or new schedule, so one deadline can stop the presenter only once.
     */
    private val stopRunnable = Runnable { stopRecording() }
    /**
     * Lets release unregister only a receiver that was registered, because unregistering an
     * unregistered receiver throws IllegalArgumentException.
     */
    private var gifStopRegistered = false

    /**
     * The video presenter handles "vivo.intent.action.AREA_RECORD_STOP" (power save, shutdown,
     * focus mode) itself; for a GIF this stops it and shows the timeout toast when the screen is
     * on again.
     */
    private val gifStopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            LogUtils2.info(TAG, "gifStopReceiver: ${intent?.action}")
            // A broadcast that comes before the recording runs, or after hideView, is ignored.
            if (!recording) return
            stopRecording()
            FensaBexApp.getInstance().registerScreenOnTimeoutToastReceiver()
        }
    }

    interface AreaRecordViewListener {
        fun onCancel()

        fun onVideoRecord()

        fun onAnimRecord()
    }

    override val context: Context
        get() = service.appContext

    /**
     * Shows the region layer and the panel.
     */
    fun startRecordFlow() {
        LogUtils2.info(TAG, "startRecordFlow")
        // A second call while the panel is up does nothing, so the windows are never added twice.
        if (menuView != null) return
        val region = AreaRegionView(context)
        // Flags of 0 leave the layer touchable so the region can be dragged; startRecording later
        // adds FLAG_NOT_TOUCHABLE.
        windowManager.addView(region, createParams(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT, 0))
        regionView = region

        val menu = MainMenuView(context)
        menu.setOnClickCloseListener { listener.onCancel() }
        menu.setOnClickRecordVideoListener { startRecording(false) }
        menu.setOnClickRecordAnimListener { startRecording(true) }
        menu.setOnClickStopListener { stopRecording() }
        // UNSPECIFIED lets the panel report its natural size, and that size becomes the size of
        // its window.
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        menu.measure(spec, spec)
        val params = createParams(menu.measuredWidth, menu.measuredHeight, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        val screen = FensaBexUtil.getRealScreenSize(context)
        // The panel is centred across the screen and raised a tenth of the screen height above the
        // bottom. For example, a 1080x2400 screen with a 600x200 panel gives x = 240 and y = 2400
        // - 200 - 240 = 1960.
        params.x = (screen.x - menu.measuredWidth) / 2
        params.y = screen.y - menu.measuredHeight - screen.y / 10
        windowManager.addView(menu, params)
        menu.setShipPadding(FensaBexUtil.getShotRect(context))
        menuView = menu
    }

    /**
     * The consent for a recording asked by the presenter arrived through the service.
     */
    fun onPresenterResult(rect: Rect, data: Intent) {
        LogUtils2.info(TAG, "onPresenterResult: $rect")
        // Ignored when startRecording has not yet created a presenter.
        presenter?.startRecordWithIntent(rect, data)
    }

    /**
     * A rotation (1), screen size change (2) or fold change (3) ends the recording, or the session
     * when nothing records yet.
     */
    fun interruptRecord(reason: Int) {
        LogUtils2.info(TAG, "interruptRecord: $reason, recording=$recording")
        val current = presenter
        // A presenter still waiting for consent is not recording, so in that case the whole
        // session ends without interrupting it.
        if (recording && current != null) {
            current.interrupt(reason)
        } else {
            finish()
        }
    }

    fun resetLayout() {
        menuView?.resetLayout()
    }

    fun hideMenuPosted() {
        // The panel is read when the post runs, so a panel removed in the meantime is skipped.
        handler.post { menuView?.hideMenuAnimation() }
    }

    fun postMenuAnim() {
        handler.post { menuView?.showMenuAnimation() }
    }

    fun release() {
        // The pending auto-stop is dropped first, so stopRunnable cannot reach the presenter after
        // the windows are gone.
        handler.removeCallbacks(stopRunnable)
        if (gifStopRegistered) {
            context.unregisterReceiver(gifStopReceiver)
            gifStopRegistered = false
        }
        hideView()
    }

    fun isRecording(): Boolean = recording

    /**
     * Returns a copy, so a caller's changes do not move the region the layer draws.
     */
    fun getRegion(): Rect? = regionView?.region?.let { Rect(it) }

    private fun startRecording(gif: Boolean) {
        // Needs the layer from startRecordFlow. The presenter check keeps repeated taps on video
        // or GIF from starting a second recording.
        val region = regionView ?: return
        if (presenter != null) return
        // A copy, so the rectangle given to the presenter is independent of the view's live
        // region.
        val rect = Rect(region.region)
        LogUtils2.info(TAG, "startRecording: gif=$gif, $rect")
        // Locking and FLAG_NOT_TOUCHABLE let touches pass through the layer while recording;
        // locking also removes the dimming.
        region.locked = true
        updateParams(region, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        val newPresenter = if (gif) AreaRecordAnimPresenter(this) else AreaRecordVideoPresenter(this)
        presenter = newPresenter
        if (gif) listener.onAnimRecord() else listener.onVideoRecord()
        newPresenter.startRecord(rect)
        // Only GIF sessions register the stop receiver. RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering to it.
        if (gif && !gifStopRegistered) {
            context.registerReceiver(gifStopReceiver, IntentFilter(ACTION_AREA_RECORD_STOP), Context.RECEIVER_NOT_EXPORTED)
            gifStopRegistered = true
        }
    }

    private fun stopRecording() {
        // Cancels a pending auto-stop, so a manual stop and the timer do not both stop the
        // presenter.
        handler.removeCallbacks(stopRunnable)
        presenter?.stopRecord()
    }

    /**
     * Shared by the video and GIF start callbacks. The panel's timer counts from the current
     * elapsed realtime.
     */
    private fun onRecordingRuns() {
        recording = true
        FensaBexApp.getInstance().isNeedRestoreAfterPowerSave = true
        menuView?.apply {
            expandToRecording()
            startRecordingTimer(SystemClock.elapsedRealtime())
        }
    }

    override fun showToast(text: String) {
        // Posted, so a toast asked for off the main thread is still made on a looper thread.
        handler.post { Toast.makeText(context, text, Toast.LENGTH_LONG).show() }
    }

    override fun finish() {
        // Posted, so hideView runs on the main thread and the windows are gone before the
        // listener's onCancel runs.
        handler.post {
            hideView()
            listener.onCancel()
        }
    }

    override fun notifyRecordStarted() = onRecordingRuns()

    override fun onStarted() = onRecordingRuns()

    override fun showResult(result: RecordResultVideo) {
        LogUtils2.info(TAG, "showResult: ${result.uri}")
        FensaBexUtil.showShotFromBitmap(result.uri, result.firstBitmap, result.filePath, "arearecord", result.isInXSpace)
        // finish posts its window removal, so showShotFromBitmap is called before the windows go.
        finish()
    }

    override fun hideView() {
        // Cleared first, so a later stop broadcast or interruptRecord no longer reaches the
        // presenter and ends the session instead.
        recording = false
        menuView?.let {
            it.stopRecordingTimer()
            it.releaseResources()
            // The attachment check lets hideView run again, as when release follows finish,
            // without removing a view twice.
            if (it.isAttachedToWindow) windowManager.removeViewImmediate(it)
        }
        menuView = null
        regionView?.let { if (it.isAttachedToWindow) windowManager.removeViewImmediate(it) }
        regionView = null
    }

    override fun refreshView() {
        menuView?.resetLayout()
    }

    override fun onStartFailed() {
        LogUtils2.warn(TAG, "onStartFailed")
        finish()
    }

    override fun startTimer(durationMs: Long) {
        // A new call replaces any earlier deadline instead of adding a second one. For example,
        // startTimer(15000) stops the GIF 15 seconds later unless it is stopped earlier.
        handler.removeCallbacks(stopRunnable)
        handler.postDelayed(stopRunnable, durationMs)
    }

    override fun onStopped() {
        // Posted to reach the main thread. The windows go here, but the listener is told only when
        // onRecordResult calls finish.
        handler.post {
            handler.removeCallbacks(stopRunnable)
            hideView()
        }
    }

    override fun onRecordResult(result: RecordResultAnim) {
        LogUtils2.info(TAG, "onRecordResult: ${result.uri}")
        FensaBexUtil.showShotFromBitmap(result.uri, result.thumbNail, result.filePath, "gifrecord", result.isInXSpace)
        finish()
    }

    private fun createParams(width: Int, height: Int, flags: Int): WindowManager.LayoutParams {
        // FLAG_LAYOUT_NO_LIMITS lets the windows extend past the screen decorations. Gravity
        // TOP|START makes params.x and params.y offsets from the top-left corner.
        val params = WindowManager.LayoutParams(width, height,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            flags or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT)
        params.gravity = Gravity.TOP or Gravity.START
        params.title = "AreaRecord"
        return params
    }

    private fun updateParams(view: View, flags: Int) {
        val params = view.layoutParams as WindowManager.LayoutParams
        // Flags are only ever added, never cleared, so the layer stays untouchable until it is
        // removed.
        params.flags = params.flags or flags
        windowManager.updateViewLayout(view, params)
    }

    companion object {
        private const val TAG = "AreaRecordViewImpl"
        private const val ACTION_AREA_RECORD_STOP = "vivo.intent.action.AREA_RECORD_STOP"
    }
}
