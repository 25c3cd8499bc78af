package com.vivo.smartshot.listener;

import android.net.Uri;

/**
 * Reports how a recording ended: saved (with its Uri, file path and whether it started in XSpace)
 * or left without a saved file.
 */
public interface SaveResultListener {
    void onRecordSuccess(Uri uri, String value, boolean flag);

    void onRecordExit();
}
