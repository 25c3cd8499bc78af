/*
 * Mutable record pairing a bitmap with pixel amounts to trim from its top, bottom, left and right
 * edges. It only stores these values and performs no cropping itself, so callers read the bitmap
 * and the four cuts and apply them.
 */
package com.vivo.smartshotsdk.rennebex.model;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public final class BitmapCropper {
    private Bitmap bitmap;
    private int topCut;
    private int bottomCut;
    private int leftCut;
    private int rightCut;

    /**
     * Only the top and bottom cuts are given here. The left and right cuts start at 0 until their
     * setters are called.
     */
    public BitmapCropper(Bitmap bitmap, int topCut, int bottomCut) {
        this.bitmap = bitmap;
        this.topCut = topCut;
        this.bottomCut = bottomCut;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getBottomCut() {
        return bottomCut;
    }

    public int getLeftCut() {
        return leftCut;
    }

    public int getRightCut() {
        return rightCut;
    }

    public int getTopCut() {
        return topCut;
    }

    /**
     * A missing bitmap counts as recycled, so this single check tells callers whether any usable
     * pixels are present.
     */
    public boolean isRecycled() {
        return bitmap == null || bitmap.isRecycled();
    }

    /**
     * Swapping the bitmap neither recycles the previous one nor resets the cuts, which remain tied
     * to the old image's edges.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBottomCut(int bottomCut) {
        this.bottomCut = bottomCut;
    }

    public void setLeftCut(int leftCut) {
        this.leftCut = leftCut;
    }

    public void setRightCut(int rightCut) {
        this.rightCut = rightCut;
    }

    public void setTopCut(int topCut) {
        this.topCut = topCut;
    }

    @NonNull
    @Override
    public String toString() {
        return "BitmapCropper{" +
                "bitmap=" + bitmap +
                ", topCut=" + topCut +
                ", bottomCut=" + bottomCut +
                ", leftCut=" + leftCut +
                ", rightCut=" + rightCut +
                '}';
    }
}
