package com.vivo.smartshot.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens pages of the system settings.
 */
public final class SettingsUtils {
    private SettingsUtils() {
    }

    /** Opens the app-details page of the gallery, where it can be installed or turned on. */
    public static void openAppDetails(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", GalleryAppUtils.GALLERY_PACKAGE, null));
        FensaBexUtil.startActivitySafely(activity, intent, null);
    }
}
