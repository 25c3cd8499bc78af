/*
 * Runs a started service that takes intent actions for screenshots and screen recordings, checks
 * each one against shot-block reasons, permission, free space and mounted storage, then either
 * hands the action to a capturer or recorder from ModeFactory or shows the floating shot menu
 * through FloatShotMenuManager. The service moves to the foreground before it dispatches anything.
 * Between onCreate and onDestroy it listens on EventBus so it can refresh, dismiss or re-mode the
 * menu. Configuration changes are compared against a saved copy, so only locale, font scale or
 * foldable aspect changes redraw anything. When no menu is showing and none is requested, the
 * service stops itself.
 */
package com.vivo.smartshot.ui.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import com.vivo.smartshot.R;
import com.vivo.smartshot.base.BaseFunction;
import com.vivo.smartshot.manager.AreaRectShotTipViewManager;
import com.vivo.smartshot.manager.CustomToastManager;
import com.vivo.smartshot.manager.ScreenShotManager;
import com.vivo.smartshot.manager.FensaBexNotifier;
import com.vivo.smartshot.manager.VivoStorageManager;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.utils.PermissionChecker;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.ToastUtils;
import com.vivo.vdc.EventIntent;
import com.vivo.vdc.FensaBexEventParams;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import quavito.AreaShotter;

import events.RemoveMenuEvent;

import events.GuideAnimationEvent;

import events.TaskBarChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.shot.ui.FloatShotMenuManager;

import app.analytics.EventReporter;

import app.config.DeviceConfig2;

import app.callback.FlagCallback;

import app.callback.ContextCallback;

import app.capture.NoticeParam;

import app.shot.factory.ModeFactory;

/**
 * 主页悬浮窗服务
 */
public class MainFloatWindowService extends Service {

    private static final String TAG = "MainFloatWindowService";
    private static final int NOTIFICATION_ID = 10000;

    /**
     * Handler bound to the thread that constructs the service, which for a service is the main
     * thread; it posts refreshTask, and onDestroy and removeMenuView remove any pending post.
     */
    private Handler handler = new Handler();
    private RefreshTask refreshTask = new RefreshTask();
    private Notification foregroundNotification;
    /**
     * Private snapshot of the last applied configuration; updateFrom both merges new values into
     * it and returns the bitmask of fields that changed.
     */
    private Configuration lastConfig;
    private FloatShotMenuManager controller;
    private Context context;
    /**
     * Screen aspect type last seen on a foldable device; it is only set when isFoldable is true
     * and is compared in onConfigurationChanged.
     */
    private int lastDisplaySize;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 折叠屏的处理
        if (FensaBexUtil.isFoldable()) {
            int newDisplaySize = FensaBexUtil.getScreenAspectType(context);
            // The menu mode is reset only when the aspect type really changes, so a plain rotation
            // on a foldable does not take this path.
            if (lastDisplaySize != newDisplaySize) {
                controller.setMenuMode(newConfig.orientation);
                lastDisplaySize = newDisplaySize;
            }
        }
        // 适配系统修改字体大小和语言的变化
        int diff = lastConfig.updateFrom(newConfig);
        // Because updateFrom also copies the new values into lastConfig, each change is reported
        // once. Locale is tested first, so a change to both locale and font scale takes the locale
        // branch, which redraws the menu and also rebuilds the notification so its title is in the
        // new language.
        if ((diff & ActivityInfo.CONFIG_LOCALE) == ActivityInfo.CONFIG_LOCALE) {
            LogUtils2.d(TAG, "onConfigurationChanged: CONFIG_LOCALE");
            refreshMainView();
            // 更改通知方式修改文案
            showForegroundNotification(context);
        } else if ((diff & ActivityInfo.CONFIG_FONT_SCALE) == ActivityInfo.CONFIG_FONT_SCALE) {
            LogUtils2.d(TAG, "onConfigurationChanged: CONFIG_FONT_SCALE");
            // 刷新主窗口
            refreshMainView();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils2.d(TAG, " onCreate ");
        // The application context is stored and reused by the toasts, managers, capturers and
        // notification in this class.
        context = getApplicationContext();
        controller = FloatShotMenuManager.getInstance(context);
        // Registration pairs with unregister in onDestroy; the subscriber methods rely on
        // controller, which is set on the line above.
        EventBus.getDefault().register(this);
        // A copy is taken so that updateFrom later changes this private object and not the live
        // resources configuration.
        lastConfig = new Configuration(getResources().getConfiguration());
        if (FensaBexUtil.isFoldable()) {
            lastDisplaySize = FensaBexUtil.getScreenAspectType(context);
        }
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the foreground notification when the service ends.
        stopForeground(true);
        LogUtils2.d(TAG, " onDestroy ");
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            controller.dismiss();
        }
        // Removes a pending RefreshTask so the menu is not shown after the service is gone.
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils2.d(TAG, " onStartCommand " + intent);
        // The system delivers a null intent when it restarts a sticky service; with no action to
        // run, the service stops.
        if (intent == null) {
            stopSelf();
            return super.onStartCommand(null, flags, START_NOT_STICKY);
        }
        // Starts out showing the menu; every recognised action below clears this flag.
        boolean isShowMenu = true;
        Bundle bundle = intent.getExtras();
        EventIntent.Action action = getActionFromBundle(bundle);

