/*
 * Runs a screen-recording session as an Android service. Start, pause, resume and cancel intents
 * go to the shared RecordManager, and RecordingStateEvent messages arriving over EventBus then
 * update the ongoing notification, the floating record menu and the saved-file notification. When
 * touch tracking is on, an input monitor passes each input event to handleInputEvent, which moves
 * small overlay views in pointViews to follow each finger. Receivers, a content observer, a
 * phone-state listener and an audio-feature callback either stop the recording or show a warning
 * dialog when Bluetooth audio, a peripheral setting, a call or another app's audio mode gets in
 * the way. A timer task checks free storage every two seconds, and onDestroy releases what
 * onCreate and the start path registered.
 */
package com.vivo.smartshot.ui.service;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioFeatures;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.collect.DataCollectParams;
import com.vivo.collect.DataCollector;
import com.vivo.smartshot.R;
import com.vivo.smartshot.common.NotificationFactory;
import com.vivo.smartshot.common.StorageUtils;
import com.vivo.smartshot.constant.RecordConstants;
import com.vivo.smartshot.event.RecordingStateEvent;
import com.vivo.smartshot.model.NotificationItem;
import prefs.FensaBexPrefs;
import com.vivo.smartshot.screenrecorder.RecordHelper;
import com.vivo.smartshot.screenrecorder.RecordManager;
import com.vivo.smartshot.screenrecorder.RecordingState;
import com.vivo.smartshot.screenrecorder.info.RecordSizeHolder;
import com.vivo.smartshot.screenrecorder.receiver.StopRecordReceiver;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.ui.widget.RecordMenuView;
import com.vivo.smartshot.util.BitmapLoader;
import com.vivo.smartshot.util.DeviceUtils;
import com.vivo.smartshot.utils.MultiWindowManager;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.util.PackageUtils;
import com.vivo.smartshot.util.ShotStateHelper;
import com.vivo.smartshot.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vivo.util.FtInputMonitorUtil;

/**
 * Unbound service, since onBind returns null; it is driven only through startService intents and
 * EventBus events.
 */
public class ScreenRecordService extends Service {
    private static final String TAG = "ScreenRecordService";
    private static final int MAX_TOUCH_POINT_COUNT = 10;
    /**
     * Overlay dot size in pixels and half of it. Both are static, so they start at 72 and 36 and
     * are overwritten by updatePointWidth before the first dot is created; the radius centers a
     * dot on the touch point.
     */
    private static int pointWidth = 72;
    private static int pointRadius = 72 / 2;
    private Context context;
    private RecordingState recordingState;
    private Notification notification;
    private String filePath;
    private KeyguardManager mKm = null;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private RecordMenuView recordMenu;

    private OrientationEventListener orientationListener;
    private WindowManager windowManager;
    private DisplayMetrics displayMetrics;
    private FtInputMonitorUtil inputMonitor;
    /**
     * Stops the input monitor from being registered twice, and from being unregistered when it
     * never registered.
     */
    private boolean inputMonitorRegistered;
    /**
     * Last orientation value from RecordHelper, so the sensor listener reacts only when that value
     * actually changes rather than on every angle report.
     */
    private int lastOrientation;
    /**
     * Parallel arrays indexed by touch slot. Slot 0 is created at recording start and higher slots
     * lazily when extra fingers appear; each slot's params object is reused for every
     * updateViewLayout of that slot's view.
     */
    private TextView[] pointViews = new TextView[MAX_TOUCH_POINT_COUNT];
    private LayoutParams[] pointParams = new LayoutParams[MAX_TOUCH_POINT_COUNT];
    /**
     * Custom layout of the recording notification; each state event changes it and rebuilds the
     * notification around it.
     */
    private RemoteViews remoteViews;

