/*
 * Turns a touch or stylus gesture into a smoothed stroke whose width varies with pressure or
 * speed. handleTouch routes down, move and up events to beginStroke, onPenMove and onPenUp. These
 * share controlPoints (raw samples), pathPoints (points the subclass's addSamples takes from the
 * BezierCurve), previousPoint and the running bounds. When a move leaves more than 500 path
 * points, commitSegment copies them into history, draws them, and keeps only a short tail so the
 * stroke continues. onPenUp closes the curve, records the final points in history and draws;
 * subclasses decide how drawStrokeBody and drawSegment render the points.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseStrokePen extends StrokeTool {

    public double currentWidth;
    protected List dots;
    protected ControllerPoint currentPoint;
    public Paint paint;
    public ArrayList controlPoints;
    public float minX;
    public float minY;
    public ArrayList pathPoints;
    public double lastSpeed;
    /**
     * True only while commitSegment or onPenUp is drawing; draw uses it to choose the single-dot
     * case for a two-point stroke.
     */
    private boolean capturing;
    public BezierCurve curve;
    public float maxY;
    public ArrayList history;
    public float maxX;
    public ControllerPoint previousPoint;
    protected List segments;

  {
    this.capturing = false;
    this.pathPoints = new ArrayList();
    this.controlPoints = new ArrayList();
    this.previousPoint = new ControllerPoint(0, 0);
    this.history = new ArrayList();
    this.curve = new BezierCurve();

    // -1 marks bounds that are not yet set; updateBounds checks only minX for this marker before
    // seeding all four edges from the first point.
    this.minX = -1;
    this.minY = -1;
    this.maxX = -1;
    this.maxY = -1;
  }


  public BaseStrokePen() {
    this.segments = new ArrayList();
    this.dots = new ArrayList();
  }

  /**
   * Starts a new stroke at the touch-down sample.
   */
  private void beginStroke(TouchSample touchSample, Canvas canvas) {
    // Clears both buffers so the new stroke starts with only the down point; history and bounds
    // are left as they are.
    controlPoints.clear();
    pathPoints.clear();
    ControllerPoint controllerPoint = new ControllerPoint(touchSample.x, touchSample.y);
    // Tool type 2 is MotionEvent.TOOL_TYPE_STYLUS, so stylus width scales with pressure (pressure
    // 0.5 at stroke width 46 gives 23). Other tools start at 80% of the stroke width (36.8).
    if (touchSample.toolType == 2) {
      this.currentWidth = (touchSample.pressure * paint.getStrokeWidth());
    } else {
      this.currentWidth = (paint.getStrokeWidth() * 0.8);
    }
    controllerPoint.width = (float) this.currentWidth;
    // Resetting lastSpeed makes the first move compute its width as if the pen started at rest.
    lastSpeed = 0.0;
    controlPoints.add(controllerPoint);
    previousPoint = controllerPoint;
    capturing = false;
  }

  /**
   * Saves a copy of the points in history and draws them with capturing set. It then keeps only
   * the last 5 control points and the last 10 path points, so the next draw continues from where
   * this one ended instead of redrawing the whole stroke.
   */
  private void commitSegment(Canvas canvas) {
    history.add(new ArrayList(pathPoints));
    capturing = true;
    draw(canvas);
    List list = new ArrayList();
    int i = controlPoints.size() - 5;
    while (i < controlPoints.size()) {
      list.add((ControllerPoint) controlPoints.get(i));
      i++;
    }
    controlPoints.clear();
    controlPoints.addAll(list);
    list.clear();
    i = pathPoints.size() - 10;
    while (i < pathPoints.size()) {
      list.add((ControllerPoint) pathPoints.get(i));
      i++;
    }
    pathPoints.clear();
    pathPoints.addAll(list);
    capturing = false;
  }

  /**
   * Grows the bounding box to include the point; the first point after a reset seeds all four
   * edges.
   */
  private void updateBounds(ControllerPoint controllerPoint) {
    if (minX == -1.0F) {
      minX = controllerPoint.x;
      minY = controllerPoint.y;
      maxX = minX;
      maxY = minY;
    } else {
      if (minX > controllerPoint.x) {
        minX = controllerPoint.x;
      }
      if (maxX < controllerPoint.x) {
        maxX = controllerPoint.x;
      }
      if (minY > controllerPoint.y) {
        minY = controllerPoint.y;
      }
      if (maxY < controllerPoint.y) {
        maxY = controllerPoint.y;
      }
    }
  }

  @Override
  public void reset() {
    // Clears the point buffers, history and bounds; dots, segments, the curve and previousPoint
    // keep their contents.
    controlPoints.clear();
    pathPoints.clear();
    history.clear();
    maxY = -1.0F;
    minY = -1.0F;
    maxX = -1.0F;
    minX = -1.0F;
  }

  @Override
  public void draw(Canvas canvas) {
    // Switches the shared paint to FILL so circles and ovals are drawn solid; PenConfig creates
    // the paint with STROKE.
    paint.setStyle(Paint.Style.FILL);
    if (pathPoints != null && pathPoints.size() >= 1) {
      // With exactly two path points and two control points while capturing, the stroke becomes
      // one dot. The second path point is replaced by the last control point, queued in dots for
      // flushing, and drawn as a circle of radius 10.
      if (pathPoints.size() == 2 && controlPoints.size() == 2 && capturing) {
        ControllerPoint controllerPoint = (ControllerPoint) controlPoints.get(1);
        pathPoints.set(1, controllerPoint);
        dots.add(controllerPoint);
        canvas.drawCircle(controllerPoint.x, controllerPoint.y, 10f, paint);
        return;
      }
      currentPoint = (ControllerPoint) pathPoints.get(0);
      drawStrokeBody(canvas);
    }
  }

  @Override
  public boolean isPaintNull() {
    return paint == null;
  }

  @Override
  public boolean handleTouch(MotionEvent motionEvent, Canvas canvas) {
    // The sample is read from a copy obtained from the event, and every branch recycles that copy
    // once it has been converted.
    MotionEvent eventCopy = MotionEvent.obtain(motionEvent);
    int action = motionEvent.getActionMasked();
    switch (action) {
      // 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE; every other action goes to the base
      // class, which returns false.
      case 0:
        beginStroke(toTouchSample(eventCopy), canvas);
        eventCopy.recycle();
        return true;
      case 1:
        onPenUp(toTouchSample(eventCopy), canvas);
        eventCopy.recycle();
        return true;
      case 2:
        onPenMove(toTouchSample(eventCopy), canvas);
        eventCopy.recycle();
        // Checked after the move has appended its samples, so a buffer that reaches 501 points is
        // committed at once.
        if (pathPoints.size() > 500) {
          commitSegment(canvas);
        }
        return true;
      default:
        eventCopy.recycle();
        return super.handleTouch(motionEvent, canvas);
    }
  }

  @Override
  public void setPaint(Paint paint) {
    this.paint = paint;
  }

  /**
   * Speed-based width: the exponent is -ln(2*factor) times a 60/40 blend of current and previous
   * speed, capped at -0.4. With factor 1.5 and stroke width 46, speed 0 gives 46*e^-0.4 ≈ 30.8 and
   * speed 1 gives 46/3 ≈ 15.3. Faster movement draws thinner, never wider than about 0.67 of the
   * stroke width.
   */
  public double calcWidth(double speed, double previousSpeed, double factor) {
    double min = Math.min(-0.4, Math.log(factor * 2.0) * -((speed * 0.6) + (previousSpeed * 0.4)));
    return paint.getStrokeWidth() * Math.exp(min);
  }

  public TouchSample toTouchSample(MotionEvent motionEvent) {
    return new TouchSample(motionEvent.getX(), motionEvent.getY(),
            motionEvent.getPressure(), motionEvent.getToolType(0));
  }

  protected abstract void drawSegment(Canvas canvas, ControllerPoint start, ControllerPoint end, Paint paint);

  protected abstract void drawStrokeBody(Canvas canvas);

  /**
   * Skips zero-length pairs, so repeated identical samples draw nothing.
   */
  protected void drawSegmentIfMoved(Canvas canvas, ControllerPoint start, ControllerPoint end, Paint paint) {
    if (start.x == end.x && start.y == end.y) {
      return;
    }
    drawSegment(canvas, start, end, paint);
  }

  protected abstract void addSamples(double distance);


  public void onPenMove(TouchSample touchSample, Canvas canvas) {
    ControllerPoint controllerPoint = new ControllerPoint(touchSample.x, touchSample.y);
    updateBounds(controllerPoint);
    // Distance scaled by 0.02 (written as a widened float literal) serves as speed; a 50 px move
    // gives 1.0.
    double hypot = Math.hypot(controllerPoint.x - previousPoint.x, controllerPoint.y - previousPoint.y) * 0.019999999552965164d;
    // Fewer than two control points means this is the first move after touch-down. The curve is
    // seeded from the down point to here, and the width blends in lastSpeed, which is still 0.
    if (controlPoints.size() < 2) {
      if (touchSample.toolType == 2) {
        this.currentWidth = (touchSample.pressure * paint.getStrokeWidth());
      } else {
        this.currentWidth = calcWidth(hypot, lastSpeed, 1.5);
      }
      controllerPoint.width = (float) this.currentWidth;
      curve.setCurve(previousPoint, controllerPoint);
    } else {
      // Later moves record the speed and pass it as both current and previous speed. The width is
      // then clamped to at least a third of the stroke width (15.33 at width 46), and the point
      // extends the curve.
      this.lastSpeed = hypot;
      if (touchSample.toolType == 2) {
        this.currentWidth = (touchSample.pressure * paint.getStrokeWidth());
      } else {
        this.currentWidth = calcWidth(hypot, hypot, 1.5);
      }
      if (this.currentWidth < paint.getStrokeWidth() / 3.0f) {
        this.currentWidth = paint.getStrokeWidth() / 3.0f;
      }
      controllerPoint.width = (float) this.currentWidth;
      curve.addPoint(controllerPoint);
    }
    controlPoints.add(controllerPoint);
    // The number of samples is set by the raw pixel distance, not the scaled speed.
    addSamples(Math.hypot(controllerPoint.x - previousPoint.x, controllerPoint.y - previousPoint.y));
    previousPoint = controllerPoint;
  }


  public void onPenUp(TouchSample touchSample, Canvas canvas) {
    ArrayList arrayList;
    // Finger strokes end at width 0 so the stroke tapers; stylus strokes keep their pressure
    // width.
    currentPoint = new ControllerPoint(touchSample.x, touchSample.y);
    double hypot = Math.hypot(currentPoint.x - previousPoint.x, currentPoint.y - previousPoint.y);
    if (touchSample.toolType == 2) {
      currentPoint.width = (touchSample.pressure * paint.getStrokeWidth());
    } else {
      currentPoint.width = 0.0f;
    }
    controlPoints.add(currentPoint);
    curve.addPoint(currentPoint);
    // One sample per 10 px of the last step, plus one: a 15 px step gives step 0.5, so each loop
    // adds t = 0 and t = 0.5.
    double step = 1.0 / (((int) hypot / 10) + 1);
    for (double t = 0.0d; t < 1.0d; t += step) {
      ControllerPoint pointAt = curve.pointAt(t);
      updateBounds(pointAt);
      pathPoints.add(pointAt);
    }
    // advanceCurve bends the curve toward the up point, and the second loop samples that last
    // stretch.
    curve.advanceCurve();
    for (double t = 0.0d; t < 1.0d; t += step) {
      ControllerPoint pointAt2 = curve.pointAt(t);
      updateBounds(pointAt2);
      pathPoints.add(pointAt2);
    }
    if (pathPoints.size() >= 2) {
      ControllerPoint firstPoint = (ControllerPoint) pathPoints.get(0);
      ControllerPoint lastPoint = (ControllerPoint) pathPoints.get(pathPoints.size() - 1);
      // Nudge the end point so a stroke that ends where it began is still drawn
      if (firstPoint.x == lastPoint.x && firstPoint.y == lastPoint.y) {
        lastPoint.x += 4.0f;
        lastPoint.y += 4.0f;
      }
    }
    // The finished points are copied into history before drawing; capturing stays true until the
    // next stroke or commit resets it.
    arrayList = new ArrayList(this.pathPoints);
    this.history.add(arrayList);
    this.capturing = true;
    draw(canvas);
  }
}
