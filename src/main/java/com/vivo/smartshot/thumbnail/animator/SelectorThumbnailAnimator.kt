/*
 * Extends the base thumbnail animator with three optional views beside the captured thumbnail: the
 * holder's label, its tipView and the selector effect frame. Three flags, set before layout,
 * decide which of them layoutLabels and layoutEffectFrame place and which the zoom animation fades
 * in. applyRect must run first because it fixes the thumbnail size those layouts read. During the
 * base zoom, prepareAnimation runs once at start to show the enabled views at alpha 0, and
 * applyProgress then raises their alpha on each frame.
 */
package com.vivo.smartshot.thumbnail.animator

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.vivo.smartshot.R
import com.vivo.smartshot.thumbnail.SelectorSizeMode
import com.vivo.smartshot.thumbnail.impl.ShotSelectorViewHolder
import com.vivo.smartshot.utils.FensaBexUtil
import app.fensabex.util.fitRect
import screenshot.ui.ScreenshotViewHolder

abstract class SelectorThumbnailAnimator(
    context: Context,
    val selectorView: ShotSelectorViewHolder
) : ThumbnailBaseAnimator(context) {
    /**
     * Each flag gates one view throughout: imageVisible drives label, labelVisible drives tipView,
     * effectVisible drives the selector effect.
     */
    private var labelVisible = false
    private var imageVisible = false
    private var effectVisible = false
    /**
     * Copy of the last rect passed to applyRect; getLastRect and frameRect both return this same
     * instance, so callers see later updates.
     */
    private val lastRect = Rect()

    /**
     * On top of the base reset, clears the tip's offsets and restyles it, and hides the notice
     * view with its background set back to the notice colour.
     */
    override fun reset() {
        super.reset()
        selectorView.tipView.translationX = 0f
        selectorView.tipView.translationY = 0f
        stylizeLabel(selectorView.tipView)
        selectorView.noticeView.visibility = View.GONE
        selectorView.noticeView.background = ContextCompat.getDrawable(getContext(), R.color.screenshot_edit_notice_bg)
    }

    /**
     * Called by the base zoom frame callback with 0..1 once the zoom passes 62.5 percent; views
     * whose flag is off are left untouched.
     */
    override fun applyProgress(progress: Float) {
        if (imageVisible) {
            selectorView.label.alpha = progress
        }
        if (labelVisible) {
            selectorView.tipView.alpha = progress
        }
        if (effectVisible) {
            selectorView.selectorView.setEffectAlpha(progress)
        }
    }

    override fun prepareAnimation() {
        if (imageVisible) {
            selectorView.label.visibility = View.VISIBLE
            selectorView.label.alpha = 0f
        }
        if (labelVisible) {
            selectorView.tipView.visibility = View.VISIBLE
            selectorView.tipView.alpha = 0f
        }
        if (effectVisible) {
            selectorView.selectorView.visibility = View.VISIBLE
            selectorView.selectorView.setEffectAlpha(0f)
        }
    }

    /**
     * Returns the tip whenever it is enabled, otherwise the label, even if the label is disabled
     * too.
     */
    fun getActiveView(): View {
        return if (labelVisible) selectorView.tipView else selectorView.label
    }

    fun isLabelVisible(): Boolean = labelVisible

    fun isImageVisible(): Boolean = imageVisible

    fun isEffectVisible(): Boolean = effectVisible

    fun getLastRect(): Rect = lastRect

    val frameRect: Rect get() = lastRect


    /**
     * Must follow applyRect, setScreenSize and setMirrored, because the shared width from
     * getTextSpaceHeight and the start x read the thumbnail width, screen width and mirroring.
     */
    fun layoutLabels() {
        val labelWidth = getTextSpaceHeight()
        if (imageVisible) {
            layoutLabel(labelWidth, labelVisible)
        } else {
            selectorView.label.visibility = View.GONE
        }
        if (labelVisible) {
            selectorView.tipView.alpha = 1f
            selectorView.tipView.visibility = View.VISIBLE
            selectorView.tipView.setText(R.string.shot_thumbnail_tip_text)
            selectorView.tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().resources.getDimension(R.dimen.shot_dip_12))
            val startX = getLabelStartX(labelWidth)
            val size = measureLabel(R.string.shot_thumbnail_tip_text, labelWidth)
            val lp = (selectorView.tipView.layoutParams as FrameLayout.LayoutParams).apply {
                gravity = Gravity.START or Gravity.BOTTOM
                width = size.width
                height = size.height
                setMarginStart(startX.toInt())
                if (imageVisible) {
                    // Stack the tip above the label
                    val imgLp = selectorView.label.layoutParams as FrameLayout.LayoutParams
                    // Example: label bottomMargin 20, height 60, iconPadding 30 and edge gap 30
                    // give 20 + 60 - 60 + 30 = 50 px.
                    bottomMargin = (imgLp.bottomMargin + imgLp.height - getIconPadding() * 2 + getEdgeGap()).toInt()
                } else {
                    // Without a label the tip takes the label's own no-image slot: bottom margin
                    // minus icon padding.
                    bottomMargin = (getBottomMargin() - getIconPadding()).toInt()
                }
            }
            selectorView.tipView.layoutParams = lp
        } else {
            selectorView.tipView.visibility = View.GONE
        }
    }

    /**
     * Width is the thumbnail plus one border on each side; the frame's bottom edge sits gap px
     * above the bordered thumbnail, e.g. target top 1900, border 3, gap 24 and height 402 give
     * topMargin 1471. Needs updateTargetRect to have run.
     */
    fun layoutEffectFrame() {
        val gap = getContext().resources.getDimension(R.dimen.shot_dip_8)
        var height: Float
        if (FensaBexUtil.isFoldableInnerScreen(getContext()) || FensaBexUtil.isTablet()) {
            selectorView.selectorView.setSelectorSizeMode(SelectorSizeMode.medium)
            height = getContext().resources.getDimension(R.dimen.shot_dip_139)
        } else {
            selectorView.selectorView.setSelectorSizeMode(SelectorSizeMode.small)
            height = getContext().resources.getDimension(R.dimen.shot_dip_134)
        }
        val lp = selectorView.selectorView.layoutParams as FrameLayout.LayoutParams
        lp.width = (getThumbWidth() + getBorderWidth() * 2).toInt()
        lp.height = height.toInt()
        lp.gravity = Gravity.START or Gravity.TOP
        lp.setMarginStart((getTargetRect().left - getBorderWidth()).toInt())
        lp.topMargin = (getTargetRect().top - getBorderWidth() - gap - lp.height).toInt()
        selectorView.selectorView.layoutParams = lp
    }

    fun setLabelVisible(visible: Boolean) {
        labelVisible = visible
    }

    fun setImageVisible(visible: Boolean) {
        imageVisible = visible
    }

    fun setEffectVisible(visible: Boolean) {
        effectVisible = visible
    }

    /**
     * A screen-sized rect keeps the default thumbnail size; on a foldable, a rect starting at the
     * top-left and spanning the full width takes the fold width dimension with height by the
     * rect's aspect; any other rect goes through fitRect with half the default width and the
     * rect's aspect.
     */
    fun applyRect(rect: Rect) {
        lastRect.set(rect)
        val size = getThumbSize()
        if (rect.width() == getScreenSize().x && rect.height() == getScreenSize().y) {
            setThumbWidth(size.width)
            setThumbHeight(size.height)
        } else if (!FensaBexUtil.isFoldable() || rect.left != 0 || rect.top != 0 || rect.right != getScreenSize().x) {
            val scaled = fitRect(
                size.width * 0.5f,
                size.width * 0.5f * rect.height() / rect.width(),
                rect.width().toFloat(),
                rect.height().toFloat()
            )
            setThumbWidth(scaled.width())
            setThumbHeight(scaled.height())
        } else {
            setThumbWidth(getContext().resources.getDimension(R.dimen.shot_thum_pic_fold_width))
            setThumbHeight(getThumbWidth() * rect.height() / rect.width())
        }
    }

    override fun getViews(): ScreenshotViewHolder = selectorView
}
