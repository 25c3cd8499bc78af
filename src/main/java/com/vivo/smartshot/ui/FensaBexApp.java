/*
 * Sets up the app process and reacts to system events while the app runs. onCreate fills the
 * shared DeviceConfig2 values, starts several helpers, and registers broadcast receivers and
 * settings observers. Most of these answer power-save, shutdown, incoming-call, alarm, USB,
 * media-removal or motor-mode events by stopping the floating main window, stopping a recording or
 * notifying ActivityChangeListenManager. The recording flags here are public and are read by the
 * receivers, so other components write them through the setters. onRecordStarted and
 * onRecordServiceDestroyed add and remove the screen on/off receiver. onTerminate undoes the
 * registrations, and setComponentHolder must be called before onCreate.
 */
package com.vivo.smartshot.ui;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.FtFeature;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bbk.cloud.backupsdk.open.BBKCloudBackupSDK;
import com.vivo.aisdk.AISdkManager;
import com.vivo.smartshot.R;
import com.vivo.smartshot.ShotComponent;
import com.vivo.smartshot.arearecorder.receiver.ScreenOnTimeoutToastReceiver;
import com.vivo.smartshot.component.ComponentHolder;
import com.vivo.smartshot.component.ComponentListener;
import com.vivo.smartshot.dagger.FensaBexAppComponent;
import com.vivo.smartshot.event.UnexpectedEventType;
import com.vivo.smartshot.fullscreenrecorder.receiver.ScreenOffToastReceiver;
import com.vivo.smartshot.listener.TalkBackListener;
import com.vivo.smartshot.manager.ActivityChangeListenManager;
import com.vivo.smartshot.manager.ConfigCenterManager;
import com.vivo.smartshot.manager.FensaBexNotifier;
import com.vivo.smartshot.manager.ZenModeManager;
import com.vivo.smartshot.receiver.ScreenChangeReceiver;
import com.vivo.smartshot.receiver.SmartShotReceiver;
import com.vivo.smartshot.settings.RecordGuideActivity;
import com.vivo.smartshot.utils.ContextHelper;
import com.vivo.smartshot.utils.FlipController;
import com.vivo.smartshot.utils.GalleryServiceUtils;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.MultiWindowManager;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.XSpaceUtils;
import com.vivo.smartshot.utils.ThreadPoolUtils;
import com.vivo.smartshot.utils.VirtualButtonManager;
import com.vivo.tipshelper.TipsHelperSdk;
import com.vivo.tipshelper.data.NetEnv;
import com.vivo.vdc.FensaBexEventParams;

import app.analytics.FensaBexEventReporter;
import app.backup.ShotBackupHandler;
import org.greenrobot.eventbus.EventBus;
import app.config.DeviceConfig2;
import events.NavBarEvent;
import events.TaskBarChangeEvent;
import events.UnexpectedEvent;
import permission.PermissionCode;
import recorder.RecorderEvent;
import app.screenrecord2.ScreenRecorderManager;
import app.screenrecord2.ScreenRecorderUtils;
import app.rennebex.SpecialTreatmentManager;
import app.draverio.DraveRioSdk;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Application that also acts as a ComponentListener, so the holder it receives builds the
 * component graph at the start of onCreate.
 */
public class FensaBexApp extends Application implements ComponentListener {

    /**
     * Assigned in onCreate, so getInstance returns null for any caller that runs before the
     * Application has been created.
     */
    private static FensaBexApp sInstance;
    private ScreenChangeReceiver mScreenChangeReceiver;
    private PowerSaveReceiver mPowerReceiver;
    /**
     * registerScreenReceiver resets this to false. The MediaRemovedReceiver bad-removal branch
     * sets it to true only when internal storage was unavailable. isStopRecording exposes it.
     */
    private boolean mStopRecordingFlag;
    private MediaRemovedReceiver mMediaReceiver;
    /**
     * Stays null until registerScreenReceiver first runs. An eject stops a recording only once
     * this is non-null.
     */
    private FensaBexNotifier mScreenRecordManager;
    /**
     * Written through setOnRecording and cleared by onRecordServiceDestroyed. The power and media
     * receivers only stop a recording when this is true.
     */
    public boolean mOnRecording;
    private Context mContext;
    /**
     * Filled on a pool thread by initEarPhoneAndGestureBar. Reads made before that task finishes
     * see false.
     */
    private static boolean sIsSupportEarPhone = false;
    /**
     * Stays 0 unless the ear-phone feature is reported as supported and the reflective
     * getEarHeight call succeeds.
     */
    private static int sEarHeight = 0;
    /**
     * Set by initEarPhoneAndGestureBar and updated again by NavStatusObserver whenever the
     * navigation settings change.
     */
    private static int sGestureBarHeight = 0;
    private MotorModeObserver mMotorModeObserver;
    private boolean mInternalStorageAvailable;
    /**
     * Set through setScreenOff. In this class it only appears in log lines.
     */
    private boolean mScreenOff;
    private ScreenOffToastReceiver mScreenOffToastReceiver;
    private RemoveNotificationReceiver mRemoveNotificationReceiver;
    private ConfigUpdateReceiver mConfigReceiver;
    private NavStatusObserver mNavStatusObserver;
    private boolean mMediaEjected;
    private boolean mMediaRemoveHandled = false;
    /**
     * The default holds only until onCreate replaces it with FensaBexUtil.getScreenshotFolder().
     */
    private String mScreenshotDir = "/Screenshot";
    private FlipController mFlipController;
    private ScreenOnTimeoutToastReceiver mScreenOnTimeoutToastReceiver;

