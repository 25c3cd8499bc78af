package com.vivo.smartshot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.LogUtils2;

/**
 * Screen on/off while a recording runs; FensaBexApp.registerScreenReceiver creates it when a
 * recording starts. Screen off marks the app's screen-off state and, unless the user chose to keep
 * recording with the screen off, sends "vivo.action.ACTION_SCREEN_OF_TIME_UP" in-process: the
 * recorder's StopRecordReceiver then stops and saves the recording and shows the outcome toast at
 * the next screen on. Screen on clears the screen-off state. Between unregister() and register()
 * broadcasts that are still queued are ignored.
 */
public class ScreenChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenChangeReceiver";

    private final Context context;
    private boolean registered;

    public ScreenChangeReceiver(Context context) {
        this.context = context;
    }

    public void register() {
        registered = true;
    }

    public void unregister() {
        registered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        FensaBexApp app = FensaBexApp.getInstance();
        LogUtils2.i(TAG, "onReceive: " + action + ", registered=" + registered
                + ", recording=" + app.isOnRecording());
        if (!registered) {
            return;
        }
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            app.setScreenOff(true);
            if (app.isOnRecording() && !FensaBexUtil.getKeepRecordingWhenScreenOff()) {
                Intent timeUp = new Intent("vivo.action.ACTION_SCREEN_OF_TIME_UP");
                timeUp.setPackage(this.context.getPackageName());
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(timeUp);
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            app.setScreenOff(false);
        }
    }
}