    /**
     * Created with the service, so it posts to the main thread; it holds the delayed hide and
     * reposition runnables for the touch dots.
     */
    private Handler uiHandler = new Handler();
    /**
     * RecordManager's handler, fetched on the first successful start; it also gets the
     * storage-shortage message and the audio callback work.
     */
    private Handler handler;
    private StopRecordReceiver stopRecordReceiver;
    private Timer mTimer;
    private SpaceCheckTask spaceCheckTask;
    private RecordManager recordManager;
    private OneKeyKillReceiver killReceiver;
    private LocaleChangeReceiver localeReceiver;
    /**
     * Forwards each monitored input event to handleInputEvent, which returns false for every
     * event.
     */
    private FtInputMonitorUtil.MonitorInputListener inputListener = new FtInputMonitorUtil.MonitorInputListener() {

        @Override
        public boolean onInputEvent(InputEvent event) {
            return ScreenRecordService.this.handleInputEvent(event);
        }
    };
    /**
     * Difference between raw screen and view-local coordinates at the last ACTION_DOWN; it is
     * added to each pointer's local getX/getY to place dots in screen coordinates.
     */
    private float touchOffsetX = 0;
    private float touchOffsetY = 0;
    /**
     * False while the busy dialog is showing and reset by its dismiss listener, so the audio
     * callback does not show it again meanwhile.
     */
    private boolean readyForBusyDialog = true;
    private AlertDialog busyDialog;
    private TelephonyManager telephonyManager;
    private PhoneCallListener phoneStateListener = null;
    /**
     * Audio mode strings collected by the audio callback. A size of exactly one decides whether an
     * ordinary app triggers the busy dialog, and mode "0" from such an app clears the list.
     */
    private ArrayList<String> foregroundApps = new ArrayList<String>();
    private PeripheralObserver peripheralObserver;
    /**
     * Registered for A2DP connection changes. When RecordManager reports that recording with
     * Bluetooth audio is unsupported and a recording is active, a connected headset or A2DP device
     * makes it show a warning toast and stop the recording.
     */
    private BroadcastReceiver btConnReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            LogUtils2.d(TAG, "isSupportAd2pRecord:" + RecordManager.getInstance().isSupportAd2pRecord());
            // Devices that support recording with Bluetooth audio keep recording, so nothing else
            // is checked.
            if (RecordManager.getInstance().isSupportAd2pRecord()) {
                return;
            }
            BluetoothAdapter currentAdapter = BluetoothAdapter.getDefaultAdapter();
            if (RecordManager.getInstance().isRecordingActive() && FensaBexApp.getInstance().isRecordRunning()) {
                // A connected headset or a connected A2DP device is enough on its own; a null
                // adapter leaves the recording running.
                if (currentAdapter != null && (BluetoothProfile.STATE_CONNECTED == currentAdapter
                        .getProfileConnectionState(BluetoothProfile.HEADSET)
                        || BluetoothProfile.STATE_CONNECTED == currentAdapter
                        .getProfileConnectionState(BluetoothProfile.A2DP))) {
                    LogUtils2.d(TAG, "bluetooth playing now. stop record");

                    Toast.makeText(ScreenRecordService.this.context,
                            ScreenRecordService.this.context.getString(R.string.str_alert_system_sound_with_bluetooth),
                            Toast.LENGTH_SHORT).show();
                    DeviceUtils.stopRecord(ScreenRecordService.this.context);
                }
            }
        }
    };

    /**
     * Hides the floating record menu while the status bar is expanded and shows it again when the
     * bar closes, unless the keyguard is locked.
     */
    private BroadcastReceiver statusBarReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ("expand".equals(intent.getStringExtra("state"))) {
                if (recordMenu != null) {
                    recordMenu.hide();
                }
            } else if ("closed".equals(intent.getStringExtra("state"))) {
                // mKm is normally set in onCreate; this fetch only covers a null value.
                if (mKm == null) {
                    mKm = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                }
                // On the lock screen the menu stays hidden after the shade closes.
                if (mKm != null && mKm.isKeyguardLocked()) {
                    return;
                }
                if (recordMenu != null) {
                    recordMenu.show();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Holds the application context; the overlay views, toasts and pending intents below are
        // built from it.
        context = this.getApplicationContext();
        // Registered first so that the RecordingStateEvents posted while handling a start reach
        // updateRecordingStatus.
        EventBus.getDefault().register(this);
        recordManager = RecordManager.getInstance();
        // Notification layout reused by every state event until a locale change replaces it.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.fensabex_noticefication_layout);
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        localeReceiver = new LocaleChangeReceiver();
        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction("android.intent.action.LOCALE_CHANGED");
        registerReceiver(localeReceiver, localeFilter);

        inputMonitor = new FtInputMonitorUtil(context);
        // Seeded now so the first sensor report does not count as a change.
        lastOrientation = RecordHelper.getOrientation(context);
        orientationListener = new OrientationEventListener(context) {

            @Override
            public void onOrientationChanged(int orientation) {
                // The sensor reports even small angle changes; only a change in RecordHelper's
                // orientation value hides stale dots and refreshes the menu layout.
                int curr = RecordHelper.getOrientation(context);
                if (curr != lastOrientation) {
                    LogUtils2.d(TAG, "=============onConfigurationChanged");
                    lastOrientation = curr;
                    hidePointViews();
                    RecordMenuView.getInstance(context).refresh();
                }
            }
        };
        //注册一键杀死广播
        registerKillReceiver();
        // Disabled again in onDestroy.
        orientationListener.enable();
        peripheralObserver = new PeripheralObserver(this, new Handler());
        // Watches the secure setting ct_peripheral_screen and its descendants, because
        // notifyForDescendants is true; PeripheralObserver stops a running recording when
        // DeviceUtils reports custom status disabled.
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor("ct_peripheral_screen"), true, peripheralObserver);

        // Audio feature hook for the get_mode key, handled by the callback field below and
        // unregistered in onDestroy.
        audioFeatures = new AudioFeatures(this, "get_mode", null);
        audioFeatures.registerAudioFeatureCallback(callback, "get_mode", null);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneCallListener();
        // Call-state changes reach PhoneCallListener; calling listen with 0 in onDestroy detaches
        // it.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        mKm = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
        registerBtReceiver();
        registerStatusBarReceiver();
        registerStopReceiver();
    }

    /**
     * Does nothing until RecordMenuView has been obtained on the first RECORDING_STARTED event.
     */
    public void hideStopView() {
        if (recordMenu != null) {
            recordMenu.hide();
        }
    }

    public void showStopView() {
        if (recordMenu != null) {
            recordMenu.show();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Creates and attaches only slot 0's dot, which stays hidden until the first ACTION_DOWN. The
     * size is refreshed first because createPointParams reads pointWidth.
     */
    private void addPointView() {
        updatePointWidth();

        TextView pointView = createPointView();
        LayoutParams pointParam = createPointParams();

        windowManager.addView(pointView, pointParam);
        // Attached but GONE, so ACTION_DOWN only has to make it visible and move it; the
        // isAttachedToWindow checks in handleInputEvent depend on this.
        pointView.setVisibility(View.GONE);
        pointViews[0] = pointView;
        pointParams[0] = pointParam;

        // Set on the stored params after addView; it reaches the window on the next
        // updateViewLayout, which ACTION_DOWN performs.
        pointParams[0].flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    }

    private TextView createPointView() {
        TextView pointView = new TextView(context);
        pointView.setBackgroundResource(R.drawable.touch_point);
        return pointView;
    }

    /**
     * Uses the decoded width of the touch_point drawable so the dot size matches the artwork; for
     * example, a 60-pixel bitmap gives pointWidth 60 and pointRadius 30. It falls back to the
     * screen-width table when decoding returns null or throws.
     */
    private void updatePointWidth() {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.touch_point);
            if (bitmap != null) {
                pointWidth = bitmap.getWidth();
                pointRadius = pointWidth / 2;
                // The bitmap was needed only for its width.
                bitmap.recycle();
            } else {
                computePointWidthFromScreen();
            }
        } catch (Exception e) {
            computePointWidthFromScreen();
            LogUtils2.d(TAG, "setPointWidth Exception -> e = " + e);
        }
    }

    /**
     * Maps the display width to a dot size, and both orientations of a resolution share a size.
     * For example, 720 or 1280 gives 52 (radius 26) and 1080 or 1920 gives 72 (radius 36); widths
     * not listed get 52.
     */
    private void computePointWidthFromScreen() {
        if (displayMetrics == null) {
            // Fetched once and kept in displayMetrics for later calls.
            displayMetrics = MultiWindowManager.getInstance(context).getMetrics2();
        }
        switch (displayMetrics.widthPixels) {
            case 480:
            case 540:
            case 800:
            case 854:
            case 960:
                pointWidth = 36;
                pointRadius = pointWidth / 2;
                break;
            case 1280:
            case 720:
                pointWidth = 52;
                pointRadius = pointWidth / 2;
                break;
            case 1920:
            case 1080:
                pointWidth = 72;
                pointRadius = pointWidth / 2;
                break;
            case 2560:
            case 1440:
                pointWidth = 92;
                pointRadius = pointWidth / 2;
                break;
            default:
                pointWidth = 52;
                pointRadius = pointWidth / 2;
        }
    }

    /**
     * Builds the window params for one dot. It is a non-focusable, non-touchable system overlay so
     * touches pass to the apps below, sized pointWidth square and anchored top-left so x and y are
     * absolute screen offsets.
     */
    private LayoutParams createPointParams() {
        LayoutParams pointParam = new LayoutParams();
        pointParam.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
        pointParam.flags |=
                LayoutParams.FLAG_NOT_FOCUSABLE
                        | LayoutParams.FLAG_NOT_TOUCHABLE
                        | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | LayoutParams.FLAG_FULLSCREEN
                        | LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // The returned object may differ from the one passed in, so the remaining fields are set
        // on the result.
        pointParam = BitmapLoader.toCompatParams(pointParam);
        pointParam.format = PixelFormat.TRANSPARENT;
        pointParam.gravity = Gravity.LEFT | Gravity.TOP;
        pointParam.width = pointWidth;
        pointParam.height = pointWidth;
        pointParam.x = 0;
        pointParam.y = 0;
        return pointParam;
    }

    /**
     * Registers only once, guarded by inputMonitorRegistered. The monitor is rebuilt when
     * unregisterInputMonitor has set it to null, and if registration throws the flag stays false
     * so a later start can try again.
     */
    private void registerInputMonitor() {
        if (!inputMonitorRegistered) {
            try {

                if (inputMonitor == null) {
                    inputMonitor = new FtInputMonitorUtil(context);
                }
                inputMonitor.registerInputMoniter(inputListener);
                inputMonitorRegistered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only after a successful registration, and sets the monitor to null so the next register
     * builds a fresh one.
     */
    private void unregisterInputMonitor() {
        if (inputMonitorRegistered) {
            inputMonitor.unRegisterInputMoniter();
            inputMonitorRegistered = false;
            inputMonitor = null;
        }
    }

    /**
     * Mirrors touches as overlay dots. ACTION_DOWN places slot 0, a pointer down adds or reveals
     * the slot for the newest pointer, a move repositions every visible slot, and up events hide
     * dots after a short delay; non-motion events are ignored.
     */
    private boolean handleInputEvent(InputEvent event) {
        if (event instanceof MotionEvent) {
            final MotionEvent motionEvent = (MotionEvent) event;

            // get X offset for navigation bar
            final int offsetX;
            // When the navigation bar sits on the left, dots shift left by its width. For example,
            // raw x 500, precision 1.0, radius 36 and a 100-pixel bar give x = 500 - 36 - 100 =
            // 364.
            if (DeviceUtils.isNavBarOnLeft(context)) {
                offsetX = -DeviceUtils.getNavBarWidth(context);
            } else {
                offsetX = 0;
            }

            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Drops runnables still pending from the previous gesture so they cannot hide
                    // or move the dot of this new touch.
                    uiHandler.removeCallbacksAndMessages(null);
                    // Raw minus local position, kept so that later pointer coordinates, which are
                    // view-local, can be turned into screen positions.
                    touchOffsetX = motionEvent.getRawX() - motionEvent.getX();
                    touchOffsetY = motionEvent.getRawY() - motionEvent.getY();

                    // When DeviceUtils reports touch points hidden, the offsets are still recorded
                    // but no dot is shown.
                    if (!DeviceUtils.isTouchPointHidden()) {
                        pointViews[0].setVisibility(View.VISIBLE);
                        // Scaled by the precision and shifted by the radius so the dot's center
                        // lands on the touch; for example, raw y 800, precision 1.0 and radius 36
                        // give y 764.
                        pointParams[0].x = (int) (motionEvent.getRawX()
                                * motionEvent.getXPrecision() - pointRadius + offsetX);
                        pointParams[0].y = (int) (motionEvent.getRawY()
                                * motionEvent.getYPrecision() - pointRadius);
                        if (windowManager != null
                                && pointViews[0].isAttachedToWindow()) {
                            windowManager.updateViewLayout(pointViews[0], pointParams[0]);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Capped at the array size, so at most MAX_TOUCH_POINT_COUNT dots move; slots
                    // that are missing, detached or hidden are skipped.
                    int couint = motionEvent.getPointerCount();
                    if (couint > MAX_TOUCH_POINT_COUNT) {
                        couint = MAX_TOUCH_POINT_COUNT;
                    }
                    for (int i = 0; i < couint; i++) {
                        if (pointViews[i] != null && pointViews[i].isAttachedToWindow()
                                && pointViews[i].getVisibility() == View.VISIBLE) {
                            pointParams[i].x = (int) ((motionEvent.getX(i) + touchOffsetX)
                                    * motionEvent.getXPrecision() - pointRadius + offsetX);
                            pointParams[i].y = (int) ((motionEvent.getY(i) + touchOffsetY)
                                    * motionEvent.getYPrecision() - pointRadius);
                            if (windowManager != null) {
                                windowManager.updateViewLayout(pointViews[i], pointParams[i]);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // The new pointer gets the slot equal to the pointer count minus one; with two
                    // fingers down that is slot 1.
                    final int pUp = motionEvent.getPointerCount() - 1;
                    // First use of this slot: the view is created, and its params only if none
                    // exist yet, then it is attached visible at the pointer's position.
                    if (pointViews[pUp] == null) {
                        pointViews[pUp] = createPointView();
                        if (pointParams[pUp] == null) {
                            pointParams[pUp] = createPointParams();
                            pointParams[pUp].flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                            pointParams[pUp].x = (int) ((motionEvent.getX(pUp) + touchOffsetX)
                                    * motionEvent.getXPrecision() - pointRadius + offsetX);
                            pointParams[pUp].y = (int) ((motionEvent.getY(pUp) + touchOffsetY)
                                    * motionEvent.getYPrecision() - pointRadius);
                        }
                        if (windowManager != null) {
                            windowManager.addView(pointViews[pUp], pointParams[pUp]);
                        }
                    } else {
                        // Slot kept from an earlier gesture, so it is only revealed and moved.
                        pointViews[pUp].setVisibility(View.VISIBLE);
                        pointParams[pUp].x = (int) ((motionEvent.getX(pUp) + touchOffsetX)
                                * motionEvent.getXPrecision() - pointRadius + offsetX);
                        pointParams[pUp].y = (int) ((motionEvent.getY(pUp) + touchOffsetY)
                                * motionEvent.getYPrecision() - pointRadius);
                        if (windowManager != null
                                && pointViews[pUp].isAttachedToWindow()) {
                            windowManager.updateViewLayout(pointViews[pUp], pointParams[pUp]);
                        }
                    }
                }
                break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The count still includes the pointer being lifted; with three fingers down
                    // and one lifted, slot 2 is hidden after 100 ms.
                    final int count = motionEvent.getPointerCount();
                    uiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (pointViews[count - 1] != null) {
                                pointViews[count - 1].setVisibility(View.GONE);
                            }
                        }
                    }, 100);
                    // 50 ms after that hide, the visible dots are repositioned from the event
                    // captured in this closure.
                    uiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            int couint = motionEvent.getPointerCount();
                            for (int i = 0; i < couint; i++) {
                                if (pointViews[i] != null && pointViews[i].isAttachedToWindow()
                                        && pointViews[i].getVisibility() == View.VISIBLE) {
                                    pointParams[i].x = (int) ((motionEvent.getX(i) + touchOffsetX)
                                            * motionEvent.getXPrecision() - pointRadius + offsetX);
                                    pointParams[i].y = (int) ((motionEvent.getY(i) + touchOffsetY)
                                            * motionEvent.getYPrecision() - pointRadius);
                                    if (windowManager != null) {
                                        windowManager
                                                .updateViewLayout(pointViews[i], pointParams[i]);
                                    }
                                }
                            }

                        }
                    }, 150);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // After 150 ms every visible dot is hidden, so the last position stays on
                    // screen briefly; a new ACTION_DOWN cancels this hide.
                    uiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            for (int i = 0; i < MAX_TOUCH_POINT_COUNT; i++) {
                                if (pointViews[i] != null
                                        && pointViews[i].getVisibility() == View.VISIBLE) {
                                    pointViews[i].setVisibility(View.GONE);
                                }
                            }
                        }
                    }, 150);
                    break;
            }
        }
        return false;
    }

    /**
     * A null intent is handled as a restart: the busy flag and the screenrecord_dnd setting are
     * reset, the file at the path saved in prefs is deleted, and the service stops. The
     * top-stop-view action only toggles the floating menu, every other intent goes to
     * handleIntent, and START_NOT_STICKY is returned in all cases.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils2.d(TAG, " onStartCommand intent = " + intent);
        if (intent == null) {
            recordManager.setBusy(false);
            Settings.System.putInt(context.getContentResolver(), "screenrecord_dnd", 0);
            filePath = FensaBexPrefs.getString(context, "key_screen_record_file_path", "");
            LogUtils2.d(TAG, " onStartCommand restart, mFilePath ====> " + filePath);
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                LogUtils2.e(TAG, "" + e);
            }
            stopSelf();
            return START_NOT_STICKY;
        }

        if ("vivo.acton.ACTION_CHANGE_TOP_STOP_VIEW".equals(intent.getAction())) {
            boolean topStopViewFlags = intent.getBooleanExtra("show_top_stop_view", false);
            LogUtils2.d(TAG, "show record menu ? " + topStopViewFlags);
            // The menu is shown only when the extra asks for it and DeviceUtils allows it;
            // otherwise it is hidden.
            if (topStopViewFlags && DeviceUtils.isTopStopViewEnabled()) {
                showStopView();
            } else {
                hideStopView();
            }
        } else {
            handleIntent(intent);
        }

        return START_NOT_STICKY;
    }

    /**
     * Routes recorder actions by intent action after reading the current RecordManager state.
     * Pause applies only from STARTED or RESUMED, resume only from PAUSED, and cancel always
     * stops; null or unknown actions do nothing.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            LogUtils2.d(TAG, "action is null");
            return;
        }

        RecordingState state = RecordManager.getInstance().getState();
        LogUtils2.d(TAG, "recording state: " + state);
        switch (action) {
            case "com.vivo.smartshot.screenrecorder.START":
                final int resultCode = intent.getIntExtra("extra_resultCode", 0);
                final Intent data = intent.getParcelableExtra("extra_data");

                // -1 is Activity.RESULT_OK. The projection result must be OK and carry its data
                // intent; otherwise the request is only marked handled.
                if (resultCode == -1 && data != null) {
                    RecordManager.getInstance().setPausedManually(false);
                    // set display
                    ShotStateHelper.setDisplay(MultiWindowManager.getInstance(context).getDisplay());
                    // Each session gets a new output path, saved to prefs so that the null-intent
                    // restart path can delete that file.
                    filePath = DeviceUtils.generateFilePath(context);
                    FensaBexPrefs.putString(this, "key_screen_record_file_path", filePath);
                    LogUtils2.d(TAG, "mFilePath: " + filePath);
                    recordManager.setBusy(false);
                    // The previous session's state is replaced before init.
                    recordManager.setState(RecordingState.RECORDING_UNSTATED);
                    recordManager.init(this, filePath);
                    if (handler == null) {
                        handler = recordManager.getHandler();
                    }
                    // Recording starts 500 ms later on RecordManager's handler. The start
                    // broadcast and the storage timer follow it in the same runnable, so they run
                    // only after startRecording has been called.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            recordManager.startRecording(resultCode, data);
                            Intent intent = new Intent("android.intent.action.start_screen_record");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("record_start", true);
                            context.sendBroadcast(intent);
                            startRecordTimer();
                        }
                    }, 500);
                    startService(new Intent(this, KeepAliveService.class));
                    FensaBexApp.getInstance().onRecordRequestHandled();
                    // Posting PREPARED makes updateRecordingStatus put the service in the
                    // foreground with notification 10001 right away, before the delayed start
                    // runs.
                    EventBus.getDefault().post(new RecordingStateEvent(RecordingState.RECORDING_PREPARED));
                    recordManager.setRecordingMode(0);
                    // The do-not-disturb setting is raised only when the user switch is on, and is
                    // reset to 0 on the null-intent restart path.
                    if (FensaBexPrefs.getBoolean(context, "Key_Switch_Record_DndMode", false)) {
                        Settings.System.putInt(context.getContentResolver(), "screenrecord_dnd", 1);
                    }

                    if (!DeviceUtils.isTopStopViewEnabled()) {
                        hideStopView();
                    }
                    // Touch tracking defaults to on; dots are created and the input monitor
                    // registered only when the switch is set.
                    if (FensaBexPrefs.getBoolean(context, "Key_Switch_Record_Track", true)) {
                        addPointView();
                        registerInputMonitor();
                    }
                } else {
                    LogUtils2.e(TAG, "resultCode:" + resultCode + ", data:" + data);
                    FensaBexApp.getInstance().onRecordRequestHandled();
                }
                break;
            case "com.vivo.smartshot.screenrecorder.PAUSE":
                if (state == RecordingState.RECORDING_STARTED
                        || state == RecordingState.RECORDING_RESUMED) {
                    // A manual pause is flagged separately from a pause requested without this
                    // extra.
                    if (intent.getBooleanExtra("extra_pause_manually", false)) {
                        RecordManager.getInstance().setPausedManually(true);
                        RecordManager.getInstance().onManualPause();
                    }
                    recordManager.pauseRecording();
                    EventBus.getDefault().post(new RecordingStateEvent(RecordingState.RECORDING_PAUSED));
                }
                break;
            case "com.vivo.smartshot.screenrecorder.RESUME":
                if (state == RecordingState.RECORDING_PAUSED) {
                    RecordManager.getInstance().setPausedManually(false);
                    recordManager.resumeRecording();
                    EventBus.getDefault().post(new RecordingStateEvent(RecordingState.RECORDING_RESUMED));
                }
                break;
            case "com.vivo.smartshot.screenrecorder.CANCEL":
                // Stops regardless of state, then posts FINISHED, whose handler publishes the
                // saved file.
                recordManager.stopRecording();
                EventBus.getDefault().post(new RecordingStateEvent(RecordingState.RECORDING_FINISHED));
                break;
            default:
                break;
        }
    }

    /**
     * Removes only dots that are attached; onDestroy calls it while windowManager is still set.
     */
    private void removePointViews() {
        if (pointViews != null) {
            for (TextView view : pointViews) {
                if (view != null && view.isAttachedToWindow()) {
                    windowManager.removeView(view);
                }
            }
        }
    }


    /**
     * Releases what onCreate and the start path set up. Most unregister helpers set their field to
     * null afterwards, so a repeated call skips them.
     */
    @Override
    public void onDestroy() {
        LogUtils2.d(TAG, " onDestroy ");
        unregisterInputMonitor();
        if (orientationListener != null) {
            orientationListener.disable();
        }

        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            alarmManager = null;
            pendingIntent = null;
        }
        unregisterReceiver(localeReceiver);
        // Removes the ongoing notification posted with startForeground.
        stopForeground(true);
        if (handler != null) {
            // Drops a delayed start and any other work still queued on RecordManager's handler.
            handler.removeCallbacksAndMessages(null);
        }
        if (recordMenu != null) {
            recordMenu.release();
        }
        // Dots are removed before windowManager is set to null, because removePointViews uses it.
        if (windowManager != null) {
            removePointViews();
            windowManager = null;
        }
        unregisterKillReceiver();
        unregisterBtReceiver();
        unregisterStatusBarReceiver();
        unregisterStopReceiver();

        if (peripheralObserver != null) {
            getContentResolver().unregisterContentObserver(peripheralObserver);
            peripheralObserver = null;
        }

        EventBus.getDefault().unregister(this);

        if (audioFeatures != null && callback != null) {
            audioFeatures.unregisterAudioFeatureCallback(
                    callback, "get_mode", null);
            audioFeatures = null;
            callback = null;
        }
        if (foregroundApps != null) {
            foregroundApps.clear();
        }
        foregroundApps = null;
        if (telephonyManager != null && phoneStateListener != null) {
            // Passing 0 (LISTEN_NONE) detaches the listener.
            telephonyManager.listen(phoneStateListener, 0);
        }
        if (busyDialog != null) {
            busyDialog.dismiss();
            busyDialog = null;
        }

        // Marks the recording as not running for the receivers and callbacks that check
        // FensaBexApp.
        FensaBexApp.getInstance().setRecordRunning(false);
        super.onDestroy();
    }

    private void hidePointViews() {
        for (TextView view : pointViews) {
            if (view != null && view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the main thread for each RecordingStateEvent, records the state and redraws
     * notification 10001 and the floating menu to match it. FINISHED publishes the saved-file
     * notification and statistics, and ABORT clears notifications; both clear the busy flag,
     * FINISHED only when a file was published.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRecordingStatus(RecordingStateEvent event) throws IOException {
        recordingState = event.getState();
        LogUtils2.d(TAG, "RecordMenuEvent:" + recordingState);
        NotificationManager PlayNotMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        switch (recordingState) {
            case RECORDING_PREPARED:
                // While preparing, the stop and pause buttons have no click actions and the
                // chronometer is stopped at the current time.
                remoteViews.setOnClickPendingIntent(R.id.stop_record, null);
                remoteViews.setOnClickPendingIntent(R.id.pause_record, null);
                remoteViews.setChronometer(R.id.tv_time, SystemClock.elapsedRealtime(),
                        context.getString(R.string.recording_time), false);
                Bundle bundle = new Bundle();
                bundle.putInt("vivo.summaryIconRes", R.drawable.status_bar_record);
                notification = NotificationFactory.getInstance(context).createBuilder()
                        .setSmallIcon(R.drawable.notification_icon_recording)
                        .setExtras(bundle)
                        .setCustomContentView(remoteViews).build();
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                // Enters the foreground with id 10001; later states reuse that id with notify, so
                // the same notification is updated.
                startForeground(10001, notification);
                break;
            case RECORDING_STARTED:
                // A new session clears the paused time and sets the start time, and the
                // chronometer below counts from that start time.
                RecordManager.getInstance().setPausedTime(0l);
                RecordManager.getInstance().setStartTime(SystemClock.elapsedRealtime());

                if (recordMenu == null) {
                    recordMenu = RecordMenuView.getInstance(context);
                }

                recordMenu.reset();
                recordMenu.updateState(recordingState);

                Intent intent1 = new Intent("vivo.action.STOP_SCREEN_RECORD");
                intent1.setPackage(getPackageName());
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 10 for the stop broadcast, 11 for the pause service intent and 12
                // for resume keep those PendingIntents distinct; FLAG_UPDATE_CURRENT refreshes
                // their extras.
                PendingIntent pi1 = PendingIntent.getBroadcast(context, 10, intent1,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.stop_record, pi1);

                PendingIntent pausePendingIntent = PendingIntent.getService(context, 11,
                        RecordManager.createPauseIntent(context, -1, null, true),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.pause_record, pausePendingIntent);

                remoteViews.setChronometer(R.id.tv_time,
                        RecordManager.getInstance().getStartTime(),
                        context.getString(R.string.recording_time), true);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("vivo.summaryIconRes", R.drawable.status_bar_record);
                notification = NotificationFactory.getInstance(context).createBuilder()
                        .setSmallIcon(R.drawable.notification_icon_recording)
                        .setExtras(bundle2)
                        .setCustomContentView(remoteViews).build();

                notification.flags |= Notification.FLAG_ONGOING_EVENT;

                Intent intent2 = new Intent("vivo.action.STATUS_BAR_CLICK");
                intent2.setPackage(getPackageName());
                // The click and delete broadcasts both use request code 0 but differ by action, so
                // they are separate PendingIntents; the delete intent carries the current file
                // path.
                PendingIntent pi2 = PendingIntent.getBroadcast(context, 0, intent2,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentIntent = pi2;

                Intent intent3 = new Intent("vivo.action.ACTCION_STATUS_CANCEL");
                intent3.setPackage(getPackageName());
                intent3.putExtra("vivo.flag.vedio_file_path", filePath);
                PendingIntent pi3 = PendingIntent.getBroadcast(context, 0, intent3,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                notification.deleteIntent = pi3;

                if (PlayNotMgr != null) {
                    PlayNotMgr.notify(10001, notification);
                }

                break;
            case RECORDING_RESUMED:
                if (recordMenu != null) {
                    recordMenu.updateState(recordingState);
                }
                // The chronometer resumes counting from the stored start time.
                remoteViews.setChronometer(R.id.tv_time,
                        RecordManager.getInstance().getStartTime(),
                        context.getString(R.string.recording_time), true);
                remoteViews.setTextViewText(R.id.tv_title, context.getString(R.string.recording_screen));
                remoteViews.setImageViewResource(R.id.pause_record, R.drawable.ic_record_pause);

                Intent intent4 = new Intent("vivo.action.STOP_SCREEN_RECORD");
                intent4.setPackage(getPackageName());
                intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pi4 = PendingIntent.getBroadcast(context, 10, intent4,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.stop_record, pi4);

                PendingIntent pausePendingIntent2 = PendingIntent.getService(context, 11,
                        RecordManager.createPauseIntent(context, -1, null, true),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.pause_record, pausePendingIntent2);
                Bundle bundle3 = new Bundle();
                bundle3.putInt("vivo.summaryIconRes", R.drawable.status_bar_record);
                notification = NotificationFactory.getInstance(context).createBuilder()
                        .setSmallIcon(R.drawable.notification_icon_recording)
                        .setExtras(bundle3)
                        .setCustomContentView(remoteViews).build();
                notification.flags |= Notification.FLAG_ONGOING_EVENT;

                Intent intent5 = new Intent("vivo.action.STATUS_BAR_CLICK");
                intent5.setPackage(getPackageName());
                PendingIntent pi5 = PendingIntent.getBroadcast(
                        context, 0, intent5, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentIntent = pi5;

                Intent intent6 = new Intent("vivo.action.ACTCION_STATUS_CANCEL");
                intent6.setPackage(getPackageName());
                intent6.putExtra("vivo.flag.vedio_file_path", filePath);
                PendingIntent pi6 = PendingIntent.getBroadcast(context, 0, intent6,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                notification.deleteIntent = pi6;

                if (PlayNotMgr != null) {
                    PlayNotMgr.notify(10001, notification);
                }
                break;
            case RECORDING_PAUSED:
                if (recordMenu != null) {
                    recordMenu.updateState(recordingState);
                }
                // The paused time is stamped with the current elapsed time and the chronometer
                // stops; the pause button becomes a continue icon whose intent resumes the
                // recording.
                RecordManager.getInstance().setPausedTime(SystemClock.elapsedRealtime());
                remoteViews.setChronometer(R.id.tv_time,
                        RecordManager.getInstance().getStartTime(),
                        context.getString(R.string.recording_time), false);
                remoteViews.setTextViewText(R.id.tv_title,
                        context.getString(R.string.str_screenrecord_has_paused));
                remoteViews.setImageViewResource(R.id.pause_record, R.drawable.ic_record_continue);

                Intent intent7 = new Intent("vivo.action.STOP_SCREEN_RECORD");
                intent7.setPackage(getPackageName());
                intent7.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pi7 = PendingIntent.getBroadcast(context, 10, intent7,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.stop_record, pi7);

                PendingIntent resumePendingIntent2 = PendingIntent.getService(context, 12,
                        RecordManager.createResumeIntent(context, -1, null),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.pause_record, resumePendingIntent2);

                Bundle bundle4 = new Bundle();
                bundle4.putInt("vivo.summaryIconRes", R.drawable.status_bar_record);
                notification = NotificationFactory.getInstance(context).createBuilder()
                        .setSmallIcon(R.drawable.notification_icon_recording)
                        .setExtras(bundle4)
                        .setCustomContentView(remoteViews).build();
                notification.flags |= Notification.FLAG_ONGOING_EVENT;

                Intent intent8 = new Intent("vivo.action.STATUS_BAR_CLICK");
                intent8.setPackage(getPackageName());
                PendingIntent pi8 = PendingIntent.getBroadcast(context, 0, intent8,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentIntent = pi8;

                Intent intent9 = new Intent("vivo.action.ACTCION_STATUS_CANCEL");
                intent9.setPackage(getPackageName());
                intent9.putExtra("vivo.flag.vedio_file_path", filePath);
                PendingIntent pi9 = PendingIntent.getBroadcast(context, 0, intent9,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                notification.deleteIntent = pi9;

                if (PlayNotMgr != null) {
                    PlayNotMgr.notify(10001, notification);
                }
                break;
            case RECORDING_FINISHED:
                String stopText = context.getString(R.string.record_file_saved);
                int width = RecordSizeHolder.getInstance().getWidth();
                int height = RecordSizeHolder.getInstance().getHeight();
                String file = RecordConstants.FILE_PATH;

                LogUtils2.d(TAG, " onFinished: width = " + width + " height = " + height + ", filePath: " + file);

                // Nothing is published when the path is empty or contains .Screenrecording, and in
                // that case the busy flag is left as it is.
                if (!StringUtils.isEmpty(file) && !file.contains(".Screenrecording")) {
                    // A content URI is preferred; a null result falls back to parsing the path as
                    // a URI.
                    Uri viewUri = RecordHelper.getContentUri(context, RecordSizeHolder.getInstance(), file);
                    if (viewUri == null) {
                        viewUri = Uri.parse(file);
                    }

                    String filename = DeviceUtils.getRecordTitle(context);
                    Intent viewIntent = DeviceUtils.createViewIntent(viewUri, "screenrecord");
                    viewIntent.putExtra("width", width);
                    viewIntent.putExtra("height", height);
                    viewIntent.putExtra("from-fensabex", true);

                    final NotificationItem item = new NotificationItem(
                            10003,
                            stopText,
                            filename,
                            viewIntent,
                            R.drawable.notification_icon_recorded,
                            "",
                            null,
                            viewUri);
                    item.setType("video");
                    item.setCategory("screenrecord");
                    item.setActionIcon(R.drawable.icon_open_screen_file);
                    NotificationFactory factory = NotificationFactory.getInstance(context);
                    if (factory != null) {
                        factory.show(item);
                    }
                    DeviceUtils.saveToGallery(context, file);
                    // The duration is wall-clock time since RecordConstants.START_TIME, and the
                    // file size is in bytes.
                    long duration = System.currentTimeMillis() - RecordConstants.START_TIME;
                    long filesize = new File(file).length();
                    DataCollectParams.SAVE_RECORD_TIME.setValue(String.valueOf(duration));
                    DataCollectParams.RECORD_FILE_SIZE.setValue(String.valueOf(filesize));
                    DataCollectParams.RECORD_PAUSE_MOVEMENT.setValue("" + RecordManager.getInstance().getPausedTime());
                    DataCollectParams.RECORD_TIME.setValue("" + RecordHelper.getRecordDuration(file));
                    String appName = DeviceUtils.getForegroundApp(context);
                    // The foreground app is appended after a space when it differs from the stored
                    // value; for example, stored "A" and current "B" give "A B", while an equal
                    // value is left unchanged.
                    if (!DataCollectParams.RECORD_AT_APP.getValue().equals(appName)) {
                        DataCollectParams.RECORD_AT_APP.setValue(DataCollectParams.RECORD_AT_APP.getValue() + " " + appName);
                    }
                    // Statistics are uploaded before the notification factory is cleared and the
                    // busy flag reset.
                    DataCollector.getInstance(context).upload();
                    if (factory != null) {
                        factory.clear();
                    }
                    recordManager.setBusy(false);
                }
                break;
            case RECORDING_ABORT:
                NotificationFactory.getInstance(context).clear();
                recordManager.setBusy(false);
                break;
            default:
                break;
        }
    }

    /**
     * 注册一键杀死广播
     */
    private void registerKillReceiver() {
        LogUtils2.d(TAG, "registerOneKeyKillReceiver");
        killReceiver = new OneKeyKillReceiver();
        // The action ends with this app's package name, so only force-stop requests for this
        // package arrive; the receiver then stops a running recording.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.TO_FORCE_STOP_PACKAGE.com.vivo.smartshot");
        registerReceiver(killReceiver, intentFilter);
    }

    /**
     * Failures are logged rather than thrown, and the field is set to null either way.
     */
    private void unregisterKillReceiver() {
        if (killReceiver != null) {
            try {
                unregisterReceiver(killReceiver);
            } catch (Exception e) {
                LogUtils2.e(TAG, "unRegisterOneKeyKillReceiver: " + e.toString());
            }

            killReceiver = null;
        }
    }

    /**
     * SpaceCheckTask runs on the Timer's own thread, first after 1000 ms and then every 2000 ms.
     * The timer is also handed to NotificationFactory, and a recording switch system setting is
     * set to 1.
     */
    private void startRecordTimer() {
        mTimer = new Timer();
        spaceCheckTask = new SpaceCheckTask();
        int monitorInterval = 2000;
        int monitorTime = 1000;
        mTimer.scheduleAtFixedRate(spaceCheckTask, monitorTime, monitorInterval);
        Settings.System.putInt(context.getContentResolver(), "vivo.screen_record_switch_setting", 1);
        NotificationFactory.getInstance(context).attachTimer(spaceCheckTask, mTimer);
    }

    /**
     * Shows a warning dialog, which cannot be cancelled, naming the app that holds audio; an empty
     * label shows nothing. The dialog is built once and reused with a new message, and
     * readyForBusyDialog stays false until it is dismissed.
     */
    private void showBusyDialog(String foregrondApp) {
        if (TextUtils.isEmpty(foregrondApp)) {
            return;
        }
        String alarmAlert = String.format(
                context.getString(R.string.voip_video_no_coming_voice_tips),
                foregrondApp,
                context.getString(R.string.screen_record));
        if (busyDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                    51314692);
            builder.setTitle(R.string.str_voip_alert_title)
                    .setMessage(alarmAlert)
                    .setCancelable(false)
                    .setPositiveButton(R.string.fast_screen_tip_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LogUtils2.d(TAG, "onDismiss");
                            readyForBusyDialog = true;
                        }
                    });
            busyDialog = builder.create();
            // The system dialog window type lets it appear from this service's application
            // context.
            busyDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        } else {
            busyDialog.setMessage(alarmAlert);
        }
        LogUtils2.d(TAG, "showAudioBusyDlg");
        busyDialog.show();
        readyForBusyDialog = false;
    }

    private void registerBtReceiver() {
        LogUtils2.d(TAG, "registerBtConnReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        registerReceiver(btConnReceiver, intentFilter);
    }

    /**
     * Set to null after unregistering, so a repeated call does not unregister it twice.
     */
    private void unregisterBtReceiver() {
        if (btConnReceiver != null) {
            unregisterReceiver(btConnReceiver);
            btConnReceiver = null;
        }
    }

    private void registerStatusBarReceiver() {
        LogUtils2.d(TAG, "registerSystemBarChangeReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("vivo.intent.action.STATUS_BAR_STATE_CHANGED");
        registerReceiver(statusBarReceiver, intentFilter);
    }

    private void unregisterStatusBarReceiver() {
        if (statusBarReceiver != null) {
            unregisterReceiver(statusBarReceiver);
            statusBarReceiver = null;
        }
    }

    /**
     * The notification's stop button broadcast and three other stop-related actions are all
     * handled by StopRecordReceiver.
     */
    private void registerStopReceiver() {
        stopRecordReceiver = new StopRecordReceiver();
        IntentFilter intentStopFilter = new IntentFilter();
        intentStopFilter.addAction("vivo.action.STOP_SCREEN_RECORD");
        intentStopFilter.addAction("vivo.action.ACTION_SCREEN_OF_TIME_UP");
        intentStopFilter.addAction("vivo.action.FAST_STOP_SCREEN_RECORD");
        intentStopFilter.addAction("vivo.action.MAX_TIME_STOP_RECORD");
        registerReceiver(stopRecordReceiver, intentStopFilter);
    }

    private void unregisterStopReceiver() {
        if (stopRecordReceiver != null) {
            unregisterReceiver(stopRecordReceiver);
        }
        stopRecordReceiver = null;
    }

    /**
     * Runs on the Timer thread. When storage runs short it stops the recording, cancels the timer
     * and itself so the check does not fire again, and sends message 1118 to RecordManager's
     * handler.
     */
    private class SpaceCheckTask extends TimerTask {

        @Override
        public void run() {
            final boolean hasEnoughSpace = StorageUtils.hasEnoughSpace();

            if (!hasEnoughSpace) {
                LogUtils2.d(TAG, " mListenerTimerTask, stop record because of space");
                DeviceUtils.stopRecord(context);

                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }

                if (spaceCheckTask != null) {
                    spaceCheckTask.cancel();
                    spaceCheckTask = null;
                }

                if (handler != null) {
                    handler.sendEmptyMessage(1118);
                }
            }
        }
    }

    /**
     * Updates texts after a language change, and does nothing before any notification exists.
     * Otherwise it refreshes the menu, sets the title for the current state on the existing
     * RemoteViews, starts a fresh RemoteViews for later state events, and posts the stored
     * notification again under id 10001 by cancelling and then notifying.
     */
    private class LocaleChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils2.d(TAG, action);
            if (notification == null) {
                LogUtils2.e(TAG, "mNotification is null.");
                return;
            }
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                if (recordMenu != null) {
                    recordMenu.refreshLayout(false);
                }
                if (recordingState == RecordingState.RECORDING_STARTED) {
                    remoteViews.setTextViewText(R.id.tv_title,
                            ScreenRecordService.this.context.getString(R.string.recording_screen));
                } else if (recordingState == RecordingState.RECORDING_PAUSED) {
                    remoteViews.setTextViewText(R.id.tv_title,
                            ScreenRecordService.this.context.getString(R.string.str_screenrecord_has_paused));
                } else if (recordingState == RecordingState.RECORDING_RESUMED) {
                    remoteViews.setTextViewText(R.id.tv_title,
                            ScreenRecordService.this.context.getString(R.string.recording_screen));
                }
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                remoteViews = new RemoteViews(ScreenRecordService.this.context.getPackageName(),
                        R.layout.fensabex_noticefication_layout);
                if (notificationManager != null) {
                    notificationManager.cancel(10001);
                    notificationManager.notify(10001, notification);
                }
            }
        }

    }

    private class OneKeyKillReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils2.d(TAG, "onReceive One Key Kill Receiver");
            // Stops only while a recording is running.
            if (FensaBexApp.getInstance().isRecordRunning()) {
                RecordManager.getInstance().stopRecording();
            }
        }
    }

    /**
     * While a recording is active and running, an off-hook call shows the busy dialog labeled with
     * the phone app; other states are only logged.
     */
    private class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (RecordManager.getInstance().isRecordingActive() && FensaBexApp.getInstance().isRecordRunning()) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        LogUtils2.d(TAG, "CALL_STATE_IDLE");
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        LogUtils2.d(TAG, "CALL_STATE_OFFHOOK");
                        showBusyDialog(PackageUtils.getAppLabel(context, "com.android.phone"));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Created in onCreate and set to null after unregistering in onDestroy.
     */
    private AudioFeatures audioFeatures;
    /**
     * Receives get_mode reports while recording and decides, on RecordManager's handler, whether
     * another app's audio use calls for the busy dialog. Reports outside a recording, or that
     * parse to no parameters, are ignored, and the return value is always null.
     */
    private AudioFeatures.AudioFeatureCallback callback =
            new AudioFeatures.AudioFeatureCallback(this, "get_mode", null) {

                @Override
                public String onCallback(String arg1, Object arg2) {
                    LogUtils2.d(TAG, "onCallback: " + arg1);
                    if (!RecordManager.getInstance().isRecording()) {
                        return null;
                    }
                    final HashMap<String, String> params = RecordHelper.parseParams(arg1);
                    if (params.isEmpty()) {
                        return null;
                    }
                    if (handler != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Each report's mode is added before the process lookup, so the
                                // list grows even when that lookup fails.
                                String mode = params.get("mode");
                                foregroundApps.add(mode);
                                String pid = params.get("pid");
                                ArrayList<String> processes = PackageUtils.getPackagesByPid(context, pid);
                                // Exactly two package entries are required; entry 0 selects the
                                // special case and entry 1 becomes the dialog label.
                                if (processes == null || processes.size() != 2) {
                                    return;
                                }
                                // For mode "0", the one package singled out here gets its time
                                // stamped, and any other package clears the mode list, so the next
                                // non-zero report starts a fresh count of one.
                                if ("0".equals(mode)) {
                                    if ("com.tencent.mm".equals(processes.get(0))) {
                                        lastWechatTime = SystemClock.elapsedRealtime();
                                    } else {
                                        foregroundApps.clear();
                                    }
                                    return;
                                }
                                if (FensaBexApp.getInstance().isRecordRunning() && readyForBusyDialog) {
                                    final String processName = processes.get(1);
                                    if ("com.tencent.mm".equals(processes.get(0))) {
                                        // Reports from that package within 500 ms of its last mode
                                        // "0" are skipped; for example, mode "0" at 10000 ms
                                        // followed by mode "3" at 10300 ms shows nothing.
                                        if (SystemClock.elapsedRealtime() - lastWechatTime < 500) {
                                            return;
                                        }
                                        showBusyDialog(processName);
                                    } else if (foregroundApps != null
                                            && foregroundApps.size() == 1) {
                                        // Other apps trigger the dialog only when this report is
                                        // the single entry in the list, such as the first report
                                        // after a clear.
                                        showBusyDialog(processName);
                                    }
                                }
                            }
                        });
                    }

                    return null;
                }

            };
    /**
     * Elapsed-realtime stamp of the last mode "0" report from the package singled out in the
     * callback, compared against 500 ms before showing the dialog for it.
     */
    private long lastWechatTime;

    /**
     * Static nested observer that keeps only the context it is given; onChange runs on the handler
     * created in onCreate.
     */
    private static class PeripheralObserver extends ContentObserver {

        private Context context;

        PeripheralObserver(Context context, Handler handler) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtils2.d(TAG, "CustStatusObserver onChange");
            // Stops a running recording once DeviceUtils reports custom status disabled for this
            // context.
            if (FensaBexApp.getInstance().isRecordRunning() && !DeviceUtils.isCustomStatusEnabled(context)) {
                DeviceUtils.stopRecord(context);
            }
        }
    }
}
