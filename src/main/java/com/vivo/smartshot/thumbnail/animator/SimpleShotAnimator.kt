/*
 * Adapts SimpleDropAnimator to a TitleViewHolder: reset prepares the drop animator for the current
 * screen and restyles the thumbnail with a black background and a 5 dp white border at border
 * alpha 0, and createAnimator hands back the drop sequence.
 */
package com.vivo.smartshot.thumbnail.animator

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.fensabex.util.dpToPx
import com.vivo.smartshot.thumbnail.impl.TitleViewHolder

class SimpleShotAnimator(context: Context, holder: TitleViewHolder) : AbstractThumbnailAnimator(context, holder) {
    private val provider = SimpleDropAnimator(context, holder.createHolder())

    override fun reset() {
        // Screen size goes first, since resetViews reads the scaleRatio it sets.
        provider.setScreenSize(getScreenSize())
        provider.resetViews()
        views2.overlay.visibility = View.GONE
        views2.label.visibility = View.GONE
        (views2.thumbnail.layoutParams as FrameLayout.LayoutParams).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        views2.thumbnail.run {
            setBorderAlpha(0)
            setBgColor(Color.BLACK)
            background = null
            setBorderColor(Color.WHITE)
            setBorderWidth(dpToPx(getContext(), 5f))
        }
    }

    override fun createAnimator(): Animator {
        return provider.createAnimator()
    }
}
