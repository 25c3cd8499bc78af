/*
 * Shows an already placed thumbnail with its label and title fully opaque and the root at alpha 0,
 * then plays one fade animation whose start delay depends on the shot type. setShotType is read
 * only when createAnimator runs, so it needs to be called before that.
 */
package com.vivo.smartshot.thumbnail.animator

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.vivo.smartshot.thumbnail.impl.TitleViewHolder

class ShotTypeAnimator(context: Context, holder: TitleViewHolder) : AbstractThumbnailAnimator(context, holder) {
    private var shotType = ""

    override fun reset() {
        super.reset()
        layoutLabel(getTextSpaceHeight(), false)
        views2.label.alpha = 1f
        views2.label.visibility = View.VISIBLE
        views2.actionIcon.visibility = View.GONE
        val fp = views2.label.layoutParams as FrameLayout.LayoutParams
        val y = fp.height + fp.bottomMargin - getIconPadding() + getTopOffset()
        updateTargetRect(getCenterOffset(), y)
        layoutThumbnail(getTargetRect())
        placeAtRect(getTargetRect())
        views2.overlay.visibility = View.VISIBLE
        views2.overlay.alpha = 1f
        views2.root.alpha = 0f
        centerView(getTargetRect())
        views2.titleView.alpha = 1f
    }

    fun setShotType(shotType: String) {
        this.shotType = shotType
    }

    override fun createAnimator(): Animator {
        val root = AnimatorSet()
        val fadeOutAnim = createFadeAnimator()
        // Long shots wait 300 ms; pattern, rect, daub and lasso shots wait 400 ms; GIF and area
        // records wait 200 ms. Any other value, including before setShotType is called, keeps the
        // start delay createFadeAnimator gave.
        when (shotType) {
            "longshot" -> {
                fadeOutAnim.startDelay = 300
            }
            "patternshot", "rectshot" -> {
                fadeOutAnim.startDelay = 400
            }
            "gifrecord", "arearecord" -> {
                fadeOutAnim.startDelay = 200
            }
            "daubshot" -> {
                fadeOutAnim.startDelay = 400
            }
            "lassoshot" -> {
                fadeOutAnim.startDelay = 400
            }
            else -> {
            }
        }
        root.play(fadeOutAnim)
        return root
    }
}
