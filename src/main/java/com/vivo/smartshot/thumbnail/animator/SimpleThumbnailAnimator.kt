/*
 * Same drop sequence as SimpleShotAnimator, but for a ShotSelectorViewHolder: reset hides the
 * overlay, label, tip and selector views, lets the thumbnail wrap its content with a 5 dp white
 * border at alpha 0, and sizes the icon to frameRect.
 */
package com.vivo.smartshot.thumbnail.animator

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.fensabex.util.dpToPx
import com.vivo.smartshot.thumbnail.impl.ShotSelectorViewHolder

class SimpleThumbnailAnimator(context: Context, holder: ShotSelectorViewHolder) : SelectorThumbnailAnimator(context, holder) {
    private val provider = SimpleDropAnimator(context, holder.createHolder())

    override fun reset() {
        // setScreenSize must precede resetViews, which reads the scale ratio derived here.
        provider.setScreenSize(getScreenSize())
        provider.resetViews()
        // Only size and margins change here, so the icon keeps whatever gravity its layout params
        // already had.
        selectorView.icon.layoutParams = (selectorView.icon.layoutParams as FrameLayout.LayoutParams).apply {
            width = frameRect.width()
            height = frameRect.height()
            marginStart = frameRect.left
            topMargin = frameRect.top
        }
        selectorView.overlay.visibility = View.GONE
        selectorView.label.visibility = View.GONE
        selectorView.tipView.visibility = View.GONE
        selectorView.selectorView.visibility = View.GONE
        (selectorView.thumbnail.layoutParams as FrameLayout.LayoutParams).apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        selectorView.thumbnail.run {
            setBorderAlpha(0)
            setBorderColor(Color.WHITE)
            setBorderWidth(dpToPx(getContext(), 5f))
        }
    }

    override fun createAnimator(): Animator {
        return provider.createAnimator()
    }
}
