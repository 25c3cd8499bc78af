package model;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * The pattern (shape) of a pattern shot: the shape's bitmap and size, the selection rectangle it
 * is stretched over, and whether a selection is showing.
 */
public class StampModel {
    private Bitmap bitmap;
    private RectF rect;
    private int width;
    private int height;
    private boolean visible;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
