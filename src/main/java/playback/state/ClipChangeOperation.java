package playback.state;

import android.graphics.RectF;

/**
 * A crop change, in image coordinates: undo restores the old rect, redo the new one.
 */
public class ClipChangeOperation implements EditStep {
    private final RectF oldRect;
    private final RectF newRect;

    public ClipChangeOperation(RectF oldRect, RectF newRect) {
        this.oldRect = oldRect;
        this.newRect = newRect;
    }

    public RectF getOldRect() {
        return oldRect;
    }

    public RectF getNewRect() {
        return newRect;
    }
}
