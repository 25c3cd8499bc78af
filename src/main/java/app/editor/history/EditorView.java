/*
 * Host view surface that editor layers call into. It exposes the display matrix, boundaries, clip
 * rect and screenshot geometry, and the current selection with its rotate, move and zoom actions.
 * It also adds, removes and commits operations and gives access to the operation steps controller.
 */
package app.editor.history;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;

import app.editor.overlay.Overlay;
import app.editor.overlay.ScalablePath;
import com.vivo.smartshot.editor.presenter.TouchRipple;

public interface EditorView {
    void invalidate();

    void setViewMode2(int viewMode);

    int getViewMode();

    Matrix getShowMatrix();

    RectF getFillModeBoundary();

    Overlay getSelectedOverlay();

    TouchRipple getSizeOrTrackLookDraw();

    /**
     * Operations are passed as ScalablePath, the same type OperationStack stores and transforms.
     */
    void addOperation(ScalablePath op);

    void removeOperation(ScalablePath op);

    void commitOperations();

    int getWidth();

    int getHeight();

    int getStableParentHeight();

    int getStableParentWidth();

    void setClipRect(RectF clipRect);

    RectF getClipRect();

    RectF getShowScreenShot();

    int getScreenShotWidth();

    int getScreenShotHeight();

    void clearSelection();

    Context getContext();

    void rotateSelectionBy(int viewMode, float pivotX, float pivotY);

    void moveSelectionBy(int viewMode, float tx, float ty);

    void zoomTo(float scale, float pivotX, float pivotY);

    RectF getGestureBoundary();

    OperationStepsController getOperationStepsController();
}
