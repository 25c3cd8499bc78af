/*
 * Shows a cancellation toast when its broadcast arrives, then unregisters itself through
 * FensaBexApp and clears the app's recording-paused flag. The paused flag decides which message is
 * shown.
 */
package com.vivo.smartshot.arearecorder.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.vivo.smartshot.R
import com.vivo.smartshot.manager.CustomToastManager
import com.vivo.smartshot.ui.FensaBexApp
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.FensaBexUtil

class ScreenOnTimeoutToastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        if (intent == null) return
        LogUtils2.b(TAG, "onReceive: ${intent.action}")
        // The paused flag is read here, before it is cleared on the last line, so the order of
        // these steps decides which text is chosen.
        val text = if (FensaBexApp.getInstance().isRecordingPaused()) {
            FensaBexUtil.getFormattedString(context, R.string.area_recording_timeout_canceled_toast)
        } else {
            context.getString(R.string.canceled)
        }
        CustomToastManager.getInstance(context).makeDragText(text)
        FensaBexApp.getInstance().unregisterScreenOnTimeoutToastReceiver()
        FensaBexApp.getInstance().setRecordingPaused(false)
    }

    companion object {
        private const val TAG = "ScreenOnReceiver"
    }
}
