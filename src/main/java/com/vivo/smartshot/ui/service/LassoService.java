/*
 * Foreground service that keeps a shot session alive and watches screen off and on. onStartCommand
 * takes the isRectShot flag from the intent, or from preferences when the intent is null, and
 * builds a notification whose tap broadcasts vivo.action.STATUS_BAR_CLICK to this package. It then
 * marks the shot as running, stores the current orientation in ShotStateHelper, and shows or hides
 * the floating shot view. On screen on, the receiver registered in onCreate compares that stored
 * orientation with the current one. onDestroy unregisters the receiver and clears shot state when
 * ShotController.instance is null or idle.
 */
package com.vivo.smartshot.ui.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.vivo.smartshot.R;
import com.vivo.smartshot.notification.NotificationFactory;
import prefs.FensaBexPrefs;
import com.vivo.smartshot.util.DeviceUtils;
import com.vivo.smartshot.utils.MultiWindowManager;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.util.ShotStateHelper;
import com.vivo.smartshot.ui.CutController;
import com.vivo.smartshot.ui.ShotController;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.ui.widget.FloatingShotView;

public class LassoService extends Service {
    private Notification notification;
    /**
     * Set to the service itself in onCreate; the receiver uses it to reach MultiWindowManager.
     */
    private Context serviceContext;
    /**
     * Listens for screen off/on; on screen on, resyncs the stored state and
     * asks the window shot to handle a screen switch when the state changed.
     */
     private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            LogUtils2.log("LassoService", "action is " + action);
            // screen off: reset the stored state to true
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                ShotStateHelper.setPending(true);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // The double negation reduces to an equality test: pending becomes true when the
                // orientation is the same as at start, and false when the screen came back in a
                // different orientation.
                ShotStateHelper.setPending(!(ShotStateHelper.getOrientationState()
                        != MultiWindowManager.getInstance(serviceContext).getOrientation()));
                // Message 1126 goes out only when the orientation changed across the screen-off
                // period, and only if CutController.instance and its handler both exist.
                if (ShotStateHelper.getOrientationState() != MultiWindowManager.getInstance(serviceContext).getOrientation()) {
                  if ((CutController.instance!= null) && (CutController.instance.handler != null)) {
                    LogUtils2.log("LassoService", "run screen switch work for window shot.");
                    CutController.instance.handler.sendEmptyMessage(1126);
                  }
                }
             }
        }
    };
    /**
     * Decides the notification title and whether the floating shot view is shown.
     */
    private boolean isRectShot = false;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils2.log("LassoService", " onCreate ");

        serviceContext = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {

        LogUtils2.log("LassoService", " onDestroy ");
        // Passing true also removes the notification built in onStartCommand.
        stopForeground(true);
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }

        // An active, non-idle ShotController keeps its state; otherwise the state is cleared and
        // the shot flag is set back to true.
        if (ShotController.instance == null || ShotController.instance.isIdle()) {
            DeviceUtils.clearShotState(this);
            DeviceUtils.setShotFlag(this, true);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils2.log("LassoService", " onStartCommand: intent is " + intent);
        // The system passes a null intent when it restarts a sticky service, so the last value
        // saved to preferences is used then.
        if (intent != null) {
            isRectShot = intent.getBooleanExtra("isRectShot", false);
            FensaBexPrefs.putBoolean(getApplicationContext(), "isRectShot", isRectShot);
        } else {
            isRectShot = FensaBexPrefs.getBoolean(getApplicationContext(), "isRectShot", false);
        }

        LogUtils2.log("LassoService", "isRectShot:" + isRectShot);
        Context context = getApplicationContext();
        Intent buttonIntent = new Intent("vivo.action.STATUS_BAR_CLICK");
        buttonIntent.setPackage(getPackageName());
        // With request code 0 and FLAG_UPDATE_CURRENT, every start reuses one PendingIntent for
        // this action.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bundle b = new Bundle();
        b.putInt("vivo.summaryIconRes", R.drawable.image_save_noti);
        notification = NotificationFactory.getInstance(context).createBuilder()
                .setSmallIcon(R.drawable.notification_icon)
                .setExtras(b)
                .setContentTitle(context.getString(isRectShot
                        ? R.string.rectshotcapture_is_running : R.string.windowcapture_is_running) + "...")
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setContentIntent(pi)
                .build();
        DeviceUtils.markShotRunning(context);
        FensaBexApp app = FensaBexApp.getInstance();
        if (app != null) {
            app.prepare();
        }
        // The notification must be built before this call, since the service is promoted to
        // foreground with it under id 10006.
        startForeground(10006, notification);
        // Saves the reference orientation that the screen-on branch of the receiver compares
        // against.
        ShotStateHelper.setOrientationState(MultiWindowManager.getInstance(context).getOrientation());

        if (isRectShot) {
            FloatingShotView.getInstance(getApplicationContext()).show();
        } else {
            FloatingShotView.getInstance(getApplicationContext()).hide();
        }
        // The base Service result asks the system to restart the service after it is killed, which
        // leads to the null-intent branch above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service accepts no binding.
        return null;
    }
}
