/*
 * Holds process-wide state as public static fields that any code can read or overwrite directly. A
 * few fields are filled once from system properties or FtDeviceInfo when the class is first
 * initialized. The rest start at literal values or Java defaults (false, 0, null). There are no
 * methods, so every read or write goes straight to these shared fields.
 */
package app.config;

import android.content.Context;

import floatwindow.SystemPropertiesHelper;

import android.util.FtDeviceInfo;

/**
 * Declared abstract so it cannot be instantiated directly; all members are static.
 */
public abstract class DeviceConfig2 {
    public static String pendingText = "";
    /**
     * Read once at class initialization, so later property changes are not seen unless the field
     * is reassigned.
     */
    public static boolean isThreeFingerGesture = SystemPropertiesHelper.getBoolean("persist.vivo.new_three_finger_gesture", false);
    public static boolean isCaptureEnabled = false;
    public static boolean isScrolling = false;
    public static boolean isRecording = false;
    public static boolean isPaused = false;
    public static boolean isCancelled = false;
    public static boolean isFinished = false;
    public static boolean isEnabled = false;
    public static String platform = SystemPropertiesHelper.get("ro.vivo.product.platform", "");
    public static String deviceType = FtDeviceInfo.getDeviceType();
    public static String osVersion = SystemPropertiesHelper.get("ro.product.first_api_level", "");
    public static String defaultValue = "";
    public static boolean isActive = true;
    public static boolean isDebug = false;
    /**
     * Only a property value of exactly 1 gives true; the default 0 or any other number gives
     * false.
     */
    public static boolean isDisplayP3Supported = SystemPropertiesHelper.getInt("persist.vivo.displayp3.support", 0) == 1;
    public static int timeoutMillis = 5000;
    public static boolean pdBlurSupported = false;
    public static boolean isLandscape = false;
    public static boolean isWide = false;
    public static boolean isFoldable = false;
    public static long startTime;
    public static String currentPackage;
    public static Context appContext;
    public static String deviceModel;
    public static int rotation;
    public static boolean isTablet;
    public static String deviceRegion;
    /**
     * Only the exact string "yes" gives true; a missing property falls back to "no" and so gives
     * false.
     */
    public static boolean isOverseas = "yes".equals(SystemPropertiesHelper.get("ro.vivo.product.overseas", "no"));
    public static long lastUpdateTime;
    public static boolean isCompleted;
    public static String screenshotPath = "";
    public static String productModel = SystemPropertiesHelper.get("ro.vivo.product.model", "");
    public static String appName;
    public static long totalMemoryMb;
    public static boolean useFloatWindow;
    public static boolean shotDisabled;
    public static boolean shotSuspended;
}
