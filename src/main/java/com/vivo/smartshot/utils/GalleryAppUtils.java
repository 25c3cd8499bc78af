package com.vivo.smartshot.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.vivo.smartshot.R;

/**
 * The system gallery app, which holds the recycle bin that "delete after sharing" moves shots to.
 */
public final class GalleryAppUtils {
    public static final String GALLERY_PACKAGE = "com.vivo.gallery";

    private GalleryAppUtils() {
    }

    public static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GALLERY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Tells the user that the gallery app has to be installed first.
     */
    public static void onNotInstalled(Context context) {
        ToastUtils.show(context, context.getString(R.string.gallery_not_installed_toast));
    }
}
