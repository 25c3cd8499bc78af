/*
 * Runs one area screen recording from the projection grant to the saved result. startRecord either
 * passes the rect to a service in a bundle or, once a start intent is stored, calls
 * startRecordWithIntent. That method builds the MediaProjection, starts an AreaScreenRecorder, and
 * sets up the callbacks, receivers, wake lock and a two-second watchdog timer. Most stop paths
 * report a reason code and then call finishRecording, which either lets the recorder save through
 * recordVideoStateListener or exits at once; both listener paths end in releaseResources, which
 * undoes the start setup. mIsRecordingStarted is the shared flag that blocks a second start and
 * decides whether a save is tried.
 */
package com.vivo.smartshot.arearecorder.presenter

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Rect
import android.media.AudioFeatures
import android.media.AudioManager
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import com.vivo.smartshot.R
import com.vivo.smartshot.arearecorder.AreaRecordHost
import com.vivo.smartshot.arearecorder.AreaRecordMainService
import com.vivo.smartshot.arearecorder.AreaRecordPresenter
import com.vivo.smartshot.arearecorder.RecordResultVideo
import com.vivo.smartshot.listener.SaveResultListener
import com.vivo.smartshot.manager.TouchFeedbackManager
import com.vivo.smartshot.manager.VivoStorageManager
import com.vivo.smartshot.ui.FensaBexApp
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.PermissionChecker
import com.vivo.smartshot.utils.RecordAudioFeatureCallback
import com.vivo.smartshot.utils.FensaBexUtil
import com.vivo.smartshot.utils.XSpaceUtils
import com.vivo.vdc.FensaBexEventParams
import app.analytics.EventReporter
import app.config.DeviceConfig2
import app.recorder.AreaScreenRecorder
import floatwindow.ServiceStarter
import floatwindow.WindowFlagUtils
import prefs.FensaBexPrefs
import thermal.TemperatureReader
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Bound to one AreaRecordHost; the context comes from that view at construction, and every UI
 * change goes back through the view.
 */