    public boolean mRecordingPaused;
    public boolean mKeepRecordingFlag;
    /**
     * When true, any stopping event handled by PowerSaveReceiver also stops the area recording.
     */
    public boolean mNeedRestoreAfterPowerSave;
    private boolean mStartInXSpace;


    private ShotComponent mShotComponent;
    private FensaBexAppComponent mFensaBexComponent;

    /**
     * Must be set by setComponentHolder before onCreate, because onCreate uses it on its first
     * line after super.
     */
    private ComponentHolder componentHolder;

    /**
     * Static, so it holds no reference to the app. It works only from the Context passed to
     * onReceive.
     */
    private static class RemoveNotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils2.i("FensaBexApp", "action = " + action);
            if (Intent.ACTION_USER_PRESENT.equals(action)
                    || Intent.ACTION_SCREEN_OFF.equals(action)
                    || Intent.ACTION_SCREEN_ON.equals(action)) {
                NotificationManager manager =
                        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels notification id 1 of this app on user-present, screen-on or screen-off.
                // Any other action is ignored.
                manager.cancel(1);
            }
        }
    }

    /**
     * Inner class, so it reads and writes the app's recording flags directly.
     */
    private class PowerSaveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils2.i("FensaBexApp", "action = " + action);
            boolean powerSaveSenderAction = "intent.action.super_power_save_send".equals(action)
                    && "entered".equals(intent
                    .getStringExtra("sps_action"));
            // reason is 1 only when super power save was entered or the user switched, and 0
            // otherwise. Example: a power-save broadcast whose sps_action is "exited" gives false,
            // so reason is 0. That action is not shutdown, reboot or setres, and it is not the
            // ringing action either, so nothing happens. A shutdown still stops everything, but it
            // passes reason 0.
            int reason = powerSaveSenderAction || "android.intent.action.USER_SWITCHED".equals(action) ? 1 : 0;
            if (reason != 0
                    || Intent.ACTION_SHUTDOWN.equals(action)
                    || Intent.ACTION_REBOOT.equals(action)
                    || "com.vivo.pem.setres".equals(action)) {
                // The floating window is stopped for every stopping event, even when no recording
                // is running.
                stopFloatMainWindow();
                if (mOnRecording) {
                    FensaBexUtil.stopRecordingWithReason(mContext, reason);
                }
                if (mNeedRestoreAfterPowerSave) {
                    FensaBexUtil.stopAreaRecord(mContext);
                }
            } else if ("com.android.Phone.onNewRingingConnection".equals(action)) {

                // The top-activity check runs 400 ms later on mUsbHandler, so the class name is
                // read after that delay, not when the ring arrives.
                mUsbHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String className = FensaBexUtil.getTopActivityClassName(FensaBexApp.getInstance());
                        if ("com.android.incallui.InCallActivity".equals(className)) {
                            stopFloatMainWindow();
                        }
                    }
                }, 400);
                // Posted immediately for every ringing broadcast, whichever activity ends up on
                // top.
                EventBus.getDefault().post(new UnexpectedEvent(UnexpectedEventType.INCALL_COMMING));
            }
        }
    }

    /**
     * The filter requires the "file" scheme, so the Uri carries the path of the affected volume.
     */
    private class MediaRemovedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            LogUtils2.i("FensaBexApp", "action " + action);
            Uri uri = intent.getData();
            if (uri == null) {
                return;
            }
            String path = uri.getPath();
            LogUtils2.i("FensaBexApp", "removed path: " + path);

            // A volume whose path contains "/otg" is ignored completely, and a null path is
            // skipped as well.
            if (path != null && !path.contains("/otg")) {
                if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                    mMediaEjected = true;
                    // finish() does not destroy the activity at once, so the isDestroyed check
                    // below can still be false and the damage toast is shown.
                    if (RecordGuideActivity.activityRef != null
                            && RecordGuideActivity.activityRef.get() != null) {
                        ((RecordGuideActivity) RecordGuideActivity.activityRef.get()).finish();
                    }
                    stopFloatMainWindow();
                    if (RecordGuideActivity.activityRef != null
                            && RecordGuideActivity.activityRef.get() != null
                            && !((RecordGuideActivity) RecordGuideActivity.activityRef.get()).isDestroyed()) {
                        CharSequence sdDamege = context.getString(R.string.sd_card_damage);
                        Toast.makeText(context, sdDamege, Toast.LENGTH_SHORT).show();
                    }
                    // Stops the recording only when its output path lies on the removed volume.
                    // Example: an output path "/storage/X/DCIM/a.mp4" contains the volume path
                    // "/storage/X", so the recording stops and mMediaRemoveHandled becomes true.
                    if (mOnRecording && mScreenRecordManager != null
                            && ScreenRecorderManager.getInstance().getOutputPath() != null
                            && ScreenRecorderManager.getInstance().getOutputPath().contains(path)) {
                        FensaBexUtil.stopRecording(context);
                        mMediaRemoveHandled = true;
                    }
                }
                // mMediaRemoveHandled is set only by an eject that stopped a recording whose
                // output path lies on the removed volume. The toast branches below read it, and it
                // is cleared by the first later broadcast for the volume that is not an eject.
                if (mMediaRemoveHandled && !Intent.ACTION_MEDIA_EJECT.equals(action)) {
                    if (Intent.ACTION_MEDIA_SHARED.equals(action)
                            || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                        CharSequence sdRemoved = context.getString(R.string.sd_card_removed);
                        Toast.makeText(context, sdRemoved, Toast.LENGTH_SHORT).show();
                    } else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
                        // mInternalStorageAvailable holds the result of
                        // FensaBexUtil.isInternalStorageAvailable() taken in
                        // registerScreenReceiver. When it is true, the plain "removed" text is
                        // shown and mStopRecordingFlag stays untouched.
                        if (mInternalStorageAvailable) {
                            CharSequence sdBadRemoved =
                                    context.getString(R.string.sd_card_removed);
                            Toast.makeText(context, sdBadRemoved, Toast.LENGTH_SHORT).show();
                        } else {
                            CharSequence sdBadRemoved = context
                                    .getString(R.string.sd_card_bad_removed);
                            Toast.makeText(context, sdBadRemoved, Toast.LENGTH_SHORT).show();
                            mStopRecordingFlag = true;
                        }
                    }
                    mMediaRemoveHandled = false;
                }
            }

        }
    }

    /**
     * While true, the shutdown receiver acts on its broadcasts. When false, one broadcast is
     * skipped and the flag is set back to true.
     */
    private boolean mCanShutDown = true;

    private BroadcastReceiver mShutDownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            LogUtils2.i("FensaBexApp", "ShutDownReceiver: mCanShutDown = " + mCanShutDown + " action = " + action);

            if (mCanShutDown) {
                // Every one of these alarm, sleep, floating-window and stop-capture actions ends
                // in the same stopRecordingService call.
                if ("com.cn.google.AlertClock.ALARM_ALERT".equals(action) || "com.cn.google.jishi.JISHI_ACTION".equals(action) || "intent.alarm.alert.bbk_schpwronoff_off".equals(action) || "com.android.bbkmusic.showSleepDialog".equals(action) || "com.android.notes.ALARM_NOTE".equals(action)
                        || "android.action.floatingmultitask.pause".equals(action) || "com.vivo.floatingwindow.state.flip".equals(action) || "com.vivo.smartshot.stop.screen.capture".equals(action)) {
                    stopRecordingService();
                } else if ("android.hardware.usb.action.USB_STATE".equals(action)) {
                    try {
                        // Only a connect acts. A broadcast whose "connected" extra is false or
                        // missing is ignored.
                        boolean connected = intent.getBooleanExtra("connected", false);
                        if (connected) {
                            stopRecordingService();
                            LogUtils2.i("FensaBexApp", " ShutDownReceiver USB_CONNECTED ");
                            // The pending message 11 is removed before a new one is queued, so
                            // several connects within 300 ms lead to a single handler run.
                            mUsbHandler.removeMessages(11);
                            mUsbHandler.sendEmptyMessageDelayed(11, 300);
                        }
                    } catch (Exception e) {
                        LogUtils2.e("FensaBexApp", "ActionUsbSate Exception: " + e);
                    }
                }
            } else {
                mCanShutDown = true;
            }
        }
    };

    /**
     * Created when the field is initialised, so the Handler binds to the looper of the thread that
     * builds the Application. PowerSaveReceiver also uses it for its delayed check.
     */
    private UsbListenHandler mUsbHandler = new UsbListenHandler();

    /**
     * Shared by the shutdown and reminder receivers. It only tells ActivityChangeListenManager to
     * update its activity-change state.
     */
    private void stopRecordingService() {
        ActivityChangeListenManager.getInstance().setActivityChangeState();
    }

    private class ConfigUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils2.i("FensaBexApp", "ConfigCenterUpdateReceiver");
            // The update flag is set before the config is read again.
            SpecialTreatmentManager.setCenterConfigUpdate(true);
            ConfigCenterManager.getInstance(context).readCenterConfig();
        }

    }

    /**
     * For message 11 it reads the foreground task and works out whether the USB settings screen is
     * on top. The result goes only to the log.
     */
    private class UsbListenHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11) {
                LogUtils2.i("FensaBexApp", " update handler-> MSG_LISTEN_USB");
                final ActivityManager mActivityManager = (ActivityManager) mContext
                        .getSystemService(ACTIVITY_SERVICE);
                // getRunningTasks(1) returns at most one task, so index 0 is the top one.
                List<ActivityManager.RunningTaskInfo> mRunningTaskInfo = mActivityManager.getRunningTasks(1);
                if (mRunningTaskInfo != null && mRunningTaskInfo.size() > 0) {
                    ActivityManager.RunningTaskInfo taskInfo = mRunningTaskInfo.get(0);
                    if (taskInfo != null) {
                        String packageName = taskInfo.topActivity.getPackageName();
                        String className = taskInfo.topActivity.getShortClassName();
                        // True only when the package is "com.android.settings" and the short class
                        // name ends with "UsbSettings".
                        boolean onSettings = packageName.equals("com.android.settings")
                                && className.endsWith("UsbSettings");
                        LogUtils2.i("FensaBexApp", " onSettings = " + onSettings);
                    }
                }
            }
        }
    }

    /**
     * The filter also requires the "content" scheme, so only reminder intents that carry a content
     * Uri are delivered here.
     */
    private BroadcastReceiver mReminderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            LogUtils2.d("FensaBexApp", "onReceive ,mReminderIntentReceiver");

            String action = intent.getAction();
            if ("android.intent.action.EVENT_REMINDER".equals(action)) {
                stopRecordingService();
            }
        }
    };
    private SmartShotReceiver mShotReceiver;

    public static FensaBexApp getInstance() {
        return sInstance;
    }

    /**
     * Runs as the DraveRioSdk init callback and only logs the result and the FUNCTION permission
     * code. A null param is logged as null.
     */
    private static void onDraveRioInit(final int result , final String data ,final Bundle param){
        LogUtils2.i("FensaBexApp","init draveRioSDK result = " + result +", data = " +data +", params = " +(param!=null?param.toString():null));
        LogUtils2.i("FensaBexApp","DraveRioSDKManager init registerFunctionPermission " +
                " permissionCode = " +  DraveRioSdk.getInstance().checkPermission(PermissionCode.FUNCTION));
    }

    /**
     * Both lookups use reflection on a pool thread. A failure is logged and leaves the defaults in
     * place.
     */
    private void initEarPhoneAndGestureBar() {
        ThreadPoolUtils.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> clazz = Class.forName("android.util.FtFeature");
                    Field featureField = clazz.getField("FEATURE_EAR_PHONE_MASK");
                    // The field is static, so the argument passed to getInt is ignored.
                    int feature = featureField.getInt(32);
                    Method method = clazz.getDeclaredMethod("isFeatureSupport", int.class);
                    sIsSupportEarPhone = (boolean) method.invoke(null, feature);
                } catch (Exception e) {
                    LogUtils2.w("FensaBexApp", "isEarPhoneSupport: " + e);
                }
                LogUtils2.i("FensaBexApp", "sIsSupportEarPhone: " + sIsSupportEarPhone);
                try {
                    Class<?> clazz = Class.forName("android.util.FtDeviceInfo");

                    Method method = clazz.getDeclaredMethod("getEarHeight", Context.class);

                    sEarHeight = (int) method.invoke(null, getApplicationContext());
                } catch (Exception e) {
                    LogUtils2.w("FensaBexApp", "getEarHeight: " + e);
                    sEarHeight = 0;
                }
                // The ear height counts only when the feature is supported. Example: support false
                // and getEarHeight returning 80 still gives 0.
                sEarHeight = sIsSupportEarPhone ? sEarHeight : 0;
                LogUtils2.i("FensaBexApp", "sEarHeight:" + sEarHeight);

                sGestureBarHeight = FensaBexUtil.getStatusBarHeight(getApplicationContext());
                LogUtils2.i("FensaBexApp", "sGestureBarHeight:" + sGestureBarHeight);
            }
        });
    }

    public boolean isStopRecording() {
        return mStopRecordingFlag;
    }

    /**
     * The null check makes repeated calls register only once. The receiver is registered on
     * mContext, so this must run after onCreate sets mContext.
     */
    public void registerRemoveNotificationReceiver() {
        if (mRemoveNotificationReceiver == null) {
            mRemoveNotificationReceiver = new RemoveNotificationReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            mContext.registerReceiver(mRemoveNotificationReceiver, intentFilter);
            LogUtils2.i("FensaBexApp", "registerRemoveNotificationReceiver ...");
        }
    }

    private void unregisterRemoveNotificationReceiver() {
        if (mRemoveNotificationReceiver != null) {
            LogUtils2.i("FensaBexApp", "unregisterRemoveNotificationReceiver ...");
            mContext.unregisterReceiver(mRemoveNotificationReceiver);
            // Cleared so that a later registerRemoveNotificationReceiver call creates and
            // registers a fresh receiver.
            mRemoveNotificationReceiver = null;
        }
    }

    /**
     * The receiver instance is created once, but every call registers it again with a screen-on
     * filter.
     */
    public void registerScreenOffToastReceiver() {
        LogUtils2.i("FensaBexApp", "registerToastReceiver...");
        if (mScreenOffToastReceiver == null) {
            mScreenOffToastReceiver = new ScreenOffToastReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenOffToastReceiver, intentFilter);
    }

    public void unregisterScreenChangeToastReceiver() {
        LogUtils2.i("FensaBexApp", "unregisterScreenChangeToastReceiver..."
                + (mScreenOffToastReceiver != null) + ",ScreenOff:" + mScreenOff);
        if (mScreenOffToastReceiver != null) {
            LogUtils2.i("FensaBexApp", "unregisterScreenChangeToastReceiver 2...");
            unregisterReceiver(mScreenOffToastReceiver);
            // Nulled so that the next registration creates a new receiver.
            mScreenOffToastReceiver = null;

        }
    }

    /**
     * Returns early when a receiver already exists, so at most one stays registered at a time.
     */
    public void registerScreenOnTimeoutToastReceiver() {
        LogUtils2.i("FensaBexApp", "registerScreenOnTimeoutToastReceiver: " + mScreenOnTimeoutToastReceiver);
        if (mScreenOnTimeoutToastReceiver != null) {
            return;
        }
        mScreenOnTimeoutToastReceiver = new ScreenOnTimeoutToastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenOnTimeoutToastReceiver, intentFilter);
    }

    public void unregisterScreenOnTimeoutToastReceiver() {
        LogUtils2.i("FensaBexApp", "unregisterScreenOnTimeoutToastReceiver: " + mScreenOnTimeoutToastReceiver);
        if (mScreenOnTimeoutToastReceiver == null) {
            return;
        }
        unregisterReceiver(mScreenOnTimeoutToastReceiver);
        mScreenOnTimeoutToastReceiver = null;
    }

    /**
     * Called through onRecordStarted. It resets mStopRecordingFlag and takes the storage snapshot
     * that MediaRemovedReceiver reads later. It also fetches the notifier that lets an eject stop
     * the recording.
     */
    public void registerScreenReceiver() {
        LogUtils2.i("FensaBexApp", " registerScreenReceiver ");
        mStopRecordingFlag = false;
        mInternalStorageAvailable = FensaBexUtil.isInternalStorageAvailable();
        mScreenRecordManager = FensaBexNotifier.getInstance(getApplicationContext());
        // The ScreenChangeReceiver and its own register() call are created only once per
        // registration cycle.
        if (mScreenChangeReceiver == null) {
            mScreenChangeReceiver = new ScreenChangeReceiver(getApplicationContext());
            mScreenChangeReceiver.register();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // The maximum priority puts this receiver first among receivers of an ordered screen
        // broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mScreenChangeReceiver, intentFilter);
    }

    public void unregisterScreenReceiver() {
        LogUtils2.i("FensaBexApp", " unregisterScreenReceiver :: mOnRecording "
                + mOnRecording + " sKeepRecordingWhenScreenOff:"
                + FensaBexUtil.getKeepRecordingWhenScreenOff() + ",mScreenOff:"
                + mScreenOff);

        if (mScreenChangeReceiver != null) {
            // The RecorderEvent is posted before the receiver is torn down, and only when a
            // receiver existed.
            EventBus.getDefault().post(new RecorderEvent());
            mScreenChangeReceiver.unregister();
            unregisterReceiver(mScreenChangeReceiver);
        }
        // Always nulled, so the next registerScreenReceiver builds and registers a new
        // ScreenChangeReceiver.
        mScreenChangeReceiver = null;
    }

    public void stopFloatMainWindow() {
        // The explicit package limits stopService to this app's own float-window service. If that
        // service is not running, stopService simply returns false.
        Intent service = new Intent("vivo.action.ACTION_FLOAT_MAIN_WINDOW");
        service.setPackage(mContext.getPackageName());
        mContext.stopService(service);
    }

    private void unregisterTaskbarObserver() {
        // The taskbar observer is registered only in the "fensabex" process, so the same check
        // guards its removal.
        if (TextUtils.equals("fensabex", DeviceConfig2.currentPackage)) {
            getContentResolver().unregisterContentObserver(mTaskbarVisibleObserver);
        }
    }

    /**
     * Its Handler is built during field initialisation, so onChange runs on that thread's looper.
     * It is registered only in the "fensabex" process.
     */
    private final ContentObserver mTaskbarVisibleObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtils2.i("FensaBexApp", "mTaskbarVisibleObserver");
            EventBus.getDefault().post(new TaskBarChangeEvent());
        }
    };

    public boolean isRecordingPaused() {
        return mRecordingPaused;
    }

    public boolean isKeepRecordingFlag() {
        return mKeepRecordingFlag;
    }

    public boolean isNeedRestoreAfterPowerSave() {
        return mNeedRestoreAfterPowerSave;
    }

    public boolean isOnRecording() {
        return mOnRecording;
    }

    public String getScreenshotDir() { return  mScreenshotDir; }

    public void setNeedRestoreAfterPowerSave(boolean mNeedRestoreAfterPowerSave) {
        this.mNeedRestoreAfterPowerSave = mNeedRestoreAfterPowerSave;
    }

    public void setRecordingPaused(boolean mRecordingPaused) {
        this.mRecordingPaused = mRecordingPaused;
    }

    public void setKeepRecordingFlag(boolean mKeepRecordingFlag) {
        this.mKeepRecordingFlag = mKeepRecordingFlag;
    }

    public void setOnRecording(boolean mOnRecording) {
        this.mOnRecording = mOnRecording;
    }

    public void setScreenOff(boolean screenOff) {
        mScreenOff = screenOff;
    }

    /**
     * Whether the floating main menu service (MainFloatWindowService) runs in this process.
     */
    public boolean isServiceRunning() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service visible to the caller. A match needs
        // both this package and the exact class name.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service != null && getPackageName().equals(info.service.getPackageName())
                        && "com.vivo.smartshot.ui.service.MainFloatWindowService".equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setStartInXSpace(boolean startInXSpace) {
        mStartInXSpace = startInXSpace;
    }

    /**
     * The recorder answered a start request (started, refused or failed).
     */
    public void onRecordRequestHandled() {
        LogUtils2.i("FensaBexApp", "onRecordRequestHandled: mOnRecording = " + mOnRecording);
    }

    /**
     * The user refused the screen-capture permission, so the start request ends here.
     */
    public void onProjectionDenied() {
        LogUtils2.i("FensaBexApp", "onProjectionDenied");
        onRecordRequestHandled();
    }

    /**
     * A full-screen recording has started: screen off now stops it unless the user keeps
     * recording with the screen off.
     */
    public void onRecordStarted() {
        registerScreenReceiver();
    }

    /**
     * Counterpart of onRecordStarted. It clears the recording flag and removes the screen receiver
     * that onRecordStarted added.
     */
    public void onRecordServiceDestroyed() {
        mOnRecording = false;
        unregisterScreenReceiver();
    }

    @Override
    public void setComponentHolder(ComponentHolder holder) {
        componentHolder = holder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mShotComponent = componentHolder.onContextAvailable(this);
        mFensaBexComponent = mShotComponent.getFensaBexComponent();

        // sInstance and mContext are set before any receiver is registered, so the handlers that
        // read them never see null.
        sInstance = this;
        mContext = getApplicationContext();
        DeviceConfig2.appContext = this.mContext;
        XSpaceUtils.refreshSupportAsync(this);
        // Only the process named "com.vivo.smartshot" becomes "fensabex", and any other process
        // becomes "fastshot". Later "fensabex" checks decide whether the config center is read and
        // whether the taskbar observer is added.
        String processName = Application.getProcessName();
        if (TextUtils.equals("com.vivo.smartshot", processName)) {
            DeviceConfig2.currentPackage = "fensabex";
        } else {
            DeviceConfig2.currentPackage = "fastshot";
        }
        // The app version is stored in pendingText and also copied into the analytics parameters.
        DeviceConfig2.pendingText = FensaBexUtil.getAppVersion(mContext);
        LogUtils2.i("FensaBexApp", "onCreate: Application version = " + DeviceConfig2.pendingText);
        FensaBexEventParams.APP_VERSION.setValue(DeviceConfig2.pendingText);

        DeviceConfig2.isEnabled = FensaBexUtil.isPD2014Product();
        mScreenshotDir = FensaBexUtil.getScreenshotFolder();
        DeviceConfig2.rotation = FensaBexUtil.getRotation3(mContext);

        mPowerReceiver = new PowerSaveReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent.action.super_power_save_send");
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(Intent.ACTION_REBOOT);
        filter.addAction("com.android.Phone.onNewRingingConnection");
        filter.addAction("com.vivo.pem.setres");
        filter.addAction("android.intent.action.USER_SWITCHED");
        // Registered as exported, so system and other-app broadcasts for these actions reach it.
        registerReceiver(mPowerReceiver, filter, Context.RECEIVER_EXPORTED);

        mMediaReceiver = new MediaRemovedReceiver();
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // An IntentFilter with no data scheme does not match intents that carry data, and media
        // broadcasts carry a file Uri, so this scheme is needed for any delivery.
        mediaFilter.addDataScheme("file");
        registerReceiver(mMediaReceiver, mediaFilter);

        IntentFilter shutDownFilter = new IntentFilter();
        shutDownFilter.addAction("com.cn.google.AlertClock.ALARM_ALERT");
        shutDownFilter.addAction("com.cn.google.jishi.JISHI_ACTION");
        shutDownFilter.addAction("intent.alarm.alert.bbk_schpwronoff_off");
        shutDownFilter.addAction("com.android.bbkmusic.showSleepDialog");
        shutDownFilter.addAction("com.android.notes.ALARM_NOTE");
        shutDownFilter.addAction("android.hardware.usb.action.USB_STATE");
        shutDownFilter.addAction("android.action.floatingmultitask.pause");
        shutDownFilter.addAction("com.vivo.floatingwindow.state.flip");
        shutDownFilter.addAction("com.vivo.smartshot.stop.screen.capture");

        registerReceiver(mShutDownReceiver, shutDownFilter, Context.RECEIVER_EXPORTED);

        IntentFilter reminderFilter = new IntentFilter();
        reminderFilter.addAction("android.intent.action.EVENT_REMINDER");
        // The content scheme is needed for the same reason: reminder broadcasts carry a content
        // Uri.
        reminderFilter.addDataScheme("content");
        registerReceiver(mReminderReceiver, reminderFilter, Context.RECEIVER_EXPORTED);

        IntentFilter configFilter = new IntentFilter();
        mConfigReceiver = new ConfigUpdateReceiver();
        configFilter.addAction("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_FensaBex");
        registerReceiver(mConfigReceiver, configFilter, Context.RECEIVER_EXPORTED);

        IntentFilter shotFilter = new IntentFilter();
        shotFilter.addAction("vivo.action.screenshot.save.fail");
        mShotReceiver = new SmartShotReceiver();
        // A local broadcast, so only senders inside this process can reach mShotReceiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mShotReceiver, shotFilter);

        registerRemoveNotificationReceiver();
        mNavStatusObserver = new NavStatusObserver(mContext, new Handler());
        // One observer watches two secure settings, and descendant Uris are included.
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor("navigation_gesture_on"), true, mNavStatusObserver);
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor("nav_bar_landscape_position"), true, mNavStatusObserver);

        // Runs asynchronously, so code that reads the ear or gesture values right after this may
        // still see the defaults.
        initEarPhoneAndGestureBar();

        DeviceConfig2.isDisplayP3Supported = MultiWindowManager.getInstance(getApplicationContext()).isSecondaryDisplayPresent();
        ContextHelper.init(getApplicationContext());

        mMotorModeObserver = new MotorModeObserver(mContext, new Handler());
        Uri uri = Settings.System.getUriFor("motor_mode_enabled");
        getContentResolver().registerContentObserver(uri, true, mMotorModeObserver);

        GalleryServiceUtils.getInstance().setContext(this);
        GalleryServiceUtils.getInstance().setHandler(new Handler());
        GalleryServiceUtils.getInstance().registerShareReceiver();

        ScreenRecorderUtils.cleanUpInBackground(mContext);
        VirtualButtonManager.getInstance().init(mContext);
        VirtualButtonManager.getInstance().bind();

        // The same "fensabex" check guards unregisterTaskbarObserver in onTerminate.
        if (TextUtils.equals("fensabex", DeviceConfig2.currentPackage)) {
            ConfigCenterManager.getInstance(getApplicationContext()).readCenterConfig();
            getContentResolver().registerContentObserver(Settings.System
                            .getUriFor("pref_task_bar_visible_for_others"),
                    false, mTaskbarVisibleObserver);
        }

        // The flip controller exists only on flip devices, and onTerminate stops it under the same
        // check.
        if (FensaBexUtil.isFlipDevice()) {
            mFlipController = new FlipController(mContext);
            mFlipController.start(new Handler());
        }

        ZenModeManager.Companion.getInstance().registerObservers();

        new AISdkManager.Builder()
                .context(mContext)
                .userId(mContext.getPackageName())
                .appId("com.vivo.smartshot")
                .stat(false)
                .init();

        TipsHelperSdk.getInstance().init(mContext);
        TipsHelperSdk.getInstance().setRunEnv(NetEnv.ENV_USER);

        // Daily state reporting runs on the shared pool, off the thread that runs onCreate.
        ThreadPoolUtils.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                FensaBexEventReporter.getInstance(mContext).reportDailyState();
            }
        });

        DeviceConfig2.pdBlurSupported = FtFeature.isFeatureSupport("vivo.software.spacesystem");
        LogUtils2.i("FensaBexApp", "IsSupportBlur = " + DeviceConfig2.pdBlurSupported);

        ShotBackupHandler bachupHandler = new ShotBackupHandler(mContext);
        BBKCloudBackupSDK.getInstance().registerDataHandler(bachupHandler);

        // Sets the RxJava 3 scheduler purge period to 3600 seconds, which is one hour.
        System.setProperty("rx3.purge-period-seconds", "3600");
        TalkBackListener.Companion.register(this);

        // The lambda forwards the init result to onDraveRioInit, which only logs it.
        DraveRioSdk.getInstance().init(this, null,
                (int result , String data ,Bundle param) -> onDraveRioInit(result, data, param));

    }

    /**
     * Undoes the onCreate registrations, plus the screen receivers that may have been added later.
     */
    @Override
    public void onTerminate() {
        LogUtils2.i("FensaBexApp", "----------onTerminate----------------");
        unregisterScreenReceiver();
        unregisterScreenChangeToastReceiver();
        unregisterScreenOnTimeoutToastReceiver();
        unregisterRemoveNotificationReceiver();
        unregisterReceiver(mPowerReceiver);
        unregisterReceiver(mMediaReceiver);
        unregisterReceiver(mShutDownReceiver);
        unregisterReceiver(mReminderReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mShotReceiver);
        unregisterTaskbarObserver();
        ContentResolver cr = getContentResolver();
        if (mMotorModeObserver != null && cr != null) {
            cr.unregisterContentObserver(mMotorModeObserver);
            mMotorModeObserver = null;
        }
        unregisterReceiver(mConfigReceiver);
        GalleryServiceUtils.getInstance().unregisterShareReceiver();

        if (mNavStatusObserver != null && cr != null) {
            cr.unregisterContentObserver(mNavStatusObserver);
            mNavStatusObserver = null;
        }

        VirtualButtonManager.getInstance().unbind();
        SpecialTreatmentManager.getInstance().clearAll();

        ZenModeManager.Companion.getInstance().unregisterObservers();

        if (FensaBexUtil.isFlipDevice()) {
            // mFlipController was created only under the same isFlipDevice condition in onCreate.
            mFlipController.stop();
        }

        // The shared thread pools are shut down last, after every other teardown step.
        ThreadPoolUtils.shutdownAll();
        super.onTerminate();
    }

    /**
     * Static, and it keeps its own Context. It refreshes the navigation data and the gesture
     * height before posting NavBarEvent, so subscribers read the new height.
     */
    private static class NavStatusObserver extends ContentObserver {

        private Context mContext;

        public NavStatusObserver(Context context, Handler handler) {
            super(handler);
            mContext = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtils2.i("FensaBexApp", "NavStatusObserver onChange");
            FensaBexUtil.initNavigationData(mContext);
            sGestureBarHeight = FensaBexUtil.getStatusBarHeight(mContext);
            EventBus.getDefault().post(new NavBarEvent());
        }
    }

    /**
     * Non-static, so it can call stopFloatMainWindow on the app.
     */
    private class MotorModeObserver extends ContentObserver {

        private Context mContext;

        public MotorModeObserver(Context context, Handler handler) {
            super(handler);
            mContext = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            int isMotorModeOn = Settings.System.getInt(mContext.getContentResolver(),
                    "motor_mode_enabled", 0);
            // The setting defaults to 0 when it is absent. Only the value 1 closes the floating
            // window, and turning motor mode off does nothing.
            if (isMotorModeOn == 1) {
                LogUtils2.i("FensaBexApp", "The Motor Mode is being turned on");
                stopFloatMainWindow();
            }
        }
    }

}
