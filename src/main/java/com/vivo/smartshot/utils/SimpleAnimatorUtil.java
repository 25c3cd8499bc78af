package com.vivo.smartshot.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;

/**
 * Builds the small view animations of the menus and the area shot: one float property of a view
 * animated around a pivot, and a set that plays several together.
 */
public final class SimpleAnimatorUtil {
    public static final SimpleAnimatorUtil INSTANCE = new SimpleAnimatorUtil();

    private SimpleAnimatorUtil() {
    }

    /** Animates property of target through values; scaling happens around (pivotX, pivotY). */
    public ObjectAnimator createAnimator(View target, float pivotX, float pivotY, String property,
            TimeInterpolator interpolator, long duration, float... values) {
        target.setPivotX(pivotX);
        target.setPivotY(pivotY);
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, values);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        return animator;
    }

    /** A set that plays the animators together; the caller starts it. */
    public AnimatorSet playAnimators(Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        return set;
    }
}
