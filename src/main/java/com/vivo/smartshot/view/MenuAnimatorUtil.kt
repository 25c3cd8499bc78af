/*
 * Pops a view in or out by animating scale and alpha together. The running AnimatorSet is stored
 * in a view tag, so a new show or hide first cancels it and then continues from the view's current
 * scale and alpha. This lets a half-finished animation reverse smoothly. Hide ends with the view
 * GONE. Show makes it VISIBLE when it starts and runs a callback when it ends. Calling
 * prepareHidden before the first show makes the view grow in from a scale of 0.3.
 */
package com.vivo.smartshot.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.PathInterpolator

object MenuAnimatorUtil {
    /**
     * Sets the collapsed starting state. Without it, a view that was never hidden starts at full
     * scale and alpha, so show has nothing to animate.
     */
    fun prepareHidden(view: View) {
        view.setScaleX(0.3f)
        view.setScaleY(0.3f)
        view.setAlpha(0.0f)
    }

    fun hide(view: View) {
        // The running animator is kept in the view's tag so it can be cancelled
        val currentAnimator = view.getTag(2131296275) as Animator?
        if (currentAnimator != null) {
            currentAnimator.cancel()
            view.setTag(2131296275, (null as Any?))
        }

        // Hide shrinks only to 0.8 while it fades out, so a show that follows grows from 0.8
        // unless prepareHidden resets the view to 0.3.
        val scaleAnimator = ValueAnimator.ofFloat(*floatArrayOf(view.getScaleX(), 0.8f))
        scaleAnimator.setDuration(150L)
        scaleAnimator.setInterpolator(PathInterpolator(0.25f, 0.1f, 0.14f, 1.0f))
        scaleAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
            val value = animation.animatedValue as Float
            view.setScaleX(value)
            view.setScaleY(value)
        })

        val alphaAnimator = ValueAnimator.ofFloat(*floatArrayOf(view.getAlpha(), 0.0f))
        alphaAnimator.setDuration(150L)
        alphaAnimator.setInterpolator(PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f))
        alphaAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
            val alpha = animation.animatedValue as Float
            view.setAlpha(alpha)
        })

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(scaleAnimator, alphaAnimator)
        animatorSet.addListener(HideAnimatorListener(view))
        animatorSet.start()
        // The tag is stored after start, so it replaces the null that the old set's listener may
        // have written during cancel.
        view.setTag(2131296275, animatorSet)
    }

    fun show(
        view: View, onShowFinished: () -> Unit = {}
    ) {
        val currentAnimator = view.getTag(2131296275) as Animator?
        if (currentAnimator != null) {
            currentAnimator.cancel()
            view.setTag(2131296275, (null as Any?))
        }

        // Scale runs for 300 ms and alpha for 250 ms, so the view is fully opaque before it
        // reaches full size. The set ends after the longer 300 ms.
        val scaleAnimator = ValueAnimator.ofFloat(*floatArrayOf(view.getScaleX(), 1.0f))
        scaleAnimator.setDuration(300L)
        scaleAnimator.setInterpolator(PathInterpolator(0.25f, 0.1f, 0.14f, 1.0f))
        scaleAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
            val value = animation.animatedValue as Float
            view.setScaleX(value)
            view.setScaleY(value)
        })

        val alphaAnimator = ValueAnimator.ofFloat(*floatArrayOf(view.getAlpha(), 1.0f))
        alphaAnimator.setDuration(250L)
        alphaAnimator.setInterpolator(PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f))
        alphaAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
            val alpha = animation.animatedValue as Float

            view.setAlpha(alpha)
        })

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(scaleAnimator, alphaAnimator)
        animatorSet.addListener(ShowAnimatorListener(view, onShowFinished))
        animatorSet.start()
        view.setTag(2131296275, animatorSet)
    }

    /**
     * Clears the tag so a later call finds no animator to cancel, then removes the view from
     * layout.
     */
    private class HideAnimatorListener(private val view: View) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animator: Animator) {
            view.setTag(2131296275, (null as Any?))
            view.setVisibility(View.GONE)
        }

    }

    private class ShowAnimatorListener(private val view: View, private val onShowFinished: () -> Unit) :
        AnimatorListenerAdapter() {

        override fun onAnimationEnd(animator: Animator) {
            view.setTag(2131296275, (null as Any?))
            onShowFinished()
        }

        /**
         * Making the view visible at start undoes the GONE set by a hide that was just cancelled.
         */
        override fun onAnimationStart(animator: Animator) {
            view.setVisibility(View.VISIBLE)
        }

    }
}
