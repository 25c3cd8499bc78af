/*
 * Shows a one-time toast when the screen goes off after recording stops, choosing the saved or
 * cancelled message from FensaBexApp's keep-recording flag. While recording is still active no
 * toast appears, yet the receiver unregisters itself either way.
 */
package com.vivo.smartshot.fullscreenrecorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.vivo.smartshot.R;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.FensaBexUtil;

public class ScreenOffToastReceiver extends BroadcastReceiver {
    private final String logTag = "ScreenOffToastReceiver";

    public void onReceive(Context context, Intent intent) {
        LogUtils2.debug(logTag, "mOnRecording:" + FensaBexApp.getInstance().isOnRecording());
        if (!FensaBexApp.getInstance().isOnRecording()) {
            LogUtils2.debug(logTag, "isIsRecordingSaveInSpace:" + FensaBexApp.getInstance().isKeepRecordingFlag());
            if (FensaBexApp.getInstance().isKeepRecordingFlag()) {
                Toast.makeText(context, FensaBexUtil.getFormattedString(context, R.string.record_saved), 1).show();
            } else {
                Toast.makeText(context, context.getString(R.string.record_cancel), 1).show();
            }
            // Clear the flag so a later screen-off shows the cancelled message unless it is set
            // again.
            FensaBexApp.getInstance().setKeepRecordingFlag(false);
        }
        FensaBexApp.getInstance().unregisterScreenChangeToastReceiver();
    }
}
