package com.vivo.smartshot.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo;
import com.vivo.smartshot.thumbnail.UriHolder;
import com.vivo.smartshot.ui.preview.PreviewState;

/**
 * Holds the preview (thumbnail) of the last saved shot: its type, bitmap, foreground scene and the
 * uri that the save delivers through the UriHolder, which may arrive after showPreview. A new
 * preview replaces the previous one; the state is NONE once the preview is dismissed.
 */
public class PreviewManager {
    private static final String TAG = "PreviewManager";

    private static final PreviewManager INSTANCE = new PreviewManager();

    private PreviewState state = PreviewState.NONE;
    private String type;
    private Bitmap bitmap;
    private Uri uri;

    private PreviewManager() {
    }

    public static PreviewManager getInstance() {
        return INSTANCE;
    }

    public synchronized void showPreview(Context context, String type, Bitmap bitmap, UriHolder holder,
            ForegroundDumpInfo dumpInfo, boolean inXSpace) {
        LogUtils2.info(TAG, "showPreview: type=" + type + ", inXSpace=" + inXSpace
                + ", category=" + (dumpInfo == null ? null : dumpInfo.getCategory()));
        dismiss();
        this.type = type;
        this.bitmap = bitmap;
        this.state = PreviewState.STATE_ZOOMOUT;
        if (holder != null) {
            holder.setOnUriSet(newUri -> {
                onUriSet(newUri);
                return kotlin.Unit.INSTANCE;
            });
        }
    }

    private synchronized void onUriSet(Uri newUri) {
        uri = newUri;
        LogUtils2.info(TAG, "preview " + type + " saved as " + newUri);
    }

    /**
     * Called after the display or its size changed; the preview keeps its content and state.
     */
    public synchronized void refresh() {
        LogUtils2.info(TAG, "refresh: state=" + state + ", type=" + type + ", uri=" + uri);
    }

    public synchronized void dismiss() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        uri = null;
        type = null;
        state = PreviewState.NONE;
    }

    public synchronized PreviewState getState() {
        return state;
    }
}
