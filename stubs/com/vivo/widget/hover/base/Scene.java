// Stand-in for com.vivo.widget.hover.base.Scene, a hover "scene" of the vendor pointer hover-effect library
// (this class is absent here; other parts of the library are in src/main/java). A scene groups hover
// targets: it keeps their outer rects as the region in which the pointer stays snapped to them, the
// duration of the shadow's move between targets, and how far a pointer move shifts the target and the
// shadow (the first pair of factors is the target's, the second the shadow's). Only what the library's
// classes use is here.
package com.vivo.widget.hover.base;

import android.graphics.Rect;

import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.List;

public abstract class Scene {
    /** Defaults of this stand-in for scenes made without arguments. */
    private static final long DEFAULT_MOVE_DURATION = 340L;
    private static final float DEFAULT_MOVE_FACTOR = 0.05f;

    private final long moveDuration;
    private final float[] targetMoveFactors;
    private final float[] hoverMoveFactors;
    protected final List<Rect> targetRects = new ArrayList<>();
    protected final Rect bounds = new Rect();

    protected Scene() {
        this(DEFAULT_MOVE_DURATION, DEFAULT_MOVE_FACTOR, DEFAULT_MOVE_FACTOR, DEFAULT_MOVE_FACTOR,
                DEFAULT_MOVE_FACTOR);
    }

    protected Scene(long moveDuration, float targetMoveX, float targetMoveY, float hoverMoveX,
            float hoverMoveY) {
        this.moveDuration = moveDuration;
        this.targetMoveFactors = new float[] {targetMoveX, targetMoveY};
        this.hoverMoveFactors = new float[] {hoverMoveX, hoverMoveY};
    }

    public long getMoveDuration() {
        return moveDuration;
    }

    public float[] getTargetMoveFactors() {
        return targetMoveFactors.clone();
    }

    public float[] getHoverMoveFactors() {
        return hoverMoveFactors.clone();
    }

    public void clearRegion() {
        targetRects.clear();
        bounds.setEmpty();
    }

    public void addTarget(TargetView target) {
        Rect outer = target.getOuterRect();
        if (outer.isEmpty()) {
            return;
        }
        targetRects.add(new Rect(outer));
        bounds.union(outer);
    }

    /** Whether the pointer is inside the region of this scene's targets: by default their bounds. */
    public boolean isInRegion(int x, int y) {
        return bounds.contains(x, y);
    }
}
