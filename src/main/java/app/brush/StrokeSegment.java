/*
 * Start and target position and width for one queued oval run.
 */
package app.brush;

public class StrokeSegment {
    public double x;
    public double width;
    public double targetWidth;
    public double targetX;
    public double targetY;
    public double y;
}
