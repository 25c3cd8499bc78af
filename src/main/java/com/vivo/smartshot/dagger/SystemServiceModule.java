/*
 * Wraps the Android lookups that the factories in this package call. The Context-based methods
 * fetch a service or helper from the given Context. The task-manager, window-manager and
 * test-harness methods use static platform entry points and need no Context. Results are returned
 * as the platform gives them; the factories wrap each result except the test flag in
 * checkNotNullFromProvides.
 */
package com.vivo.smartshot.dagger;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.os.UserManager;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

/**
 * Provides mainly Android OS services.
 */
public abstract class SystemServiceModule {
    static ActivityManager getActivityManager(Context context) {
        // getSystemService(Class) returns null when the class is not a supported service, so the
        // calling factory throws.
        return context.getSystemService(ActivityManager.class);
    }

    static ContentResolver getContentResolver(Context context) {
        return context.getContentResolver();
    }

    static DevicePolicyManager getDevicePolicyManager(Context context) {
        return context.getSystemService(DevicePolicyManager.class);
    }

    static DisplayManager getDisplayManager(Context context) {
        return context.getSystemService(DisplayManager.class);
    }

    static IActivityTaskManager getActivityTaskManager() {
        // A static call that returns the process-wide task-manager binder, independent of any
        // Context.
        return ActivityTaskManager.getService();
    }

    static IWindowManager getWindowManagerService() {
        return WindowManagerGlobal.getWindowManagerService();
    }

    /**
     * Reads the static user-test-harness state, so no Context is required.
     */
    static boolean isRunningInTestHarness() {
        return ActivityManager.isRunningInUserTestHarness();
    }

    static PackageManager getPackageManager(Context context) {
        return context.getPackageManager();
    }

    static Resources getResources(Context context) {
        return context.getResources();
    }

    static UserManager getUserManager(Context context) {
        return context.getSystemService(UserManager.class);
    }

}
