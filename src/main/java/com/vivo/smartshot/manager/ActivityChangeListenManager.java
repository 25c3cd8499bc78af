/*
 * Lets tagged callbacks learn when the foreground activity moves away from the one recorded when a
 * listener was added. Adding the first listener registers a process observer with the activity
 * manager through reflection, trying the extended IVivoProcessObserver first and falling back to
 * IProcessObserver; removing the last listener unregisters it. Observer events are posted to the
 * main thread with a 150 ms delay and reach every listener only when the activity differs and
 * dispatch is enabled. setActivityChangeState mutes dispatch for 1300 ms, and each call restarts
 * that window.
 */
package com.vivo.smartshot.manager;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.app.IProcessObserver;
import android.app.IVivoProcessObserver;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.config.DeviceConfig2;

import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.FensaBexUtil;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityChangeListenManager {
    /**
     * Gate read by dispatchActivityChange; cleared by setActivityChangeState and set back by
     * resetStateRunnable.
     */
    private boolean activityChangeEnabled = true;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps tag to ActivityChangeCallback; a repeated tag replaces the earlier callback, and the
     * map's size decides when observers are registered and unregistered.
     */
    private ConcurrentHashMap listeners = new ConcurrentHashMap();
    /**
     * Fallback observer: on each foreground change it looks up the top activity itself and reports
     * a change only when a non-null class name differs from DeviceConfig2.deviceModel.
     */
    private IProcessObserver processObserver = new IProcessObserver.Stub() {
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
            LogUtils2.debug("ActivityChangeListenManager", " onForegroundActivitiesChanged foregroundActivities1 " + foregroundActivities);
            String currentActivity = FensaBexUtil.getTopActivityClassName(FensaBexApp.getInstance());
            LogUtils2.debug("ActivityChangeListenManager", "onForegroundActivitiesChanged: currentActivity:" + currentActivity + " recordedActivity:" + DeviceConfig2.deviceModel);
            ActivityChangeListenManager.this.notifyActivityChanged(currentActivity != null && !currentActivity.equals(DeviceConfig2.deviceModel));
        }

        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
        }

        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {
        }

        public void onProcessDied(int pid, int uid) {
        }
    };
    private Runnable resetStateRunnable = new Runnable() {
        public void run() {
            LogUtils2.debug("ActivityChangeListenManager", "activityChangeStateRunnable");
            ActivityChangeListenManager.this.activityChangeEnabled = true;
        }
    };
    /**
     * True once the extended observer registration succeeded; unregisterObservers uses it to pick
     * which observer to remove.
     */
    private boolean registered = false;
    private IVivoProcessObserver vivoProcessObserver = new IVivoProcessObserver.Stub() {
        // Compares the component's class name, or an empty string when cpn is null, with the
        // recorded activity; e.g. a null cpn with a non-empty recorded name counts as a change.
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities, String packageName, String processName, ComponentName cpn) {
            LogUtils2.info("ActivityChangeListenManager", "onForegroundActivitiesChanged pid=" + pid + ", uid=" + uid + ", foregroundActivities=" + foregroundActivities + ", packageName=" + packageName + ", processName=" + processName + ", cpn=" + cpn);
            ActivityChangeListenManager.this.notifyActivityChanged(!TextUtils.equals(cpn != null ? cpn.getClassName() : "", DeviceConfig2.deviceModel));
        }

        public void onProcessStarted(int pid, int uid, String packageName, String processName) {
        }

        public void onProcessDied(int pid, int uid, String packageName, String processName) {
        }

        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes, String packageName, String processName) {
        }
    };

    public interface ActivityChangeCallback {
        void onActivityChanged();
    }

    /**
     * Holder idiom: the single instance is created on the first getInstance call, with thread
     * safety from class loading.
     */
    private static class InstanceHolder {
        private static ActivityChangeListenManager instance = new ActivityChangeListenManager();
    }

    private ActivityChangeListenManager() {
    }

    public static ActivityChangeListenManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Removes whichever observer was registered; the registered flag chooses between the extended
     * and plain variants.
     */
    private void unregisterObservers() {
        if (this.registered) {
            try {
                Object service = ActivityManager.class.getMethod("getService", new Class[0]).invoke(ActivityManager.class, new Object[0]);
                if (service != null) {
                    IActivityManager.class.getMethod("unregisterVivoProcessObserver", new Class[]{IVivoProcessObserver.class}).invoke(service, new Object[]{this.vivoProcessObserver});
                }
                LogUtils2.info("ActivityChangeListenManager", "unregister vivoProcessObserver");
            } catch (Exception e) {
                LogUtils2.error("ActivityChangeListenManager", "unregister vivoProcessObserver failed: " + e);
            }
        } else {
            unregisterProcessObserver(this.processObserver);
        }
    }

    /**
     * Defers the check 150 ms on the main thread, so dispatch and callbacks run there whatever
     * thread delivered the binder event.
     */
    private void notifyActivityChanged(final boolean foregroundActivities) {
        if (this.mainHandler != null) {
            this.mainHandler.postDelayed(new Runnable() {
                public void run() {
                    ActivityChangeListenManager.this.dispatchActivityChange(foregroundActivities);
                }
            }, 150);
        }
    }

    /**
     * Reflection reaches ActivityManager.getService and the extended register method; any failure
     * falls back to the plain process observer and leaves registered false.
     */
    private void registerVivoObserver() {
        try {
            Object service = ActivityManager.class.getMethod("getService", new Class[0]).invoke(ActivityManager.class, new Object[0]);
            if (service != null) {
                IActivityManager.class.getMethod("registerVivoProcessObserver", new Class[]{IVivoProcessObserver.class, Integer.TYPE}).invoke(service, new Object[]{this.vivoProcessObserver, Integer.valueOf(1)});
            }
            LogUtils2.info("ActivityChangeListenManager", "register vivoProcessObserver");
            this.registered = true;
        } catch (Exception e) {
            LogUtils2.warn("ActivityChangeListenManager", "register vivoProcessObserver failed: " + e);
            registerProcessObserver(this.processObserver);
        }
    }

    private void dispatchActivityChange(boolean foregroundActivities) {
        // Callbacks fire only when dispatch is enabled, the activity changed and at least one
        // listener is present; false values are dropped rather than queued.
        if (this.activityChangeEnabled && foregroundActivities && this.listeners.size() > 0) {
            LogUtils2.debug("ActivityChangeListenManager", " onForegroundActivitiesChanged true");
            Iterator it = this.listeners.keySet().iterator();
            while (it.hasNext()) {
                String tag = (String) it.next();
                ActivityChangeCallback callback = (ActivityChangeCallback) this.listeners.get(tag);
                // A tag removed between keySet iteration and get yields null, which is skipped;
                // ConcurrentHashMap iteration tolerates concurrent changes.
                if (callback != null) {
                    callback.onActivityChanged();
                }
            }
        }
    }

    private void startActivityListening() {
        LogUtils2.debug("ActivityChangeListenManager", "registerActivityChange");
        try {
            registerVivoObserver();
        } catch (Exception e) {
            LogUtils2.error("ActivityChangeListenManager", "registerActivityChange --- exception e = " + e);
        }
    }

    /**
     * Both helpers resolve the activity manager through reflection and only log failures, so
     * callers see no exception from a failed lookup or call.
     */
    private void registerProcessObserver(IProcessObserver observer) {
        try {
            Object service = ActivityManager.class.getMethod("getService", new Class[0]).invoke(ActivityManager.class, new Object[0]);
            if (service != null) {
                IActivityManager.class.getMethod("registerProcessObserver", new Class[]{IProcessObserver.class}).invoke(service, new Object[]{observer});
            }
        } catch (Exception e) {
            LogUtils2.error("ActivityChangeListenManager", "ActivityManagerWrapper.registerProcessObserver: " + e);
        }
    }

    private void unregisterProcessObserver(IProcessObserver observer) {
        try {
            Object service = ActivityManager.class.getMethod("getService", new Class[0]).invoke(ActivityManager.class, new Object[0]);
            if (service != null) {
                IActivityManager.class.getMethod("unregisterProcessObserver", new Class[]{IProcessObserver.class}).invoke(service, new Object[]{observer});
            }
        } catch (Exception e) {
            LogUtils2.error("ActivityChangeListenManager", "ActivityManagerWrapper.unregisterProcessObserver: " + e);
        }
    }

    /**
     * Restarting the delayed reset keeps dispatch muted until 1300 ms after the latest call; e.g.
     * calls at 0 and 1000 ms re-enable it at 2300 ms.
     */
    public void setActivityChangeState() {
        LogUtils2.debug("ActivityChangeListenManager", "setActivityChangeState ");
        this.activityChangeEnabled = false;
        if (this.mainHandler != null) {
            this.mainHandler.removeCallbacks(this.resetStateRunnable);
            this.mainHandler.postDelayed(this.resetStateRunnable, 1300);
        }
    }

    public void addActivityChangeListener(String tag, ActivityChangeCallback callback) {
        // The current top activity becomes the baseline the observers compare against, so each add
        // resets it, even for an existing tag.
        DeviceConfig2.deviceModel = FensaBexUtil.getTopActivityClassName(FensaBexApp.getInstance());
        LogUtils2.debug("ActivityChangeListenManager", "setOnActivityChangeListenerAndRegisterListener: Reset current activity = " + DeviceConfig2.deviceModel + ", tag=" + tag);
        // Observers are registered only when going from empty to one listener, before the put.
        if (this.listeners.size() == 0) {
            startActivityListening();
        }
        this.listeners.put(tag, callback);
    }

    public void removeActivityChangeListener(String tag) {
        LogUtils2.debug("ActivityChangeListenManager", "unRegisterActivityChange: " + tag);
        // Unregistering happens whenever the map ends up empty; removing an unknown tag from an
        // empty map also triggers it.
        if (this.processObserver != null) {
            try {
                this.listeners.remove(tag);
                if (this.listeners.size() == 0) {
                    unregisterObservers();
                }
            } catch (Exception e) {
                LogUtils2.error("ActivityChangeListenManager", "unRegisterActivityChange --- exception e = " + e);
            }
        }
    }
}
