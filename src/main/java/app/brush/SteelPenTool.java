/*
 * Draws the stroke as a dense run of small vertical ovals between consecutive path points, each
 * sized by its point's width. Each drawn segment is also queued in segments with its widths scaled
 * by PenConfig.strokeScale. flushSegments replays the queued dots and segments onto another canvas
 * and empties both queues.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class SteelPenTool extends BaseStrokePen {

  private String name = "SteelPen";

  private void drawOvalSegment(Canvas canvas, double x, double y, double startWidth,
      double targetX,
      double targetY, double endWidth, Paint paint, boolean isNeedController) {
    if (isNeedController) {
      StrokeSegment segment = new StrokeSegment();
      segment.x = x;
      segment.y = y;
      segment.width = startWidth * PenConfig.strokeScale;
      segment.targetX = targetX;
      segment.targetY = targetY;
      segment.targetWidth = endWidth * PenConfig.strokeScale;
      segments.add(segment);
    }
    double distance = Math.hypot(x - targetX, y - targetY);

    // Ovals are packed closer on thicker pens: one per 2 px below width 6, one per 4 px above 60,
    // otherwise one per 3 px. At width 46 a 30 px segment gives 10 + 1 = 11 ovals, starting at the
    // start point and stopping one step short of the target.
    double length = paint.getStrokeWidth() < 6 ? distance / 2
        : paint.getStrokeWidth() > 60 ? distance / 4
            : distance / 3;

    double steps = (int) length + 1;

    double dx = (targetX - x) / steps;
    double dy = (targetY - y) / steps;
    double dw = (endWidth - startWidth) / steps;

    for (int i = 0; i < steps; i++) {
      RectF rect = new RectF();
      // Each oval is half as wide as it is tall: startWidth 20 gives a 10 × 20 box centred on the
      // current point.
      rect.set((float) (x - startWidth / 4), (float) (y - startWidth / 2),
          (float) (x + startWidth / 4),
          (float) (y + startWidth / 2));
      canvas.drawOval(rect, paint);
      x += dx;
      y += dy;
      startWidth += dw;
    }
  }

  @Override
  protected void drawSegment(Canvas canvas, ControllerPoint start,
      ControllerPoint end, Paint paint) {
    drawOvalSegment(canvas, start.x, start.y, start.width,
        end.x, end.y, end.width,
        paint, true);
  }

  @Override
  protected void drawStrokeBody(Canvas canvas) {
    ControllerPoint previous = (ControllerPoint) pathPoints.get(0);
    int i = 1;
    while (i < pathPoints.size()) {
      ControllerPoint current = (ControllerPoint) pathPoints.get(i);
      drawSegmentIfMoved(canvas, previous, current, paint);
      i++;
      previous = current;
    }
  }

  @Override
  protected void addSamples(double distance) {
    BezierCurve curve = this.curve;
    // One curve sample per 10 px, plus one. t stays below 1 because the next piece starts at this
    // piece's end, so a 15 px move adds samples at t = 0 and t = 0.5.
    double step = 1.0d / (((int) distance / 10) + 1);
    for (double t = 0.0d; t < 1.0d; t += step) {
      pathPoints.add(curve.pointAt(t));
    }
  }

  public void flushSegments(Canvas canvas, Paint paint) {
    // Dots use this tool's paint while segments use the passed paint; replayed segments are not
    // queued again.
    for (ControllerPoint dot : (List<ControllerPoint>) dots) {
      canvas.drawCircle(dot.x, dot.y, 10.0f, this.paint);
    }
    dots.clear();
    for (StrokeSegment segment : (List<StrokeSegment>) segments) {
      drawOvalSegment(canvas, segment.x, segment.y, segment.width, segment.targetX,
          segment.targetY, segment.targetWidth,
          paint, false);
    }
    segments.clear();
  }
}
