package com.vivo.smartshot.listener;

import android.net.Uri;

/**
 * Reports that a save began and, later, its result.
 */
public interface SaveResultListener {
    void onSaveCompleted(Uri uri, String value, boolean flag);

    void onSaveStarted();
}
