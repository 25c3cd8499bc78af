/*
 * Lets callers register one callback per UnexpectedEvent and fires it when the matching broadcast,
 * activity change or setting is seen. handleEvents adds the event's broadcast action to one of two
 * IntentFilters and stores the callback by enum key. Some types instead trigger the callback at
 * once or hook another manager. When asked, it registers a receiver on RenneBexState.appContext
 * and a second one through LocalBroadcastManager. Both share onReceive, which maps the action back
 * to an enum and dispatches. finishHandlingEvents undoes all of this. getInstance must first
 * attach a context, and RenneBexState.appContext must be set before a receiver is registered.
 */
package com.vivo.smartshot.rennebex.view;

import static rennebex.RennebexLog.logDebug;
import static rennebex.RennebexLog.logError;
import static rennebex.RennebexLog.logInfo;
import static rennebex.RennebexLog.logWarning;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.nail.service.INailManagerService;
import com.vivo.smartshot.manager.ActivityChangeListenManager;
import com.vivo.smartshot.utils.NightModeManager;
import com.vivo.smartshot.utils.FensaBexUtil;

import rennebex.RenneBexState;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton that collects one callback per event type for a scroll shot. System
 * broadcasts arrive through a receiver registered on RenneBexState.appContext. EXIT_RENNEBEX
 * arrives through LocalBroadcastManager.
 */
public class UnexpectedEventManager {

    private static final String TAG = "UnexpectedEventManager";
    private ServiceConnection mNailServiceConnection;
    private INailManagerService mNailService;
    private Context mContext;
    /**
     * Raw map from UnexpectedEvent to EventCallback. A second put for the same type replaces the
     * earlier callback, which is why there is one callback per type.
     */
    private Map mCallbacks;
    /**
     * Two instances of the same receiver class, each with its own registered flag, so the system
     * and local registrations are tracked separately.
     */
    private UnexpectedEventReceiver mUnexpectedEventReceiver =
            new UnexpectedEventReceiver();
    private IntentFilter mFilter = new IntentFilter();
    private UnexpectedEventReceiver mLocalUnexpectedEventReceiver =
            new UnexpectedEventReceiver();
    private IntentFilter mLocalFilter = new IntentFilter();

    /**
     * Private; the only instance is the one held by InstanceHolder.
     */
    private UnexpectedEventManager() {
        mFilter.setPriority(1000);
        mLocalFilter.setPriority(1000);
        mCallbacks = new HashMap();
    }

    /**
     * The first context passed is the one kept; contexts passed on later calls are ignored.
     */
    public static UnexpectedEventManager getInstance(Context context) {
        return InstanceHolder.instance.attachContext(context);
    }

    private void registerLocalReceiver() {
        // The registered flag is this class's own bookkeeping. It stops a second registration and
        // is cleared in unregisterLocalReceiver.
        if (mLocalUnexpectedEventReceiver != null
                && !mLocalUnexpectedEventReceiver.isRegistered()
                && mLocalFilter != null) {
            LocalBroadcastManager.getInstance(mContext).registerReceiver(
                    mLocalUnexpectedEventReceiver, mLocalFilter);
            mLocalUnexpectedEventReceiver.setRegistered(true);
            logInfo(TAG, "registerLocalReceiver: Local receiver is registered.");
            return;
        }
        logInfo(TAG,
                "registerLocalReceiver: Receiver has already been registered or illegal argument.");
    }

    private void registerEventReceiver() {
        if (mUnexpectedEventReceiver != null
                && !mUnexpectedEventReceiver.isRegistered() && mFilter != null) {
            // Registered on RenneBexState.appContext rather than mContext. Unregistration uses
            // the same context.
            RenneBexState.appContext.registerReceiver(mUnexpectedEventReceiver,
                    mFilter, Context.RECEIVER_EXPORTED);
            mUnexpectedEventReceiver.setRegistered(true);
            logInfo(TAG, "registerReceiver: Event receiver is registered.");
            return;
        }
        logInfo(TAG, "registerReceiver: Receiver has already been registered or illegal argument.");
    }

    private UnexpectedEventManager attachContext(Context context) {
        // Only the first call stores a context, converted to the application context. If that
        // first call passes null, getApplicationContext throws.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        return this;
    }

    private void setSideDesktopBarVisible(boolean visible) {
        // Does nothing until the service connection has delivered mNailService. Exceptions from
        // the remote call are only logged.
        if (mNailService != null) {
            logInfo(TAG, "setSideDesktopBar, isVisible = " + visible);
            try {
                mNailService.showGestureBar(visible);
            } catch (Exception e) {
                logInfo(TAG, " setSideDesktopBar e= " + e);
            }
        }
    }

