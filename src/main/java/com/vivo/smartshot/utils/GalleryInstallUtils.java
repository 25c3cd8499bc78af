package com.vivo.smartshot.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;

/**
 * Hands an image to the gallery app, and helps when the gallery is missing.
 */
public class GalleryInstallUtils {
    private final Activity activity;
    private final boolean newTask;

    /** newTask: start the gallery in its own task. */
    public GalleryInstallUtils(Activity activity, boolean newTask) {
        this.activity = activity;
        this.newTask = newTask;
    }

    public static boolean isInstalled(Context context) {
        return GalleryAppUtils.isInstalled(context);
    }

    /** Opens the gallery's app-details page, from where it can be installed or turned on. */
    public static void install(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", GalleryAppUtils.GALLERY_PACKAGE, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FensaBexUtil.startActivitySafely(context, intent, null);
    }

    /**
     * Opens the image saved at path in the gallery; with finish, this activity closes after it.
     */
    public void load(String path, boolean finish) {
        if (path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(GalleryAppUtils.GALLERY_PACKAGE);
        intent.setDataAndType(findImageUri(path), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        FensaBexUtil.startActivitySafely(activity, intent, null);
        if (finish) {
            activity.finish();
        }
    }

    /** The MediaStore Uri of the image at path, or its file Uri when it isn't in the store. */
    private Uri findImageUri(String path) {
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data"}, "_data=?", new String[]{path}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (path.equals(cursor.getString(1))) {
                    return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                }
            }
        } catch (Exception e) {
            LogUtils2.w("GalleryInstallUtils", "findImageUri: " + e);
        }
        return Uri.fromFile(new File(path));
    }
}
