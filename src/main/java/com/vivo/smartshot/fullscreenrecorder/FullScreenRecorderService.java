/*
 * Runs one full-screen recording session as a started service. An ACTION_START command carrying a
 * projection grant marks recording active and prepares the output path; after a short delay it
 * obtains a MediaProjection on a pool thread and hands it to the shared ScreenRecorderManager.
 * Progress comes back as RecordingSession events on EventBus, and updateRecordingStatus turns them
 * into notification and floating-window updates and, at the end, a thumbnail or toast, an
 * analytics report and a delayed stopSelf. Pause, resume and stop arrive as further commands,
 * while a Timer task, broadcast receivers, configuration changes and the projection callback can
 * each end the session early. StringPair error events delete any named partial file and stop the
 * service, and onDestroy undoes the settings, receivers, wake lock and projection set up along the
 * way.
 */
package com.vivo.smartshot.fullscreenrecorder;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioFeatures;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.analytics.EventReporter;
import app.config.DeviceConfig2;
import app.shot.info.ForegroundDumpPresenter;
import app.recorder2.RecordingSession;
import app.recorder2.StringPair;
import app.recorder2.TimeRange;
import app.recorder2.UriHolder2;
import events.GuideAnimationEvent;
import prefs.FensaBexPrefs;
import app.shot.report.ShotReportUtils;
import app.screenrecord2.RecordView;
import app.screenrecord2.ScreenRecorderManager;
import app.screenrecord2.ScreenRecorderUtils;
import thermal.TemperatureReader;

import com.torviria.widget.dialog.VDialog;
import com.vivo.smartshot.R;
import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo;
import com.vivo.smartshot.fullscreenrecorder.receiver.StopRecordReceiver;
import com.vivo.smartshot.manager.CustomToastManager;
import com.vivo.smartshot.manager.SafetyComplianceManager;
import com.vivo.smartshot.manager.VivoStorageManager;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.screenrecorder.RecordingState;
import com.vivo.smartshot.utils.BroadcastUtils;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.MultiWindowManager;
import com.vivo.smartshot.utils.PermissionChecker;
import com.vivo.smartshot.utils.RecordAudioFeatureCallback;
import com.vivo.smartshot.utils.SavedFileUtils;
import com.vivo.smartshot.utils.ScreenSwitchState;
import com.vivo.smartshot.utils.ScreenshotConstants;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.ThreadPoolUtils;
import com.vivo.smartshot.utils.ToastUtils;
import com.vivo.smartshot.utils.XSpaceUtils;
import com.vivo.vdc.OperationType;
import com.vivo.vdc.FensaBexEventParams;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ContextProvider so the FullRecordViewImpl built in onCreate can get the application
 * context through getContext.
 */
public class FullScreenRecorderService extends Service implements FullRecordViewImpl.ContextProvider {

    private static final String TAG = "FullScreenRecorderService";
    /**
     * RecordLimitTask stops recording when the external free-space figure drops below this value;
     * for example, a reading of 59 stops it and 60 does not.
     */
    private static final int REQUIRED_FREE_SPACE = 60;
    /**
     * System setting that shows touch points on screen. startProjectionAndRecording may switch it
     * on, and onDestroy writes DISPLAY_TRACK_DEFAULT back only when this service did so.
     */
    private static final String SHOW_TOUCHES = "show_touches";
    private static final int DISPLAY_TRACK_DEFAULT = 0;
    /**
     * handleAction dispatches on these four action strings. The pause and resume PendingIntents
     * built below send their commands back to this service.
     */
    private static final String ACTION_START = "com.vivo.smartshot.fullscreenrecorder.START";
    private static final String ACTION_STOP = "com.vivo.smartshot.fullscreenrecorder.STOP";
    private static final String ACTION_PAUSE = "com.vivo.smartshot.fullscreenrecorder.PAUSE";
    private static final String ACTION_RESUME = "com.vivo.smartshot.fullscreenrecorder.RESUME";
    /**
     * startForeground and every later notify call use the same id, so each update replaces the
     * single ongoing notification instead of adding a new one.
     */
    private static final int NOTIFICATION_ID = 10001;
    private static final int REQUEST_CODE_PAUSE = 11;
    private static final int REQUEST_CODE_RESUME = 12;
    private static final int TIME_PER_SECOND = 1000;
    private NotificationManager notificationManager;
    private RemoteViews remoteViews;
    private Context context;
    private Notification notification;
    /**
     * Total milliseconds spent paused in this session. RESUMED adds each finished pause span, and
     * RecordLimitTask subtracts the total from wall time so paused time does not count toward the
     * maximum duration.
     */
    private long pausedDuration = 0;
    /**
     * Elapsed-realtime moment of the current pause. Zero means not paused, so RESUMED adds a span
     * only once per pause.
     */
    private long pauseTime;
    /**
     * Elapsed-realtime moment of RECORDING_STARTED. RecordLimitTask measures duration only while
     * this is positive.
     */
    private long startTime;
    private String videoPath;
    private Handler handler;
    private StopRecordReceiver stopRecordReceiver;
    private LocaleChangeReceiver localeReceiver;
    private BroadcastReceiver systemBarReceiver;
    private Timer timer;
    private RecordLimitTask recordLimitTask;
    private TemperatureReader temperatureMonitor;
    /**
     * Replaced by FensaBexUtil.getMaxTemperature when recording starts. RecordLimitTask stops once
     * the reading reaches this value.
     */
    private int temperatureLimit = 58;
    private PowerManager.WakeLock wakeLock;
    private DevicePolicyReceiver devicePolicyReceiver;
    private BroadcastReceiver screenStateReceiver;
    private AudioFeatures audioFeatures;
    /**
     * Created when the instance is constructed, registered in onCreate and set to null in
     * onDestroy after unregistering.
     */
    private RecordAudioFeatureCallback audioFeatureCallback =  new RecordAudioFeatureCallback(FensaBexApp.getInstance().getApplicationContext(), "get_mode", null);
    private VDialog dialog;
    private RecordingState recordingState;
    private boolean devicePolicyRegistered;
    private int microphoneSensor;
    private Class sensorPrivacyClass;
    private MediaProjection mediaProjection;
    private ScreenRecorderManager recordManager;
    private RecordView floatWindow;
    private boolean isRtl;
    private int uiMode;
    /**
     * Last screen aspect type seen. It stays -1 unless xSpaceSupported, in which case onCreate
     * reads the real value.
     */
    private int lastMode = -1;
    private boolean xSpaceSupported;
    private Point screenSize;
    private int lastOrientation;
    private int lastDensityDpi;
    private float lastFontScale;
    private Locale lastLocale;
    private int currentUser;
    /**
     * Set from the stop command's extra. moveToXSpace checks it to choose between a delayed toast
     * and a thumbnail.
     */
    private int stopFrom;
    /**
     * Set when a screen-mode change forces a stop, so a later ACTION_STOP is ignored instead of
     * stopping a second time.
     */
    private boolean stopping = false;
    /**
     * Read from prefs on foldables. When true, a screen-mode change relays out the floating window
     * instead of ending the recording.
     */
    private boolean noStopRecord;
    private boolean startInXSpace;

