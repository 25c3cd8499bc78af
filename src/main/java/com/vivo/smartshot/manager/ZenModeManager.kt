/*
 * Stops screen recording when a driving focus mode is switched on. The companion checks once
 * whether the focus mode feature exists and the build is not an overseas one. If not, registration
 * is skipped and isFocusModeActive returns false without reading settings. registerObservers
 * attaches one observer to both the zen mode and current focus mode URIs. Every change
 * re-evaluates isFocusModeActive before stopping active recordings.
 */
package com.vivo.smartshot.manager

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.FtBuild
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.FtFeature
import com.vivo.smartshot.ui.FensaBexApp
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.FensaBexUtil

class ZenModeManager private constructor() {
    private val observer: ZenModeObserver = ZenModeObserver()

    /**
     * True only when zen_mode is 1 and current_focus_mode equals MODE_DRIVE. For example, zen_mode
     * 1 with focus mode 0 gives false.
     */
    fun isFocusModeActive(): Boolean {
        return supported &&
                Settings.Global.getInt(appContext.contentResolver, "zen_mode", 0) == 1 &&
                (Settings.Global.getInt(
                    appContext.contentResolver,
                    "current_focus_mode",
                    0
                ) == MODE_DRIVE)
    }

    fun registerObservers() {
        if (supported) {
            appContext.contentResolver.registerContentObserver(zenModeUri, false, observer)
            appContext.contentResolver.registerContentObserver(focusModeUri, false, observer)
        }
    }

    fun unregisterObservers() {
        if (supported) {
            // One call removes the single observer from both URIs.
            appContext.contentResolver.unregisterContentObserver(observer)
        }
    }

    /**
     * Read on every use, so FensaBexApp must exist whenever these methods run.
     */
    private val appContext: Context get() = FensaBexApp.getInstance().applicationContext

    private inner class ZenModeObserver : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            if (isFocusModeActive()) {
                LogUtils2.debug(TAG, "Zen Mode Observer change.")
                // The two checks are independent, so both stops can run on one change.
                if (FensaBexApp.getInstance().mOnRecording) {
                    FensaBexUtil.stopRecording(appContext)
                }
                if (FensaBexApp.getInstance().mNeedRestoreAfterPowerSave) {
                    FensaBexUtil.stopAreaRecord(appContext)
                }
            }
        }
    }

    private object Holder {
        val instance: ZenModeManager = ZenModeManager()
    }

    companion object {
        private const val TAG = "ZenModeManager"

        private const val MODE_DRIVE: Int = 6

        private val zenModeUri: Uri = Settings.Global.getUriFor("zen_mode")
        private val focusModeUri: Uri = Settings.Global.getUriFor("current_focus_mode")
        private val supported =
            FtFeature.isFeatureSupport("vivo.opt.notification.focusmode") && !FtBuild.isOverSeas()

        /**
         * Reading the companion makes Holder build the single instance, which creates its observer
         * once.
         */
        val instance: ZenModeManager = Holder.instance
    }
}
