package com.vivo.smartshot.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo;
import com.vivo.smartshot.thumbnail.ScreenShotResult;
import com.vivo.smartshot.thumbnail.UriHolder;
import com.vivo.smartshot.thumbnail.impl.FensaBexThumbnailImpl;
import com.vivo.smartshot.ui.preview.PreviewState;

import kotlin.Unit;

/**
 * Shows the preview (thumbnail window) of the last saved long shot, area shot or recording: its
 * type, bitmap and the uri that the save delivers through the UriHolder, which may arrive after
 * showPreview. A new preview replaces the previous one; the state is NONE once the preview is
 * gone. Runs on the main thread, like its callers.
 */
public class PreviewManager {
    private static final String TAG = "PreviewManager";

    private static final PreviewManager INSTANCE = new PreviewManager();

    private FensaBexThumbnailImpl thumbnail;
    private PreviewState state = PreviewState.NONE;
    private String type;
    private UriHolder holder;
    private ScreenShotResult result;
    private boolean inXSpace;

    private PreviewManager() {
    }

    public static PreviewManager getInstance() {
        return INSTANCE;
    }

    public void showPreview(Context context, String type, Bitmap bitmap, UriHolder holder,
            ForegroundDumpInfo dumpInfo, boolean inXSpace) {
        LogUtils2.info(TAG, "showPreview: type=" + type + ", inXSpace=" + inXSpace
                + ", category=" + (dumpInfo == null ? null : dumpInfo.getCategory()));
        if (thumbnail == null) {
            thumbnail = new FensaBexThumbnailImpl(context);
            thumbnail.init();
            thumbnail.setKeyguardManager((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE));
            // Once cleared, the window is gone; the next preview builds a new one.
            thumbnail.addOnCaptureListener(() -> {
                state = PreviewState.NONE;
                thumbnail = null;
                this.holder = null;
                return Unit.INSTANCE;
            });
        }
        this.type = type;
        this.holder = holder;
        this.inXSpace = inXSpace;
        result = null;
        show(bitmap);
        if (holder != null) {
            holder.setOnUriSet(newUri -> {
                onUriSet(holder, newUri);
                return Unit.INSTANCE;
            });
        }
    }

    private void show(Bitmap bitmap) {
        thumbnail.setTitle(type);
        thumbnail.setVisibleState(inXSpace);
        // The preview parks in the corner. A screen recording zooms in from the full screen;
        // the other types come from their own screens and only fade in.
        thumbnail.setFullscreen(true);
        thumbnail.setSelectable(!"screenrecord".equals(type));
        thumbnail.reset();
        if (bitmap != null) {
            thumbnail.setBitmap(bitmap);
        }
        state = PreviewState.STATE_ZOOMOUT;
        thumbnail.startCapture();
    }

    private void onUriSet(UriHolder from, Uri newUri) {
        // A uri from an earlier, replaced or cleared preview is dropped.
        if (from != holder || newUri == null) {
            return;
        }
        LogUtils2.info(TAG, "preview " + type + " saved as " + newUri);
        result = new ScreenShotResult(newUri, type, System.currentTimeMillis(), true, null, inXSpace);
        thumbnail.bindThumbnail(result);
    }

    /**
     * Called after the display or its size changed; a shown preview is laid out again for the new
     * size and keeps its shot.
     */
    public void refresh() {
        LogUtils2.info(TAG, "refresh: state=" + state + ", type=" + type);
        if (thumbnail == null || state == PreviewState.NONE) {
            return;
        }
        ScreenShotResult saved = result;
        show(null);
        if (saved != null) {
            thumbnail.bindThumbnail(saved);
        }
    }

    public PreviewState getState() {
        return state;
    }
}
