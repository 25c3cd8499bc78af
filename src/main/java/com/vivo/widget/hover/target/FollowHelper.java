/*
 * Drives the hover-snap animations of one TargetView. Each touch phase (down, move, up,
 * up-with-exit) and each entry into or exit from the snapped state builds and starts a fresh
 * ObjectAnimator or AnimatorSet. These animate the target's scale, alpha or translation over 217
 * ms with one shared easing curve. All values come from the TargetView: its scale and alpha
 * coefficients describe the snapped look, and its origin alpha and origin translation are what the
 * exit paths return to. move is the only method that changes the view without animation, shifting
 * the wrapped View's translation directly.
 */
package com.vivo.widget.hover.target;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.vivo.widget.hover.base.TargetEventHelper;
import com.vivo.widget.hover.view.TargetView;

public class FollowHelper extends TargetEventHelper {

    /**
     * Cubic Bézier easing with control points (0.25, 0.45) and (0.3, 1). One instance is reused by
     * every animator this helper starts.
     */
    private final PathInterpolator pathInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);


    /**
     * 手指落下时，target的缩放与透明度动画
     *
     * @param targetView 目标控件
     */
    @Override
    public void actionDown(TargetView targetView) {
        // A null target makes the call a no-op; every method below guards the same way.
        if (null == targetView) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Pressing reverses the snapped scale: scale eases from the coefficient back to 1 while
        // alpha moves from the origin alpha to the alpha coefficient. The property names resolve
        // to setters on TargetView, not on the wrapped View.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(targetView, "scale",
                        targetView.getScaleCoefficient(), 1),
                ObjectAnimator.ofFloat(targetView, "alpha", targetView.getOriginAlpha(), targetView.getAlphaCoefficient()));
        animatorSet.setDuration(217L);
        animatorSet.setInterpolator(pathInterpolator);
        animatorSet.start();
    }

    /**
     * 手指移动时，target的透明度动画
     *
     * @param targetView 目标控件
     */
    @Override
    public void actionMove(TargetView targetView) {
        if (null == targetView) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Alpha starts from the coefficient rather than the view's current alpha, so a move during
        // a running down-animation jumps alpha to the coefficient before easing to fully opaque.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(targetView, "alpha", targetView.getAlphaCoefficient(), 1));
        animatorSet.setDuration(217L);
        animatorSet.setInterpolator(pathInterpolator);
        animatorSet.start();
    }

    /**
     * 手指抬起时，target的缩放与透明度还原动画
     *
     * @param targetView 目标控件
     */
    @Override
    public void actionUp(TargetView targetView) {
        if (null == targetView) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Mirror of actionDown: scale goes from 1 back to the coefficient and alpha returns to the
        // origin, leaving the target in its snapped look.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(targetView, "scale", 1, targetView.getScaleCoefficient()),
                ObjectAnimator.ofFloat(targetView, "alpha", targetView.getAlphaCoefficient(),
                        targetView.getOriginAlpha()));
        animatorSet.setDuration(217L);
        animatorSet.setInterpolator(pathInterpolator);
        animatorSet.start();
    }

    /**
     * 手指抬起，直接退出吸附状态时target的还原动画
     *
     * @param targetView 目标控件
     */
    @Override
    public void actionUpWithExit(TargetView targetView) {
        if (null == targetView) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Start values for translation are read from the wrapped View's current translation, so
        // whatever offset move accumulated is animated back to the stored origin together with
        // scale and alpha.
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
        // Scale starts from a fixed 1, not the current value, so calling this mid-animation snaps
        // scale to 1 first.
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "scale",
                1, targetView.getScaleCoefficient());
        animator.setDuration(217L);
        animator.setInterpolator(pathInterpolator);
        animator.start();
    }

    /**
     * 退出吸附状态
     *
     * @param targetView 目标控件
     */
    @Override
    public void exit(TargetView targetView) {
        if (null == targetView) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Same as actionUpWithExit but without the alpha animator, so alpha stays wherever the
        // last animation left it.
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
     * 移动View，使用target自身的移动系数
     *
     * @param targetView   目标控件
     * @param xDistance    x轴移动的距离
     * @param yDistance    y轴移动的距离
     * @param offsetX      x轴上的偏移量
     * @param offsetY      y轴上的偏移量
     * @param moveFactorX  x轴上的移动系数
     * @param moveFactorY  y轴上的移动系数
     */
    @Override
    public void move(TargetView targetView, int xDistance, int yDistance,
                     int offsetX, int offsetY, float moveFactorX, float moveFactorY) {
        if (null == targetView) {
            return;
        }
        // The distance is scaled by the TargetView's own coefficients and added to the current
        // translation, so calls accumulate. For example, xDistance 10 with coefficient 0.2 adds 2
        // px to translationX each time.
        View target = targetView.getTargetView();
        target.setTranslationX(target.getTranslationX() + xDistance * targetView.getMoveCoefficientX());
        target.setTranslationY(target.getTranslationY() + yDistance * targetView.getMoveCoefficientY());
    }

}
