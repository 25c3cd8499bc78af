/*
 * A mutable bean with no logic: every getter returns what its setter stored, and a new instance
 * starts with all flags false, all numbers zero and all points and paths null. Nothing ties the
 * fields to one another, so whoever fills it must keep them consistent.
 */
package state;

import android.graphics.Path;

import image.fill.FillRegion;

/**
 * One lasso selection: the stroke and the filled outline, the crop box in view pixels, the
 * stroke's end points and whether the stroke was closed. LassoModel keeps these in its undo
 * history; LassoShotView draws from them.
 */
public class LassoState {
    /**
     * closed and open are separate fields; the class does not keep them opposite, so both may be
     * true, or both false, at once.
     */
    private boolean closed;
    private boolean open;
    private boolean drawing;
    private boolean released;
    /**
     * The four edges are stored as given; nothing ensures left ≤ right or top ≤ bottom, so code
     * that derives a width or height from them must allow for a negative result.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int viewWidth;
    private int viewHeight;
    private FillRegion.FloatPoint minPoint;
    private FillRegion.FloatPoint maxPoint;
    private Path lassoPath;
    private Path fillPath;

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isDrawing() {
        return drawing;
    }

    public void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }

    public boolean isReleased() {
        return released;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public FillRegion.FloatPoint getMinPoint() {
        return minPoint;
    }

    public void setMinPoint(FillRegion.FloatPoint minPoint) {
        this.minPoint = minPoint;
    }

    public FillRegion.FloatPoint getMaxPoint() {
        return maxPoint;
    }

    public void setMaxPoint(FillRegion.FloatPoint maxPoint) {
        this.maxPoint = maxPoint;
    }

    public Path getLassoPath() {
        return lassoPath;
    }

    /**
     * Keeps the caller's Path itself, not a copy; changing that path later also changes this saved
     * state, which matters once it sits in an undo history.
     */
    public void setLassoPath(Path lassoPath) {
        this.lassoPath = lassoPath;
    }

    public Path getFillPath() {
        return fillPath;
    }

    public void setFillPath(Path fillPath) {
        this.fillPath = fillPath;
    }
}
