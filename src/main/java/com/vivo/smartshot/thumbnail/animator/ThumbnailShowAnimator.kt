/*
 * Shows the thumbnail already at its target rect below the active view, with tip, label, overlay
 * and any effect frame at full alpha and the root at alpha 0, then plays a single fade animation
 * from the base class.
 */
package com.vivo.smartshot.thumbnail.animator

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.vivo.smartshot.thumbnail.impl.ShotSelectorViewHolder

class ThumbnailShowAnimator(context: Context, holder: ShotSelectorViewHolder) :
    SelectorThumbnailAnimator(context, holder) {

    override fun getViews() = selectorView

    override fun reset() {
        super.reset()
        layoutLabels()
        // The tip view follows isLabelVisible and the label follows isImageVisible; when a check
        // fails, that view keeps the alpha and visibility it had before.
        if (isLabelVisible()) {
            selectorView.tipView.alpha = 1f
            selectorView.tipView.visibility = View.VISIBLE
        }
        if (isImageVisible()) {
            selectorView.label.alpha = 1f
            selectorView.label.visibility = View.VISIBLE
        }
        selectorView.actionIcon.visibility = View.GONE
        val fp = getActiveView().layoutParams as FrameLayout.LayoutParams
        val y = fp.height + fp.bottomMargin - getIconPadding() + getTopOffset()
        updateTargetRect(getCenterOffset(), y)
        layoutThumbnail(getTargetRect())
        placeAtRect(getTargetRect())
        selectorView.overlay.visibility = View.VISIBLE
        selectorView.overlay.alpha = 1f
        selectorView.root.alpha = 0f
        // Without the effect, the selector view is set to gone rather than left as an earlier run
        // set it.
        if (isEffectVisible()) {
            layoutEffectFrame()
            selectorView.selectorView.visibility = View.VISIBLE
            selectorView.selectorView.setEffectAlpha(1f)
        } else {
            selectorView.selectorView.visibility = View.GONE
        }
    }

    override fun createAnimator(): Animator {
        val root = AnimatorSet()
        val fadeAnimator = createFadeAnimator()
        root.play(fadeAnimator)
        return root
    }
}