    /**
     * Called when the projection ends. It acts only when the stop was not already requested by
     * this code, that is, when the projection ended from outside.
     */
    private MediaProjection.Callback projectionCallback =
            new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    super.onStop();
                    boolean isHasStopped = ScreenRecorderManager.getInstance().isStopRequested();
                    LogUtils2.debug(TAG, "onStop: isHasStopped, " + isHasStopped);
                    if (!isHasStopped) {
                        if (ScreenRecorderManager.getInstance().isRecordingActive()) {
                            // Gives stop reason 2 when the foreground user differs from the one
                            // captured at ACTION_START, and 0 otherwise.
                            int stopFrom = currentUser != ActivityManager.getCurrentUser() ? 2 : 0;
                            FensaBexUtil.stopRecordingWithReason(context, stopFrom);
                            ToastUtils.show(context, context.getString(R.string.record_accidentally_stopped));
                        } else {
                            ToastUtils.show(context, context.getString(R.string.scr_not_started));
                            // Releasing the muxer runs on a pool thread to keep it off the main
                            // thread. stopSelf is then posted back through handler so the service
                            // stops on the main looper afterwards.
                            ThreadPoolUtils.getFixedThreadPool().execute(() -> {
                                ScreenRecorderManager.getInstance().releaseMuxer();
                                handler.post(this::stopSelfSafely);
                            });
                        }
                    }
                }

                private void stopSelfSafely() {
                    FullScreenRecorderService.this.stopSelf();
                }
            };

    /**
     * Broadcast sent when the notification body is tapped. It shares request code 0 with the
     * cancel intent, but the two actions differ, so the PendingIntents stay separate.
     */
    private PendingIntent getStatusBarClickIntent() {
        Intent intent = new Intent("vivo.action.STATUS_BAR_CLICK");
        intent.setPackage(getPackageName());

        return PendingIntent.getBroadcast(
                this.context,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Broadcast fired when the notification is dismissed. It carries the current output path.
     */
    private PendingIntent getCancelIntent() {
        Intent intent = new Intent("vivo.action.ACTCION_STATUS_CANCEL");
        intent.setPackage(getPackageName());
        // The path is fixed when the PendingIntent is created. Each notification update calls this
        // again, so the intent carries videoPath as it was at that update.
        intent.putExtra("vivo.flag.vedio_file_path", videoPath);

        return PendingIntent.getBroadcast(
                this.context,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The explicit component sends this back to onStartCommand as an ACTION_PAUSE command. Request
     * code 11, against 12 for resume, keeps the two service PendingIntents apart.
     */
    private PendingIntent getPauseIntent() {
        Intent intent = ScreenRecorderManager.createPauseIntent(context, -1, null, true);
        intent.setPackage(getPackageName());
        intent.setComponent(new ComponentName(this, FullScreenRecorderService.class));

        return PendingIntent.getService(
                this.context,
                REQUEST_CODE_PAUSE,
                intent,
                PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent getResumeIntent() {
        Intent intent = ScreenRecorderManager.createResumeIntent(context, -1, null);
        intent.setPackage(getPackageName());
        intent.setComponent(new ComponentName(this, FullScreenRecorderService.class));

        return PendingIntent.getService(
                this.context,
                REQUEST_CODE_RESUME,
                intent,
                PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Broadcast wired to the notification's stop button once recording has started, using request
     * code 10.
     */
    private PendingIntent getStopIntent() {
        Intent intent = new Intent("vivo.action.STOP_SCREEN_RECORD");
        intent.setPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getBroadcast(
                this.context,
                10,
                intent,
                PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Only started with commands; binding is not supported, so this returns null.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Compares the new configuration with the values stored from onCreate or the last call, and
     * decides whether to stop recording or forward the change to the floating window.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils2.debug(TAG, "onConfigurationChanged");
        // Without foldable support the mode is a constant 2, and modeChanged below can never be
        // true.
        int mode = xSpaceSupported ? FensaBexUtil.getScreenAspectType(context) : 2;

        boolean orientationChanged = lastOrientation != newConfig.orientation;
        boolean modeChanged = xSpaceSupported && lastMode != mode;

        // A mode change ends the recording unless noStopRecord is set. It returns before any
        // stored value is updated and sets stopping so the following ACTION_STOP command is
        // ignored.
        if (!this.noStopRecord && modeChanged) {
            recordManager.stopRecording();
            stopping = true;
            FensaBexUtil.stopRecording(context);
            floatWindow.hide();
            return;
        }

        lastOrientation = newConfig.orientation;

        Point realSize = MultiWindowManager.getInstance(context).getRealSize2();
        // On rotation the stored size is reset to the new real size first, so a plain swap such as
        // 1080x2400 to 2400x1080 does not count as a size change; only a size change in the same
        // orientation does.
        if (orientationChanged) {
            screenSize = realSize;
        }
        Point oldSize = screenSize;
        boolean sizeChanged = !realSize.equals(screenSize);
        screenSize = realSize;

        boolean uiModeChanged = uiMode != newConfig.uiMode;
        uiMode = newConfig.uiMode;
        boolean isRtlNew = FensaBexUtil.isRtl(getResources());
        boolean isRtlChanged = isRtl != isRtlNew;
        isRtl = isRtlNew;
        boolean densityDpiChanged = lastDensityDpi != newConfig.densityDpi;
        lastDensityDpi = newConfig.densityDpi;
        boolean fontScaleChanged = lastFontScale != newConfig.fontScale;
        lastFontScale = newConfig.fontScale;
        boolean localeChanged = !isSameLocale(lastLocale, newConfig.locale);
        lastLocale = newConfig.locale;

        // With noStopRecord set, a mode change relays the window from the old size to the new one
        // and returns, so none of the changes below are applied in this call.
        if (modeChanged) {
            floatWindow.updateLayout(oldSize, realSize);
            floatWindow.setMode(mode);
            lastMode = mode;
            return;
        }

        // Only the first change in this order is forwarded. Every stored value was updated above,
        // so a second change arriving in the same call is not forwarded later.
        if (sizeChanged) {
            if (ScreenRecorderManager.getInstance().isRecordingActive()) {
                floatWindow.hide();
                FensaBexUtil.stopRecording(context);
            } else {
                // Before recording is active, this StringPair goes to handleRecordError, which
                // stops the service.
                EventBus.getDefault().post(new StringPair("record has not started."));
            }
        } else if (uiModeChanged) {
            LogUtils2.debug(TAG, "UIModeChanged: " + uiMode);
            floatWindow.applyUiMode(uiMode);
        } else if (isRtlChanged) {
            LogUtils2.debug(TAG, "RtlChanged: " + isRtl);
            floatWindow.applyRtl(isRtl);
        } else if (densityDpiChanged) {
            LogUtils2.debug(TAG, "DensityDpiChanged: " + newConfig.densityDpi);
            floatWindow.applyDensity(newConfig.densityDpi);
        } else if (fontScaleChanged) {
            LogUtils2.debug(TAG, "FontScaleChanged: " + newConfig.fontScale);
            floatWindow.applyFontScale(newConfig.fontScale);
        } else if (localeChanged) {
            LogUtils2.debug(TAG, "LocaleChanged: " + newConfig.locale);
            floatWindow.applyLocale(newConfig.locale);
        }
    }

    /**
     * Two null locales count as equal. A null locale compared with a non-null one counts as
     * different, in either order.
     */
    private boolean isSameLocale(Locale a, Locale b) {
        return a == null && b == null || a != null && a.equals(b);
    }

    /**
     * Sets up everything the session needs before the first command arrives: event subscription,
     * notification views, the floating window, the wake lock object, receivers and the
     * configuration baseline that onConfigurationChanged compares against.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The application context is kept for the PendingIntents, settings writes and toasts,
        // which can run after callbacks on other threads.
        this.context = getApplicationContext();
        initSensorPrivacy();
        // Registering here lets the RecordingSession and StringPair events posted by handleAction
        // and by the recorder reach this instance. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        recordManager = ScreenRecorderManager.getInstance();
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_custom_notification_view);

        floatWindow = new FullRecordViewImpl(this);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is only created here. It is acquired at ACTION_START with a timeout equal to
        // the maximum recording duration and released in onDestroy.
        if (powerManager != null && this.wakeLock == null) {
            this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "com.vivo.smartshot:FullScreenRecorderService");
        }
        localeReceiver = new LocaleChangeReceiver();
        IntentFilter filterLocale = new IntentFilter();
        filterLocale.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localeReceiver, filterLocale);

        isRtl = FensaBexUtil.isRtl(getResources());
        uiMode = getResources().getConfiguration().uiMode;
        lastOrientation = getResources().getConfiguration().orientation;
        lastDensityDpi = getResources().getConfiguration().densityDpi;
        lastFontScale = getResources().getConfiguration().fontScale;
        lastLocale = getResources().getConfiguration().locale;
        // The device-policy receiver is registered only when the permission is already held.
        // devicePolicyRegistered records this so onDestroy unregisters only what was registered.
        if (PermissionChecker.hasDpsPermission(context)) {
            registerDpsChangeReceiver();
        }
        audioFeatures = new AudioFeatures(this, "get_mode", null);
        audioFeatures.registerAudioFeatureCallback(audioFeatureCallback, "get_mode", null);
        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        screenSize = MultiWindowManager.getInstance(context).getRealSize2();
        registerSystemBarChangeReceiver();
        registerStopRecordReceiver();
        registerUserPresentReceiver();

        // On foldables the initial aspect type and the no-stop preference are read once, and
        // onConfigurationChanged relies on both.
        this.xSpaceSupported = FensaBexUtil.isFoldable();
        if (this.xSpaceSupported) {
            this.lastMode = FensaBexUtil.getScreenAspectType(context);
            this.noStopRecord = FensaBexPrefs.getBoolean2(
                    context,
                    "key_of_switch_no_stop_record",
                    false);
        }
    }

    /**
     * Undoes onCreate and the recording setup in one pass: settings writes, receivers, projection,
     * timer and wake lock, then broadcasts that recording has stopped.
     */
    @Override
    public void onDestroy() {
        LogUtils2.debug(TAG, " onDestroy ");
        boolean displayTrackEnableInSP = FensaBexPrefs.getBoolean2(
                context,
                "key_shot_video_record_touch_track",
                false);
        // The flag is set only when this service turned show_touches on, so a setting the user
        // enabled beforehand is left alone.
        if (displayTrackEnableInSP) {
            Settings.System.putInt(context.getContentResolver(), SHOW_TOUCHES, DISPLAY_TRACK_DEFAULT);
            FensaBexPrefs.putBoolean2(
                    context,
                    "key_shot_video_record_touch_track",
                    false);
        }
        // Removing the foreground notification first means no further notification update can
        // outlive the service.
        stopForeground(true);
        if (handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (floatWindow != null) {
            floatWindow.release();
            floatWindow = null;
        }
        SafetyComplianceManager.getInstance().dismissDialog();
        unregisterReceiver(localeReceiver);
        unregisterSystemBarChangeReceiver();
        unregisterStopRecordReceiver();
        unregisterUserPresentReceiver();
        FensaBexApp.getInstance().onRecordServiceDestroyed();
        EventBus.getDefault().unregister(this);
        DeviceConfig2.defaultValue = "";
        this.recordManager.setAudioMuted(true);
        this.recordManager.recordedFiles.clear();
        if (this.audioFeatures != null && this.audioFeatureCallback != null) {
            this.audioFeatures.unregisterAudioFeatureCallback(this.audioFeatureCallback, "get_mode", null);
            this.audioFeatures = null;
            this.audioFeatureCallback = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        unregisterDpsChangeReceiver();

        // The unregister and stop steps are guarded separately, so a failure in the first still
        // lets the projection be stopped. Each failure is reported under its own sub-event id.
        if (mediaProjection != null) {
            try {
                mediaProjection.unregisterCallback(this.projectionCallback);
            } catch (Exception e) {
                LogUtils2.error(TAG, "error found while unregistering media projection callback: " + e);
                ShotReportUtils.buildReport(2, 1)
                        .setEventId("10034_27")
                        .setSubEventId("10034_27_1")
                        .putParam(1, "Occur exception on release")
                        .report();
            }
            try {
                this.mediaProjection.stop();
            } catch (Exception e) {
                LogUtils2.error(TAG, "error found while stopping media projection: " + e);
                ShotReportUtils.buildReport(2, 1)
                        .setEventId("10034_27")
                        .setSubEventId("10034_27_2")
                        .putParam(1, "Occur exception on release")
                        .report();
            }
            this.mediaProjection = null;
        }
        // Setting the callback to null after the projection is released means a late onStop cannot
        // reach this instance through it.
        this.projectionCallback = null;
        FensaBexApp.getInstance().setOnRecording(false);
        recordManager.setState(RecordingState.RECORDING_UNSTATED);
        recordManager.cancelScheduledTask();
        EventBus.getDefault().post(new GuideAnimationEvent(41));
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
        // Uses the same lock as RecordLimitTask, so the timer and task are cancelled and cleared
        // once even if a tick is stopping them at the same moment.
        synchronized (this) {
            if (timer != null && this.recordLimitTask != null) {
                timer.cancel();
                this.recordLimitTask.cancel();
                timer = null;
                this.recordLimitTask = null;
            }
        }
        // Same broadcast as notifyRecordStarted but without the record_start extra, which
        // receivers read as the stop signal.
        Intent broadcast = new Intent("android.intent.action.start_screen_record");
        broadcast.setPackage(this.context.getPackageName());
        this.context.sendBroadcast(broadcast, "com.vivo.smartshot.record_status_change");
        BroadcastUtils.sendRecordStatus(context,
                "vivo.action.RECORD_STATUS",
                "record_stop_successful");

        // Resets the switch that startProjectionAndRecording set to the process id.
        Settings.System.putInt(context.getContentResolver(), "vivo_screen_record_switch_setting", 0);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils2.debug(TAG, " onStartCommand intent = " + intent);
        if (intent != null) {
            // onStartCommand runs on the main thread, so this handler posts to the main looper. It
            // is created once and reused by later commands.
            if (handler == null) {
                handler = new Handler();
            }
            handleAction(intent);
            return START_NOT_STICKY;
        }
        recordManager.setStopRequested(false);
        Settings.System.putInt(context.getContentResolver(),
                "screenrecord_dnd", 0);
        stopSelf();

        return START_NOT_STICKY;
    }

    /**
     * Builds a new Notification from the shared remoteViews on each call, so it shows whatever
     * chronometer, title and button intents were last set on them.
     */
    private void buildNotification() {
        Bundle bundleExt = new Bundle();
        bundleExt.putInt("vivo.summaryIconRes", R.drawable.ic_notification_settings);
        notification =
                com.vivo.smartshot.manager.FensaBexNotifier.getInstance(context)
                        .createDefaultBuilder()
                        .setSmallIcon(R.drawable.full_screenrecord_svg)
                        .setExtras(bundleExt)
                        .setCustomContentView(remoteViews)
                        .setCustomBigContentView(remoteViews)
                        .build();
        // FLAG_ONGOING_EVENT keeps the user from clearing the notification while recording
        // continues.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
    }

    private void showToast() {
        Toast.makeText(context, context.getString(R.string.save_in_other_space),
                Toast.LENGTH_LONG).show();
    }

    /**
     * For stop reasons 1 and 2 the media is not moved and no thumbnail is shown, only a long toast
     * after 1800 ms. Otherwise thumbnail work runs on a pool thread.
     */
    private void moveToXSpace(RecordingSession event, String topPackageName) {
        LogUtils2.debug(TAG, "moveToXSpace， mStopFrom = " + this.stopFrom);
        if (this.stopFrom == 2 || this.stopFrom == 1) {
            long delayMillis = 1800;
            new Handler(Looper.getMainLooper()).postDelayed(this::showToast, delayMillis);
            return;
        }

        ThreadPoolUtils.getFixedThreadPool().execute(() -> generateThumbnail(event, topPackageName));
    }

    /**
     * Switches to the main looper because showThumbnail touches UI, while the XSpace move calls
     * back on whatever thread it uses.
     */
    private void postShowThumbnail(String topPackageName, Bitmap bitmap, Uri uri, String video, boolean isSuccess, Boolean isShowThumbnail) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> showThumbnail(isShowThumbnail, topPackageName, bitmap, uri, video));
    }

    /**
     * Does nothing unless the move callback asked for a thumbnail. With floating windows disabled
     * it shows a toast instead of a thumbnail.
     */
    private void showThumbnail(Boolean isShowThumbnail, String topPackageName, Bitmap bitmap, Uri uri, String videoPath) {
        LogUtils2.debug(TAG, "showThumbnail = " + isShowThumbnail);

        if (isShowThumbnail) {
            if (FensaBexUtil.isFloatingWindowEnabled()) {
                if (!"com.bbk.iqoo.feedback".equals(topPackageName)) {
                    Bitmap results = null;
                    // A missing or already recycled frame is passed as null rather than risking
                    // use of a freed bitmap.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        results = bitmap;
                    }
                    FensaBexUtil.showShotFromBitmap(
                            uri,
                            results,
                            videoPath,
                            "screenrecord",
                            true);
                }

            } else {
                CustomToastManager.getInstance(context).makeDragText(
                        FensaBexUtil.getFormattedString(context, R.string.record_video_save_in_xspace));
            }
        }
    }

    /**
     * Reads the first frame before moving the media, because the file at videoPath is the source
     * of the frame.
     */
    private void generateThumbnail(RecordingSession event, String topPackageName) {
        Uri uri = event.getUriHolder().getUri();
        // Copied into a local so the lambda uses the path of this session even if the field
        // changes before the callback runs.
        String videoPath = this.videoPath;
        Bitmap bitmap = FensaBexUtil.getFirstVideoFrame(videoPath);
        XSpaceUtils.moveMediaToXSpace(uri, context, (isSuccess, isShowThumbnail) ->
                postShowThumbnail(topPackageName, bitmap, uri, videoPath, isSuccess, isShowThumbnail), false);
    }

    /**
     * Every outcome from 1 to 4 starts the projection. They differ only in which dialogs come
     * first: the compliance dialog for 2, the sensor dialog for 3, and both for 4. Any other value
     * aborts through the StringPair error path.
     */
    private void checkSensorAndStart(int resultCode, Intent data) {
        switch (recordManager.resolveAudioMode(microphoneSensor)) {
            case 1:
                startProjectionAsync(resultCode, data);
                break;
            case 2:
                SafetyComplianceManager.getInstance().showSafetyComplianceDialog(context, 1);
                startProjectionAsync(resultCode, data);
                break;
            case 3:
                showSensorUseDialog(microphoneSensor);
                startProjectionAsync(resultCode, data);
                break;
            case 4:
                showSensorUseDialog(microphoneSensor);
                SafetyComplianceManager.getInstance().showSafetyComplianceDialog(context, 1);
                startProjectionAsync(resultCode, data);
                break;
            default:
                EventBus.getDefault().post(new StringPair("prepare record failed."));
        }
    }

    /**
     * Moves projection setup off the main thread. Callbacks and the start notice are posted back
     * through handler from there.
     */
    private void startProjectionAsync(int resultCode, Intent data) {
        ThreadPoolUtils.getFixedThreadPool().execute(() -> startProjection(resultCode, data));
    }

    private void startProjection(int resultCode, Intent data) {
        startProjectionAndRecording(resultCode, data);
    }

    private void finishService() {
        stopSelf();
    }

    private void registerDpsChangeReceiver() {
        LogUtils2.debug(TAG, "registerDpsChangeReceiver");
        devicePolicyReceiver = new DevicePolicyReceiver();
        IntentFilter intentFilter =
                new IntentFilter(DevicePolicyManager.ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED);
        registerReceiver(devicePolicyReceiver, intentFilter);
        // Marks that registration happened so unregisterDpsChangeReceiver does not unregister a
        // receiver that was never registered.
        devicePolicyRegistered = true;
    }

    /**
     * Forwards the user-present broadcast, sent after unlock, to the floating window.
     */
    private void registerUserPresentReceiver() {
        this.screenStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                // Reads the field once, so a release in onDestroy between the null check and the
                // call cannot cause a null dereference.
                RecordView floatWindow = FullScreenRecorderService.this.floatWindow;
                if (floatWindow == null) {
                    return;
                }
                LogUtils2.debug(TAG, "ScreenStateReceive: " + action);
                if (action.equals(Intent.ACTION_USER_PRESENT)) {
                    floatWindow.onUserPresent();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenStateReceiver, intentFilter);
    }

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this process reach
     * the stop receiver.
     */
    private void registerStopRecordReceiver() {
        stopRecordReceiver = new StopRecordReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("vivo.action.STOP_SCREEN_RECORD_INTERNAL");
        intentFilter.addAction("vivo.action.ACTION_SCREEN_OF_TIME_UP");
        intentFilter.addAction("vivo.action.FAST_STOP_SCREEN_RECORD");
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(stopRecordReceiver, intentFilter);
    }

    /**
     * Hides the floating window while the status bar is expanded and shows it again when the bar
     * closes.
     */
    private void registerSystemBarChangeReceiver() {
        LogUtils2.debug(TAG, "registerSystemBarChangeReceiver");
        this.systemBarReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                // Status bar changes are ignored when the stop button is not set to visible. In
                // that case ACTION_START hides the window once at the start instead.
                if (!FensaBexUtil.getRecordStopButtonVisible()) {
                    return;
                }
                try {
                    String status = intent.getStringExtra("state");
                    LogUtils2.debug(TAG, "state: " + status);
                    if ("expand".equals(status)) {
                        onStatusBarExpanded();
                    } else if ("closed".equals(status)) {
                        onStatusBarClosed();
                    }
                } catch (Exception e) {
                    LogUtils2.error(TAG, "SystemBarChangeReceiver Exception: " + e);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("vivo.intent.action.STATUS_BAR_STATE_CHANGED");
        registerReceiver(this.systemBarReceiver, intentFilter, 2);
    }

    public void onStatusBarExpanded() {
        floatWindow.hide();
    }

    public void onStatusBarClosed() {
        floatWindow.show();
    }

    /**
     * Returns the application context rather than the service itself, so views built from it do
     * not hold onto this service.
     */
    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * Turns a stop into a RECORDING_FINISHED event carrying the output Uri and XSpace flags. A
     * null Uri goes down the error path instead, and that path stops the service.
     */
    private void postRecordFinished(RecordingSession event, Uri uri) {
        if (uri == null) {
            EventBus.getDefault().post(new StringPair("video uri is null."));
            return;
        }

        RecordingSession recordFinished = new RecordingSession(
                RecordingState.RECORDING_FINISHED);
        recordFinished.setInXSpace(event.isInXSpace());
        // This flag carries startInXSpace. RECORDING_FINISHED uses it to pick the "saved in
        // XSpace" hint and the privacy_info prefix.
        recordFinished.setStartedInXSpace(startInXSpace);
        recordFinished.setUriHolder(new UriHolder2(uri));

        // TimeRange carries values here instead of times: its start holds the video duration and
        // its end the file size. RECORDING_FINISHED reads them back for the report and otherwise
        // falls back to reading the file.
        if (event.isInXSpace()) {
            long recordedVideoTimeStamp = ScreenRecorderUtils.getVideoDuration(this.videoPath);
            long videoSize = ScreenRecorderUtils.getVideoSize(this.context, uri);
            TimeRange timeRange = new TimeRange();
            timeRange.setStartTime(recordedVideoTimeStamp);
            timeRange.setEndTime(videoSize);
            recordFinished.setTimeRange(timeRange);
        }

        EventBus.getDefault().post(recordFinished);
        // Marking the stop as requested means the projection's onStop later takes no action of its
        // own.
        ScreenRecorderManager.getInstance().setStopRequested(true);
    }

    /**
     * Calls the hidden showSensorUseDialog method through reflection on the class found by
     * initSensorPrivacy. Any failure, including a missing method, is logged as a warning only.
     */
    private void showSensorUseDialog(int sensor) {
        LogUtils2.debug(TAG, "showSensorUseDialog, mSensorPrivacyManager="
                + sensorPrivacyClass + ", sensor=" + sensor);
        if (sensorPrivacyClass == null) {
            LogUtils2.warn(TAG, "mSensorPrivacyManager is null.");
        }
        try {
            Method method = sensorPrivacyClass.getDeclaredMethod(
                    "showSensorUseDialog",
                    int.class);
            method.setAccessible(true);
            // getSystemService(Class) returns the system service instance for that class, which
            // receives the reflective call.
            method.invoke(getSystemService(sensorPrivacyClass), sensor);
        } catch (Exception e) {
            LogUtils2.warn(TAG, "showSensorUseDialog: " + e);
        }
    }

    /**
     * Main-thread subscriber that drives the notification, chronometer and floating window from
     * each recording state. It also keeps recordingState for LocaleChangeReceiver.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRecordingStatus(RecordingSession event) {
        this.recordingState = event.getState();
        LogUtils2.debug(TAG, "RecordInfoEvent:" + recordingState);
        switch (recordingState) {
            // Before recording starts, the buttons get no click intents and the chronometer is
            // stopped. startForeground here makes the service foreground before the projection is
            // requested.
            case RECORDING_PREPARED:
                recordManager.recordedFiles.clear();
                this.remoteViews.setOnClickPendingIntent(R.id.stop_button, null);
                this.remoteViews.setOnClickPendingIntent(R.id.pause_button, null);
                this.remoteViews.setChronometer(R.id.chronometer,
                        SystemClock.elapsedRealtime(),
                        context.getString(R.string.full_screen_recorder),
                        false);
                buildNotification();
                this.startForeground(NOTIFICATION_ID, notification);
                break;
            case RECORDING_STARTED:
                // A start time of 0 tells RESUMED that no pause has happened yet. The manager's
                // paused-duration slot then holds the elapsed-realtime base used by the
                // chronometer and the floating window.
                ScreenRecorderManager.getInstance().setStartTime(0);
                startTime = SystemClock.elapsedRealtime();
                ScreenRecorderManager.getInstance()
                        .setPausedDuration(startTime);

                floatWindow.start();

                remoteViews.setOnClickPendingIntent(R.id.stop_button, getStopIntent());
                remoteViews.setOnClickPendingIntent(R.id.pause_button, getPauseIntent());
                remoteViews.setChronometer(R.id.chronometer,
                        ScreenRecorderManager.getInstance().getPausedDuration(),
                        context.getString(R.string.full_screen_recorder), true);

                buildNotification();
                this.notification.contentIntent = getStatusBarClickIntent();
                this.notification.deleteIntent = getCancelIntent();
                if (notificationManager != null) {
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }
                break;
            case RECORDING_RESUMED:
                // Adds the finished pause span to the local total. For example, a pause at 5000 ms
                // and resume at 8000 ms add 3000 for RecordLimitTask.
                if (pauseTime != 0) {
                    pausedDuration += (SystemClock.elapsedRealtime() - pauseTime);
                    pauseTime = 0;
                }
                if (this.floatWindow != null) {
                    // Shifts the chronometer base forward by the pause length. With base 1000,
                    // pause at 5000 and resume at 8000, the new base is 1000 + 3000 = 4000, so the
                    // display resumes at 4000 ms. With no recorded pause, the base becomes now.
                    long newElapsed = ScreenRecorderManager.getInstance().getStartTime() != 0
                            ? ScreenRecorderManager.getInstance().getPausedDuration()
                            + (SystemClock.elapsedRealtime() - ScreenRecorderManager.getInstance().getStartTime())
                            : SystemClock.elapsedRealtime();
                    ScreenRecorderManager.getInstance().setPausedDuration(newElapsed);
                    this.floatWindow.updateElapsed(newElapsed);
                }
                remoteViews.setChronometer(R.id.chronometer,
                        ScreenRecorderManager.getInstance().getPausedDuration(),
                        context.getString(R.string.full_screen_recorder), true);
                remoteViews.setTextViewText(R.id.txtv_notification_title, context.getString(R.string.recording_screen));
                remoteViews.setImageViewResource(R.id.pause_button, R.drawable.ic_pause_record);
                remoteViews.setOnClickPendingIntent(R.id.stop_button, getStopIntent());
                remoteViews.setOnClickPendingIntent(R.id.pause_button, getPauseIntent());
                buildNotification();
                notification.contentIntent = getStatusBarClickIntent();
                notification.deleteIntent = getCancelIntent();
                if (notificationManager != null) {
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }
                break;
            case RECORDING_PAUSED:
                // The pause moment is stored both locally and as the manager's start time, which
                // RESUMED reads to work out the pause length.
                pauseTime = SystemClock.elapsedRealtime();
                ScreenRecorderManager.getInstance().setStartTime(pauseTime);
                // Elapsed recorded time at the pause. For example, base 1000 and pause at 5000
                // give 4000 ms for the floating window to show frozen.
                long pauseElpased = pauseTime - ScreenRecorderManager.getInstance().getPausedDuration();
                if (this.floatWindow != null) {
                    this.floatWindow.setPausedTime(pauseElpased);
                }
                remoteViews.setChronometer(R.id.chronometer,
                        ScreenRecorderManager.getInstance().getPausedDuration(),
                        context.getString(R.string.full_screen_recorder), false);
                remoteViews.setTextViewText(R.id.txtv_notification_title,
                        context.getString(R.string.screenrecording_paused));
                remoteViews.setImageViewResource(R.id.pause_button, R.drawable.ic_stert_record);
                remoteViews.setOnClickPendingIntent(R.id.stop_button, getStopIntent());
                // While paused, the pause button sends the resume intent and shows the start icon.
                // RESUMED switches both back.
                remoteViews.setOnClickPendingIntent(R.id.pause_button, getResumeIntent());
                buildNotification();
                notification.contentIntent = getStatusBarClickIntent();
                notification.deleteIntent = getCancelIntent();
                if (notificationManager != null) {
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }
                break;
            case RECORDING_STOPPED:
                Uri videoUri = ScreenRecorderManager.getInstance().getOutputUri();
                postRecordFinished(event, videoUri);
                break;
            case RECORDING_FINISHED:
                UriHolder2 uriHolder = event.getUriHolder();
                // A missing or unreadable Uri ends the service at once, without thumbnail, toast
                // or report.
                if (uriHolder == null || uriHolder.getUri() == null
                        || !isUriAccessible(uriHolder.getUri())) {
                    stopSelf();
                    return;
                }
                final Uri uri = uriHolder.getUri();
                TimeRange timeRange = event.getTimeRange();
                // Uses the duration carried in TimeRange when postRecordFinished filled it, and
                // otherwise reads it from the file at videoPath.
                long duration = timeRange == null ? ScreenRecorderUtils.getVideoDuration(
                        this.videoPath) :
                        timeRange.getStartTime();
                if (event.isInXSpace()) {
                    moveToXSpace(event, DeviceConfig2.defaultValue);
                } else {
                    if (FensaBexUtil.isFloatingWindowEnabled()) {
                        if (!"com.bbk.iqoo.feedback".equals(DeviceConfig2.defaultValue)) {
                            FensaBexUtil.showShotFromBitmap(
                                    uri,
                                    null,
                                    videoPath,
                                    "screenrecord",
                                    event.isInXSpace() || event.isStartedInXSpace());
                        }

                    } else {
                        String tip = event.isStartedInXSpace() ? FensaBexUtil.getFormattedString(
                                context, R.string.record_video_save_in_xspace
                        ) : FensaBexUtil.getShareHint(
                                context);
                        CustomToastManager.getInstance(context).makeDragText(tip);
                    }
                }
                // Measured in wall-clock milliseconds from DeviceConfig2.startTime, whatever set
                // it.
                long timeLast = System.currentTimeMillis() - DeviceConfig2.startTime;
                String topPackageName = FensaBexUtil.getTopPackageName(context);
                // Appends the current top package to the stored value when they differ. For
                // example, a stored "a" and top package "b" give "a b", which is both saved and
                // reported.
                if (!FensaBexEventParams.RECORD_AT_APP.getValue().equals(topPackageName)) {
                    topPackageName = FensaBexEventParams.RECORD_AT_APP.getValue() + " " + topPackageName;
                    FensaBexEventParams.RECORD_AT_APP.setValue(topPackageName);
                }
                HashMap<String, String> params = new HashMap<>();
                // Duration is reported in whole seconds, so 65432 ms becomes "65".
                params.put("duration", String.valueOf(duration / 1000L));
                // The format is "<XSpace start>_<launcher>", where 2 means enabled and 1 disabled. For
                // example, a started-in-XSpace flag with XSpace launcher off gives "2_1".
                StringBuilder privacyInfo = new StringBuilder();
                if (event.isStartedInXSpace()) {
                    privacyInfo.append("2");
                } else {
                    privacyInfo.append("1");
                }
                privacyInfo.append("_");
                if (XSpaceUtils.isXSpaceLauncherEnabled()) {
                    privacyInfo.append("2");
                } else {
                    privacyInfo.append("1");
                }
                params.put("privacy_info", privacyInfo.toString());
                params.put("way", FensaBexEventParams.RECORD_LAUNCH_WAY.getValue());
                params.put("type", OperationType.SCREEN_RECORD.getValue());
                params.put("at_app", FensaBexEventParams.RECORD_AT_APP.getValue());
                params.put("time_last", String.valueOf(timeLast));
                if (timeRange != null) {
                    params.put("size", String.valueOf(event.getTimeRange().getEndTime()));
                } else {
                    params.put("size", String.valueOf(ScreenRecorderUtils.getVideoSize(this.context, uri)));
                }
                String pauseCount = String.valueOf(ScreenRecorderManager.getInstance().getPauseCount());
                params.put("record_pause", pauseCount);
                EventReporter.report("A346|10078", params);

                // For one specific top package the saved video can be deleted right after
                // reporting, from the resolver or by broadcast, depending on the two DeviceConfig2
                // flags.
                if (DeviceConfig2.defaultValue.equals("com.bbk.iqoo.feedback")) {
                    if (DeviceConfig2.isWide) {
                        LogUtils2.debug(TAG, "delete_uri");
                        getContentResolver().delete(uri, null, null);
                    }

                    if (DeviceConfig2.isActive) {
                        BroadcastUtils.deleteUri(context, uri);
                    }
                }

                // The 500 ms delay lets the thumbnail or toast and the report work above get under
                // way before the service stops.
                this.handler.postDelayed(this::finishService, 500L);

                // Returns both flags to their defaults so the next session starts from the same
                // state.
                DeviceConfig2.isActive = true;
                DeviceConfig2.isWide = false;
                break;
            default:
        }
    }

    /**
     * Runs each command against the manager's current state. Start is accepted only when no
     * recording is active, pause only from started or resumed, and resume only from paused.
     */
    private void handleAction(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            LogUtils2.debug(TAG, "action is null");
            return;
        } else {
            RecordingState state = ScreenRecorderManager.getInstance().getState();
            LogUtils2.debug(TAG, "recording state: " + state);

            switch (action) {
                case ACTION_START:
                    currentUser = ActivityManager.getCurrentUser();
                    LogUtils2.debug(TAG, "mCurrentUser = " + currentUser);
                    int resultCode = 0;
                    Intent data = null;
                    boolean isFromSetting = false;
                    // A missing data extra makes getBooleanExtra throw. That exception is caught
                    // and reported here, and the check below then rejects the command.
                    try {
                        resultCode = intent.getIntExtra("extra_resultCode", 0);
                        data = intent.getParcelableExtra("extra_data");
                        isFromSetting = data.getBooleanExtra("isFromSetting", false);
                    } catch (Exception e) {
                        LogUtils2.debug(TAG, "setRecordAction intent data error:" + e);
                        ShotReportUtils.buildReport(2, 1)
                                .setEventId("10034_31")
                                .setSubEventId("10034_31_4")
                                .putParam(0, e.getMessage())
                                .report();
                    }

                    // Anything other than Activity.RESULT_OK, or no grant data, ends the command.
                    // The app is still told the request was handled so it does not wait on it.
                    if (resultCode != Activity.RESULT_OK || data == null) {
                        LogUtils2.warn(TAG, "resultCode:" + resultCode + ", data:" + data);
                        FensaBexApp.getInstance().onRecordRequestHandled();
                        ShotReportUtils.buildReport(2, 1)
                                .setEventId("10034_31")
                                .setSubEventId("10034_31_4")
                                .putParam(0, "resultCode:" + resultCode + ", data:" + data)
                                .report();
                        return;
                    }

                    LogUtils2.debug(TAG, "fullScreenRecording: mIsRecording,  "
                            + FensaBexApp.getInstance().isOnRecording());
                    // Rejects a second start while one is active. The flag is set right after this
                    // check, before any asynchronous work, so a quick repeat command is turned
                    // away too.
                    if (FensaBexApp.getInstance().isOnRecording()) {
                        FensaBexApp.getInstance().onRecordRequestHandled();
                        ShotReportUtils.buildReport(2, 1)
                                .setEventId("10034_31")
                                .setSubEventId("10034_31_3")
                                .putParam(0, "isOnRecording")
                                .report();
                        return;
                    }
                    FensaBexApp.getInstance().setOnRecording(true);

                    EventBus.getDefault().post(new GuideAnimationEvent(40));

                    ForegroundDumpPresenter dumpPresenter = new ForegroundDumpPresenter(context);
                    ForegroundDumpInfo dumpInfo = dumpPresenter.buildDumpInfo();

                    ScreenRecorderManager.getInstance().setAutoPaused(false);

                    ScreenSwitchState.setSwitchState(MultiWindowManager.getInstance(context).getDisplayId2());

                    // The XSpace state seen at start decides the save path below and is later
                    // passed to the recorder and the finish event.
                    startInXSpace = dumpInfo.isStartInXSpace();
                    FensaBexApp.getInstance().setStartInXSpace(startInXSpace);

                    XSpaceUtils.resetXSpaceState(dumpInfo.isStartInXSpace());
                    videoPath = SavedFileUtils.getSavedFilePath(context, dumpInfo, ".mp4");

                    FensaBexApp.getInstance().onRecordRequestHandled();
                    EventBus.getDefault().post(new RecordingSession(RecordingState.RECORDING_PREPARED));

                    // Resets the manager's stop and state flags and gives it the output path
                    // before checkSensorAndStart runs.
                    this.recordManager.setStopRequested(false);
                    this.recordManager.setState(RecordingState.RECORDING_UNSTATED);
                    this.recordManager.setContextAndPath(context, videoPath);

                    int resultCodeFinal = resultCode;
                    Intent dataFinal = data;
                    long delayTime = 100;
                    // Starts from settings get 700 ms before the sensor check and projection
                    // start, other starts 100 ms.
                    if (isFromSetting) {
                        delayTime = 700;
                    }
                    handler.postDelayed(() -> checkSensorAndStart(resultCodeFinal, dataFinal), delayTime);
                    Intent intentService = new Intent(this, KeepAliveService.class);
                    this.startService(intentService);
                    recordManager.setPauseCount(0);
                    boolean dndMode = false;
                    try {
                        dndMode = FensaBexPrefs.getBoolean2(
                                context,
                                "Key_Switch_Record_DndMode",
                                false);
                    } catch (Exception e) {
                        LogUtils2.error(TAG, e.toString());
                        ShotReportUtils.buildReport(3, 1)
                                .setEventId("10034_11")
                                .setSubEventId("10034_11_2")
                                .putParam(1, "SharedPreference read failed")
                                .report();
                    }
                    if (dndMode) {
                        Settings.System.putInt(context.getContentResolver(),
                                "screenrecord_dnd", 1);
                    }

                    // When the stop button is not set to visible, the floating window is hidden
                    // from the start.
                    if (!FensaBexUtil.getRecordStopButtonVisible()) {
                        onStatusBarExpanded();
                    }

                    // The wake lock's timeout equals the maximum recording duration, so it
                    // releases on its own even if onDestroy never runs.
                    if (wakeLock != null && !wakeLock.isHeld()) {
                        wakeLock.acquire(FensaBexUtil.getRecordDuration());
                    }
                    break;
                case ACTION_STOP:
                    // A stop already forced by a screen-mode change makes this command a no-op.
                    if (stopping) {
                        return;
                    }
                    this.stopFrom = intent.getIntExtra("stop_record_from", 0);
                    LogUtils2.debug(TAG, "mStopFrom = " + stopFrom);
                    recordManager.stopRecording();
                    break;
                case ACTION_PAUSE:
                    if (state != RecordingState.RECORDING_STARTED
                            && state != RecordingState.RECORDING_RESUMED) {
                        return;
                    }

                    XSpaceUtils.notifyXSpaceUnavailable();
                    // A pause sent with this extra marks the manager as auto-paused and counts
                    // toward record_pause in the finish report.
                    boolean isManualPause = intent.getBooleanExtra("extra_pause_manually", false);
                    if (isManualPause) {
                        ScreenRecorderManager.getInstance().setAutoPaused(true);
                        ScreenRecorderManager.getInstance().incrementPauseCount();
                    }

                    recordManager.pauseRecording();
                    EventBus.getDefault().post(new RecordingSession(RecordingState.RECORDING_PAUSED));
                    break;
                case ACTION_RESUME:
                    if (state != RecordingState.RECORDING_PAUSED) {
                        return;
                    }

                    XSpaceUtils.updateXSpaceState(this.startInXSpace);
                    ScreenRecorderManager.getInstance().setAutoPaused(false);
                    recordManager.resumeRecording();
                    EventBus.getDefault().post(new RecordingSession(RecordingState.RECORDING_RESUMED));
                    break;
                default:
            }
        }
    }

    /**
     * Runs on a pool thread. It obtains the projection, starts the recorder, starts the limit
     * timer, sets the switch and touch settings, and then posts the start broadcast to the main
     * thread.
     */
    private void startProjectionAndRecording(int mResultCode, Intent data) {
        try {
            MediaProjectionManager projectionManager =
                    (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mediaProjection =
                    projectionManager == null ? null : projectionManager.getMediaProjection(mResultCode, data);
        } catch (SecurityException e) {
            this.mediaProjection = null;
            ShotReportUtils.buildReport(2, 1)
                    .setEventId("10034_31")
                    .setSubEventId("10034_31_4")
                    .putParam(0, e.getMessage())
                    .report();
            LogUtils2.trace("FullScreenRecorderService"
                    + "startProjectionAndRecording error" + e);
        }

        // Both a failed lookup and a SecurityException leave the projection null. That becomes a
        // StringPair error, which stops the service.
        if (this.mediaProjection == null) {
            LogUtils2.warn(TAG, "mMediaProjection is null.");
            EventBus.getDefault().post(new StringPair("media projection is null."));
            return;
        }

        // Registering with handler puts onStop on the main looper, where the other state changes
        // run.
        mediaProjection.registerCallback(projectionCallback, handler);
        recordManager.startRecording(mediaProjection, startInXSpace);

        temperatureLimit = FensaBexUtil.getMaxTemperature(context);
        temperatureMonitor = new TemperatureReader();

        timer = new Timer();
        recordLimitTask = new RecordLimitTask();
        // Checks free space, duration and temperature every 2000 ms, starting 2000 ms after
        // recording begins.
        timer.scheduleAtFixedRate(recordLimitTask, 2000, 2000);

        String key = "vivo_screen_record_switch_setting";
        Settings.System.putInt(context.getContentResolver(), key, ScreenshotConstants.processId);
        boolean displayTrackEnableInSP =
                FensaBexPrefs.getBoolean2(
                        context,
                        "Key_Switch_Record_Track",
                        true);
        int systemTouchStatus = Settings.System.getInt(context.getContentResolver(), SHOW_TOUCHES, 0);
        // Touches are switched on only when the preference allows it (default true) and the system
        // setting is currently 0. The saved flag tells onDestroy to turn them off again.
        if (displayTrackEnableInSP && systemTouchStatus == 0) {
            Settings.System.putInt(context.getContentResolver(), SHOW_TOUCHES, 1);
            FensaBexPrefs.putBoolean2(
                    context,
                    "key_shot_video_record_touch_track",
                    true);
        }

        LogUtils2.debug(TAG, "displayTrackEnabled is " + displayTrackEnableInSP +
                ", systemTouchStatus = " + systemTouchStatus);
        handler.post(this::notifyRecordStarted);
    }

    /**
     * Tells receivers holding the status permission, and the app, that recording has started. It
     * runs on the main thread through handler.
     */
    private void notifyRecordStarted() {
        Intent broadcast = new Intent("android.intent.action.start_screen_record");
        broadcast.setPackage(this.context.getPackageName());
        broadcast.putExtra("record_start", true);
        this.context.sendBroadcast(broadcast, "com.vivo.smartshot.record_status_change");
        FensaBexApp.getInstance().onRecordStarted();
        BroadcastUtils.sendRecordStatus(
                context,
                "vivo.action.RECORD_STATUS",
                "record_start_successful");
    }

    /**
     * Rewrites the notification title in the new language and posts the notification again, but
     * only while a session is prepared, recording or paused.
     */
    private class LocaleChangeReceiver extends BroadcastReceiver {
        @SuppressWarnings("HiddenApiUsage")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils2.debug(TAG, action);

            if (notification == null) {
                LogUtils2.warn(TAG, "mNotification is null.");
                return;
            }

            RecordingState state = ScreenRecorderManager.getInstance().getState();
            // In stopped, finished, unstated or stopping states the notification is being torn
            // down, so it is not posted again.
            switch (state) {
                case RECORDING_STOPPED:
                case RECORDING_FINISHED:
                case RECORDING_UNSTATED:
                case RECORDING_STOPPING:
                    LogUtils2.debug(TAG, "LocaleChangeReceiverIntercept: " + state.name());
                    return;
                default:
                    break;
            }

            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                NotificationManager manager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Context serviceContext = FullScreenRecorderService.this.context;
                if (remoteViews == null) {
                    remoteViews = new RemoteViews(serviceContext.getPackageName(), R.layout.layout_custom_notification_view);
                }
                // The title comes from the last state received by updateRecordingStatus. A
                // prepared state leaves the title unchanged.
                if (recordingState == RecordingState.RECORDING_STARTED) {
                    remoteViews.setTextViewText(R.id.txtv_notification_title, serviceContext.getString(R.string.recording_screen));
                } else if (recordingState == RecordingState.RECORDING_PAUSED) {
                    remoteViews.setTextViewText(R.id.txtv_notification_title, serviceContext.getString(R.string.screenrecording_paused));
                } else if (recordingState == RecordingState.RECORDING_RESUMED) {
                    remoteViews.setTextViewText(R.id.txtv_notification_title, serviceContext.getString(R.string.recording_screen));
                }
                if (manager != null) {
                    // Cancels before notifying so the notification is posted fresh with the
                    // updated views.
                    manager.cancel(NOTIFICATION_ID);
                    manager.notify(NOTIFICATION_ID, notification);
                }
            }
        }
    }

    /**
     * Stops an active recording when the device-policy change leaves the DPS permission no longer
     * granted.
     */
    private class DevicePolicyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils2.debug(TAG, "onReceive:");
            if (!FensaBexApp.getInstance().isOnRecording()) {
                return;
            }
            if (!PermissionChecker.isDpsPermissionGranted(FullScreenRecorderService.this.context)) {
                FensaBexUtil.stopRecording(FullScreenRecorderService.this.context);
            }
        }
    }

    /**
     * Safe to call even when onCreate skipped registration. Exceptions from unregistering are
     * logged and reported, and the fields are cleared in either case.
     */
    private void unregisterDpsChangeReceiver() {
        if (devicePolicyReceiver != null && devicePolicyRegistered) {
            try {
                unregisterReceiver(devicePolicyReceiver);
            } catch (Exception e) {
                LogUtils2.warn(TAG, "unRegisterDpsChangeReceiver: "
                        + e.toString());
                ShotReportUtils.buildReport(2, 1)
                        .setEventId("10034_27")
                        .setSubEventId("10034_27_3")
                        .putParam(1, "Occur exception on release")
                        .report();
            }
            devicePolicyReceiver = null;
            devicePolicyRegistered = false;
        }
    }

    private void unregisterUserPresentReceiver() {
        if (screenStateReceiver != null) {
            unregisterReceiver(screenStateReceiver);
            screenStateReceiver = null;
        }
    }

    private void unregisterSystemBarChangeReceiver() {
        if (systemBarReceiver != null) {
            unregisterReceiver(systemBarReceiver);
            systemBarReceiver = null;
        }
    }

    /**
     * Clears the field even when nothing was registered, so a second call does nothing.
     */
    private void unregisterStopRecordReceiver() {
        if (stopRecordReceiver != null) {
            LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(stopRecordReceiver);
        }
        stopRecordReceiver = null;
    }

    /**
     * Handles any recording failure. A non-empty path in the pair's second value is deleted as a
     * partial file on the io scheduler, and the virtual display is released and the service
     * stopped right away, without waiting for the deletion.
     */
    @Subscribe
    public void handleRecordError(final StringPair reason) {
        Observable.create(new ObservableOnSubscribe<StringPair>() {
                    @Override
                    public void subscribe(ObservableEmitter<StringPair> emitter) {
                        LogUtils2.debug(TAG, "record failure reason: " + reason.getFirst());
                        emitter.onNext(reason);
                    }
                }).filter(new Predicate<StringPair>() {
                    @Override
                    public boolean test(StringPair stringPair) {
                        return stringPair != null;
                    }
                }).map(new Function<StringPair, String>() {
                    @Override
                    public String apply(StringPair stringPair) {
                        return stringPair.getSecond();
                    }
                }).filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                }).map(new Function<String, File>() {
                    @Override
                    public File apply(String s) {
                        return new File(s);
                    }
                }).observeOn(Schedulers.io())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File f) {
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils2.warn(TAG, "Error Handling: " + throwable.toString());
                    }
                });

        // Runs on the posting thread, since the subscription uses the default thread mode.
        ScreenRecorderManager.getInstance().releaseVirtualDisplay();
        stopSelf();
    }

    /**
     * Runs on the Timer thread every 2000 ms. All three checks run on each tick, so one tick can
     * post more than one toast before stopping.
     */
    private class RecordLimitTask extends TimerTask {
        @Override
        public void run() {
            boolean shouldStop = false;
            long freeSpace = VivoStorageManager.getExternalFreeSpaceMb();
            // Low free space forces a stop, and the toast is posted to the main thread through
            // handler.
            if (freeSpace < REQUIRED_FREE_SPACE) {
                LogUtils2.debug(TAG, " mListenerTimerTask, stop record because of space");
                if (handler != null) {
                    handler.post(this::showLowSpaceToast);
                }
                shouldStop = true;
            }

            RecordingState state = ScreenRecorderManager.getInstance().getState();
            boolean isRecording = state == RecordingState.RECORDING_STARTED
                    || state == RecordingState.RECORDING_RESUMED;
            // Counts only time spent recording. For example, 130000 ms since start minus 10000 ms
            // paused gives 120000, which is then compared with the maximum duration.
            if (isRecording && startTime > 0) {
                long currentDuration =
                        SystemClock.elapsedRealtime() - startTime - pausedDuration;
                if (currentDuration >= FensaBexUtil.getRecordDuration()) {
                    shouldStop = true;
                    LogUtils2.debug(TAG, "max duration reached, "
                            + "stop recording now, " + "current state "
                            + state + ", " + " timeStamp "
                            + startTime + " - "
                            + pausedDuration);
                    if (handler != null) {
                        handler.post(this::showMaxDurationToast);
                    }
                }
            }

            int temperature = temperatureMonitor.getTemperature();

            // Stops once the reading reaches the limit. With a limit of 58, a reading of 58 stops
            // and 57 does not.
            if (temperature > temperatureLimit - 1) {
                shouldStop = true;
                LogUtils2.debug(TAG, "need to stop screen record" +
                        ",temperature is:" + temperature);
                if (handler != null) {
                    handler.post(this::showHighTemperatureToast);
                }
            }
            if (shouldStop) {
                FensaBexUtil.stopRecording(context);
                // Takes the same lock as onDestroy, so the timer and task are cancelled and
                // cleared once even if both run at the same time.
                synchronized (FullScreenRecorderService.this) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (recordLimitTask != null) {
                        recordLimitTask.cancel();
                        recordLimitTask = null;
                    }
                }
            }
        }

        private void showLowSpaceToast() {
            CustomToastManager.getInstance(context).makeDragText(
                    context.getString(R.string.no_space_tips));

        }

        private void showMaxDurationToast() {
            if ("com.bbk.iqoo.feedback".equals(
                    DeviceConfig2.defaultValue)) {
                // Converts the maximum duration from milliseconds to whole minutes, dropping any
                // remainder. For example, 3600000 gives 60 and 90000 gives 1.
                int time = (int) (1.0F * FensaBexUtil.getRecordDuration() / TIME_PER_SECOND / 60);
                CustomToastManager.getInstance(context).makeDragText(
                        String.format(context.getString(R.string.record_over_time_32857864), time));
            } else {
                CustomToastManager.getInstance(context).makeDragText(
                        context.getString(R.string.max_duration_reached));
            }

        }

        private void showHighTemperatureToast() {
            CustomToastManager.getInstance(context).makeDragText(
                    context.getString(R.string.high_temperature_stop_record));
        }
    }

    /**
     * The Uri counts as accessible only when a query returns at least one row. A null cursor or an
     * exception gives false, and the cursor is closed by try-with-resources.
     */
    private boolean isUriAccessible(@NonNull Uri uri) {
        try (Cursor cursor =
                     context.getContentResolver()
                             .query(uri, null, null, null)) {
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            LogUtils2.error(TAG, "isUriAccessible Uri: " + uri + " Exception: " + e);
            return false;
        }
    }

    /**
     * Looks up the hidden sensor privacy class and its MICROPHONE constant through reflection. The
     * class can be found even if the constant is not, and microphoneSensor then stays 0.
     */
    private void initSensorPrivacy() {
        try {
            sensorPrivacyClass = Class.forName("android.hardware.SensorPrivacyManager");
            Class sensorClass = Class.forName(
                    "android.hardware.SensorPrivacyManager$Sensors");
            Field[] fields = sensorClass.getDeclaredFields();
            for (Field field : fields) {
                if ("MICROPHONE".equals(field.getName())) {
                    // The constant is static, so the object passed to Field.get is ignored.
                    microphoneSensor = (int) field.get(sensorClass);
                    return;
                }
            }
        } catch (Exception e) {
            LogUtils2.info("invokeSensorPrivacyManager: e=" + e);
        }
    }
}
