/*
 * Runs area screen recording as a foreground service. onCreate builds an AreaRecordViewImpl with
 * this service as its listener, and start intents are forwarded to that view, which reports back
 * through onCancel, onVideoRecord and onAnimRecord. onStartCommand sets global flags and system
 * settings, and onDestroy resets the same ones, so the two must stay paired. Configuration changes
 * are compared with values cached in fields, and the first difference found decides whether the
 * view interrupts recording or only lays itself out again.
 */
package com.vivo.smartshot.arearecorder

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings

import com.vivo.smartshot.R
import com.vivo.smartshot.arearecorder.view.AreaRecordViewImpl
import com.vivo.smartshot.manager.SafetyComplianceManager
import com.vivo.smartshot.manager.FensaBexNotifier
import com.vivo.smartshot.ui.FensaBexApp
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.MultiWindowManager
import com.vivo.smartshot.utils.FensaBexUtil
import com.vivo.smartshot.utils.ScreenshotConstants

import org.greenrobot.eventbus.EventBus
import app.config.DeviceConfig2
import events.GuideAnimationEvent
import prefs.FensaBexPrefs

class AreaRecordMainService : Service(), AreaRecordViewImpl.AreaRecordViewListener {

    /**
     * These fields hold the configuration seen last: onCreate seeds them, and
     * onConfigurationChanged compares against them and then overwrites them, so each change is
     * acted on once.
     */
    private var mOrientation: Int = 0

    private var mScreenSize: Point? = null

    private var mRecordView: AreaRecordViewImpl? = null
    /**
     * Set by the first plain start command so that startRecordFlow cannot run twice; onCreate and
     * onDestroy clear it.
     */
    private var mIsStarted: Boolean = false
    private var systemBarMode = 2
    private var layoutDirection: Int = 0
    private var uiMode: Int = 0
    private var densityDpi = 0
    private lateinit var notificationManager: NotificationManager

