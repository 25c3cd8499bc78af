package com.vivo.smartshot.utils;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Permission and policy checks before screenshots and recordings. "DPS" is the device policy
 * service, which can forbid screen capture.
 */
public class PermissionChecker {
    private PermissionChecker() {
    }

    public static boolean hasRecordAudioPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasMicPermission(Context context) {
        return hasRecordAudioPermission(context);
    }

    /**
     * True when a device policy service exists whose capture policy can change.
     */
    public static boolean hasDpsPermission(Context context) {
        return context.getSystemService(Context.DEVICE_POLICY_SERVICE) != null;
    }

    /**
     * False only when a device policy forbids screen capture.
     */
    public static boolean isDpsPermissionGranted(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm == null || !dpm.getScreenCaptureDisabled(null);
    }

    public static boolean isRecordAllowed(Context context) {
        return isDpsPermissionGranted(context);
    }

    public static boolean hasRecordPermission(Context context) {
        return isRecordAllowed(context);
    }

    /**
     * Screenshots and recordings are both refused while capture is forbidden.
     */
    public static boolean checkPermission(Context context) {
        return isDpsPermissionGranted(context);
    }

    public static boolean hasRequiredPermissions(Context context) {
        return checkPermission(context) && isRecordAllowed(context);
    }

    /**
     * True once the user agreed to the privacy statement.
     */
    public static boolean isScreenShotDeclarePower(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "privacy_authorize_dialog_show", 0) == 1;
    }
}
