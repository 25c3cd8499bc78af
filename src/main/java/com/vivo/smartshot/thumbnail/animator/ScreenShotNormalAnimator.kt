/*
 * Plays the capture animation: the icon view, laid over the capture frame, flashes in and out
 * while the thumbnail zooms to its target rect. reset sizes the icon to frameRect, hides the tip,
 * label, action icon and selector view, and derives the target rect from the active view;
 * createAnimator runs the flash and the zoom together, with the zoom held back until the flash
 * peaks.
 */
package com.vivo.smartshot.thumbnail.animator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.vivo.smartshot.thumbnail.impl.ShotSelectorViewHolder
import com.vivo.smartshot.utils.LogUtils2

/**
 * 截图动画:
 * 先闪烁
 * 然后缩放至缩略图位置
 */
class ScreenShotNormalAnimator(context: Context, holder: ShotSelectorViewHolder) :
    SelectorThumbnailAnimator(context, holder) {

    override fun reset() {
        super.reset()
        // Pinning the icon to START|TOP with margins equal to frameRect's left and top makes it
        // cover exactly the captured frame.
        selectorView.icon.layoutParams = (selectorView.icon.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = Gravity.START or Gravity.TOP
            width = frameRect.width()
            height = frameRect.height()
            marginStart = frameRect.left
            topMargin = frameRect.top
        }
        layoutThumbnailFrame(frameRect)
        layoutLabels()
        selectorView.tipView.alpha = 0f
        selectorView.tipView.visibility = View.GONE
        selectorView.label.alpha = 0f
        selectorView.label.visibility = View.GONE
        selectorView.actionIcon.visibility = View.GONE
        val fp = getActiveView().layoutParams as FrameLayout.LayoutParams
        // The target top comes from the active view's height plus bottom margin, passed through
        // getAdjustedTop.
        val y = getAdjustedTop((fp.height + fp.bottomMargin).toFloat())
        updateTargetRect(getCenterOffset(), y)
        placeAtRect(getTargetRect())

        if (isEffectVisible()) {
            layoutEffectFrame()
        }
        selectorView.selectorView.visibility = View.GONE
    }

    override fun createAnimator(): Animator {
        val animatorSet = AnimatorSet()
        val flashAnimator = createFlashAnimator()
        val zoomAnimator = createZoomAnimator()
        // 300 × 0.57 = 171 ms, close to the flash peak at 4/7 of 300 ≈ 171.4 ms, so the zoom
        // starts as the flash begins to fade and overlaps its last 129 ms.
        zoomAnimator.startDelay = (FLASH_DURATION * 0.57f).toLong()
        animatorSet.playTogether(flashAnimator, zoomAnimator)
        return animatorSet
    }

    private fun createFlashAnimator(): Animator {
        val flashAnimator = ValueAnimator.ofFloat(0f, 1f)
        flashAnimator.duration = FLASH_DURATION
        flashAnimator.addUpdateListener { animation ->
            val progress = animation.animatedValue as Float
            // 前 4/7 淡入，之后淡出
            if (progress <= 0.5714286f) {
                // 1.75 ≈ 7/4, so alpha climbs from 0 to 1 exactly at progress 4/7.
                selectorView.icon.alpha = progress * 1.7499999f
            } else {
                // 2.333 ≈ 7/3, the inverse of the remaining 3/7, so alpha falls from 1 back to 0
                // at progress 1.
                selectorView.icon.alpha = 1.0f - (progress - 0.5714286f) * 2.3333335f
            }
        }
        flashAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                LogUtils2.log(TAG, "FlashAnimationStart")
                selectorView.root.alpha = 1f
                selectorView.root.visibility = View.VISIBLE

                selectorView.thumbnail.alpha = 1f
                selectorView.thumbnail.visibility = View.VISIBLE

                selectorView.icon.alpha = 0f
                selectorView.icon.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                LogUtils2.log(TAG, "FlashAnimationEnd")
                selectorView.icon.visibility = View.GONE
            }
        })
        return flashAnimator
    }

    companion object {
        private const val TAG = "ScreenShotNormalAnimator"
        private const val FLASH_DURATION = 300L
    }
}
