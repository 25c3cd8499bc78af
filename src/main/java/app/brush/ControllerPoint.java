/*
 * Mutable point carrying position, stroke width and alpha; set and copyFrom change only x, y and
 * width. clone copies every field and then resets alpha to 255; if cloning failed, it logs the
 * error and requireNonNull throws a NullPointerException.
 */
package app.brush;

import com.vivo.smartshot.utils.LogUtils2;

import java.util.Objects;

public class ControllerPoint implements Cloneable{
    public float x;
    public float y;
    public float width;
    public int alpha = 255;

    public ControllerPoint() {
    }

    public ControllerPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y, float width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public void copyFrom(ControllerPoint p) {
        this.x = p.x;
        this.y = p.y;
        this.width = p.width;
    }

    @Override
    protected Object clone() {
        ControllerPoint copy = null;
        try {
            copy = (ControllerPoint) super.clone();
            copy.alpha = 255;
        } catch (CloneNotSupportedException e) {
            LogUtils2.error("ControllerPoint", "CloneNotSupportedException: " + e);
        }
        return Objects.requireNonNull(copy);
    }
}
