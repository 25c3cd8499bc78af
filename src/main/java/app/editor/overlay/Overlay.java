package app.editor.overlay;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import app.accessibility.TouchExploreHelper;

/**
 * An editable overlay (shape or text) between a start and an end point in image coordinates; the
 * mapped points are the same points in view coordinates after the last transform. It is also the
 * selectable overlay that PresenterController moves, rotates, copies and deletes.
 */
public interface Overlay extends ScalablePath {
    /** Drawing group: 1 pixel layer (doodle, mosaic, eraser), 2 drawn above it (shape, text). */
    int getOverlayType();

    /** The tool the overlay belongs to (4 shape, 5 text). */
    int getOverlayKind();

    int getViewId();

    boolean isSelected();

    void setSelected(boolean selected);

    /** The snapshot taken when the overlay was selected; compared with it on deselection. */
    Overlay getParentOverlay();

    void setParentOverlay(Overlay parent);

    PointF getStart();

    PointF getEnd();

    PointF getMappedStartPoint();

    PointF getMappedEndPoint();

    float getDegree();

    void setDegree(float degree);

    void setVirtualViewHelper(TouchExploreHelper helper);

    void setActive(boolean active);

    /** Takes the content of other, then maps it through matrix. */
    void copyFrom(Overlay other, Matrix matrix);

    boolean isSameAs(Overlay other);

    /** Bounds in view coordinates. */
    void fillBounds(RectF outBounds);

    Overlay duplicate();

    void updateBounds(float l, float t, float r, float b);

    void transform(Matrix matrix);

    @Override
    default int getKind() {
        return getOverlayType();
    }

    @Override
    default int getLevel() {
        return getOverlayKind();
    }

    @Override
    default void applyMatrix(Matrix matrix) {
        transform(matrix);
    }

    default PointF getTopLeft() {
        return getMappedStartPoint();
    }

    default PointF getBottomRight() {
        return getMappedEndPoint();
    }

    default float getRotation() {
        return getDegree();
    }

    default void setRotation(float degree) {
        setDegree(degree);
    }

    default void getBounds(RectF outBounds) {
        fillBounds(outBounds);
    }

    default void setCoordinates(float l, float t, float r, float b) {
        updateBounds(l, t, r, b);
    }

    default void setHelper(TouchExploreHelper helper) {
        setVirtualViewHelper(helper);
    }

    default Overlay getOriginal() {
        return getParentOverlay();
    }

    default void setOriginal(Overlay original) {
        setParentOverlay(original);
    }

    default boolean hasCopy(Overlay other) {
        return isSameAs(other);
    }

    default boolean isCopyOf(Overlay other) {
        return isSameAs(other);
    }

    /** Shapes and texts keep a snapshot while selected, so their edits can be undone. */
    default boolean isDuplicate() {
        return true;
    }

    /** The rect between start and end, in image coordinates. */
    default RectF getDrawBounds() {
        PointF start = getStart();
        PointF end = getEnd();
        return new RectF(Math.min(start.x, end.x), Math.min(start.y, end.y),
                Math.max(start.x, end.x), Math.max(start.y, end.y));
    }

    default void copyPointsFrom(Overlay other) {
        getStart().set(other.getStart());
        getEnd().set(other.getEnd());
    }

    default boolean isSamePointsOverlay(Overlay other) {
        return getStart().equals(other.getStart()) && getEnd().equals(other.getEnd());
    }
}
