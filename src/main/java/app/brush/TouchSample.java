package app.brush;

/**
 * One touch point of a pen stroke: position, pressure and the MotionEvent tool type
 * (2 = stylus, whose pressure sets the stroke width).
 */
public class TouchSample {
    public final float x;
    public final float y;
    public final float pressure;
    public final int toolType;

    public TouchSample(float x, float y, float pressure, int toolType) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.toolType = toolType;
    }
}
