/*
 * Animates a TargetView through the same hover-snap phases, values, duration and easing as
 * FollowHelper, with two differences. actionUp reports its completion through onActionUpEnd on
 * mListener, a field inherited from TargetEventHelper. move scales distances by the factors the
 * caller passes instead of the target's own coefficients. Every other phase creates and starts an
 * independent animator, and nothing here tracks or cancels animators that are already running.
 */
package com.vivo.widget.hover.target;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.vivo.widget.hover.base.TargetEventHelper;
import com.vivo.widget.hover.view.TargetView;

public class MultiFollowHelper extends TargetEventHelper {

    /**
     * Same easing curve as in FollowHelper, held per instance and shared by all animators this
     * helper starts.
     */
    private final PathInterpolator pathInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);

    @Override
    public void actionDown(TargetView targetView) {
        // A null target returns early with no animation; every method here guards the same way.
        if (null == targetView) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Scale eases from the snapped coefficient back to 1 while alpha goes from the origin
        // alpha to the alpha coefficient, both over 217 ms.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(targetView, "scale",
                        targetView.getScaleCoefficient(), 1),
                ObjectAnimator.ofFloat(targetView, "alpha", targetView.getOriginAlpha(), targetView.getAlphaCoefficient()));
        animatorSet.setDuration(217L);
        animatorSet.setInterpolator(pathInterpolator);
        animatorSet.start();
    }

    @Override
    public void actionMove(TargetView targetView) {
        if (null == targetView) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Restores full opacity starting from the alpha coefficient rather than the view's current
        // alpha.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(targetView, "alpha", targetView.getAlphaCoefficient(), 1));
        animatorSet.setDuration(217L);
        animatorSet.setInterpolator(pathInterpolator);
        animatorSet.start();
    }

    @Override
    public void actionUp(TargetView targetView) {
        if (null == targetView) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Returns scale from 1 to the snapped coefficient and alpha to its origin. This is the
        // only method in this class that reports its completion.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(targetView, "scale", 1, targetView.getScaleCoefficient()),
                ObjectAnimator.ofFloat(targetView, "alpha", targetView.getAlphaCoefficient(),
                        targetView.getOriginAlpha()));
        animatorSet.setDuration(217L);
        animatorSet.setInterpolator(pathInterpolator);

        // onActionUpEnd fires when the set ends, so the listener runs once scale and alpha have
        // reached their final values. The listener is checked for null because it may be
        // unset.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.onActionUpEnd();
                }
            }
        });
        animatorSet.start();
    }

    @Override
    public void actionUpWithExit(TargetView targetView) {
        if (null == targetView) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Leaves the snapped state in one set: scale goes to 1, translation runs from the wrapped
        // View's current values back to the stored origins, and alpha returns to its origin. No
        // listener is notified.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(targetView, "scale",
                        targetView.getScaleCoefficient(), 1),
                ObjectAnimator.ofFloat(targetView, "translationX",
                        targetView.getTargetView().getTranslationX(),
                        targetView.getOriginTranslationX()),
                ObjectAnimator.ofFloat(targetView, "translationY",
                        targetView.getTargetView().getTranslationY(),
                        targetView.getOriginTranslationY()),
                ObjectAnimator.ofFloat(targetView, "alpha", targetView.getAlphaCoefficient(),
                        targetView.getOriginAlpha()));

        animatorSet.setDuration(217L);
        animatorSet.setInterpolator(pathInterpolator);
        animatorSet.start();
    }

    /**
     * 进入吸附状态
     *
     * @param targetView 目标控件
     */
    @Override
    public void enter(TargetView targetView) {
        if (null == targetView) {
            return;
        }
        // Scale starts from a fixed 1 rather than the current scale.
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "scale",
                1, targetView.getScaleCoefficient());
        animator.setDuration(217L);
        animator.setInterpolator(pathInterpolator);
        animator.start();
    }

    @Override
    public void exit(TargetView targetView) {
        if (null == targetView) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Like actionUpWithExit minus the alpha animator, so alpha keeps the value the previous
        // animation set.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(targetView, "scale",
                        targetView.getScaleCoefficient(), 1f),
                ObjectAnimator.ofFloat(targetView, "translationX",
                        targetView.getTargetView().getTranslationX(),
                        targetView.getOriginTranslationX()),
                ObjectAnimator.ofFloat(targetView, "translationY",
                        targetView.getTargetView().getTranslationY(),
                        targetView.getOriginTranslationY())
        );
        animatorSet.setDuration(217L);
        animatorSet.setInterpolator(pathInterpolator);
        animatorSet.start();
    }


    /**
     * 移动View
     *
     * @param targetView  目标控件
     * @param xDistance   x轴移动的距离
     * @param yDistance   y轴移动的距离
     * @param offsetX     x轴上的偏移量
     * @param offsetY     y轴上的偏移量
     * @param moveFactorX x轴上的移动系数
     * @param moveFactorY y轴上的移动系数
     */
    @Override
    public void move(TargetView targetView, int xDistance, int yDistance,
                     int offsetX, int offsetY, float moveFactorX, float moveFactorY) {
        if (null == targetView) {
            return;
        }
        View target = targetView.getTargetView();
        // The distance is multiplied by the caller's moveFactorX/moveFactorY and added to the
        // current translation, with no animation. For example, xDistance 12 with factor 0.5 adds 6
        // px, and each call builds on the last.
        target.setTranslationX(target.getTranslationX() + xDistance * moveFactorX);
        target.setTranslationY(target.getTranslationY() + yDistance * moveFactorY);
    }

}