    /**
     * An expanding status bar hides the view's menu and a closed one animates it back; other
     * states and null intents are ignored.
     */
    private val systemBarChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) {
                return
            }
            val state = intent.getStringExtra("state")
            LogUtils2.info(TAG, "systemBarStateChange: state=$state")
            if (state == "expand") {
                mRecordView?.hideMenuPosted()
            } else if (state == "closed") {
                mRecordView?.postMenuAnim()
            }
        }
    }

    val appContext: Context
        get() = applicationContext

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Each flag is computed before its cached field is overwritten, so it always compares
        // against the previous configuration.
        val orientationChange = (newConfig.orientation != mOrientation)
        val screenType = FensaBexUtil.getScreenAspectType(this)
        this.mOrientation = newConfig.orientation
        val realSize = MultiWindowManager.getInstance(appContext).realSize2
        val sizeChanged = this.mScreenSize != realSize
        mScreenSize = realSize

        val isFoldScreenModeChange: Boolean = (systemBarMode != screenType)
        systemBarMode = screenType
        val isLayoutDirectionChange: Boolean = (layoutDirection != newConfig.layoutDirection)
        layoutDirection = newConfig.layoutDirection
        val isUiModeChange: Boolean = (uiMode != newConfig.uiMode)
        uiMode = newConfig.uiMode
        val isDensityChange: Boolean = (densityDpi != newConfig.densityDpi)
        densityDpi = newConfig.densityDpi
        // Only the first matching change acts, in this priority: fold mode (foldable devices
        // only), orientation, real size, then layout direction, ui mode and density. Rotating a
        // phone changes both orientation and size, yet only interruptRecord(1) is called. The last
        // three cases only reset the layout and leave recording running.
        if (FensaBexUtil.isFoldable() && isFoldScreenModeChange) {
            mRecordView?.interruptRecord(3)
        } else if (orientationChange) {
            mRecordView?.interruptRecord(1)
        } else if (sizeChanged) {
            mRecordView?.interruptRecord(2)
        } else if (isLayoutDirectionChange) {
            mRecordView?.resetLayout()
        } else if (isUiModeChange) {
            mRecordView?.resetLayout()
        } else if (isDensityChange) {
            mRecordView?.resetLayout()
        }
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils2.info(TAG, "onCreate")
        mOrientation = resources.configuration.orientation
        // Passing this service as the listener is how the view reaches onCancel and the
        // notification callbacks below.
        mRecordView = AreaRecordViewImpl(this)
        mScreenSize = MultiWindowManager.getInstance(appContext).realSize2
        layoutDirection = resources.configuration.layoutDirection
        uiMode = resources.configuration.uiMode
        densityDpi = resources.configuration.densityDpi
        notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mIsStarted = false
        // Going foreground here, before any start command, uses id 10009, which onVideoRecord and
        // onAnimRecord reuse.
        showForegroundNotification()
        FensaBexApp.getInstance().stopFloatMainWindow()
        if (FensaBexUtil.isFoldable()) {
            systemBarMode = FensaBexUtil.getScreenAspectType(this)
        }
        registerReceiver(
            systemBarChangeReceiver,
            IntentFilter("vivo.intent.action.STATUS_BAR_STATE_CHANGED")
        )
    }

    /**
     * Releases the view first, then undoes what onStartCommand set: side-slide back is re-enabled,
     * the scrolling flag is cleared, both settings are written back to 0 and the screen receiver
     * is unregistered.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.info(TAG, "onDestroy")
        mRecordView?.release()
        mIsStarted = false
        unregisterReceiver(systemBarChangeReceiver)
        FensaBexUtil.sendSideSlideBackAvailability(this, true)
        FensaBexApp.getInstance().isNeedRestoreAfterPowerSave = false
        DeviceConfig2.isScrolling = false
        EventBus.getDefault().post(GuideAnimationEvent(0))
        Settings.System.putInt(
            contentResolver,
            "vivo_screen_record_switch_setting", 0
        )
        FensaBexApp.getInstance().unregisterScreenReceiver()
        Settings.System.putInt(
            contentResolver,
            "screenrecord_dnd", 0
        )
        SafetyComplianceManager.getInstance().dismissDialog()
    }

    /**
     * A null intent stops the service. An intent without a true extra_record_start starts the
     * flow. One with it delivers the selected rect and result data, and these are silently dropped
     * if either is missing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) {
            LogUtils2.info(TAG, "onStartCommand: intent is null.")
            stopSelf()
            return START_NOT_STICKY
        }
        val recordStart = intent.getBooleanExtra("extra_record_start", false)
        LogUtils2.info(TAG, "onStartCommand: recordStart=$recordStart")
        if (recordStart) {
            val rect: Rect? = intent.getParcelableExtra("extra_record_rect")
            val data: Intent? = intent.getParcelableExtra("extra_data")
            if (rect != null && data != null) {
                LogUtils2.info(TAG, "onStartCommand: recordStart $rect")
                mRecordView?.onPresenterResult(rect, data)
            }
        } else {
            // A repeated plain start returns here, before the settings below are written again.
            if (mIsStarted) {
                LogUtils2.info(TAG, "Stop repeated start-up!")
                return START_NOT_STICKY
            }
            mIsStarted = true
            mRecordView?.startRecordFlow()
            FensaBexApp.getInstance().registerScreenReceiver()
        }
        DeviceConfig2.isScrolling = true
        EventBus.getDefault().post(GuideAnimationEvent(0))
        FensaBexUtil.sendSideSlideBackAvailability(this, false)
        Settings.System.putInt(
            contentResolver,
            "vivo_screen_record_switch_setting",
            ScreenshotConstants.processId
        )
        // The dnd setting is raised only when the preference is on, but onDestroy always clears
        // it.
        if (FensaBexPrefs.getBoolean2(this, "Key_Switch_Record_DndMode", false)) {
            Settings.System.putInt(
                contentResolver,
                "screenrecord_dnd", 1
            )
        }

        return START_NOT_STICKY
    }

    /**
     * The broadcast PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so every rebuild
     * refreshes the same PendingIntent.
     */
    private fun buildNotification(string: Int): Notification {
        val extras = Bundle()
        extras.putInt("vivo.summaryIconRes", R.drawable.vivo_notification_icon_bg)


        val intent = Intent("vivo.action.STATUS_BAR_CLICK")
        intent.setPackage(getPackageName())
        val pendingIntent = PendingIntent.getBroadcast(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        return FensaBexNotifier.getInstance(applicationContext).createDefaultBuilder()
            .setSmallIcon(R.drawable.ic_capture_small_default)
            .setExtras(extras)
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
            .setContentIntent(pendingIntent)
            .setContentTitle(getString(string))
            .build()
    }

    private fun showForegroundNotification() {
        startForeground(10009, buildNotification(R.string.area_screen_recording))
    }

    override fun onCancel() {
        stopSelf()
    }

    /**
     * Notifying under the foreground id replaces the title of the existing notification instead of
     * adding a second one.
     */
    override fun onVideoRecord() {
        notificationManager.notify(10009, buildNotification(R.string.area_screen_recording))
    }

    override fun onAnimRecord() {
        notificationManager.notify(10009, buildNotification(R.string.area_screen_recording_gif))
    }

    companion object {
        private const val TAG = "AreaRecordMainService"
    }
}
