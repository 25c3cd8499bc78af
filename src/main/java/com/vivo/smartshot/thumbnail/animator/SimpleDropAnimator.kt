/*
 * Runs a self-contained drop effect on a ThumbnailHolder: a brief flash of the secondary image,
 * then the thumbnail shrinking in while the primary image dims behind it, then, after a pause, the
 * thumbnail shrinking further as everything fades out. setScreenSize must be called before
 * resetViews or freeze, because both read scaleRatio, which is derived from the screen width.
 * createAnimator plays the three stages in order, about 260 + 300 + 500 + 320 = 1380 ms in total,
 * and makes the container visible when the set starts.
 */
package com.vivo.smartshot.thumbnail.animator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.vivo.smartshot.R
import com.vivo.smartshot.utils.LogUtils2
import screenshot.ui.AnimatorProvider
import screenshot.ui.ThumbnailHolder

class SimpleDropAnimator(private val context: Context, val views: ThumbnailHolder) : AnimatorProvider {
    /**
     * Extra scale added to 1 for the thumbnail at rest; stays 0 until setScreenSize runs.
     */
    private var scaleRatio = 0f
    private val screenSize = Point()
    private val baseSize = context.resources.getDimension(R.dimen.simple_shot_base_size)

    override fun createAnimator(): Animator {
        val animator = AnimatorSet()
        val fadeInAnimator = createFadeInAnimator()
        val dropInAnimator = createDropInAnimator()
        val dropOutAnimator = createDropOutAnimator()
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                views.container.alpha = 1f
                views.container.visibility = View.VISIBLE
            }
        })
        animator.playSequentially(fadeInAnimator, dropInAnimator, dropOutAnimator)
        return animator
    }

    /**
     * Jumps straight to the state at the end of the drop-in: primary image at half alpha,
     * secondary image gone, and the thumbnail scaled to 0.725 plus scaleRatio.
     */
    fun freeze() {
        LogUtils2.log(TAG, "freeze")
        views.container.alpha = 1f
        views.container.visibility = View.VISIBLE
        views.primaryImage.alpha = 0.5f
        views.primaryImage.visibility = View.VISIBLE
        views.thumbnail.alpha = 1f
        views.thumbnail.visibility = View.VISIBLE
        views.secondaryImage.alpha = 0f
        views.secondaryImage.visibility = View.GONE
        val dropScale = scaleRatio + 1f - 0.27499998f
        views.thumbnail.scaleX = dropScale
        views.thumbnail.scaleY = dropScale
    }

    fun resetViews() {
        val lp = (views.thumbnail.layoutParams as FrameLayout.LayoutParams).apply {
            marginStart = 0
            topMargin = 0
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
            gravity = Gravity.CENTER
        }
        views.primaryImage.alpha = 0f
        views.primaryImage.visibility = View.VISIBLE
        views.thumbnail.layoutParams = lp
        views.thumbnail.translationX = 0f
        views.thumbnail.translationY = 0f
        // Resting scale is 1 + scaleRatio; the drop stages then animate from 1 downwards,
        // independent of scaleRatio.
        views.thumbnail.scaleX = scaleRatio + 1f
        views.thumbnail.scaleY = scaleRatio + 1f
        views.thumbnail.resetPivot()
        views.thumbnail.background = null
        views.thumbnail.setCoverAlpha(0f)
        views.thumbnail.resetState()
        views.thumbnail.visibility = View.GONE
        views.container.translationX = 0f
        views.container.translationY = 0f
        views.container.visibility = View.GONE
        views.secondaryImage.setBackgroundColor(ContextCompat.getColor(context, R.color.simple_capture_secondary_bg))
    }

    fun setScreenSize(size: Point) {
        screenSize.set(size.x, size.y)
        // For example, a base size of 108 px on a 1080 px wide screen gives scaleRatio 0.1 and a
        // resting scale of 1.1; this is float division, so a zero width yields a non-finite ratio.
        scaleRatio = baseSize / screenSize.x
    }

    private fun createFadeInAnimator(): Animator {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 260
        // 正弦曲线：先淡入再淡出
        animator.interpolator = Interpolator { fraction -> Math.sin(Math.PI * fraction).toFloat() }
        animator.addUpdateListener { values ->
            val imageView = views.secondaryImage
            imageView.alpha = values.animatedValue as Float
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                views.secondaryImage.alpha = 0f
                views.secondaryImage.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                views.secondaryImage.visibility = View.GONE
            }
        })
        return animator
    }

    private fun createDropInAnimator(): Animator {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 300
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                LogUtils2.log(TAG, "onDropInAnimationStart")
                views.thumbnail.alpha = 1f
                // The thumbnail view itself is opaque while setAllAlpha starts its content at 0,
                // and setSimpleAnimator(true) stays on until the drop-out ends.
                views.thumbnail.setAllAlpha(0f)
                views.thumbnail.visibility = View.VISIBLE
                views.thumbnail.setSimpleAnimator(true)
            }

            override fun onAnimationEnd(animation: Animator) {
                LogUtils2.log(TAG, "onDropInAnimationEnd")
            }
        })
        animator.addUpdateListener { values ->
            val progress = values.animatedValue as Float
            // Scale runs from 1 at progress 0 to 0.725 at progress 1, while the primary image
            // rises to half alpha.
            val scale = -0.27499998f * progress + 1f
            views.primaryImage.alpha = progress * 0.5f
            views.thumbnail.run {
                scaleX = scale
                scaleY = scale
                setAllAlpha(progress)
            }
        }
        return animator
    }

    private fun createDropOutAnimator(): Animator {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 320
        // The 500 ms start delay holds the dropped thumbnail on screen before it leaves.
        animator.startDelay = 500
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                LogUtils2.log(TAG, "onDropOutAnimationStart")
            }

            override fun onAnimationEnd(animation: Animator) {
                LogUtils2.log(TAG, "onDropOutAnimationEnd")
                views.primaryImage.visibility = View.GONE
                views.thumbnail.visibility = View.GONE
                views.thumbnail.setSimpleAnimator(false)
            }
        })
        animator.addUpdateListener { values ->
            val scale = -0.125f * (values.animatedValue as Float) + 0.725f
            views.primaryImage.alpha = 0.5f * (1 - values.animatedValue as Float)
            views.thumbnail.run {
                setAllAlpha(1 - values.animatedValue as Float)
                scaleX = scale
                scaleY = scale
            }
        }
        return animator
    }

    companion object {
        private const val TAG = "SimpleAnimator"
    }
}
