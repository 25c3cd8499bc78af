/*
 * Static helpers for screen recording: parsing a mode string, turning display rotation into
 * degrees, choosing the MediaStore collection, and reading a video's duration and size.
 * cleanUpInBackground hands removeUnusedFiles to an executor thread. That method first resets
 * recording-related system settings, then scans the screenshot folder for pending ".mp4"
 * recordings. A file with a non-empty MediaStore row is published by clearing IS_PENDING; any
 * other is deleted. The scan stops as soon as a recording is active or a power-save restore is
 * pending, and getVideoContentUri supplies the collection used for both the query and the update.
 */
package app.screenrecord2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Surface;

import app.config.DeviceConfig2;
import app.shot.report.ShotReportUtils;
import prefs.FensaBexPrefs;

import com.vivo.smartshot.manager.VivoStorageManager;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.utils.GalleryFileUtils;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.MultiWindowManager;
import com.vivo.smartshot.utils.FensaBexUtil;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public abstract class ScreenRecorderUtils {
    /**
     * For example, "get_mode:mode=1;pid=42" loses its prefix and splits into "mode=1" and
     * "pid=42", giving mode "1" and pid "42". Null or empty input, or fewer than two parts, yields
     * an empty map, and parts after the second are ignored.
     */
    public static HashMap parseRecordParams(String param) {
        HashMap map = new HashMap();
        if (TextUtils.isEmpty(param)) {
            return map;
        }
        String[] split = param.replace("get_mode:", "").split(";");
        if (split.length < 2) {
            return map;
        }
        map.put("mode", split[0].replace("mode=", ""));
        map.put("pid", split[1].replace("pid=", ""));
        return map;
    }

    /**
     * A null context falls back to ROTATION_0 instead of reading the display.
     */
    public static int getScreenRotation(Context context) {
        if (context == null) {
            LogUtils2.info("ScreenRecorderUtils", "getRotation: context is null");
            return Surface.ROTATION_0;
        }
        return MultiWindowManager.getInstance(context).getDisplay().getRotation();
    }

    /**
     * ROTATION_0 maps to 0, ROTATION_90 to 270 and ROTATION_270 to 90. ROTATION_180 maps to 180
     * only on a tablet, so a phone held upside down gets 0.
     */
    public static int getRotationDegree(Context context) {
        int rotation = getScreenRotation(context);
        int degree = 0;
        if (rotation != Surface.ROTATION_0) {
            if (rotation != Surface.ROTATION_90) {
                if (rotation != Surface.ROTATION_180) {
                    if (rotation == Surface.ROTATION_270) {
                        degree = 90;
                    }
                } else if (FensaBexUtil.isTablet()) {
                    degree = 180;
                }
            } else {
                degree = 270;
            }
        }

        LogUtils2.info("ScreenRecorderUtils", "degree = " + degree);
        return degree;
    }

    /**
     * When the external storage path is accessible, this uses the Files collection of that
     * specific volume; otherwise it uses the generic external video collection.
     */
    public static Uri getVideoContentUri() {
        if (VivoStorageManager.getInstance().hasStorageAccessTo(VivoStorageManager.getInstance().getExternalStoragePath())) {
            return MediaStore.Files.getContentUri(VivoStorageManager.getInstance().getExternalVolumeName(DeviceConfig2.appContext));
        }
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Returns the metadata duration in milliseconds, or 0 when the source cannot be opened, the
     * key is missing or parsing fails.
     */
    public static int getVideoDuration(String fileName) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0L;
        try {
            retriever.setDataSource(fileName);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (time != null) {
                duration = Integer.parseInt(time);
            }
        } catch (Exception e) {
            LogUtils2.error("ScreenRecorderUtils", "Error while getDuration: " + e + " for:" + fileName);
        } finally {
            // Release has its own try so that a release failure is only logged and does not
            // override the duration already read.
            try {
                retriever.release();
            } catch (Exception e) {
                LogUtils2.error("ScreenRecorderUtils", "release error : " + e);
            }
        }
        return (int) duration;
    }

    /**
     * The size comes from the length of the file at the DATA path of the first row, not from a
     * size column; it is 0 when there is no row. A query failure is logged and reported with
     * result code 1, and the method still returns 0.
     */
    public static long getVideoSize(Context context, Uri uri) {
        Cursor cursor = null;
        long size = 0L;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                File file = new File(filePath);
                size = file.length();
            }
        } catch (Exception e) {
            LogUtils2.error("ScreenRecorderUtils", "getVideoSize error: " + e);
            ShotReportUtils.buildReport(2, 1).setEventId("10034_27").setSubEventId("10034_27_4").setResult(1, "Query uri error").report();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return size;
    }

    private static boolean isPendingRecording(File dir, String name) {
        // Matching uses the name alone: it must end in ".mp4" and contain both "Screenrecording_"
        // and ".pending".
        return name != null && name.endsWith(".mp4") && name.contains("Screenrecording_") && name.contains(".pending");
    }

    /**
     * Resets record-related system settings and handles pending recordings left in the record folder.
     */
    private static void removeUnusedFiles(Context context) {
        // The settings reset comes before every early return, so it runs even when the file scan
        // is skipped.
        resetSystemSettings(context);

        // The context is set on GalleryFileUtils before any temp-dir cleanup is scheduled.
        GalleryFileUtils.getInstance().setContext(context);
        // Temp-dir cleanup is scheduled only once the "FensaBex" preferences file exists.
        if (context.getSharedPreferencesPath("FensaBex").exists()) {
            GalleryFileUtils.getInstance().scheduleTempDirCleanup();
        }
        if ("fastshot".equals(DeviceConfig2.currentPackage)) {
            return;
        }

        // refreshStoragePath also returns the base path; null means there is no storage to scan.
        String shotPath = VivoStorageManager.getInstance().refreshStoragePath();
        if (shotPath == null) {
            return;
        }
        String recordPath = shotPath + FensaBexUtil.getScreenshotFolder();
        File folder = new File(recordPath);
        if (!folder.exists()) {
            return;
        }
        LogUtils2.info("ScreenRecorderUtils", "removeUnUsedFiles");
        File[] files = folder.listFiles((dir, name) -> {
            return isPendingRecording(dir, name);
        });
        if (files != null) {
            for (File file : files) {
                // This is checked before each file, so a recording or power-save restore that
                // starts mid-scan stops the loop and leaves the remaining files untouched.
                if (FensaBexApp.getInstance().isOnRecording() || FensaBexApp.getInstance().isNeedRestoreAfterPowerSave()) {
                    return;
                }

                ContentResolver cr = FensaBexApp.getInstance().getContentResolver();
                final String[]selection = new String[]{file.getAbsolutePath()};
                Uri uri = getVideoContentUri();
                // Looks up the MediaStore row by the file's absolute path in the "_data" column;
                // try-with-resources closes the cursor after each file.
                try(Cursor cursor = cr.query(uri, null, "_data=?", selection, null)) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                        // A row with size 0 and a file with no row at all both lead to deleting
                        // the file from disk.
                        if (size > 0) {
                            // Non-empty recording: publish it instead of deleting it
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                            // The update targets the row ID appended to the same collection URI
                            // that was queried.
                            cr.update(ContentUris.withAppendedId(uri, id), values, null, null);
                        } else {
                            file.delete();
                        }
                    } else {
                        file.delete();
                    }
                }
            }
        }
    }

    private static void resetSystemSettings(Context context) {
        // Touch display is turned off only when this app's preference records that recording
        // enabled it, and the preference is cleared along with it.
        if (FensaBexPrefs.getBoolean2(context, "key_shot_video_record_touch_track", false)) {
            Settings.System.putInt(context.getContentResolver(), "show_touches", 0);
            FensaBexPrefs.putBoolean2(context, "key_shot_video_record_touch_track", false);
        }

        // Each of the other three settings is written back to 0 only when it currently holds a
        // non-zero or 1 value, which avoids needless writes.
        if (Settings.System.getInt(context.getContentResolver(), "vivo_screen_record_switch_setting", 0) > 0) {
            Settings.System.putInt(context.getContentResolver(), "vivo_screen_record_switch_setting", 0);
        }

        if (Settings.System.getInt(context.getContentResolver(), "record_writting_panel_show", 0) == 1) {
            Settings.System.putInt(context.getContentResolver(), "record_writting_panel_show", 0);
        }

        if (Settings.System.getInt(context.getContentResolver(), "screenrecord_dnd", 0) == 1) {
            Settings.System.putInt(context.getContentResolver(), "screenrecord_dnd", 0);
        }
    }

    public static void cleanUpInBackground(Context context) {
        // shutdown right after execute lets the queued task finish and then ends the pool; the
        // caller returns immediately without waiting.
        ScheduledThreadPoolExecutor executor =  new ScheduledThreadPoolExecutor(10);
        executor.execute(() -> {
            removeUnusedFiles(context);
        });
        executor.shutdown();
    }
}
