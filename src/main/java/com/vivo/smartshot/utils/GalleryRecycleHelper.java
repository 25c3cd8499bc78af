/*
 * Reports whether the gallery's recycle-bin switch is on. It queries one row from the gallery's
 * preferences provider and parses that row's "value" column as a boolean. The public check opens
 * the cursor, and the private helper closes it on every path, including after an early return or
 * an exception.
 */
package com.vivo.smartshot.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public abstract class GalleryRecycleHelper {
    private static String TAG = "GalleryRecycleHelper";

    /**
     * Read from the gallery's preferences provider; the row is matched by module "recycle_setting"
     * and key "recycle_onoff".
     */
    private static final Uri PREFERENCES_URI = Uri
            .parse("content://com.vivo.gallery3d.cloud/preferences");
    /**
     * Only this single column is projected, so the value is read at index 0.
     */
    private static final String[] PROJECTION = new String[]{"value"};
    /**
     * Order matters: the first argument fills "module=?" and the second fills "key=?".
     */
    private static final String[] SELECTION_ARGS = new String[]{"recycle_setting",
            "recycle_onoff"};

    /**
     * Close failures are logged so they cannot replace the caller's result.
     */
    private static void closeQuietly(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            LogUtils2.error(e.toString());
        }
    }

    /**
     * 判断相册回收站开关是否打开
     */
    public static boolean isRecycleEnabled(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(
                            PREFERENCES_URI,
                            PROJECTION,
                            "module=? AND key=?",
                            SELECTION_ARGS,
                            null);
            // Only the first matching row counts. A null cursor or an empty result means off.
            if (cursor != null && cursor.moveToNext()) {
                String value = cursor.getString(0);
                LogUtils2.info(TAG, "value = " + value);
                // parseBoolean ignores case and returns true only for "true", so "1", "on" or a
                // null value all give false.
                return Boolean.parseBoolean(value);
            }
            return false;
        } catch (Exception e) {
            // Any exception from the query or the read is logged and reported as off.
            LogUtils2.error(TAG, e.toString());
            return false;
        } finally {
            closeQuietly(cursor);
        }
    }

}
