/*
 * Shows a thumbnail by first fading it in over the full screen, then zooming it to a target rect
 * computed below the label. reset hides the label and action icon, derives the target rect from
 * the label's height and bottom margin, places the thumbnail there and centres the hidden title in
 * it; createAnimator then plays a 200 ms fade-in followed by the zoom from the base class.
 */
package com.vivo.smartshot.thumbnail.animator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import com.vivo.smartshot.thumbnail.impl.TitleViewHolder
import com.vivo.smartshot.utils.Interpolators
import com.vivo.smartshot.utils.LogUtils2

class FensaBexNormalAnimator(context: Context, holder: TitleViewHolder) : AbstractThumbnailAnimator(context, holder) {

    override fun reset() {
        super.reset()
        // The thumbnail frame starts as the whole screen, from (0, 0) to the screen size.
        layoutThumbnailFrame(Rect(0, 0, getScreenSize().x, getScreenSize().y))
        layoutLabel(getTextSpaceHeight(), false)
        views2.label.alpha = 0f
        views2.label.visibility = View.GONE
        views2.actionIcon.visibility = View.GONE
        val fp = views2.label.layoutParams as FrameLayout.LayoutParams
        val y = getAdjustedTop((fp.height + fp.bottomMargin).toFloat())
        updateTargetRect(getCenterOffset(), y)
        placeAtRect(getTargetRect())
        centerView(getTargetRect())
        views2.titleView.alpha = 0f
    }

    override fun createAnimator(): Animator {
        val animatorSet = AnimatorSet()
        val alphaInAnimator = createAlphaInAnimator()
        val zoomAnimator = createZoomAnimator()
        animatorSet.playSequentially(alphaInAnimator, zoomAnimator)
        return animatorSet
    }

    private fun createAlphaInAnimator(): Animator {
        val anim = ValueAnimator.ofFloat(0f, 1f)
        anim.duration = 200
        anim.interpolator = Interpolators.getSmoothInterpolator()
        anim.addUpdateListener { animation ->
            val progress = animation.animatedValue as Float
            views2.thumbnail.alpha = progress
        }
        // The start callback forces the root visible and opaque and drops the thumbnail to alpha 0
        // before showing it, so the fade starts from invisible whatever state reset left.
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                LogUtils2.log(TAG, "onAlphaInStart")
                views2.root.visibility = View.VISIBLE
                views2.root.alpha = 1f
                views2.thumbnail.alpha = 0f
                views2.thumbnail.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                LogUtils2.log(TAG, "onAlphaInEnd")
            }
        })
        return anim
    }

    companion object {
        private const val TAG = "FensaBexNormalAnimator"
    }
}
