package com.vivo.smartshot.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Recording status broadcasts ("vivo.action.RECORD_STATUS" with "record_start_successful",
 * "record_start_failed", "record_stop_successful") for apps that started a recording, such as the
 * feedback app.
 */
public class BroadcastUtils {
    public static final String EXTRA_STATUS = "status";

    private BroadcastUtils() {
    }

    public static void sendBroadcast(Context context, String action, String status) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_STATUS, status);
        context.sendBroadcast(intent);
    }

    public static void sendRecordStatus(Context context, String action, String status) {
        sendBroadcast(context, action, status);
    }

    /**
     * Removes a recording the requesting app asked not to keep.
     */
    public static void deleteUri(Context context, Uri uri) {
        try {
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            LogUtils2.warn("BroadcastUtils", "deleteUri: " + e);
        }
    }
}
