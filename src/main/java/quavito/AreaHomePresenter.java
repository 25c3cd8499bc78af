/*
 * Drives the area-shot home screen: system broadcasts, key-up events and button taps become calls
 * on the PatternHost callback. Commands for the current mode are posted on LiveDataBus channels
 * chosen by the tag "patternshot", "daubshot" or "lassoshot", and usage values are written into
 * FensaBexEventParams for reportEvent to send. The constructor wires the view, adds an
 * activity-change listener and schedules an update of a stored use counter; registerReceivers is a
 * separate call, and release removes both the receivers and the listener. The static
 * FeatureFlags.enabled is shared by the share button, closeIfNotSharing and release, so one share
 * tap lets a single switch to the system chooser pass without onPatternStart.
 */
package quavito;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.PathInterpolator;

import androidx.core.view.ViewCompat;

import com.torviria.widget.recyclerview.VRecyclerView;
import com.vivo.smartshot.R;
import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo;
import com.vivo.smartshot.manager.ActivityChangeListenManager;
import com.vivo.smartshot.thumbnail.ThumbnailUtil;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.utils.ClickFilter;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.QuitFensaBexUtils;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.ThreadPoolUtils;
import com.vivo.vdc.FensaBexEventParams;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import adapter.AreaAdapter;
import app.analytics.EventReporter;
import app.flags.FeatureFlags;
import app.lasso.AreaHomeModel;
import app.listener.ScreenshotSaveListener;
import app.shot.info.ForegroundDumpPresenter;
import app.shot.info.ScreenShotInfo;
import app.shot.report.ShotReportUtils;
import app.draverio.DraveRioSdk;
import bus.LiveDataBus;
import pattern.PatternHost;
import prefs.FensaBexPrefs;

/**
 * Presenter for the area-shot home screen. It routes buttons, keys and system broadcasts to the
 * view callback, posts per-mode commands on LiveDataBus channels, and fills the
 * FensaBexEventParams that reportEvent sends.
 */