class AreaRecordVideoPresenter(val view: AreaRecordHost) : AreaRecordPresenter {
    private val context: Context = view.context
    /**
     * Rect.set copies the caller's values at start, so later changes to the caller's rect do not
     * affect this one.
     */
    private val recordRect = Rect()
    private var recordStartTime: Long = 0
    /**
     * Set to true only at the end of a successful start, and cleared only in finishRecording when
     * the muxer has started and a save begins.
     */
    private var mIsRecordingStarted = false
    /**
     * Main-looper handler that receives projection callbacks and takes posts from the timer
     * thread, so toasts and finishRecording run on the main thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var mediaProjection: MediaProjection? = null
    private var recorder: AreaScreenRecorder? = null
    private val notificationHelper = TouchFeedbackManager(context)
    private val powerManager: PowerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    /**
     * Partial wake lock, created in init, acquired with a timeout at start and released in
     * releaseResources if still held.
     */
    private var mWakeLock: PowerManager.WakeLock?
    private val timer = Timer()
    private val temperatureMonitor = TemperatureReader() //温度管理
    /**
     * Read once at construction. The watchdog stops when a reading exceeds this minus one; for
     * example, a limit of 45 stops the recording at any reading above 44.
     */
    private val temperatureLimit = FensaBexUtil.getMaxTemperature(context)
    private var mListenerTimerTask: TimerTask? = null
    private var mIsDeviceStateReceiverRegister = false
    /**
     * Reacts to device-policy state changes, but stops the recording only when the app needs a
     * restore after power save and recording is no longer allowed.
     */
    private val mDeviceStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (FensaBexApp.getInstance().isNeedRestoreAfterPowerSave() && !PermissionChecker.isRecordAllowed(context)) {
                reportInterrupt("8")
                finishRecording()
            }
        }
    }
    private var mIsStopReceiverRegister = false
    /**
     * Registered from startListenerTimer. It ends the recording only when a restore after power
     * save is needed, and then arms the screen-off toast receiver.
     */
    private val mStopAreaRecordBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) return
            LogUtils2.info(TAG, "intent: " + intent.action)
            if (FensaBexApp.getInstance().isNeedRestoreAfterPowerSave()) {
                reportInterrupt("2")
                finishRecording()
                // Only fills the keep-recording flag when it is unset, using whether the app is
                // currently in XSpace.
                if (!FensaBexApp.getInstance().isKeepRecordingFlag()) {
                    FensaBexApp.getInstance().setKeepRecordingFlag(XSpaceUtils.getInXSpace())
                }
                FensaBexApp.getInstance().registerScreenOffToastReceiver()
            }
        }
    }

    private val audioFeatures = AudioFeatures(context, "get_mode", "audio_features")
    /**
     * Handles a projection stopped from outside. With the muxer running, it saves through
     * finishRecording. Otherwise it only shows a toast and releases the muxer, leaving the flag
     * and other resources as they are.
     */
    private val mMediaProjectionCallback: MediaProjection.Callback = object : MediaProjection.Callback() {
        override fun onStop() {
            super.onStop()
            if (mIsRecordingStarted) {
                if (recorder!!.isMuxerStarted()) {
                    reportInterrupt("8")
                    finishRecording()
                    view.showToast(context.getString(R.string.toast_unknown_error))
                } else {
                    view.showToast(context.getString(R.string.toast_record_abnormal))
                    // The muxer is released on the IO dispatcher so file work stays off the main
                    // thread that runs this callback.
                    GlobalScope.launch {
                        withContext(Dispatchers.IO) {
                            recorder!!.releaseMuxer()
                        }
                    }
                }
            }
        }
    }
    private val audioFeatureCallback = RecordAudioFeatureCallback(context, "get_mode", "audio_features")
    /**
     * Given to recorder.stopRecording for the save path; finishRecording also calls onRecordExit
     * directly when there is nothing to save.
     */
    private val recordVideoStateListener: SaveResultListener = object : SaveResultListener {
        override fun onRecordExit() {
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    recorder!!.releaseMuxer()
                }
            }
            view.hideView()
            releaseResources()
        }

        override fun onRecordSuccess(uri: Uri, filePath: String, startInXSpace: Boolean) {
            GlobalScope.launch {
                if (XSpaceUtils.getInXSpace()) {
                    // The Ref holder lets the move callback read the frame later; a recycled
                    // bitmap is swapped for null so the result never carries an unusable frame.
                    val frameBmp = Ref.ObjectRef<Bitmap?>()
                    frameBmp.element = FensaBexUtil.getFirstVideoFrame(filePath)
                    if (frameBmp.element?.isRecycled == true) {
                        frameBmp.element = null
                    }
                    // The result is shown only when the move reports success. The hide and release
                    // below run once moveMediaToXSpace returns, not inside this callback.
                    XSpaceUtils.moveMediaToXSpace(uri, context, { isSuccess: Boolean, isMoveSuccess: Boolean? ->
                        if (isMoveSuccess == true) {
                            handler.post {
                                val result = RecordResultVideo(uri, filePath, true, frameBmp.element)
                                view.showResult(result)
                            }
                        }
                    }, false)
                    withContext(Dispatchers.Main) {
                        view.hideView()
                        releaseResources()
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // The XSpace flag is true if the app is in XSpace now or was at start; no
                        // thumbnail is passed on this path.
                        val result = RecordResultVideo(uri, filePath, XSpaceUtils.getInXSpace() || startInXSpace, null)
                        view.showResult(result)
                        view.hideView()
                        releaseResources()
                    }
                }
            }
        }
    }

    init {
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.vivo.smartshot:AreaRecorder")
    }

    /**
     * With no stored start intent, the recording is handed to AreaRecordMainService with the start
     * flag and rect in a bundle; otherwise it starts here.
     */
    override fun startRecord(rect: Rect) {
        val startIntent = ServiceStarter.getIntent(context)
        if (startIntent == null) {
            val bundle = Bundle()
            bundle.putBoolean("extra_record_start", true)
            bundle.putParcelable("extra_record_rect", rect)
            val className = AreaRecordMainService::class.java.name
            ServiceStarter.startService(context, className, bundle)
        } else {
            startRecordWithIntent(rect, startIntent)
        }
    }

    override fun pauseRecord() {
        recorder!!.pauseEncoders()
    }

    override fun resumeRecord() {
        recorder!!.resumeEncoders()
    }

    override fun stopRecord() {
        reportInterrupt("6")
        finishRecording()
    }

    override fun startRecordWithIntent(rect: Rect, intent: Intent) {
        if (mIsRecordingStarted) return
        val mediaProjectionManager = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager?
        //根据返回的intent获取mediaProjection实例
        try {
            // A SecurityException and a missing manager both leave mediaProjection null, which is
            // handled just below.
            mediaProjection = mediaProjectionManager?.getMediaProjection(Activity.RESULT_OK, intent)
        } catch (e: SecurityException) {
            mediaProjection = null
            LogUtils2.error(TAG, "getMediaProjection error: $e")
        }
        // Without a projection, the host shows a token-error toast and closes; no recorder,
        // receiver or wake lock has been set up yet.
        if (mediaProjection == null) {
            view.showToast(context.getString(R.string.fensabex_toast_token_error))
            view.finish()
            return
        }
        if (!mIsRecordingStarted) {
            // The callback is registered on the main handler before recording begins, so a stop
            // during setup still reaches it.
            mediaProjection?.registerCallback(mMediaProjectionCallback, handler)
            recorder = AreaScreenRecorder(context, mediaProjection!!)
            recorder!!.startRecording(rect)
            audioFeatures.registerAudioFeatureCallback(audioFeatureCallback, "get_mode", null)
            registerDeviceReceiver()
            notificationHelper.showRecordTrackView()
            mWakeLock?.run {
                if (isHeld) {
                    return@run
                }
                // The timeout equals the watchdog's duration limit, so the lock lapses on its own
                // even without release; the isHeld check skips a second acquire.
                acquire(50399000)
            }
            recordRect.set(rect)
            recordStartTime = System.currentTimeMillis()
            view.notifyRecordStarted()
            // The call mode is inspected only when updateAudioSource returns true.
            if (recorder!!.updateAudioSource(context)) {
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val audioMode = audioManager.getMode()
                LogUtils2.info(TAG, "audioMode: $audioMode")
                handleAudioMode(audioMode)
            }
            startListenerTimer()
            mIsRecordingStarted = true
            val microphoneSensorId = WindowFlagUtils.getMicrophoneSensorId()
            val isSensorPrivacyEnabled = WindowFlagUtils.isSensorPrivacyEnabled(microphoneSensorId, "com.vivo.smartshot")
            val isEnable = recorder!!.refreshMicAudio(context)
            // The non-short-circuit `and` means refreshMicAudio always runs. The privacy dialog
            // appears only when mic privacy is on and the call returns true.
            if (isSensorPrivacyEnabled and isEnable) {
                WindowFlagUtils.showSensorUseDialog(microphoneSensorId, context)
            }
        }
    }

    /**
     * Interrupt codes map to report reasons: 1 gives "3", 3 gives "1", and any other gives "8".
     * Projection capture stops before the recording is finished.
     */
    override fun interrupt(i: Int) {
        LogUtils2.info(TAG, "interrupt: $i")
        recorder!!.stopProjection()
        when (i) {
            1 -> reportInterrupt("3")
            3 -> reportInterrupt("1")
            else -> reportInterrupt("8")
        }
        finishRecording()
    }

    /**
     * Sends one event with the reason, the size as "W*H" and the wall-clock duration since start;
     * for example, 1280 by 720 started 5000 ms ago reports "1280*720" and "5000".
     */
    private fun reportInterrupt(reason: String) {
        val reportProps = HashMap<String, String>()
        reportProps[FensaBexEventParams.AREA_RECORD_VIDEO_INTERRUPT.getName()] = reason
        val size = recorder!!.getVideoSize()
        reportProps[FensaBexEventParams.AREA_RECORD_VIDEO_RESOLUTION.getName()] = size.width.toString() + "*" + size.height.toString()
        val duration = System.currentTimeMillis() - recordStartTime
        reportProps[FensaBexEventParams.AREA_RECORD_VIDEO_DURATIONS.getName()] = duration.toString()
        EventReporter.report("A346|10035", reportProps)
    }

    /**
     * Runs on the Timer thread every 2 s after a 2 s delay. Each limit that trips sends its own
     * reason, so one tick can report up to three codes before the single stop.
     */
    fun startListenerTimer() {
        val startTime = SystemClock.elapsedRealtime()
        mListenerTimerTask = object : TimerTask() {
            override fun run() {
                var shouldStopRecording = false
                //代表剩余存储空间
                val remainingSpace = VivoStorageManager.getExternalFreeSpaceMb()
                // The threshold is 60 in the units getExternalFreeSpaceMb returns.
                if (remainingSpace < 60) {
                    LogUtils2.info(TAG, " mListenerTimerTask, stop record because of space")
                    reportInterrupt("4")
                    handler.post { view.showToast(context.getString(R.string.toast_space_not_enough)) }
                    shouldStopRecording = true
                }

                // 录屏时长限制
                if (SystemClock.elapsedRealtime() - startTime >= 50399000) {
                    LogUtils2.info(TAG, "max duration reached, stop recording now.")
                    reportInterrupt("5")
                    handler.post { view.showToast(context.getString(R.string.toast_recording_time_maximum)) }
                    shouldStopRecording = true
                }

                //录屏温控管理
                val temperature = temperatureMonitor.temperature
                if (temperature > temperatureLimit - 1) {
                    LogUtils2.info(TAG, "need to stop screen record,temperature is:$temperature")
                    reportInterrupt("7")
                    handler.post { view.showToast(context.getString(R.string.toast_mobile_phone_hot)) }
                    shouldStopRecording = true
                }

                // finishRecording is posted to the main thread because this runs on the timer
                // thread; the timer and task are cancelled so no later tick reports again.
                if (shouldStopRecording) {
                    handler.post { finishRecording() }
                    timer.cancel()
                    mListenerTimerTask?.cancel()
                }
            }
        }
        timer.scheduleAtFixedRate(mListenerTimerTask, 2000L, 2000L)
        // The stop-broadcast receiver is armed only after the watchdog is scheduled.
        registerStopReceiver()
    }

    /**
     * notifyXSpaceUnavailable runs on every call. A save starts only when recording has started
     * and the muxer is running; every other case goes straight to onRecordExit and full cleanup.
     */
    private fun finishRecording() {
        LogUtils2.info(TAG, "mIsRecordingStarted: $mIsRecordingStarted")
        XSpaceUtils.notifyXSpaceUnavailable()
        if (mIsRecordingStarted) {
            if (recorder!!.isMuxerStarted()) {
                recorder!!.stopRecording(recordVideoStateListener)
                mIsRecordingStarted = false
                return
            }
        }
        recordVideoStateListener.onRecordExit()
    }

    /**
     * The flag pairs keep each receiver from being registered twice or unregistered when not
     * registered; an unregistered receiver would make unregisterReceiver throw
     * IllegalArgumentException.
     */
    private fun registerDeviceReceiver() {
        if (!mIsDeviceStateReceiverRegister) {
            val filter = IntentFilter(DevicePolicyManager.ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED)
            context.registerReceiver(mDeviceStateReceiver, filter)
            mIsDeviceStateReceiverRegister = true
        }
    }

    private fun unregisterDeviceReceiver() {
        if (mIsDeviceStateReceiverRegister) {
            context.unregisterReceiver(mDeviceStateReceiver)
            mIsDeviceStateReceiverRegister = false
        }
    }

    private fun registerStopReceiver() {
        if (!mIsStopReceiverRegister) {
            val filter = IntentFilter("vivo.intent.action.AREA_RECORD_STOP")
            context.registerReceiver(mStopAreaRecordBroadcastReceiver, filter)
            mIsStopReceiverRegister = true
        }
    }

    private fun unregisterStopReceiver() {
        if (mIsStopReceiverRegister) {
            context.unregisterReceiver(mStopAreaRecordBroadcastReceiver)
            mIsStopReceiverRegister = false
        }
    }

    /**
     * Undoes the start setup. Unregistering the projection callback before stop() keeps onStop
     * from reaching finishRecording again during teardown; a failure there is only logged.
     */
    private fun releaseResources() {
        notificationHelper.hideRecordTrackView()
        if (mWakeLock?.isHeld == true) {
            mWakeLock!!.release()
        }
        timer.cancel()
        mListenerTimerTask?.cancel()
        try {
            mediaProjection?.unregisterCallback(mMediaProjectionCallback)
        } catch (e: Exception) {
            LogUtils2.error(TAG, "error found while unregistering media projection callback: $e")
        }
        mediaProjection?.stop()
        audioFeatures.unregisterAudioFeatureCallback(audioFeatureCallback, "get_mode", "audio_features")
        unregisterDeviceReceiver()
        unregisterStopReceiver()
        // The recorder's handler thread is quit last, after the receivers and audio callback that
        // could still reach the recorder are removed.
        recorder!!.quitHandlerThread()
    }

    /**
     * Acts only for call modes. The tip flag is set unless the first-enter key is true. In
     * communication mode, isRecording becomes true and isPaused false; in call mode, the reverse.
     */
    private fun handleAudioMode(audioMode: Int) {
        if (audioMode == AudioManager.MODE_IN_COMMUNICATION || audioMode == AudioManager.MODE_IN_CALL) {
            if (!FensaBexPrefs.getBoolean2(context, "key_first_enter_record", false)) {
                FensaBexPrefs.putBoolean2(context, "key_of_is_audio_tips_show", true)
            }
            DeviceConfig2.isRecording = audioMode == AudioManager.MODE_IN_COMMUNICATION
            DeviceConfig2.isPaused = audioMode == AudioManager.MODE_IN_CALL
            view.refreshView()
        }
    }

    companion object {
        private const val TAG = "AreaRecordVideoPresenter"
    }
}
