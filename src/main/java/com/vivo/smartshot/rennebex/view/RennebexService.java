/*
 * Runs a foreground service that, on each start command, checks the shared RenneBexState flags and
 * then creates and enters a RennebexDisplay after a delay. onCreate posts the foreground
 * notification, creates the Handler and, on foldables, records the screen aspect type.
 * onConfigurationChanged exits the display when that aspect type changes. onDestroy recycles the
 * display and cancels a start that is still pending. The Handler is built in onCreate on the
 * calling thread's looper, so onStartCommand and onDestroy rely on onCreate having run first,
 * which the service lifecycle ensures.
 */
package com.vivo.smartshot.rennebex.view;

import static rennebex.RennebexLog.logError;
import static rennebex.RennebexLog.logInfo;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.vivo.smartshot.R;
import com.vivo.smartshot.manager.FensaBexNotifier;
import com.vivo.smartshot.ui.LongShotIsSavingActivity;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.utils.FensaBexUtil;

import events.GuideAnimationEvent;

import org.greenrobot.eventbus.EventBus;

import app.capture.NoticeParam;

import rennebex.RenneBexState;

public class RennebexService extends Service {

    private final static int NOTIFICATION_ID = 10004;
    private static final String TAG = "RennebexService";
    private static final long DELAY_ENTER_DOCK_TIME = 267L;
    private RennebexDisplay mRennebexDisplayController;
    private Handler mHandler;
    /**
     * Kept as one Runnable instance so that hasCallbacks and removeCallbacks can find the posted
     * start by identity.
     */
    private Runnable delayedStart = () -> RennebexService.this.onDelayedStart();
    /**
     * Last screen aspect type seen. It is only written on foldables and otherwise stays at the int
     * default of 0.
     */
    private int mConfigState;

    /**
     * Each call builds a fresh controller and enters it at once; the field then points to the
     * newest one.
     */
    private void initController() {
        RennebexDisplay rennebexDisplayController = new RennebexDisplay(this);
        this.mRennebexDisplayController = rennebexDisplayController;
        rennebexDisplayController.enter();
    }

    private void onDelayedStart() {
        initController();
    }

    private void showForegroundNotification(Context context) {
        NoticeParam param =
                new NoticeParam(NOTIFICATION_ID, context.getString(R.string.fensabex_app_name), " ", null,
                        R.drawable.fensabex_notification_logo, "ticker");
        param.setSummaryIcon(R.drawable.fensabex_notification_logo_small);
        // setPackage makes the tap broadcast explicit, so only receivers in this package get it.
        Intent tapIntent = new Intent("vivo.action.STATUS_BAR_CLICK");
        tapIntent.setPackage(getPackageName());
        PendingIntent contentIntent =
                PendingIntent.getBroadcast(context, 0, tapIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = FensaBexNotifier.getInstance(context).createDefaultBuilder()
                .setSmallIcon(param.getIcon()).setExtras(param.getBundle()).setContentTitle(param.getTitle())
                .setWhen(System.currentTimeMillis()).setShowWhen(true).setContentIntent(contentIntent).build();

        // Called from onCreate, so the service is already in the foreground before any start
        // command is handled.
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On non-foldable devices configuration changes are ignored entirely.
        if (FensaBexUtil.isFoldable()) {
            int newConfigState = FensaBexUtil.getScreenAspectType(this);
            // The display is exited only when the aspect type really changes; other configuration
            // changes such as locale leave it running. The controller reference is kept after
            // exit.
            if (mConfigState != newConfigState) {
                mConfigState = newConfigState;
                if (this.mRennebexDisplayController != null) {
                    this.mRennebexDisplayController.exit();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        logInfo(TAG, "=========== RennebexService onCreate! ============");
        mHandler = new Handler(Looper.myLooper());
        showForegroundNotification(this);
        if (FensaBexUtil.isFoldable()) {
            mConfigState = FensaBexUtil.getScreenAspectType(this);
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        logInfo(TAG, "=========== RennebexService onDestroy! ===========");
        EventBus.getDefault().post(new GuideAnimationEvent(31));
        if (this.mRennebexDisplayController != null) {
            // Null when no delayed start has run yet, for example when the service is destroyed
            // within the delay window.
            this.mRennebexDisplayController.recycle();
        }
        // Drops a start that is still queued, so no display is created after the service is
        // destroyed.
        this.mHandler.removeCallbacks(this.delayedStart);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logInfo(TAG, "onStartCommand: ");
        // ignore intent when argument is illegal.
        if (intent == null) {
            // A null intent stops the service without touching the float window or posting any
            // event.
            logError(TAG, "onStartCommand: Illegal argument, intent is null.");
            stopSelf();
            return START_NOT_STICKY;
        }
        FensaBexApp fensaBexApplication = FensaBexApp.getInstance();
        // The float main window is closed before the state checks, so it is also closed when the
        // request is then rejected as busy or saving.
        if (fensaBexApplication != null) {
            fensaBexApplication.stopFloatMainWindow();
        }
        // A request that arrives while a run is in progress is ignored. inProgress is checked
        // before saving, so if both are set nothing is shown.
        if (RenneBexState.inProgress) {
            logInfo(TAG, "onStartCommand: Scroll shot is running.");
            return START_NOT_STICKY;
        }
        if (RenneBexState.saving) {
            Intent isSavingIntent = new Intent(RennebexService.this, LongShotIsSavingActivity.class);
            // NEW_TASK is needed because the activity is started from a Service context rather
            // than an Activity.
            isSavingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FensaBexUtil.startActivitySafely(RennebexService.this, isSavingIntent, null);
            logInfo(TAG, "onStartCommand: Scroll shot is in saving progress.");
            return START_NOT_STICKY;
        }
        EventBus.getDefault().post(new GuideAnimationEvent(30));
        // Without the extra the start waits 267 ms; the caller can override this through
        // arg_delay_enter_display.
        long delay = intent.getLongExtra("arg_delay_enter_display", DELAY_ENTER_DOCK_TIME);
        // Repeated start commands inside the delay window do not queue a second start, so at most
        // one controller is created per window.
        if (!this.mHandler.hasCallbacks(this.delayedStart)) {
            this.mHandler.postDelayed(this.delayedStart, delay);
        }
        // NOT_STICKY on every path means the system does not recreate the service after it kills
        // it.
        return START_NOT_STICKY;
    }
}
