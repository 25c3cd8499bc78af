/*
 * Shows a long toast with the auto-save message only while the app reports that it is not
 * recording. It then calls the app's onScreenOff handler on every broadcast, whatever the
 * recording state.
 */
package com.vivo.smartshot.screenrecorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.vivo.smartshot.R;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.ui.FensaBexApp;

public class ScreenOffToastReceiver extends BroadcastReceiver {

    private final String tag = "ScreenOffToastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtils2.debug(tag, "mOnRecording:" + FensaBexApp.getInstance().isOnRecording());
        if (!FensaBexApp.getInstance().isOnRecording()) {
            Toast.makeText(context, context.getString(R.string.auto_save_with_screen_off),
                    Toast.LENGTH_LONG).show();
        }
        FensaBexApp.getInstance().onScreenOff();
    }
}
