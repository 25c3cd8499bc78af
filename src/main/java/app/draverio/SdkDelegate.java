/*
 * Holds the process-wide SDK state and Application, and runs initialization on a Handler. init
 * posts initSdk, which works under the SdkDelegate.class lock. It checks the state, stores the
 * Application, and moves to SDK_INITIALIZED only if ServiceProxy found the service binder,
 * otherwise to SDK_FAILED. Each outcome goes to the optional callback. DraveRioSdk checks getState
 * before each request, and AppInfo uses getApp for package lookups.
 */
package app.draverio;

import android.app.Application;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public final class SdkDelegate {

    /**
     * Static, so every path reads one state; it starts at SDK_NO_INIT (3001).
     */
    private static final AtomicInteger state = new AtomicInteger(DraveRioSdk.AppInfo.SDK_NO_INIT);

    private static volatile SdkDelegate instance;

    /**
     * Set only by initSdk, before the service check, so it stays set even when init fails.
     */
    private static Application application;

    /**
     * The static instance passed on exists because init is reached through getInstance. A null
     * handler falls back to the shared SdkWorker thread.
     */
    void init(
            Application app,
            Handler handler,
            ResultCallback callback
    ) {
        if (handler == null) {
            if (SdkWorker.instance == null) {
                synchronized (SdkWorker.class) {
                    if (SdkWorker.instance == null) {
                        SdkWorker.instance = new SdkWorker();
                    }
                }
            }
            SdkWorker sdkWorker = SdkWorker.instance;
            handler = sdkWorker.handler;
        }
        postInit(app, instance, handler, callback);
    }

    private static void postInit(
            Application app,
            SdkDelegate instance,
            Handler handler,
            ResultCallback callback
    ) {
        // Deferring to the handler makes init return at once. initSdk, including the service
        // lookup on first use of ServiceProxy, runs on the handler's thread.
        Runnable runnable = () -> initSdk(app, instance, callback);
        handler.post(runnable);
    }

    private static void initSdk(
            Application app,
            SdkDelegate instance,
            ResultCallback callback
    ) {
        // Checked before the lock and before any state change, so a null Application leaves the
        // state untouched and reports APPLICATION_NULL (3004).
        if (app == null) {
            String tag = SdkLog.buildTag("DraveRioSDKDelegate");
            String msg = SdkUtils.getErrorMessage(DraveRioSdk.AppInfo.APPLICATION_NULL);
            Log.e(tag, msg);
            if (callback != null) {
                int code = DraveRioSdk.AppInfo.APPLICATION_NULL;
                callback.onResult(code, msg, null);
            }
            return;
        }

        synchronized (SdkDelegate.class) {
            // 校验SDK是否初始化
            int value = instance.getState();
            // Already initialized reports 3002 and initializing reports 3000. No service binder
            // sets SDK_FAILED and reports -1. A failed or never-run init falls through to a fresh
            // attempt.
            if (value != DraveRioSdk.AppInfo.SDK_INITIALIZED) {
                if (value == DraveRioSdk.AppInfo.SDK_INITIALIZING) {
                    String tag = SdkLog.buildTag("DraveRioSDKDelegate");
                    String msg = SdkUtils.getErrorMessage(DraveRioSdk.AppInfo.SDK_INITIALIZING);
                    Log.w(tag, msg);
                    if (callback != null) {
                        int code = DraveRioSdk.AppInfo.SDK_INITIALIZING;
                        callback.onResult(code, msg, null);
                    }
                    return;
                }
                instance.setState(DraveRioSdk.AppInfo.SDK_INITIALIZING);
                SdkDelegate.application = app;
                // 校验SDK是否获取到Service
                ServiceProxy instance1 = ServiceProxy.getInstance();
                IBinder draverio = instance1.draverio;
                if (draverio == null) {
                    instance.setState(DraveRioSdk.AppInfo.SDK_FAILED);
                    String tag = SdkLog.buildTag("DraveRioSDKDelegate");
                    String msg = SdkUtils.getErrorMessage(DraveRioSdk.MainInfo.SYSTEM_UNSUPPORTED);
                    Log.w(tag, msg);
                    if (callback != null) {
                        int code = DraveRioSdk.MainInfo.SYSTEM_UNSUPPORTED;
                        callback.onResult(code, msg, null);
                    }
                    return;
                }

                instance.setState(DraveRioSdk.AppInfo.SDK_INITIALIZED);
                if (callback != null) {
                    String msg = SdkUtils.getErrorMessage(DraveRioSdk.AppInfo.SDK_INITIALIZED);
                    // Success reports 0 with the initialized message; only a repeated init reports
                    // 3002.
                    callback.onResult(0, msg, null);
                }
            } else {
                String tag = SdkLog.buildTag("DraveRioSDKDelegate");
                String msg = SdkUtils.getErrorMessage(DraveRioSdk.AppInfo.SDK_INITIALIZED);
                Log.w(tag, msg);
                if (callback != null) {
                    int code = DraveRioSdk.AppInfo.SDK_INITIALIZED;
                    callback.onResult(code, msg, null);
                }
            }
        }
    }

    Application getApp() {
        return application;
    }

    int getState() {
        return state.get();
    }

    private void setState(int value) {
        state.set(value);
    }

    /**
     * Double-checked locking on the volatile field, so other threads see the single instance only
     * once it is fully built.
     */
    public static SdkDelegate getInstance() {
        if (instance == null) {
            synchronized (SdkDelegate.class) {
                if (instance == null) {
                    instance = new SdkDelegate();
                }
            }
        }
        return instance;
    }

    private SdkDelegate() {
    }
}
