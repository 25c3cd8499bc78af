package com.vivo.smartshot.screenshot;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import screenshot.ui.ScreenshotViewHolder;

/**
 * Works out which part of a thumbnail window takes touches: the visible thumbnail, overlay and
 * label only, so touches elsewhere reach the app below; during a drag the whole window does.
 */
public class OnThumbnailCompute {
    private final ScreenshotViewHolder viewHolder;
    private final Rect viewRect = new Rect();
    private boolean dragging;
    private ViewTreeObserver.OnComputeInternalInsetsListener insetsListener;

    public OnThumbnailCompute(ScreenshotViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /**
     * The same listener is handed out on every call, so it can be added and removed again.
     */
    public ViewTreeObserver.OnComputeInternalInsetsListener createInsetsListener() {
        if (insetsListener == null) {
            insetsListener = this::computeInsets;
        }
        return insetsListener;
    }

    private void computeInsets(ViewTreeObserver.InternalInsetsInfo info) {
        info.setTouchableInsets(ViewTreeObserver.InternalInsetsInfo.TOUCHABLE_INSETS_REGION);
        info.touchableRegion.setEmpty();
        if (dragging) {
            addView(info, viewHolder.getRoot());
            return;
        }
        addView(info, viewHolder.getThumbnail());
        addView(info, viewHolder.getOverlay());
        addView(info, viewHolder.getLabel());
    }

    private void addView(ViewTreeObserver.InternalInsetsInfo info, View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        viewRect.set(location[0], location[1],
                location[0] + (int) (view.getWidth() * view.getScaleX()),
                location[1] + (int) (view.getHeight() * view.getScaleY()));
        info.touchableRegion.union(viewRect);
    }
}