    private void unregisterLocalReceiver() {
        if (mLocalUnexpectedEventReceiver != null
                && mLocalUnexpectedEventReceiver.isRegistered()) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                    mLocalUnexpectedEventReceiver);
            mLocalUnexpectedEventReceiver.setRegistered(false);
            logInfo(TAG, "unregisterLocalReceiver: Local receiver is unregistered.");
        }
    }

    private void unregisterEventReceiver() {
        if (mUnexpectedEventReceiver != null
                && mUnexpectedEventReceiver.isRegistered()) {
            RenneBexState.appContext.unregisterReceiver(mUnexpectedEventReceiver);
            mUnexpectedEventReceiver.setRegistered(false);
            logInfo(TAG, "unregisterReceiver: Event receiver is unregistered.");
        }
    }

    /**
     * Reverses everything handleEvents set up. After mCallbacks is cleared, onReceive returns
     * early, so late broadcasts trigger nothing.
     */
    void finishHandlingEvents() {
        logDebug(TAG, "finishHandlingEvents.");
        unregisterEventReceiver();
        unregisterLocalReceiver();
        NightModeManager.getInstance().unregisterNightModeObserver(this.mContext);
        ActivityChangeListenManager.getInstance().removeActivityChangeListener(TAG);
        this.mCallbacks.clear();
        FensaBexUtil.sendScreenShotFinishBroadcast(this.mContext, "longshot");
        // This runs before the unbind below because it needs mNailService, which the unbind step
        // sets to null.
        setSideDesktopBarVisible(true);
        // A connection exists only if SIDE_BAR found the setting enabled. Nulling it keeps a
        // second finish call from unbinding again.
        if (this.mNailServiceConnection != null) {
            mContext.unbindService(this.mNailServiceConnection);
            this.mNailServiceConnection = null;
            this.mNailService = null;
        }
    }

    /**
     * Null type or callback is rejected. With isNeedRegisterReceiver false, a caller can add
     * several types and register on a later call. Receivers that are already registered are
     * skipped.
     */
    public void handleEvents(UnexpectedEvent type, EventCallback callback, boolean isNeedRegisterReceiver) {
        if (type == null || callback == null) {
            logError(TAG, "handleEvents: Illegal arguments, return directly.");
            return;
        }
        switch (type) {
            case RECENT_APP:
            case HOME_KEY: {
                // Both types share one action. onReceive tells them apart by the reason extra,
                // recentapps or homekey.
                this.mFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                this.mCallbacks.put(type, callback);
                break;
            }
            case ACTIVITY_CHANGED:
                // Not stored in mCallbacks. The listener is keyed by TAG, so a second registration
                // uses the same key, and finishHandlingEvents removes it by that key.
                ActivityChangeListenManager.getInstance().addActivityChangeListener(TAG,
                        new ActivityChangeListenManager.ActivityChangeCallback() {
                            @Override
                            public void onActivityChanged() {
                                callback.trigger("Current top activity changed.");
                            }
                        });
                break;
            case INCOMING_CALL: {
                this.mFilter.addAction("com.android.Phone.onNewRingingConnection");
                this.mCallbacks.put(type, callback);
                break;
            }
            case SIDE_BAR:
                // When nail_switch is non-zero, the callback fires immediately and the service is
                // bound. onServiceConnected then hides the bar, and finishHandlingEvents shows it
                // again. With the setting at 0 nothing happens.
                if (Settings.System.getInt(this.mContext.getContentResolver(), "nail_switch", 0) != 0) {
                    callback.trigger("Side bar is visible, make it invisible during scroll shot");
                    this.mNailServiceConnection = new NailServiceConnection();
                    Intent bindIntent = new Intent("com.vivo.nail.service.INailManagerService");
                    bindIntent.setPackage("com.vivo.nail");
                    this.mContext.bindService(bindIntent, this.mNailServiceConnection, Context.BIND_AUTO_CREATE);
                }
                break;
            case FLOATING_BALL: {
                // Fires at once and announces the start. finishHandlingEvents sends the matching
                // finish broadcast with the same "longshot" tag.
                callback.trigger("Notify floating ball to hide if it's visible.");
                FensaBexUtil.sendScreenShotStartBroadcast(this.mContext, "longshot");
                break;
            }
            case SCREEN_OFF: {
                this.mFilter.addAction(Intent.ACTION_SCREEN_OFF);
                this.mCallbacks.put(type, callback);
                break;
            }
            case UP_SLIDE_GESTURE_START: {
                this.mFilter.addAction("com.vivo.upslide.intent.action.GESTURE_START");
                this.mCallbacks.put(type, callback);
                break;
            }
            case EXIT_RENNEBEX: {
                // Goes to the local filter, so only in-process LocalBroadcastManager sends deliver
                // it.
                this.mLocalFilter.addAction("com.vivo.smartshot.action.EXIT_SCROLL_SHOT");
                this.mCallbacks.put(type, callback);
                break;
            }
            case NIGHT_MODE_CHANGE: {
                this.mFilter.addAction("night.mode.change");
                this.mCallbacks.put(type, callback);
                // The observer is registered on the main looper and removed in
                // finishHandlingEvents.
                NightModeManager.getInstance().registerNightModeObserver(this.mContext, Looper.getMainLooper(), "SCROLL_SHOT");
                break;
            }
            case ENTER_POWER_OFF_BROADCAST_ACTION: {
                this.mFilter.addAction("com.vivo.systemui.poweroff.action.ENTER_POWER_OFF");
                this.mCallbacks.put(type, callback);
                break;
            }
        }
        // Both receivers are registered together, each only if its flag shows it is not yet
        // registered.
        if (isNeedRegisterReceiver) {
            registerEventReceiver();
            registerLocalReceiver();
        }
    }

    /**
     * 意外事件类型
     */
    public enum UnexpectedEvent {
        /**
         * 打开最近任务列表
         */
        RECENT_APP,
        /**
         * 窗口切换
         */
        ACTIVITY_CHANGED,
        /**
         * 来电
         */
        INCOMING_CALL,
        /**
         * 呼出侧面板
         */
        SIDE_BAR,
        /**
         * 显示悬浮球
         */
        FLOATING_BALL,
        /**
         * 锁屏 / 灭屏
         */
        SCREEN_OFF,
        /**
         * 点击 home 键
         */
        HOME_KEY,

        /**
         * 出现上划手势
         */
        UP_SLIDE_GESTURE_START,

        /**
         * 退出长截屏
         */
        EXIT_RENNEBEX,

        NIGHT_MODE_CHANGE,


        ENTER_POWER_OFF_BROADCAST_ACTION    //关机广播
    }

    /**
     * Subclasses override onTrigger, which does nothing by default. trigger is final, so every
     * firing is logged before onTrigger runs.
     */
    public static abstract class EventCallback {
        final void trigger(String info) {
            logInfo(TAG, info);
            onTrigger();
        }

        void onTrigger() {
        }
    }

    private static abstract class InstanceHolder {
        /**
         * Created when InstanceHolder is first touched, which the JVM class initialisation runs
         * once.
         */
        private static UnexpectedEventManager instance = new UnexpectedEventManager();
    }

    /**
     * 侧边导航服务连接回调，连接成功后隐藏侧边导航条，
     * 结束处理事件时需要解绑{@link #mNailServiceConnection}。
     */
    private class NailServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logInfo(TAG, " onServiceConnected name= " + name + ", service= " + service);
            mNailService = INailManagerService.NailManagerStub.asInterface(service);
            setSideDesktopBarVisible(false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logInfo(TAG, " onServiceDisconnected name= " + name);
            mNailService = null;
        }
    }

    public class UnexpectedEventReceiver extends BroadcastReceiver {
        private boolean isRegistered;

        public boolean isRegistered() {
            return this.isRegistered;
        }

        public void setRegistered(boolean isRegistered) {
            this.isRegistered = isRegistered;
        }


        /**
         * Types with no stored callback, such as ACTIVITY_CHANGED or types never requested, are
         * ignored.
         */
        private void dispatch(UnexpectedEvent event, String info) {
            EventCallback callback = (EventCallback) mCallbacks.get(event);
            if (callback != null) {
                callback.trigger(info);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            logInfo(TAG, "onReceive: intent = " + intent);
            // An empty callback map, for example after finishHandlingEvents, makes every broadcast
            // a no-op.
            if (intent == null || intent.getAction() == null
                    || mCallbacks == null || mCallbacks.isEmpty()) {
                logWarning(TAG, "UnexpectedEventReceiver.onReceive: Illegal arguments.");
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    String reason = intent.getStringExtra("reason");
                    // Only these two exact reason values dispatch; other reasons for closing
                    // system dialogs fall through silently.
                    if ("recentapps".equals(reason)) {
                        dispatch(UnexpectedEvent.RECENT_APP, "UnexpectedEventReceiver.onReceive: ----Recent app called.");
                    }
                    if ("homekey".equals(reason)) {
                        dispatch(UnexpectedEvent.HOME_KEY, "UnexpectedEventReceiver.onReceive: ----Home key clicked.");
                    }
                    break;
                case "com.android.Phone.onNewRingingConnection":
                    dispatch(UnexpectedEvent.INCOMING_CALL, "UnexpectedEventReceiver.onReceive: ----Incoming call.");
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    dispatch(UnexpectedEvent.SCREEN_OFF, "UnexpectedEventReceiver.onReceive: ----Screen off.");
                    break;
                case "com.vivo.upslide.intent.action.GESTURE_START":
                    dispatch(UnexpectedEvent.UP_SLIDE_GESTURE_START, "UnexpectedEventReceiver.onReceive: ----Up slide gesture start.");
                    break;
                case "night.mode.change":
                    dispatch(UnexpectedEvent.NIGHT_MODE_CHANGE, "UnexpectedEventReceiver(Local).onReceive: ----Night mode change.");
                    break;
                case "com.vivo.systemui.poweroff.action.ENTER_POWER_OFF":
                    dispatch(UnexpectedEvent.ENTER_POWER_OFF_BROADCAST_ACTION, "UnexpectedEventReceiver(Local).onReceive: ----Enter power off.");
                    break;
                // This action is only in mLocalFilter, so it reaches this case through the local
                // receiver instance.
                case "com.vivo.smartshot.action.EXIT_SCROLL_SHOT":
                    dispatch(UnexpectedEvent.EXIT_RENNEBEX, "UnexpectedEventReceiver(Local).onReceive: ----Exit scroll shot.");
                    break;

            }

        }
    }
}
