/*
 * Holds seven cubic Bezier PathInterpolator curves, built once in the static initializer and never
 * replaced. Each getter returns its stored object directly, so every caller shares the same
 * instance instead of getting a new curve. All getters are static except getStandardInterpolator,
 * which is reached through the instance field.
 */
package com.vivo.smartshot.utils;

import android.view.animation.PathInterpolator;

/**
 * 插值器的工具类
 */
public final class Interpolators {
    private static final PathInterpolator decelerateInterpolator;
    private static final PathInterpolator easeInOutInterpolator;
    private static final PathInterpolator easeInterpolator;
    private static final PathInterpolator emphasizedInterpolator;
    /**
     * Exists only for getStandardInterpolator, which is an instance method, unlike the other
     * getters.
     */
    public static final Interpolators instance;
    private static final PathInterpolator overshootInterpolator;
    private static final PathInterpolator smoothInterpolator;
    private static final PathInterpolator standardInterpolator;

    /**
     * Private, so the static initializer's single instance is the only one.
     */
    private Interpolators() {
    }

    static {
        instance = new Interpolators();
        // Cubic Bezier control points (x1, y1, x2, y2); every curve runs from (0, 0) to (1, 1).
        standardInterpolator = new PathInterpolator(0.25F, 0.45F, 0.3F, 1.0F);
        decelerateInterpolator = new PathInterpolator(0.2F, 0.15F, 0.0F, 1.0F);
        emphasizedInterpolator = new PathInterpolator(0.25F, 0.15F, 0.3F, 1.0F);
        easeInterpolator = new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F);
        // Its control points mirror each other about (0.5, 0.5): 0.33 + 0.67 = 1 and 0 + 1 = 1. So
        // halfway through the animation the output is exactly 0.5.
        easeInOutInterpolator = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);
        overshootInterpolator = new PathInterpolator(0.38F, 0.12F, 0.3F, 1.0F);
        smoothInterpolator = new PathInterpolator(0.31F, 0.1F, 0.5F, 1.0F);
    }

    /**
     * Returns the shared object, so callers should not expect a fresh copy.
     */
    public static final PathInterpolator getEaseInOutInterpolator() {
        return easeInOutInterpolator;
    }

    public static final PathInterpolator getEmphasizedInterpolator() {
        return emphasizedInterpolator;
    }

    public static final PathInterpolator getOvershootInterpolator() {
        return overshootInterpolator;
    }

    public static final PathInterpolator getSmoothInterpolator() {
        return smoothInterpolator;
    }

    public static final PathInterpolator getEaseInterpolator() {
        return easeInterpolator;
    }

    public final PathInterpolator getStandardInterpolator() {
        return standardInterpolator;
    }
}
