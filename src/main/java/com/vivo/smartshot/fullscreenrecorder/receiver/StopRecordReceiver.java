/*
 * Handles a stop-recording broadcast by resetting the screen-record do-not-disturb setting on a
 * pool thread, then asking ScreenRecorderManager to stop through a service intent and scheduling
 * its auto-stop. Earlier exits cover a stop already requested, which is answered with a
 * successful-stop status broadcast, a missing output Uri, and missing storage access while the app
 * is stopping. The missing-Uri and not-started cases are posted on EventBus as a StringPair.
 */
package com.vivo.smartshot.fullscreenrecorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;

import app.config.DeviceConfig2;
import org.greenrobot.eventbus.EventBus;
import app.recorder2.StringPair;
import app.screenrecord2.ScreenRecorderManager;

import com.vivo.smartshot.manager.VivoStorageManager;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.utils.BroadcastUtils;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.ThreadPoolUtils;
import com.vivo.smartshot.utils.XSpaceUtils;

public class StopRecordReceiver extends BroadcastReceiver {
    private Context context;
    /**
     * Set from SystemClock.elapsedRealtime() each time a stop is sent; starting at 0, the first
     * not-started check measures from boot.
     */
    private long recordStartTime = 0;
    private Uri videoUri;

    /**
     * Writes 0 to the system setting screenrecord_dnd, run on a pool thread from onReceive.
     */
    private void resetDndMode() {
        Settings.System.putInt(this.context.getContentResolver(), "screenrecord_dnd", 0);
    }

    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            LogUtils2.warn("StopRecordReceiver", "intent is null.");
            return;
        }
        String action = intent.getAction();
        LogUtils2.debug("StopRecordReceiver", " action = " + action);
        if (action == null) {
            return;
        }
        XSpaceUtils.setInXSpace(XSpaceUtils.isXSpaceLauncherEnabled());
        if ("vivo.action.ACTION_SCREEN_OF_TIME_UP".equals(action)) {
            // A keep flag that is already true stays true; otherwise it takes the XSpace state,
            // which ScreenOffToastReceiver later turns into the saved or cancelled toast.
            if (!FensaBexApp.getInstance().isKeepRecordingFlag()) {
                FensaBexApp.getInstance().setKeepRecordingFlag(XSpaceUtils.INSTANCE.getInXSpace());
            }
            FensaBexApp.getInstance().registerScreenOffToastReceiver();
        }
        DeviceConfig2.startTime = System.currentTimeMillis();
        this.context = context;
        // resetDndMode reads this.context, which is why the assignment above comes first.
        ThreadPoolUtils.getFixedThreadPool().execute(() -> resetDndMode());
        boolean stopped = ScreenRecorderManager.getInstance().isStopRequested();
        LogUtils2.debug("StopRecordReceiver", "isHasStopped = " + stopped);
        if (stopped) {
            BroadcastUtils.sendBroadcast(this.context, "vivo.action.RECORD_STATUS", "record_stop_successful");
            return;
        }
        Uri videoUri = ScreenRecorderManager.getInstance().getOutputUri();
        this.videoUri = videoUri;
        if (videoUri == null) {
            EventBus.getDefault().post(new StringPair("StopRecordReceiver, videoUri:" + this.videoUri, DeviceConfig2.deviceRegion));
            return;
        }
        FensaBexApp app = FensaBexApp.getInstance();
        // Without storage access while the app is stopping, only a warning is logged and no stop
        // is sent.
        if (!VivoStorageManager.getInstance().hasStorageAccess() && app.isStopRecording()) {
            LogUtils2.warn("StopRecordReceiver", "isSDCardOut, can not save screen record file.");
        } else if (ScreenRecorderManager.getInstance().isRecordingActive()) {
            this.recordStartTime = SystemClock.elapsedRealtime();
            int from = intent.getIntExtra("stop_record_from", 0);
            LogUtils2.debug("StopRecordReceiver", "from = " + from);
            this.context.startService(ScreenRecorderManager.createStopIntent(this.context, -1, null, from));
            ScreenRecorderManager.getInstance().scheduleAutoStop();
        } else if (SystemClock.elapsedRealtime() - this.recordStartTime >= DeviceConfig2.timeoutMillis) {
            StringPair message = new StringPair("StopRecordReceiver, ScreenRecord has not started", DeviceConfig2.deviceRegion);
            EventBus.getDefault().post(message);
        }
    }
}
