/*
 * Smooths a stream of points with chained quadratic Bézier pieces. Each piece ends at the midpoint
 * between consecutive inputs and uses the input itself as its control point. firstPoint,
 * secondPoint and fourthPoint are the start, control and end of the current piece, and thirdPoint
 * holds the latest raw input. setCurve starts a curve, addPoint shifts to the next piece,
 * advanceCurve closes toward the last input, and pointAt samples x, y and a linearly interpolated
 * width.
 */
package app.brush;

public class BezierCurve {
    private ControllerPoint firstPoint = new ControllerPoint();

    private ControllerPoint fourthPoint = new ControllerPoint();;

    private ControllerPoint secondPoint = new ControllerPoint();;

    private ControllerPoint thirdPoint = new ControllerPoint();;

    /**
     * The old end becomes the new start and the old raw input becomes the control. With end (5,0),
     * raw (10,0) and new (20,0), the piece runs from (5,0) to (15,0) with control (10,0), and
     * pointAt(0.5) is (10,0).
     */
    private void advance(float x, float y, float width) {
        this.firstPoint.copyFrom(this.fourthPoint);
        this.secondPoint.copyFrom(this.thirdPoint);
        this.fourthPoint.set(midpoint(this.thirdPoint.x, x), midpoint(this.thirdPoint.y, y), midpoint(this.thirdPoint.width, width));
        this.thirdPoint.set(x, y, width);
    }

    private float midpoint(float first, float second) {
        return (float) ((first + second) / 2.0d);
    }

    private double quadraticBezier(double start, double control, double end, double t) {
        // Expanded form of (1-t)²·start + 2t(1-t)·control + t²·end.
        return (((end - (control * 2.0d)) + start) * t * t) + ((control - start) * 2.0d * t) + start;
    }

    private double sampleWidth(double t) {
        return lerp(this.firstPoint.width, this.fourthPoint.width, t);
    }

    private double lerp(double from, double to, double t) {
        return from + ((to - from) * t);
    }

    private double sampleX(double t) {
        return quadraticBezier(this.firstPoint.x, this.secondPoint.x, this.fourthPoint.x, t);
    }

    private double sampleY(double t) {
        return quadraticBezier(this.firstPoint.y, this.secondPoint.y, this.fourthPoint.y, t);
    }

    public void addPoint(ControllerPoint point) {
        advance(point.x, point.y, point.width);
    }

    public void advanceCurve() {
        // Final piece from the previous end to the last raw input, with the control midway between
        // them, so it is a straight line.
        this.firstPoint.copyFrom(this.fourthPoint);
        float midX = midpoint(this.thirdPoint.x, this.firstPoint.x);
        float midY = midpoint(this.thirdPoint.y, this.firstPoint.y);
        float midWidth = midpoint(this.thirdPoint.width, this.firstPoint.width);
        this.secondPoint.set(midX, midY, midWidth);
        this.fourthPoint.copyFrom(this.thirdPoint);
    }

    public ControllerPoint pointAt(double t) {
        float sampleX = (float) sampleX(t);
        float sampleY = (float) sampleY(t);
        float sampleWidth = (float) sampleWidth(t);
        ControllerPoint controllerPoint = new ControllerPoint();
        controllerPoint.set(sampleX, sampleY, sampleWidth);
        return controllerPoint;
    }

    public void setCurveValues(float startX, float startY, float startWidth, float endX, float endY, float endWidth) {
        // The first piece runs from start to the midpoint with its control at the quarter point,
        // so it is straight. Start (0,0) and end (8,0) give control (2,0) and end (4,0), while
        // (8,0) is kept as the raw input.
        this.firstPoint.set(startX, startY, startWidth);
        float midpoint = midpoint(startX, endX);
        float midpoint2 = midpoint(startY, endY);
        float midpoint3 = midpoint(startWidth, endWidth);
        this.fourthPoint.set(midpoint, midpoint2, midpoint3);
        this.secondPoint.set(midpoint(startX, midpoint), midpoint(startY, midpoint2), midpoint(startWidth, midpoint3));
        this.thirdPoint.set(endX, endY, endWidth);
    }

    public void setCurve(ControllerPoint start, ControllerPoint end) {
        setCurveValues(start.x, start.y, start.width, end.x, end.y, end.width);
    }
}
