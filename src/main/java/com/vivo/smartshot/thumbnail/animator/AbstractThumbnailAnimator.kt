/*
 * Base for animators that drive a TitleViewHolder: prepareAnimation zeroes the label alpha and the
 * alpha of a visible title, then applyProgress fades both in as progress goes from 0 to 1.
 */
package com.vivo.smartshot.thumbnail.animator

import android.content.Context
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.vivo.smartshot.thumbnail.impl.TitleViewHolder

abstract class AbstractThumbnailAnimator(context: Context, private val views: TitleViewHolder)
    : ThumbnailBaseAnimator(context) {

    override fun getViews(): TitleViewHolder = views

    val views2 get() = views

    override fun reset() {
        super.reset()
        // Re-applies getThumbSize's width and height once the base reset has run.
        val size = getThumbSize()
        setThumbWidth(size.width)
        setThumbHeight(size.height)
    }

    override fun applyProgress(progress: Float) {
        views.label.alpha = progress
        // A hidden or gone title keeps its alpha, so only a visible title fades.
        if (views.titleView.visibility == View.VISIBLE) {
            views.titleView.alpha = progress
        }
    }

    override fun prepareAnimation() {
        views.label.alpha = 0f
        views.label.visibility = View.VISIBLE
        if (views.titleView.visibility == View.VISIBLE) {
            views.titleView.alpha = 0f
        }
    }

    fun centerView(r: RectF) {
        val view = views.titleView
        val lp = view.layoutParams as FrameLayout.LayoutParams
        lp.gravity = Gravity.START or Gravity.TOP
        // Measuring with UNSPECIFIED gives the title its natural size; e.g. r.left 100, r.width
        // 200 and measured width 80 give marginStart 100 + 60 = 160, centring it horizontally.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        lp.marginStart = (r.left + (r.width() - view.measuredWidth) * 0.5f).toInt()
        lp.topMargin = (r.top + (r.height() - view.measuredHeight) * 0.5f).toInt()
        view.layoutParams = lp
    }
}