        //检查截屏区域是否正确
        if (isAreaAction(action)) {
            // A nonzero reason blocks the three area actions. Reason 8 also shows a toast, unless
            // toastIfShareDisplayTop has already shown one.
            int reason = FensaBexUtil.getShotBlockReason(context);
            if (reason != 0) {
                LogUtils2.d(TAG, "ignoreAction: " + action.getValue() + " reason: " + reason);
                if (reason == 8) {
                    if (!FensaBexUtil.toastIfShareDisplayTop(context)) {
                        Toast.makeText(context, getString(R.string.control_level_not_screenshot), Toast.LENGTH_SHORT).show();
                    }
                }
                // The service stays alive only while the menu is visible, since otherwise it has
                // nothing to host.
                if (!controller.isShowing()) {
                    stopSelf();
                }
                return super.onStartCommand(intent, flags, startId);
            }
            // For the tip action, a single coordinate must lie between the shot rect's top and
            // bottom. Example: with top 100 and bottom 2000, a value of 50 is rejected and the
            // start is ignored.
            if (action == EventIntent.Action.LAUNCH_AREA_SHOT_TIP) {
                float[] args = bundle.getFloatArray("coordinate");
                // Arrays of any other length skip this range check and go on to
                // launchSwipeQuaviToTip, which does its own length check.
                boolean checkCoordinate = args != null && args.length == 1;
                if (checkCoordinate) {
                    Rect candidateRect = FensaBexUtil.getShotRect(context);
                    if (args[0] < candidateRect.top || args[0] > candidateRect.bottom) {
                        LogUtils2.d(TAG, "Ignore: " + action.getValue() + " arg " + args[0] + " topBottom " + candidateRect.top + " - " + candidateRect.bottom);
                        if (!controller.isShowing()) {
                            stopSelf();
                        }
                        return Service.START_NOT_STICKY;
                    }
                }
            }
        }
        /**
         * 检查存储和权限
         */
        if (!PermissionChecker.checkPermission(context)) {
            // Permission and free space are checked for every intent, in that order, and each
            // failure stops the service.
            Toast.makeText(context, context.getString(R.string.control_level_not_screenshot), Toast.LENGTH_SHORT).show();
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        VivoStorageManager.getInstance().refreshStoragePath();
        if (!VivoStorageManager.hasEnoughSpace()) {
            LogUtils2.d(TAG, " onStartCommand: no space");
            FensaBexUtil.showLowStorageWarning(context, false);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        LogUtils2.d(TAG, "isMainViewExist:" + controller.isShowing());
        // Missing external storage aborts only when no menu is visible; an open menu keeps the
        // service running.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && !controller.isShowing()) {
            Toast.makeText(context, getString(R.string.screenshot_nosdcard), Toast.LENGTH_SHORT).show();
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        // The foreground notification is posted before any action is dispatched, so capture and
        // record work starts from a foreground service.
        showForegroundNotification(context);

        // Only intents that name a sending package have their action dispatched; all others clear
        // the launch-way parameter and fall through to showing the menu.
        if (bundle != null && bundle.getString(EventIntent.Type.SEND_PACKAGE_NAME_INTENT.getValue().trim()) != null) {
            LogUtils2.d(TAG, "onStartCommand: " + bundle);
            String launchFrom = bundle.getString(EventIntent.Type.SEND_PACKAGE_NAME_INTENT.getValue());
            LogUtils2.d(TAG, "onStartCommand: Is launched from  " + launchFrom);
            FensaBexEventParams.MAIN_FLOATING_WINDOW_LAUNCH_WAY.setValue(launchFrom);

            if (action == null) {
                isShowMenu = true;
            } else {
                // isDebug is cleared for every dispatched action; the swipe area shot and the tip
                // paths set it back to true.
                DeviceConfig2.isDebug = false;
                switch (action) {
                    case LAUNCH_SCROLL_SHOT:
                        isShowMenu = false;
                        // With no scheduler, Observable.just runs the consumer at once on this
                        // thread. An exception thrown inside it, such as the one from
                        // requireNonNull, reaches the error consumer and is logged.
                        Observable.just(bundle).subscribe(new Consumer<Bundle>() {
                            @Override
                            public void accept(Bundle bundle) {
                                String intentPath = bundle.getString(EventIntent.Type.REDIRECT_SCROLL_SHOT_INTENT.getValue());
                                if (intentPath != null) {
                                    LogUtils2.d(TAG, "onStartCommand: New scroll shot path = " + intentPath);
                                    // The redirect flag is reset when the key is absent, so a path
                                    // from an earlier launch is not reused.
                                    FensaBexUtil.isRedirectRenneBex = true;
                                    FensaBexUtil.redirectRenneBexPath = intentPath;
                                } else {
                                    FensaBexUtil.isRedirectRenneBex = false;
                                }
                                String fastShotPath = bundle.getString(EventIntent.Type.SEND_FAST_SHOT_PATH_INTENT.getValue());
                                if (fastShotPath != null) {
                                    // Fast-shot URIs build up across intents in a static list that
                                    // is created on first use.
                                    if (FensaBexUtil.fastShotUris == null) {
                                        FensaBexUtil.fastShotUris = new ArrayList<Uri>();
                                    }
                                    Uri uri = Uri.parse(fastShotPath);
                                    FensaBexUtil.fastShotUris.add(uri);
                                    LogUtils2.d(TAG, "onStartCommand: Fast shot path = " + fastShotPath);
                                }
                                ContextCallback current = ModeFactory.createMode("SHOT").createCapturer(BaseFunction.SCROLL_SHOT);
                                Objects.requireNonNull(current);
                                current.onDone(context);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtils2.e(TAG, "accept: " + throwable.toString());
                            }
                        });
                        break;
                    case LAUNCH_RECT_SHOT:
                        isShowMenu = false;
                        Observable.just(bundle).subscribe(new Consumer<Bundle>() {
                            @Override
                            public void accept(Bundle bundle) {
                                ContextCallback current = ModeFactory.createMode("SHOT").createCapturer(BaseFunction.RECT_SHOT);
                                Objects.requireNonNull(current);
                                current.onDone(context);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtils2.e(TAG, "accept: " + throwable.toString());
                            }
                        });
                        break;
                    case LAUNCH_AREA_SHOT:
                        FensaBexEventParams.LAUNCH_AREA_SHOW_WAY.setValue("2");
                        float[] args = bundle.getFloatArray("coordinate");
                        // Two coordinates mean a swipe. The reported length is their absolute
                        // difference, so 300 and 900 give "600.0", and the shot starts directly.
                        // Any other array goes through the area capturer.
                        boolean isSwipe = args != null && args.length == 2;
                        if (isSwipe) {
                            isShowMenu = false;
                            FensaBexEventParams params = FensaBexEventParams.AREA_SHOT_LENGTH;
                            params.setValue("" + Math.abs(args[0] - args[1]));
                            Map<String, String> map = new HashMap<>(1);
                            map.put(params.getName(), params.getValue());
                            EventReporter.report("A346|10032", map);
                            launchSwipeQuaviTo(args);
                        } else {
                            isShowMenu = false;
                            Observable.just(bundle).subscribe(new Consumer<Bundle>() {
                                @Override
                                public void accept(Bundle bundle) {
                                    ContextCallback current = ModeFactory.createMode("SHOT").createCapturer(BaseFunction.AREA_SHOT);
                                    Objects.requireNonNull(current);
                                    current.onDone(context);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    LogUtils2.e(TAG, "accept: " + throwable.toString());
                                }
                            });
                        }
                        break;
                    case LAUNCH_AREA_SHOT_TIP:
                        isShowMenu = false;
                        launchSwipeQuaviToTip(bundle);
                        break;
                    case REMOVE_TIP_VIEW:
                        isShowMenu = false;
                        removeTipView();
                        break;
                    case LAUNCH_AREA_RECORD:
                        isShowMenu = false;
                        // Area recording is created and started directly, outside the Rx error
                        // handling used by the shot actions.
                        FlagCallback areaCallback = ModeFactory.createMode("RECORD").createRecorder(BaseFunction.AREA_SCREEN_RECORD);
                        Objects.requireNonNull(areaCallback);
                        areaCallback.onStateChanged(context, false);
                        break;
                    case LAUNCH_WINDOW_SHOT:
                        isShowMenu = false;
                        Observable.just(bundle).subscribe(new Consumer<Bundle>() {
                            @Override
                            public void accept(Bundle bundle) {
                                ContextCallback current = ModeFactory.createMode("SHOT").createCapturer(BaseFunction.AREA_SHOT);
                                Objects.requireNonNull(current);
                                current.onDone(context);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtils2.e(TAG, "accept: " + throwable.toString());
                            }
                        });
                        break;
                    case STOP_AREA_RECORD:
                        // Stopping an area record only clears isShowMenu here.
                        isShowMenu = false;
                        break;
                    case LAUNCH_SCREEN_RECORD:
                        isShowMenu = false;
                        // Read once before subscribing; the subscriber works on this captured
                        // value.
                        boolean isScreenRecording = FensaBexApp.getInstance().isOnRecording();
                        Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> emitter) {
                                // While a recording is running, a start from one of the three
                                // listed senders shows a conflict toast and emits nothing, so the
                                // consumer below never runs. Other senders still emit and reach
                                // the recorder.
                                if (isScreenRecording) {
                                    LogUtils2.d(TAG, "OnRecording = true ,so return");
                                    if ("com.vivo.gamecube".equals(launchFrom) || "com.vivo.upslide".equals(launchFrom)
                                            || "com.vivo.floatingball".equals(launchFrom)) {
                                        CustomToastManager.getInstance(context)
                                                .makeTextFromResId(R.string.toast_shot_top_remind_conflict);
                                        return;
                                    }
                                }
                                emitter.onNext(false);
                            }
                        }).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) {
                                // The sender is stored in DeviceConfig2.defaultValue before the
                                // recorder is created and started.
                                DeviceConfig2.defaultValue = launchFrom;
                                FlagCallback recordCallback = ModeFactory.createMode("RECORD").createRecorder(BaseFunction.FULL_SCREEN_RECORD);
                                Objects.requireNonNull(recordCallback);
                                recordCallback.onStateChanged(context, false);
                                /**
                                 * 拉起录屏重定向路径
                                 */
                                String intentPath = bundle.getString(EventIntent.Type.REDIRECT_SCREEN_RECORD_INTENT.getValue());
                                if (intentPath != null) {
                                    LogUtils2.d(TAG, "onStartCommand: launch_screen_record, New record path = " + intentPath);
                                    FensaBexUtil.changeFinalRecordPath(intentPath, context);
                                }
                                /**
                                 * 设置录屏最大时长
                                 */
                                long recordDuration = bundle.getInt(EventIntent.Type.SET_SCREEN_RECORD_DURATION_INTENT.getValue()) * 1000;
                                // The duration arrives in seconds. A missing key reads as 0 and
                                // leaves the duration untouched; for example, 30 becomes 30000 ms.
                                if (recordDuration != 0L) {
                                    FensaBexUtil.setRecordDuration(recordDuration);
                                    LogUtils2.d(TAG, "onStartCommand: launch_screen_record, Record duration is set to " + recordDuration);
                                }
                                // Button visibility is the inverse of the hide flag. A missing key
                                // reads false, so the stop button is shown.
                                boolean launchToRecordButtonVisible = !bundle.getBoolean(EventIntent.Type.HIDE_SCREEN_RECORD_BUTTON_INTENT.getValue());
                                LogUtils2.d(TAG, "onStartCommand: launch_screen_record, Bundle recordButtonVisible = " + launchToRecordButtonVisible);
                                FensaBexUtil.setRecordStopButtonVisible(launchToRecordButtonVisible);
                                boolean continueRecordScreenOffFlag = bundle.getBoolean(EventIntent.Type.KEEP_RECORDING_WHEN_SCREEN_OFF.getValue());
                                FensaBexUtil.setKeepRecordingWhenScreenOff(continueRecordScreenOffFlag);
                                // For this sender the duration is overridden. A zero, negative or
                                // missing seconds value gives 10 minutes (600000 ms); otherwise
                                // the seconds are multiplied by 1000, so 45 gives 45000.
                                if (launchFrom.equals("com.bbk.iqoo.feedback")) {
                                    final int oneMiniute = 60 * 1000;
                                    int durationInSeconds = bundle.getInt(EventIntent.Type.RECORD_DURATION.getValue());
                                    int duration = durationInSeconds <= 0 ? 10 * oneMiniute : durationInSeconds * 1000;
                                    FensaBexUtil.setRecordDuration(duration);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtils2.e(TAG, "accept: " + throwable.toString());
                            }
                        });
                        break;
                    case STOP_SCREEN_RECORD:
                        isShowMenu = false;
                        // For this sender, isWide is reset to false and set back to true only when
                        // the stop reason equals "stop_by_exit".
                        if ("com.bbk.iqoo.feedback".equals(launchFrom)) {
                            DeviceConfig2.isWide = false;
                            String stopTheRecord = bundle.getString(EventIntent.Type.FEEDBACK_SCREEN_RECORD.getValue());
                            if ("stop_by_exit".equals(stopTheRecord)) {
                                DeviceConfig2.isWide = true;
                            }
                        }
                        FensaBexUtil.stopRecording(context);
                        break;
                    default:
                        break;
                }
            }
        } else {
            FensaBexEventParams.MAIN_FLOATING_WINDOW_LAUNCH_WAY.setValue("");
        }

        LogUtils2.d(TAG, "showMainWindow:" + isShowMenu + ", " + controller.isShowing());
        // This decision applies only while no menu is showing. Posting refreshTask defers show to
        // a later pass of the main loop.
        if (!controller.isShowing()) {
            if (isShowMenu) {
                handler.post(refreshTask);
            } else {
                // Without a menu the service stops, except after LAUNCH_AREA_SHOT_TIP, which
                // leaves it running while its tip view is on screen.
                if (EventIntent.Action.LAUNCH_AREA_SHOT_TIP != action) {
                    stopSelf();
                }
            }
        }
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread even when the event is posted from the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void refreshMenuState(GuideAnimationEvent event) {
        LogUtils2.d(TAG, "RefreshMainMenuEvent:" + event);
        if (controller != null) {
            controller.updateMenuState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeMenuView(RemoveMenuEvent event) {
        // Dismisses the menu and removes any pending show without stopping the service.
        if (controller != null) {
            controller.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    /**
     * 任务栏改变时，按当前方向更新悬浮窗模式
     */
    @Subscribe
    public void taskBarChange(TaskBarChangeEvent event) {
        LogUtils2.d(TAG, "taskBarChange");
        // With no threadMode, EventBus delivers this on the posting thread.
        controller.setMenuMode(getResources().getConfiguration().orientation);
    }

    private EventIntent.Action getActionFromBundle(Bundle bundle) {
        // Returns null when there is no bundle; otherwise the action string is mapped with
        // fromValue.
        return bundle == null ? null : EventIntent.Action.fromValue(bundle.getString(EventIntent.Type.ACTION_INTENT.getValue()));
    }

    private boolean showErrorIfUnavailable() {
        // A null result from captureForRecord counts as unavailable: a toast is shown and true is
        // returned.
        if (ScreenShotManager.getInstance(context).captureForRecord() == null) {
            ToastUtils.show(context, getString(R.string.control_level_not_screenshot));
            return true;
        }
        return false;
    }

    private boolean isValidCoordinate(float[] args) {
        // Accepts one coordinate (the tip start) or two (a swipe); null or any other length is
        // rejected.
        return args != null && (args.length == 1 || args.length == 2);
    }

    /**
     * Only these three actions go through the block-reason and coordinate checks in
     * onStartCommand.
     */
    private boolean isAreaAction(EventIntent.Action action) {
        if (action == null) {
            return false;
        }
        switch (action) {
            case LAUNCH_AREA_SHOT:
            case LAUNCH_AREA_SHOT_TIP:
            case REMOVE_TIP_VIEW:
                return true;
            default:
                return false;
        }
    }

    private static void hideTipView() {
        AreaRectShotTipViewManager.getInstance().dismissTipView();
    }

    /**
     * 滑动触发的区域截屏
     *
     * @param args 参数
     */
    private void launchSwipeQuaviTo(float[] args) {
        // When capture is unavailable, the tip view is removed so no stale tip stays on screen.
        if (showErrorIfUnavailable()) {
            LogUtils2.d(TAG, "launchSwipeQuaviTo: Unsupported");
            removeTipView();
            return;
        }
        LogUtils2.d(TAG, "launchSwipeQuaviTo: " + args[0] + "-" + args[1]);
        AreaRectShotTipViewManager manager = AreaRectShotTipViewManager.getInstance();
        // The rect is built by the tip manager from the two swipe coordinates, and its dump info
        // is passed to the shotter along with it.
        Rect rect = manager.buildRect(args);
        AreaShotter shotter = new AreaShotter();
        shotter.setMode(2);
        shotter.setRect(rect);
        shotter.setDumpInfo(manager.getDumpInfo());
        shotter.start(context);

        View view = manager.getTipView();
        if (view != null) {
            // The tip is dismissed 200 ms after the shot starts, on the view's own message queue.
            view.postDelayed(() -> manager.dismissTipView(), 200);
        }
        DeviceConfig2.isDebug = true;
    }

    /**
     * 处理接收到的手势数据，显示提示栏
     */
    private void launchSwipeQuaviToTip(Bundle bundle) {
        float[] coordinates = bundle.getFloatArray("coordinate");
        // Missing or invalid coordinates return before the tip manager is touched.
        if (!isValidCoordinate(coordinates)) {
            return;
        }
        IBinder inputToken = bundle.getBinder("token");
        LogUtils2.d(TAG, "launchSwipeQuaviToTip:" + inputToken);
        // init must run before the setters and addTipView; the "token" binder can be null and is
        // passed on as it is.
        AreaRectShotTipViewManager.getInstance().init(context);
        AreaRectShotTipViewManager.getInstance().setStartAndDownPoint(coordinates);
        AreaRectShotTipViewManager.getInstance().setInputToken(inputToken);
        AreaRectShotTipViewManager.getInstance().addTipView();
        DeviceConfig2.isDebug = true;
    }

    /**
     * 移除tip
     */
    private void removeTipView() {
        View view = AreaRectShotTipViewManager.getInstance().getTipView();
        // The post happens only while the view is attached, and the dismissal then runs on the
        // view's UI queue.
        if (view != null && view.isAttachedToWindow()) {
            view.post(() -> hideTipView());
        }
    }

    /**
     * 显示前台服务通知
     *
     * @param context 上下文
     */
    private void showForegroundNotification(Context context) {
        // Rebuilt on each call, at start and on a locale change, so the title is read from the
        // current resources; the fixed NOTIFICATION_ID replaces the earlier notification.
        NoticeParam param = new NoticeParam(NOTIFICATION_ID,
                context.getString(R.string.smart_shot_running), " ", null,
                R.drawable.control_level_screen_shot_fast_shot, "ticker");
        param.setSummaryIcon(R.drawable.control_level_screen_shot_icon);
        Intent intent = new Intent("vivo.action.STATUS_BAR_CLICK");
        intent.setPackage(getPackageName());
        // Tapping the notification sends an immutable broadcast that is limited to this package.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder notificationBuilder = FensaBexNotifier.getInstance(context)
                .createDefaultBuilder()
                .setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
                .setSmallIcon(param.getIcon())
                .setExtras(param.getBundle())
                .setContentTitle(param.getTitle())
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setContentIntent(pendingIntent);
        foregroundNotification = notificationBuilder.build();
        // FOREGROUND_SERVICE_IMMEDIATE shows the notification without the platform's display
        // delay.
        startForeground(NOTIFICATION_ID, foregroundNotification);
    }

    /**
     * 刷新主窗口界面
     */
    private void refreshMainView() {
        // Only a visible menu is redrawn: it is hidden, and then shown again from the hide
        // callback.
        if (controller != null && controller.isShowing()) {
            controller.hideWithCallback(controller::show);
        }
    }


    /**
     * Posted from onStartCommand and removed again in onDestroy and removeMenuView.
     */
    private class RefreshTask implements Runnable {
        @Override
        public void run() {
            if (controller != null) {
                controller.show();
            }
        }
    }
}
