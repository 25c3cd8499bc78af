/*
 * Serializable snapshot of a scale, a center point and an orientation. The center is held as two
 * plain floats, and getCenter builds a new PointF on each call, so callers never share one stored
 * point.
 */
package com.vivo.smartshot.ui.preview.pictureview;

import android.graphics.PointF;

import java.io.Serializable;

public class ImageViewState implements Serializable {
    private final float scale;
    private final float centerX;
    private final float centerY;
    private final int orientation;

    /**
     * The center must be non-null; its x and y are read once here.
     */
    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        this.centerX = center.x;
        this.centerY = center.y;
        this.orientation = orientation;
    }

    public float getScale() {
        return scale;
    }

    public PointF getCenter() {
        return new PointF(centerX, centerY);
    }

    public int getOrientation() {
        return orientation;
    }
}
