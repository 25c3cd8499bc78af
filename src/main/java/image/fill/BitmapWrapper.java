/*
 * Wraps a Bitmap with a width and height supplied by the caller, not read from the bitmap.
 * FloodFill compares these sizes and reads and writes pixels through the wrapper.
 */
package image.fill;

import android.graphics.Bitmap;

public class BitmapWrapper {
    private Bitmap bitmap;
    public int width;
    public int height;

    public BitmapWrapper(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public int getPixel(int x, int y) {
        return bitmap.getPixel(x, y);
    }

    public boolean isRecycled() {
        return bitmap.isRecycled();
    }

    public void setPixel(int x, int y, int color) {
        bitmap.setPixel(x, y, color);
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // The reference is dropped, so after this only recycle may be called again; the pixel and
        // isRecycled calls would dereference null.
        bitmap = null;
    }
}
