package app.graphics;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import app.editor.overlay.ScalablePath;

import java.util.List;

public interface DrawLayer
{
    // Applies default values for the arguments whose bits are set in the mask
    static void drawWithDefaults(DrawLayer layer, Canvas canvas, String text, float size, Matrix matrix, Path path, List firstList, List secondList, float firstValue, boolean firstFlag, float secondValue, boolean secondFlag, int mask, Object superMarker) {
        if (superMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: draw");
        }
        layer.draw(canvas, text, size, matrix, (mask & 0x10) != 0 ? null : path, (mask & 0x20) != 0 ? null : firstList,
                (mask & 0x40) != 0 ? null : secondList, (mask & 0x80) != 0 ? 0.0F : firstValue, (mask & 0x100) != 0 ? false : firstFlag,
                (mask & 0x200) != 0 ? 0.0F : secondValue, (mask & 0x400) != 0 ? false : secondFlag);
    }

    void onDraw(Canvas canvas);

    /** Ends the stroke in progress (the touch that closes it). */
    void onTouch(MotionEvent event);

    /** Adds one smart-mosaic item from regions given as flat x,y polygons. */
    void setItems(List<int[]> list, boolean flag);

    /**
     * Layers without an overlay keep this null default.
     */
    default ScalablePath getOverlay() {
        return null;
    }

    void clear();

    void setProgress(float scale, boolean firstFlag, boolean secondFlag);

    void draw(Canvas canvas, String text, float size, Matrix matrix, Path path, List<PointF> firstList, List<Integer> secondList, float firstValue, boolean firstFlag, float secondValue, boolean secondFlag);

    void onTouchEvent(MotionEvent event);
}