public class AreaHomePresenter implements AreaHomeView {
    /**
     * Registered for SCREEN_OFF only, and calls onPatternStart when that broadcast arrives.
     */
    private final BroadcastReceiver screenOffReceiver;
    /**
     * Passed into every ScreenShotInfo built by saveShot and saveShotWithFlag; it stays null until
     * setDumpInfo runs.
     */
    private ForegroundDumpInfo dumpInfo;
    private final BroadcastReceiver menuReceiver;
    private PatternHost viewCallback;
    private VRecyclerView recyclerView;
    private AreaHomeModel helper;
    private Context context;
    private AreaAdapter adapter;
    /**
     * TalkBack state is read once in the constructor, so turning TalkBack on or off later does not
     * change whether the accessibility helpers act.
     */
    private boolean accessibilityEnabled;
    /**
     * Set by the first unregisterReceivers call; from then on that method does nothing.
     */
    private boolean receiversUnregistered;
    /**
     * Undo taps since the last resetUndoRedo, copied into AREA_SHOT_UNDO as a decimal string after
     * each change; redoCount does the same for AREA_SHOT_REDO.
     */
    private int undoCount;
    private int redoCount;
    /**
     * Reused by every reportEvent call, which overwrites the same seven keys each time; the
     * initial capacity matches those seven entries.
     */
    private HashMap eventParams = new HashMap(7);
    private final String tagZero = "0";
    private final String tagOne = "1";
    private final String tagTwo = "2";
    private final String tagThree = "3";
    private PathInterpolator interpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);

    public AreaHomePresenter(PatternHost areaHomeViewCallback) {
        // Both receivers read viewCallback only when a broadcast arrives, and by then the
        // constructor has assigned it, provided registerReceivers runs after construction.
        this.menuReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent is logged and ignored.
                if (intent == null) {
                    LogUtils2.debug("AreaHomeViewPresenter", "onReceive: null");
                    return;
                }
                LogUtils2.debug("AreaHomeViewPresenter", "onReceive: action = " + intent.getAction());
                // GESTURE_START and EXIT_AREA_SHOT both just call onPatternStart; any other action
                // falls through without effect.
                if ("com.vivo.upslide.intent.action.GESTURE_START".equals(intent.getAction())) {
                    AreaHomePresenter.this.viewCallback.onPatternStart();
                } else if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(intent.getAction())) {
                    // The "reason" extra decides: "recentapps" in any letter case and "homekey" in
                    // exact case both set the button-click value "2" and call onPatternStart, and
                    // only "homekey" also schedules recordUse(true); any other reason, or a
                    // missing one, does nothing.
                    String reason = intent.getStringExtra("reason");
                    LogUtils2.debug("AreaHomeViewPresenter", "onReceive: reason = " + reason);
                    if ("recentapps".equalsIgnoreCase(reason)) {
                        FensaBexEventParams.AREA_SHOT_BUTTON_CLICK.setValue("2");
                        AreaHomePresenter.this.viewCallback.onPatternStart();
                    } else if ("homekey".equals(reason)) {
                        FensaBexEventParams.AREA_SHOT_BUTTON_CLICK.setValue("2");
                        AreaHomePresenter.this.viewCallback.onPatternStart();
                        AreaHomePresenter.this.scheduleRecordUse(true);
                    }
                } else if ("com.vivo.smartshot.EXIT_AREA_SHOT".equals(intent.getAction())) {
                    AreaHomePresenter.this.viewCallback.onPatternStart();
                }
            }
        };
        this.screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                    AreaHomePresenter.this.viewCallback.onPatternStart();
                }
            }
        };
        this.viewCallback = areaHomeViewCallback;
        this.helper = new AreaHomeModel();
        this.recyclerView = this.viewCallback.getRecyclerView();
        this.context = this.viewCallback.getPatternContext();
        this.accessibilityEnabled = FensaBexUtil.isTalkBackEnabled(this.context);
        // The listener is keyed "AreaHomeViewPresenter", and release removes it by that same key.
        ActivityChangeListenManager.getInstance().addActivityChangeListener("AreaHomeViewPresenter",
                () -> closeIfNotSharing());
        // Each construction counts once toward the stored counter that countGestureUse caps at 5.
        scheduleCountGestureUse();
    }

    /**
     * Hands recordUse to the executor from ThreadPoolUtils.getSingleThreadPool, the same one
     * scheduleCountGestureUse uses.
     */
    private void scheduleRecordUse(final boolean isHomeCurrency) {
        ThreadPoolUtils.getSingleThreadPool().execute(() -> recordUse(isHomeCurrency));
    }

    private void scheduleCountGestureUse() {
        ThreadPoolUtils.getSingleThreadPool().execute(() -> countGestureUse());
    }

    /**
     * Only while "key_is_used_gesture_area_shot" reads false (its default) does this hand
     * ThumbnailUtil the counter key, the number 4 and isHomeCurrency; whether a dialog appears is
     * decided there. isHomeCurrency is true on the home paths and false on the back paths.
     */
    private void recordUse(boolean isHomeCurrency) {
        if (!FensaBexPrefs.getBoolean2(this.context, "key_is_used_gesture_area_shot", false)) {
            ThumbnailUtil.Companion.showFastOrQuaviToGuideDialog(this.context, "key_times_use_area_shot_not_a_gesture", 4, isHomeCurrency);
        }
    }

    /**
     * Counts uses while "key_is_used_gesture_area_shot" is false and stops at 5: a stored 0
     * becomes 1, a stored 4 becomes 5, and a stored 5 stays 5.
     */
    private void countGestureUse() {
        if (!FensaBexPrefs.getBoolean2(this.context, "key_is_used_gesture_area_shot", false)) {
            int value = FensaBexPrefs.getInt2(this.context, "key_times_use_area_shot_not_a_gesture", 0);
            if (value < 5) {
                FensaBexPrefs.putInt2(this.context, "key_times_use_area_shot_not_a_gesture", value + 1);
            }
        }
    }

    // Stays open once when the share chooser comes to the top after a share click.
    private void closeIfNotSharing() {
        FensaBexApp app = FensaBexApp.getInstance();
        String topActivityName = FensaBexUtil.getTopActivityClassName(app);
        LogUtils2.debug("AreaHomeViewPresenter", "topActivityName = " + topActivityName + " IsShareClick = " + FeatureFlags.enabled);
        // onPatternStart is skipped only when the top activity's class name contains the chooser
        // name and FeatureFlags.enabled is true; the flag is then cleared, so the next activity
        // change calls onPatternStart as usual. Example: a share tap sets the flag, the chooser
        // opens and is let through, and leaving the chooser then triggers onPatternStart.
        if (!topActivityName.contains("com.android.internal.app.ChooserActivity") || !FeatureFlags.enabled) {
            this.viewCallback.onPatternStart();
        } else {
            FeatureFlags.enabled = false;
        }
    }

    @Override
    public void setAdapterList(List areaHomeList) {
        // Every call builds a new AreaAdapter and replaces whatever adapter the RecyclerView held.
        this.adapter = new AreaAdapter();
        this.adapter.setItems(areaHomeList);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Does nothing unless TalkBack was on at construction. Otherwise it builds a TYPE_ANNOUNCEMENT
     * event sourced from view and asks view's parent to send it, so view needs a parent at this
     * point.
     */
    public void sendAccessibilityAnnouncement(View view, CharSequence text) {
        if (!this.accessibilityEnabled) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.setPackageName(view.getContext().getPackageName());
        event.setClassName(view.getClass().getName());
        event.setSource(view);
        event.getText().add(text);
        view.getParent().requestSendAccessibilityEvent(view, event);
    }

    public void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        intentFilter.addAction("com.vivo.upslide.intent.action.GESTURE_START");
        intentFilter.addAction("com.vivo.smartshot.EXIT_AREA_SHOT");
        intentFilter.setPriority(1000);
        IntentFilter intentFilter2 = new IntentFilter("android.intent.action.SCREEN_OFF");
        intentFilter2.setPriority(1000);
        // Both receivers are registered on the application context, the same context
        // unregisterReceivers uses; flag 2 is Context.RECEIVER_EXPORTED, so broadcasts from other
        // apps are delivered as well.
        this.context.getApplicationContext().registerReceiver(this.menuReceiver, intentFilter, 2);
        this.context.getApplicationContext().registerReceiver(this.screenOffReceiver, intentFilter2, 2);
    }

    /**
     * Home (3) and back (4) are checked before the fingerprint key code from FensaBexUtil, so if
     * that code were 3 or 4 the home or back branch would run. Home calls onPatternReset and
     * schedules recordUse(true); back calls onPatternStart and schedules recordUse(false); the
     * fingerprint key only calls onPatternReset.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        char c;
        // Only key-up (action 1) is handled; key-down and other actions return false with no side
        // effects.
        if (event.getAction() != 1) {
            return false;
        }
        int keyCode = event.getKeyCode();
        if (keyCode != 3) {
            if (keyCode != 4) {
                if (FensaBexUtil.getFingerprintKeyCode() == event.getKeyCode()) {
                    this.viewCallback.onPatternReset();
                    c = 3;
                } else {
                    c = 0;
                }
            } else {
                LogUtils2.debug("AreaHomeViewPresenter", "KeyEvent.KEYCODE_BACK");
                this.viewCallback.onPatternStart();
                c = 2;
                scheduleRecordUse(false);
            }
        } else {
            LogUtils2.debug("AreaHomeViewPresenter", "KeyEvent.KEYCODE_HOME");
            this.viewCallback.onPatternReset();
            c = 1;
            scheduleRecordUse(true);
        }
        // c holds the match: 0 none, 1 home, 2 back, 3 fingerprint. Any match sets button-click
        // value "2" and returns true so the key is consumed, and an unmatched key returns false.
        if (c != 0) {
            FensaBexEventParams.AREA_SHOT_BUTTON_CLICK.setValue("2");
        }
        return c != 0;
    }

    public void destroyShotModel(String tag) {
        char c;
        // The tag picks a pair of destroy channels, and the tag is posted on the model channel
        // before the view channel. 65535 only marks an unknown tag, which posts nothing, and a
        // null tag makes the switch throw NullPointerException.
        switch (tag) {
            case "patternshot":
                c = 0;
                break;
            case "lassoshot":
                c = 2;
                break;
            case "daubshot":
                c = 1;
                break;
            default:
                c = 65535;
                break;
        }
        if (c == 0) {
            LiveDataBus.getInstance().getChannel("TAG_DESTROY_PATTERN_MODEL").postValue(tag);
            LiveDataBus.getInstance().getChannel("TAG_DESTROY_PATTERN_VIEW").postValue(tag);
        } else if (c == 1) {
            LiveDataBus.getInstance().getChannel("TAG_DESTROY_DAUB_MODEL").postValue(tag);
            LiveDataBus.getInstance().getChannel("TAG_DESTROY_DAUB_VIEW").postValue(tag);
        } else if (c == 2) {
            LiveDataBus.getInstance().getChannel("TAG_DESTROY_LASSO_MODEL").postValue(tag);
            LiveDataBus.getInstance().getChannel("TAG_DESTROY_LASSO_VIEW").postValue(tag);
        }
    }

    /**
     * Zeroes both counters and writes "0" into both report parameters, so reportEvent sends zeros
     * until new undo or redo taps arrive.
     */
    public void resetUndoRedo() {
        this.redoCount = 0;
        this.undoCount = 0;
        FensaBexEventParams.AREA_SHOT_UNDO.setValue(String.valueOf(this.undoCount));
        FensaBexEventParams.AREA_SHOT_REDO.setValue(String.valueOf(this.redoCount));
    }

    public void returnToLauncher() {
        LogUtils2.debug("AreaHomeViewPresenter", " returnToLauncher");
        // Waits 100 ms, then calls QuitFensaBexUtils.returnToLauncher on the main thread; a timer
        // error is only logged as a warning.
        Observable.timer(100L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> returnToLauncherAfterDelay(aLong), throwable -> logReturnError(throwable));
    }

    /**
     * Same as saveShotWithFlag with defaultScreenShot false: each save gets its own
     * ScreenshotSaveListener named after the shot and carries the dumpInfo held at call time,
     * which may be null.
     */
    public void saveShot(Bitmap mResult, String name) {
        ScreenshotSaveListener listener = new ScreenshotSaveListener();
        listener.setScreenshotName(name);
        ScreenShotInfo screenShotInfo = new ScreenShotInfo(name, false, listener, this.dumpInfo);
        FensaBexUtil.saveImageAsync(mResult, this.context, screenShotInfo);
    }

    public void saveShotWithFlag(Bitmap mResult, String name, boolean defaultScreenShot) {
        ScreenshotSaveListener listener = new ScreenshotSaveListener();
        listener.setScreenshotName(name);
        ScreenShotInfo screenShotInfo = new ScreenShotInfo(name, defaultScreenShot, listener, this.dumpInfo);
        FensaBexUtil.saveImageAsync(mResult, this.context, screenShotInfo);
    }

    /**
     * No-op when TalkBack was off at construction; otherwise applies the same importance value to
     * each given view through ViewCompat.
     */
    public void setImportantForAccessibility(int accessibility, View... views) {
        if (!this.accessibilityEnabled) {
            return;
        }
        for (View view : views) {
            ViewCompat.setImportantForAccessibility(view, accessibility);
        }
    }

    /**
     * Returns at once when TalkBack was off. Otherwise the views are held until the timer fires
     * and are then updated on the main thread; a timer error is only logged.
     */
    public void setAccessibilityDelayed(long delay, final int accessibility, final View... views) {
        if (!this.accessibilityEnabled) {
            return;
        }
        Observable.timer(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> applyAccessibilityAfterDelay(accessibility, views, aLong),
                        throwable -> logDelayError(throwable));
    }

    /**
     * The view id picks the action and tag picks the mode: "patternshot", "daubshot" and
     * "lassoshot" map to the PATTERN, DAUB and LASSO channels, and any other tag posts nothing.
     * The button-click values recorded here are "0" for back_button, "1" for redo_view and "3" for
     * share_button; an id that matches none of the checks does nothing.
     */
    public void onClick(View view, String tag) {
        int id = view.getId();
        // Clear and redo still work during fast repeated taps. Every other button is dropped when
        // ClickFilter.isFastClick() reports a fast click.
        if ((id == R.id.undo_button || id == R.id.redo_button) || !ClickFilter.isFastClick()) {
            // back_button calls onPatternStart and schedules recordUse(false), the same guide
            // check the back key schedules.
            if (id == R.id.back_button) {
                FensaBexEventParams.AREA_SHOT_BUTTON_CLICK.setValue("0");
                this.viewCallback.onPatternStart();
                scheduleRecordUse(false);
                return;
            }
            // i holds the mode index used by each branch below: 0 pattern, 1 daub, 2 lasso, -1
            // unknown.
            int i = 0;
            // redo_view asks DraveRioSdk to set process priority with arguments 3000 and 3, only
            // logs the result code, then posts the mode's save command.
            if (id == R.id.redo_view) {
                LogUtils2.debug("AreaHomeViewPresenter", "DraveRioSDKManager stop area-capturing setProcessPriority resultcode = " + DraveRioSdk.getInstance().setProcessPriority(3000, 3));
                switch (tag) {
                    case "patternshot":
                        i = 0;
                        break;
                    case "lassoshot":
                        i = 2;
                        break;
                    case "daubshot":
                        i = 1;
                        break;
                    default:
                        i = -1;
                        break;
                }
                if (i == 0) {
                    LiveDataBus.getInstance().getChannel("TAG_PATTERN_SAVE").postValue("patternshot");
                } else if (i == 1) {
                    LiveDataBus.getInstance().getChannel("TAG_DAUB_SAVE").postValue("daubshot");
                } else if (i == 2) {
                    LiveDataBus.getInstance().getChannel("TAG_LASSO_SAVE").postValue("lassoshot");
                }
                FensaBexEventParams.AREA_SHOT_BUTTON_CLICK.setValue("1");
                return;
            }
            if (id == R.id.undo_button) {
                switch (tag) {
                    case "patternshot":
                        i = 0;
                        break;
                    case "lassoshot":
                        i = 2;
                        break;
                    case "daubshot":
                        i = 1;
                        break;
                    default:
                        i = -1;
                        break;
                }
                if (i == 0) {
                    LiveDataBus.getInstance().getChannel("TAG_PATTERN_UNDO").postValue("patternshot");
                } else if (i == 1) {
                    LiveDataBus.getInstance().getChannel("TAG_DAUB_UNDO").postValue("daubshot");
                } else if (i == 2) {
                    LiveDataBus.getInstance().getChannel("TAG_LASSO_UNDO").postValue("lassoshot");
                }
                // Counted even when the tag matched no mode and nothing was posted.
                this.undoCount++;
                FensaBexEventParams.AREA_SHOT_UNDO.setValue(String.valueOf(this.undoCount));
                return;
            }
            if (id == R.id.redo_button) {
                switch (tag) {
                    case "patternshot":
                        i = 0;
                        break;
                    case "lassoshot":
                        i = 2;
                        break;
                    case "daubshot":
                        i = 1;
                        break;
                    default:
                        i = -1;
                        break;
                }
                if (i == 0) {
                    LiveDataBus.getInstance().getChannel("TAG_PATTERN_REDO").postValue("patternshot");
                } else if (i == 1) {
                    LiveDataBus.getInstance().getChannel("TAG_DAUB_REDO").postValue("daubshot");
                } else if (i == 2) {
                    LiveDataBus.getInstance().getChannel("TAG_LASSO_REDO").postValue("lassoshot");
                }
                this.redoCount++;
                FensaBexEventParams.AREA_SHOT_REDO.setValue(String.valueOf(this.redoCount));
                return;
            }
            if (id == R.id.undo_view) {
                // undo_view only calls onPatternEnd; it posts nothing and records no click value.
                this.viewCallback.onPatternEnd();
                return;
            }
            if (id == R.id.share_button) {
                LogUtils2.debug("AreaHomeViewPresenter", "shareBtn clicked, IsShareClick=" + FeatureFlags.enabled);
                // While the flag is already true, further share taps are ignored. The flag stays
                // set until closeIfNotSharing lets the chooser through and clears it, or until
                // release clears it. Example: the first tap sets the flag and posts share; a
                // second tap before the chooser appears returns here.
                if (FeatureFlags.enabled) {
                    return;
                }
                FeatureFlags.enabled = true;
                switch (tag) {
                    case "patternshot":
                        i = 0;
                        break;
                    case "lassoshot":
                        i = 2;
                        break;
                    case "daubshot":
                        i = 1;
                        break;
                    default:
                        i = -1;
                        break;
                }
                if (i == 0) {
                    LiveDataBus.getInstance().getChannel("TAG_PATTERN_SHARE").postValue("patternshot");
                } else if (i == 1) {
                    LiveDataBus.getInstance().getChannel("TAG_DAUB_SHARE").postValue("daubshot");
                } else if (i == 2) {
                    LiveDataBus.getInstance().getChannel("TAG_LASSO_SHARE").postValue("lassoshot");
                }
                FensaBexEventParams.AREA_SHOT_BUTTON_CLICK.setValue("3");
            }
        }
    }

    /**
     * getChooseValue reads this value back, and reportEvent sends it.
     */
    public void recordChoose(String data) {
        FensaBexEventParams.AREA_CHOOSE.setValue(data);
    }

    public void unregisterReceivers() {
        try {
            if (!this.receiversUnregistered) {
                LogUtils2.debug("AreaHomeViewPresenter", " unregisterMenuBroadcast");
                // The flag is set before unregistering, so every later call returns early,
                // including after a call whose unregister threw.
                this.receiversUnregistered = true;
                this.context.getApplicationContext().unregisterReceiver(this.menuReceiver);
                this.context.getApplicationContext().unregisterReceiver(this.screenOffReceiver);
            }
        } catch (Exception e) {
            LogUtils2.error("AreaHomeViewPresenter", e.toString());
            // Failures are logged and sent as a report with event id "10034_23" and sub-event
            // "10034_23_1".
            ShotReportUtils.buildReport(1, 1).setEventId("10034_23").setSubEventId("10034_23_1").addParam(1, "Occur exception on release").report();
        }
    }

    public void reportEvent() {
        HashMap hashMap = this.eventParams;
        FensaBexEventParams fensaBexEventParams = FensaBexEventParams.AREA_CHOOSE;
        // Each put uses the parameter's name as key and its current value, so the map sent below
        // reflects whatever these parameters were last set to.
        hashMap.put(fensaBexEventParams.getName(), fensaBexEventParams.getValue());
        HashMap hashMap2 = this.eventParams;
        FensaBexEventParams fensaBexEventParams2 = FensaBexEventParams.AREA_SHOT_BUTTON_CLICK;
        hashMap2.put(fensaBexEventParams2.getName(), fensaBexEventParams2.getValue());
        HashMap hashMap3 = this.eventParams;
        FensaBexEventParams fensaBexEventParams3 = FensaBexEventParams.AREA_SHOT_UNDO;
        hashMap3.put(fensaBexEventParams3.getName(), fensaBexEventParams3.getValue());
        HashMap hashMap4 = this.eventParams;
        FensaBexEventParams fensaBexEventParams4 = FensaBexEventParams.AREA_SHOT_REDO;
        hashMap4.put(fensaBexEventParams4.getName(), fensaBexEventParams4.getValue());
        HashMap hashMap5 = this.eventParams;
        FensaBexEventParams fensaBexEventParams5 = FensaBexEventParams.LAUNCH_AREA_SHOW_WAY;
        hashMap5.put(fensaBexEventParams5.getName(), fensaBexEventParams5.getValue());
        HashMap hashMap6 = this.eventParams;
        FensaBexEventParams fensaBexEventParams6 = FensaBexEventParams.AREA_SCREEN_ORIENTATION;
        hashMap6.put(fensaBexEventParams6.getName(), fensaBexEventParams6.getValue());
        HashMap hashMap7 = this.eventParams;
        FensaBexEventParams fensaBexEventParams7 = FensaBexEventParams.AREA_SAVE;
        hashMap7.put(fensaBexEventParams7.getName(), fensaBexEventParams7.getValue());
        // All seven values go out under event id "A346|10030".
        EventReporter.report("A346|10030", this.eventParams);
    }

    public void setDumpInfo(ForegroundDumpInfo dumpInfo) {
        // A null argument makes this build a fresh dump from ForegroundDumpPresenter using this
        // presenter's context; otherwise the given one is kept.
        if (dumpInfo == null) {
            this.dumpInfo = new ForegroundDumpPresenter(this.context).buildDumpInfo();
        } else {
            this.dumpInfo = dumpInfo;
        }
    }

    public void release() {
        // The flag is static, so clearing it here keeps a pending share tap from carrying over to
        // another presenter instance.
        FeatureFlags.enabled = false;
        unregisterReceivers();
        ActivityChangeListenManager.getInstance().removeActivityChangeListener("AreaHomeViewPresenter");
    }

    public ForegroundDumpInfo getDumpInfo() {
        return this.dumpInfo;
    }

    public String getChooseValue() {
        return FensaBexEventParams.AREA_CHOOSE.getValue();
    }

    public void attachHelper() {
        // helper is created in the constructor, so this can be called any time after construction.
        this.helper.attach(this);
    }

    private void returnToLauncherAfterDelay(Long aLong) {
        // The timer tick value is unused.
        QuitFensaBexUtils.returnToLauncher(this.context);
    }

    private static void logReturnError(Throwable throwable) {
        LogUtils2.warn("AreaHomeViewPresenter", "accept: " + throwable.toString());
    }

    private void applyAccessibilityAfterDelay(int accessibility, View[] views, Long aLong) {
        // Goes back through setImportantForAccessibility, which repeats the TalkBack check.
        setImportantForAccessibility(accessibility, views);
    }

    private static void logDelayError(Throwable throwable) {
        LogUtils2.warn("AreaHomeViewPresenter", "accept: " + throwable.toString());
    }
}
