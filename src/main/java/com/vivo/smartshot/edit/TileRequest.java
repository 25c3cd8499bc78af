/*
 * Holds a region and sample size to decode, plus the resulting bitmap and a loading flag.
 */
package com.vivo.smartshot.edit;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

public class TileRequest {
    public Bitmap bitmap;
    public boolean loading;
    public Rect decodeRect;
    public int sampleSize;
    Rect bounds;
    RectF area;
}
