/*
 * Holds shared animation timing curves as static constants: one linear, the rest cubic Bézier
 * curves whose two control points are given to PathInterpolator as (x1, y1, x2, y2).
 */
package com.vivo.smartshot.screenshot;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

/**
 * Abstract only so it cannot be instantiated directly; every member is static.
 */
public abstract class Interpolators {

    /**
     * Linear interpolator.
     */
    public static final Interpolator linearInterpolator = new LinearInterpolator();

    public static final Interpolator standardInterpolator =
            new PathInterpolator(0.1f, 0.0f, 0.57f, 1.0f);

    public static final Interpolator quickInterpolator =
            new PathInterpolator(0.18f, 0.05f, 0.38f, 0.09f);

    // CUBIC (0.33, 0, 0.67, 1)
    public static final Interpolator emphasizedInterpolator =
            new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);

    /**
     * Decelerate interpolator.
     */
    public static final Interpolator decelerateInterpolator =
            new PathInterpolator(0.15f, 0.21f, 0.26f, 1f);
}
