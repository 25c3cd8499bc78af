/*
 * Contract for drawing tools that take a paint, draw their state on a canvas and can be reset.
 * handleTouch returns false by default, so events a tool does not handle are not consumed.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

public abstract class StrokeTool {
    public abstract void reset();
    public abstract void draw(Canvas canvas);

    public abstract boolean isPaintNull();

    public boolean handleTouch(MotionEvent event, Canvas canvas) {
        // Default implementation does nothing.
        return false;
    }

    public abstract void setPaint(Paint paint);
}
