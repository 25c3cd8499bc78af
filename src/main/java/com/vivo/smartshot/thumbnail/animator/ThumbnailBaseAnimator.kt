/*
 * Holds the geometry and animations shared by screenshot thumbnail animators. At construction it
 * reads device-dependent sizes and a side inset; subclasses then supply the screen size, mirroring
 * and thumbnail size, and updateTargetRect computes targetRect, the final thumbnail bounds. Layout
 * methods place the thumbnail, overlay frame and label as frame-layout margins. createZoomAnimator
 * then scales the thumbnail from its starting frame onto targetRect while the overlay tracks it
 * and subclass views fade in through prepareAnimation and applyProgress; at the end the scale is
 * folded back into layout params so the view rests at targetRect with scale 1.
 */
package com.vivo.smartshot.thumbnail.animator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Insets
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import android.util.SizeF
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.vivo.framework.themeicon.ThemeIconManager
import com.vivo.smartshot.R
import com.vivo.smartshot.thumbnail.ThumbnailView
import com.vivo.smartshot.utils.Interpolators
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.FensaBexUtil
import app.fensabex.util.dpToPx
import screenshot.ui.AnimatorProvider
import screenshot.ui.ScreenshotViewHolder

abstract class ThumbnailBaseAnimator(private val context: Context) : AnimatorProvider {
    /**
     * Final thumbnail size in px; both stay 0 until a subclass sets them.
     */
    private var thumbWidth = 0f
    private var thumbHeight = 0f
    /**
     * When set, targetRect and label x are measured from the right screen edge instead of the
     * left.
     */
    private var mirrored = false
    private val portraitWidth: Float
    private val landscapeWidth: Float
    private val borderWidth: Float
    private val outlinePadding: Float
    private val spacing: Float
    private val baseTop: Float
    private val labelGap: Float
    private val baseInset: Float
    private val iconPadding: Float
    /**
     * Final thumbnail bounds in screen px, written only by updateTargetRect and read by the zoom
     * pivots, its end listener and subclass layouts.
     */
    private val targetRect = RectF()
    /**
     * Computed once in init from the window insets; it is the left offset used when placing
     * labels.
     */
    private val centerOffset: Float
    /**
     * Starts at 0,0; setScreenSize must run before getThumbSize, which divides by its x.
     */
    private val screenSize = Point()
    private var endCallback: () -> Unit = {}

    init {
        portraitWidth = when {
            FensaBexUtil.isTablet() -> dpToPx(context, 135f)
            FensaBexUtil.isFoldableInnerScreen(context) -> dpToPx(context, 135f)
            else -> dpToPx(context, 82f)
        }
        landscapeWidth = when {
            FensaBexUtil.isTablet() -> dpToPx(context, 216f)
            FensaBexUtil.isFoldableInnerScreen(context) -> dpToPx(context, 152f)
            else -> dpToPx(context, 182f)
        }
        borderWidth = context.resources.getDimension(R.dimen.shot_thum_pic_border_width)
        outlinePadding = context.resources.getDimension(R.dimen.shot_thum_pic_edit_border_padding)
        spacing = dpToPx(context, 8f)
        baseTop = context.resources.getDimension(R.dimen.shot_thum_pic_top_marg)
        labelGap = context.resources.getDimension(R.dimen.shot_thum_pic_text_bg_width_padd)
        baseInset = when {
            FensaBexUtil.isTablet() -> dpToPx(context, 36f)
            FensaBexUtil.isFoldable() -> context.resources.getDimension(R.dimen.shot_thum_pic_horizontal_marg)
            else -> context.resources.getDimension(R.dimen.shot_thum_pic_horizontal_marg)
        }
        iconPadding = dpToPx(context, 11.5f)
        centerOffset = calculateInset()
    }

    /**
     * Adds the larger left inset of the status/cutout and navigation bars to baseInset, using
     * Insets.max per side; with one source null the other is used alone, with both null baseInset
     * is returned. Example: status left 0 and nav left 120 give baseInset + 120.
     */
    private fun calculateInset(): Float {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val insets = FensaBexUtil.getStatusAndCutoutInsets(windowManager)
        val navInsets = FensaBexUtil.getNavigationBarInsets(windowManager)
        val extra = if (insets != null && navInsets != null) {
            Insets.max(insets, navInsets).left
        } else {
            when {
                insets != null -> insets.left
                navInsets != null -> navInsets.left
                else -> return baseInset
            }
        }
        return baseInset + extra
    }

    /**
     * Width depends on orientation and height keeps the screen aspect: a 1080x2400 screen with
     * portrait width 246 gives 246 x 546.7.
     */
    fun getThumbSize(): SizeF {
        val width = if (screenSize.x > screenSize.y) landscapeWidth else portraitWidth
        return SizeF(width, width * screenSize.y / screenSize.x)
    }

    /**
     * Fades the whole root from 0 to 1 over 250 ms; alpha is forced to 0 before the root is made
     * visible so it does not appear at full alpha before the first frame.
     */
    fun createFadeAnimator(): Animator {
        return ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 250
            interpolator = Interpolators.getEaseInOutInterpolator()
            addUpdateListener { applyFadeAlpha(this@ThumbnailBaseAnimator, it) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    getViews().root.setAlpha(0f)
                    getViews().root.setVisibility(View.VISIBLE)
                }

                override fun onAnimationEnd(animation: Animator) {
                    getViews().root.setAlpha(1f)
                }
            })
        }
    }

    /**
     * Reads the thumbnail's layout params and targetRect when built, so thumbnail layout and
     * updateTargetRect must come first; the scale factors map the current view size to thumbWidth
     * by thumbHeight.
     */
    fun createZoomAnimator(): Animator {
        return ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 400
            interpolator = com.vivo.smartshot.screenshot.Interpolators.decelerateInterpolator
            val thumb = getViews().thumbnail
            val overlay = getViews().overlay
            val lp = thumb.layoutParams as FrameLayout.LayoutParams
            // adjusted is targetRect relative to the view's own top-left. Scaling width W by s
            // about pivot p moves left 0 to p(1-s), with s = (R-L)/W, so p = L*W/(W-R+L); e.g. W
            // 1000, L 100, R 300 give s 0.2 and p 125, and 125 * 0.8 = 100.
            val adjusted = RectF(targetRect).apply {
                offset(-lp.getMarginStart().toFloat(), -lp.topMargin.toFloat())
            }
            // Pivot so that scaling the thumbnail ends exactly on the target rect
            thumb.pivotX = lp.width * adjusted.left / (lp.width - adjusted.right + adjusted.left)
            thumb.pivotY = lp.height * adjusted.top / (lp.height - adjusted.bottom + adjusted.top)
            val widthScale = thumbWidth / lp.width
            val heightScale = thumbHeight / lp.height
            addUpdateListener { applyZoomFrame(overlay, thumb, this@ThumbnailBaseAnimator, widthScale, heightScale, it) }
            addListener(ZoomAnimatorListener(thumb, overlay, this@ThumbnailBaseAnimator, lp))
        }
    }

    abstract fun getViews(): ScreenshotViewHolder

    abstract fun prepareAnimation()

    abstract fun applyProgress(f: Float)

    /**
     * Returns thumbnail width plus icon padding on both sides plus 5dp; callers use it as the
     * shared label and tip width.
     */
    fun getTextSpaceHeight(): Int = (thumbWidth + iconPadding * 2 + dpToPx(context, 5f)).toInt()

    /**
     * Centres a label of the given width on the thumbnail column shifted by centerOffset, or
     * mirrors that span from the right edge. Example: thumbWidth 200, width 290 and centerOffset
     * 60 give 15; mirrored on a 1080 screen, 1080 - (15 + 290) = 775.
     */
    fun getLabelStartX(width: Int): Float {
        if (mirrored) {
            return screenSize.x.toFloat() - ((thumbWidth - width) / 2f + centerOffset + width)
        }
        return (thumbWidth - width) / 2f + centerOffset
    }

    protected fun getIconPadding(): Float = iconPadding

    fun getEdgeGap(): Float = dpToPx(context, 10f)

    fun getContext(): Context = context

    fun getAdjustedTop(top: Float): Float = baseTop + top - iconPadding

    fun getTopOffset(): Float = baseTop

    /**
     * The taskbar case is checked first, so it wins even when the navigation bar is also hidden.
     */
    fun getBottomMargin(): Float {
        return when {
            FensaBexUtil.isLauncherTaskBarShown(context) -> dpToPx(context, 90f)
            FensaBexUtil.isNavigationBarHidden(context) -> dpToPx(context, 78f)
            else -> dpToPx(context, 72f)
        }
    }

    protected fun getCenterOffset(): Float = centerOffset

    fun getScreenSize(): Point = screenSize

    protected fun getBorderWidth(): Float = borderWidth

    protected fun getTargetRect(): RectF = targetRect

    protected fun getThumbWidth(): Float = thumbWidth

    /**
     * Used as the label's bottom margin base when an image is shown; tablets and phones only check
     * whether the navigation bar is hidden, while the foldable inner screen checks the taskbar
     * first and may use measured bar heights.
     */
    fun getBottomInset(): Float {
        return when {
            FensaBexUtil.isTablet() -> {
                if (FensaBexUtil.isNavigationBarHidden(context)) dpToPx(context, 42f)
                else dpToPx(context, 28f)
            }
            FensaBexUtil.isFoldableInnerScreen(context) -> when {
                FensaBexUtil.isLauncherTaskBarShown(context) -> FensaBexUtil.getBottomBarHeight(context).toFloat()
                FensaBexUtil.isNavigationBarHidden(context) -> FensaBexUtil.getStatusBarHeight(context).toFloat() + iconPadding
                else -> context.resources.getDimension(R.dimen.shot_dip_18)
            }
            else -> {
                if (FensaBexUtil.isNavigationBarHidden(context)) dpToPx(context, 45f)
                else context.resources.getDimension(R.dimen.shot_dip_18)
            }
        }
    }

    /**
     * Shows the label at the given width with height measured from its text; hasImage picks
     * getBottomInset over getBottomMargin, both less the icon padding.
     */
    fun layoutLabel(labelWidth: Int, hasImage: Boolean) {
        val startX = getLabelStartX(labelWidth)
        val label = getViews().label
        label.alpha = 1f
        label.visibility = View.VISIBLE
        label.setText(R.string.shot_thumbnail_label_text)
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.shot_dip_12))
        val size = measureLabel(R.string.shot_thumbnail_label_text, labelWidth)
        val lp = (label.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = Gravity.START or Gravity.BOTTOM
            width = size.width
            height = size.height
            setMarginStart(startX.toInt())
            bottomMargin = if (hasImage) {
                (getBottomInset() - iconPadding).toInt()
            } else {
                (getBottomMargin() - iconPadding).toInt()
            }
        }
        label.layoutParams = lp
    }

    /**
     * Sets the thumbnail at the starting rect, hidden and unscaled with transparent border and
     * cover: the state the zoom animator starts from and makes visible.
     */
    fun layoutThumbnailFrame(rect: Rect) {
        val holder = getViews()
        val ivLp = (holder.thumbnail.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = Gravity.START or Gravity.TOP
            width = rect.width()
            height = rect.height()
            setMarginStart(rect.left)
            topMargin = rect.top
        }
        holder.thumbnail.layoutParams = ivLp
        holder.thumbnail.pivotX = ivLp.width / 2f
        holder.thumbnail.pivotY = ivLp.height / 2f
        holder.thumbnail.setBorderColor(Color.WHITE)
        holder.thumbnail.setBorderAlpha(0)
        holder.thumbnail.setBorderWidth(borderWidth)
        holder.thumbnail.visibility = View.GONE
        holder.thumbnail.scaleX = 1f
        holder.thumbnail.scaleY = 1f
        holder.thumbnail.coverAlpha = 0f
    }

    /**
     * Frames the overlay around rect, grown by border plus outline padding on every side: rect
     * 100x200 at (40,1900) with inset 8 gives margins 32,1892 and size 116x216. It stays hidden
     * until the zoom starts.
     */
    fun placeAtRect(rect: RectF) {
        val overlay = getViews().overlay
        val lp = overlay.layoutParams as FrameLayout.LayoutParams
        val inset = borderWidth + outlinePadding
        lp.gravity = Gravity.START or Gravity.TOP
        lp.setMarginStart((rect.left - inset).toInt())
        lp.topMargin = (rect.top - inset).toInt()
        lp.width = (rect.width() + 2 * inset).toInt()
        lp.height = (rect.height() + 2 * inset).toInt()
        overlay.layoutParams = lp
        overlay.visibility = View.GONE
    }

    /**
     * Sets the thumbnail directly in its final state at thumbWidth by thumbHeight, visible with an
     * opaque border and cover, with no animation.
     */
    fun layoutThumbnail(rect: RectF) {
        val view = getViews().thumbnail
        val lp = view.layoutParams as FrameLayout.LayoutParams
        lp.gravity = Gravity.START or Gravity.TOP
        lp.width = thumbWidth.toInt()
        lp.height = thumbHeight.toInt()
        lp.setMarginStart(rect.left.toInt())
        lp.topMargin = rect.top.toInt()
        view.layoutParams = lp
        view.pivotX = lp.width / 2f
        view.pivotY = lp.height / 2f
        view.setBorderColor(Color.WHITE)
        view.setBorderWidth(borderWidth)
        view.setBorderAlpha(255)
        view.visibility = View.VISIBLE
        view.scaleX = 1f
        view.scaleY = 1f
        view.alpha = 1f
        view.coverAlpha = 1f
        view.resetPaints()
    }

    /**
     * Inflates a throwaway TextView and measures it at exactly maxWidth with unbounded height, so
     * the returned height is what the text needs when wrapped to that width.
     */
    fun measureLabel(textRes: Int, maxWidth: Int): Size {
        val label = LayoutInflater.from(context).inflate(R.layout.layout_shot_text, null, false) as TextView
        label.setText(textRes)
        label.measure(
            View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        return Size(label.measuredWidth, label.measuredHeight)
    }

    /**
     * Offsets are from the left and bottom edges, or from the right and bottom when mirrored; only
     * x flips. Example on 1080x2400 with a 200x400 thumbnail, dx 40, dy 100: (40,1900,240,2300),
     * mirrored (840,1900,1040,2300).
     */
    fun updateTargetRect(dx: Float, dy: Float) {
        if (mirrored) {
            targetRect.apply {
                left = screenSize.x.toFloat() - dx - thumbWidth
                top = screenSize.y.toFloat() - dy - thumbHeight
                right = screenSize.x.toFloat() - dx
                bottom = screenSize.y.toFloat() - dy
            }
        } else {
            targetRect.set(dx, screenSize.y.toFloat() - dy - thumbHeight, dx + thumbWidth, screenSize.y.toFloat() - dy)
        }
    }

    /**
     * Clears translations left by an earlier run; turning off child clipping lets the scaled
     * thumbnail and overlay draw beyond their parent's bounds.
     */
    open fun reset() {
        val holder = getViews()
        holder.root.translationX = 0f
        holder.root.translationY = 0f
        holder.root.setClipChildren(false)
        holder.label.translationX = 0f
        holder.label.translationY = 0f
        stylizeLabel(holder.label)
        holder.overlay.translationX = 0f
        holder.overlay.translationY = 0f
        holder.thumbnail.translationX = 0f
        holder.thumbnail.translationY = 0f
        holder.thumbnail.resetPaints()
    }

    fun stylizeLabel(label: TextView) {
        val horizontalPadding = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.shot_dip_6)
        val verticalPadding = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.shot_dip_5)
        val level = ThemeIconManager.getInstance().getSystemFilletLevel()
        setLabelBackground(level, label)
        label.setTextColor(ContextCompat.getColor(context, R.color.screen_shot_text))
        label.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
    }

    /**
     * Fillet level 0 selects the edge background, any other level the text background; subclasses
     * may override the choice.
     */
    open fun setLabelBackground(level: Int, label: TextView) {
        if (level == 0) {
            label.setBackground(ContextCompat.getDrawable(context, R.drawable.shot_pic_label_edge_bg))
        } else {
            label.setBackground(ContextCompat.getDrawable(context, R.drawable.shot_pic_text_bg))
        }
    }

    fun setMirrored(mirrored: Boolean) {
        this.mirrored = mirrored
    }

    fun setScreenSize(point: Point) {
        screenSize.set(point.x, point.y)
    }

    protected fun setThumbHeight(f: Float) {
        thumbHeight = f
    }

    protected fun setThumbWidth(f: Float) {
        thumbWidth = f
    }

    companion object {
        private fun applyFadeAlpha(provider: ThumbnailBaseAnimator, animator: ValueAnimator) {
            (provider.getViews().root).alpha = animator.animatedValue as Float
        }

        // Scales the thumbnail and keeps the overlay frame aligned around it
        private fun applyZoomFrame(
            overlay: View,
            thumbnail: ThumbnailView,
            animator: ThumbnailBaseAnimator,
            scaleX: Float,
            scaleY: Float,
            valueAnimator: ValueAnimator
        ) {
            // Each effect starts at its own point and reaches 1 at value 1: overlay and border
            // over the last quarter, subclass views from 0.625 (factor 8/3), cover from 0.5. At
            // value 0.9 this gives overlay alpha 0.6, border 153, effect 0.733 and cover 0.8.
            val value = valueAnimator.animatedValue as Float
            if (value > 0.75f) {
                val alpha = (value - 0.75f) * 4f
                overlay.alpha = alpha
                thumbnail.setBorderAlpha((alpha * 255f).toInt())
            }
            if (value > 0.625f) {
                val effectProgress = (value - 0.625f) * 2.6666667f
                animator.applyProgress(effectProgress)
            }
            thumbnail.scaleX = 1f + (scaleX - 1f) * value
            thumbnail.scaleY = 1f + (scaleY - 1f) * value
            if (value >= 0.5f) {
                val coverAlpha = (value - 0.5f) / 0.5f
                thumbnail.coverAlpha = coverAlpha
            }
            thumbnail.invalidate()
            // With the overlay pivot at 0,0, it is scaled to the current scaled thumbnail size
            // plus inset on each side and translated from its layout position to the thumbnail's
            // on-screen location minus the inset.
            val location = IntArray(2)
            thumbnail.getLocationOnScreen(location)
            val scaledWidth = thumbnail.width * thumbnail.scaleX
            val scaledHeight = thumbnail.height * thumbnail.scaleY
            val lp = overlay.layoutParams as FrameLayout.LayoutParams
            val inset = animator.borderWidth + animator.outlinePadding
            overlay.scaleX = (scaledWidth + 2f * inset) / lp.width
            overlay.scaleY = (scaledHeight + 2f * inset) / lp.height
            overlay.translationX = location[0] - lp.getMarginStart().toFloat() - inset
            overlay.translationY = location[1] - lp.topMargin.toFloat() - inset
        }
    }

    /**
     * Owns the start and end states of the zoom; params is the thumbnail's layout params object
     * captured when the animator was built.
     */
    private class ZoomAnimatorListener(
        private val thumbnailView: ThumbnailView,
        private val overlay: View,
        private val thumbAnimator: ThumbnailBaseAnimator,
        private val params: FrameLayout.LayoutParams
    ) : AnimatorListenerAdapter() {
        /**
         * Shows the overlay at alpha 0 with its pivot at the top-left so applyZoomFrame's scaling
         * grows from that corner, and lets the subclass show its views at alpha 0.
         */
        override fun onAnimationStart(animation: Animator) {
            LogUtils2.d("ThumbnailBaseAnimator", "ZoomAnimationStart: width = " + thumbnailView.width + " height = " + thumbnailView.height)
            overlay.visibility = View.VISIBLE
            overlay.alpha = 0f
            overlay.translationX = 0f
            overlay.translationY = 0f
            overlay.pivotX = 0f
            overlay.pivotY = 0f
            thumbAnimator.prepareAnimation()
            thumbnailView.alpha = 1f
            thumbnailView.visibility = View.VISIBLE
            thumbAnimator.getViews().root.visibility = View.VISIBLE
            thumbAnimator.getViews().root.alpha = 1f
        }

        /**
         * Replaces the pivot-based scale with real layout: scale returns to 1 and params take
         * targetRect's size and position, so the thumbnail rests where the zoom ended.
         */
        override fun onAnimationEnd(animation: Animator) {
            LogUtils2.d("ThumbnailBaseAnimator", "ZoomAnimationEnd: targetRect ${thumbAnimator.targetRect}")
            thumbnailView.pivotX = params.width / 2f
            thumbnailView.pivotY = params.height / 2f
            thumbnailView.setBorderAlpha(255)
            thumbnailView.scaleX = 1f
            thumbnailView.scaleY = 1f
            overlay.translationX = 0f
            overlay.translationY = 0f
            overlay.scaleX = 1f
            overlay.scaleY = 1f
            params.width = thumbAnimator.targetRect.width().toInt()
            params.height = thumbAnimator.targetRect.height().toInt()
            params.setMarginStart(thumbAnimator.targetRect.left.toInt())
            params.topMargin = thumbAnimator.targetRect.top.toInt()
            thumbnailView.layoutParams = params
        }
    }
}
