/*
 * Shows three shot targets in a pill-shaped, shadowed bar, with a slider marking the selected one.
 * A click maps the target's id to an index through buttonIds, animates the slider to that target's
 * left edge and reports the current shotMode and index to onCheckedListener. Setting shotMode
 * resets the selection to index 0 without notifying, swaps the icons for day or night, applies the
 * layout direction and snaps the slider. Measuring and layout keep the slider one item wide and
 * aligned with the checked target. Every slider position is pushed into each target so it can
 * redraw.
 */
package com.vivo.smartshot.thumbnail

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.vivo.smartshot.R
import com.vivo.smartshot.utils.Interpolators
import com.vivo.smartshot.utils.NightModeManager
import com.vivo.smartshot.utils.FensaBexUtil

class ShotSelectorView : FrameLayout {

    /**
     * The order must match targets: indexOf on these ids gives checkedIndex, which onLayout then
     * uses to index targets.
     */
    private val buttonIds = intArrayOf(
        R.id.shot_target_left,
        R.id.shot_target_right,
        R.id.shot_target_center
    )

    private val slider: View
    private val container: LinearLayout
    private val firstTarget: ShotTargetView
    private val secondTarget: ShotTargetView
    private val thirdTarget: ShotTargetView
    /**
     * Left, right, center: the same order as buttonIds.
     */
    private val targets: Array<ShotTargetView>

    /**
     * Animates the slider's translationX; each frame goes through onSlideUpdate to moveSlider.
     */
    private val slideAnimator = ValueAnimator()

    var onCheckedListener: OnCheckedListener? = null
    var shotMode = ShotSplitMode.Normal
        set(value) {
            field = value

            // A fresh shadow background replaces the old one, so any alpha applied by
            // setEffectAlpha is lost until it is called again.
            val bgDrawable = ShadowDrawable(context)
            background = bgDrawable
            // default mode
            checkedIndex = 0

            // update background and icon
            slider.background = ContextCompat.getDrawable(context, R.drawable.layered_selected_bg)
            if (NightModeManager.getInstance().isNightModeUsed(context)) {
                setIconsForNight(field)
            } else {
                setIconsForDaytime(field)
            }

            // check rtl
            val rtl = FensaBexUtil.isRtl(context.resources)
            if (rtl) {
                container.layoutDirection = LAYOUT_DIRECTION_RTL
            } else {
                container.layoutDirection = LAYOUT_DIRECTION_LTR
            }

            // Snaps without animation. Before the first layout, firstTarget.left is still 0;
            // onLayout later moves the slider to the checked target.
            moveSlider(firstTarget.left.toFloat())
        }
    /**
     * Index into targets; it changes only on a click or when shotMode is set.
     */
    var checkedIndex: Int = 0
        private set

    /**
     * Only attribute-taking constructors exist, so the view can only be created with an
     * AttributeSet, as when inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        // Add shadow
        background = ShadowDrawable(context)


        // With attachToRoot true, the layout's views become direct children of this FrameLayout,
        // and setEffectAlpha fades exactly these.
        val root = LayoutInflater.from(context).inflate(R.layout.shot_selector, this, true)

        this.slider = root.findViewById<View>(R.id.slider)!!
        this.container = root.findViewById<LinearLayout>(R.id.container)!!
        this.firstTarget = root.findViewById<ShotTargetView>(R.id.shot_target_left)!!
        this.secondTarget = root.findViewById<ShotTargetView>(R.id.shot_target_right)!!
        this.thirdTarget = root.findViewById<ShotTargetView>(R.id.shot_target_center)!!
        val btnClickListener: (View) -> Unit = this::onBtnClick
        this.firstTarget.setOnClickListener {
            btnClickListener(it)
        }
        this.secondTarget.setOnClickListener {
            btnClickListener(it)
        }
        this.thirdTarget.setOnClickListener {
            btnClickListener(it)
        }
        this.targets = arrayOf(firstTarget, secondTarget, thirdTarget)

        // 300 ms eased slide used by slideTo.
        slideAnimator.duration = 300
        slideAnimator.interpolator = Interpolators.getEaseInterpolator()
        slideAnimator.addUpdateListener(this::onSlideUpdate)
    }

    private fun onSlideUpdate(animator: ValueAnimator) {
        val translationX = animator.animatedValue as Float
        moveSlider(translationX)
    }

    private fun onBtnClick(view: View) {
        selectTarget(view)
    }

    /**
     * Cancelling first makes a quick second click start from wherever the slider currently sits
     * instead of jumping.
     */
    private fun slideTo(view: View) {
        slideAnimator.cancel()
        slideAnimator.setFloatValues(slider.translationX, view.left.toFloat())
        slideAnimator.start()
    }

    /**
     * Target positions are final only after layout, so any running slide is dropped and the slider
     * snaps to the checked target's left edge.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        slideAnimator.cancel()
        moveSlider(targets[checkedIndex].left.toFloat())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // Only exact specs give a known size; otherwise the slider keeps its previous layout
        // params.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            val widthSize = MeasureSpec.getSize(widthMeasureSpec)
            val heightSize = MeasureSpec.getSize(heightMeasureSpec)
            // With width 300, 10 px padding on each side and three children, the slider gets 280 /
            // 3 = 93 px (integer division).
            val frameWidth = computeItemWidth(widthSize)
            val frameHeight = availableHeight(heightSize)

            // Changed before super.onMeasure, so this same pass measures the slider at the new
            // size.
            slider.layoutParams.apply {
                width = frameWidth
                height = frameHeight
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun availableHeight(height: Int): Int {
        return height - paddingTop - paddingBottom
    }

    private fun computeItemWidth(width: Int): Int {
        return (width - paddingLeft - paddingRight) / container.childCount
    }

    private fun selectTarget(view: View) {
        // indexOf returns -1 for an id not in buttonIds; only the three targets carry this
        // listener.
        checkedIndex = this.buttonIds.indexOf(view.id)
        slideTo(view)
        // Fires even when the already-checked target is clicked again.
        onCheckedListener?.onChecked(shotMode, checkedIndex)
    }

    /**
     * Each target is given the slider's start offset and invalidated so it redraws against it.
     */
    private fun moveSlider(translationX: Float) {
        slider.translationX = translationX
        this.targets.forEach { view ->
            view.sliderStart = translationX
            view.invalidate()
        }
    }

    /**
     * For alpha 0.5 the background gets 255 * 0.5 truncated to 127, and each direct child gets 0.5
     * as is.
     */
    fun setEffectAlpha(alpha: Float) {
        background?.let { alphaDrawable ->
            val intAlpha = (255 * alpha).toInt()
            alphaDrawable.alpha = intAlpha
        }
        val viewGroup = this
        val count = viewGroup.childCount
        val processViews = Array(count) { i -> viewGroup.getChildAt(i) }
        processViews.forEach { view ->
            view.alpha = alpha
        }
    }

    interface OnCheckedListener {
        fun onChecked(mode: ShotSplitMode, which: Int)
    }

    /**
     * Forwards the mode to every target.
     */
    fun setSelectorSizeMode(value: SelectorSizeMode) {
        this.targets.forEach { target ->
            target.selectorSizeMode = value
        }
    }

    /**
     * Each target gets a normal and a selected icon; any mode other than the three listed leaves
     * the current icons in place.
     */
    private fun setIconsForDaytime(value: ShotSplitMode) {
        when (value) {
            ShotSplitMode.SplitLandscape -> {
                firstTarget.setDrawables(
                    R.drawable.ic_day_split_vertical_normal,
                    R.drawable.ic_day_split_vertical_selected
                )
                secondTarget.setDrawables(
                    R.drawable.ic_day_split_vertical_left_normal,
                    R.drawable.ic_day_split_vertical_left_selected
                )
                thirdTarget.setDrawables(
                    R.drawable.ic_day_split_vertical_right_normal,
                    R.drawable.ic_day_split_vertical_right_selected
                )
            }
            ShotSplitMode.SplitPortrait -> {
                firstTarget.setDrawables(
                    R.drawable.ic_day_split_horizontal_normal,
                    R.drawable.ic_day_split_horizontal_selected
                )
                secondTarget.setDrawables(
                    R.drawable.ic_day_split_up_only_right_normal,
                    R.drawable.ic_day_split_up_only_right_selected
                )
                thirdTarget.setDrawables(
                    R.drawable.ic_day_split_down_only_normal,
                    R.drawable.ic_day_split_down_only_selected
                )
            }
            ShotSplitMode.Floating -> {
                firstTarget.setDrawables(
                    R.drawable.ic_day_floating_continue_shot_normal,
                    R.drawable.ic_day_floating_continue_selected
                )
                secondTarget.setDrawables(
                    R.drawable.ic_day_floating_normal,
                    R.drawable.ic_day_floating_selected
                )
                thirdTarget.setDrawables(
                    R.drawable.ic_day_floating_long_normal,
                    R.drawable.ic_day_floating_long_selected
                )
            }
            else -> {}
        }
    }

    /**
     * At night each target is given its selected drawable for both states.
     */
    private fun setIconsForNight(value: ShotSplitMode) {
        when (value) {
            ShotSplitMode.SplitLandscape -> {
                firstTarget.setDrawables(
                    R.drawable.ic_day_split_vertical_selected,
                    R.drawable.ic_day_split_vertical_selected
                )
                secondTarget.setDrawables(
                    R.drawable.ic_day_split_vertical_left_selected,
                    R.drawable.ic_day_split_vertical_left_selected
                )
                thirdTarget.setDrawables(
                    R.drawable.ic_day_split_vertical_right_selected,
                    R.drawable.ic_day_split_vertical_right_selected
                )
            }
            ShotSplitMode.SplitPortrait -> {
                firstTarget.setDrawables(
                    R.drawable.ic_day_split_horizontal_selected,
                    R.drawable.ic_day_split_horizontal_selected
                )
                secondTarget.setDrawables(
                    R.drawable.ic_day_split_up_only_right_selected,
                    R.drawable.ic_day_split_up_only_right_selected
                )
                thirdTarget.setDrawables(
                    R.drawable.ic_day_split_down_only_selected,
                    R.drawable.ic_day_split_down_only_selected
                )
            }
            ShotSplitMode.Floating -> {
                firstTarget.setDrawables(
                    R.drawable.ic_day_floating_continue_selected,
                    R.drawable.ic_day_floating_continue_selected
                )
                secondTarget.setDrawables(
                    R.drawable.ic_day_floating_selected,
                    R.drawable.ic_day_floating_selected
                )
                thirdTarget.setDrawables(
                    R.drawable.ic_day_floating_long_selected,
                    R.drawable.ic_day_floating_long_selected
                )
            }
            else -> {}
        }
    }

    /**
     * Fills its bounds with a pill whose corner radius is half the height, in the card background
     * color, with an unoffset black shadow at alpha 60 blurred by shadow_radius.
     */
    private class ShadowDrawable(context: Context) : Drawable() {
        private val shadowLayerAlpha = 60
        private val shadowColor = Color.argb(shadowLayerAlpha, 0, 0, 0)
        private val shadowRadius =
            context.resources.getDimension(R.dimen.shadow_radius)
        private val mFillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = context.getColor(R.color.cardViewBackground)
            setShadowLayer(
                shadowRadius,
                0f,
                0f,
                shadowColor
            )
        }
        private val mBgRect = RectF()

        override fun draw(canvas: Canvas) {
            canvas.drawRoundRect(
                mBgRect,
                mBgRect.height() / 2,
                mBgRect.height() / 2,
                mFillPaint
            )
        }

        /**
         * Scales the shadow alpha along with the fill: alpha 127 gives 60 * 127 / 255 ≈ 29.9,
         * truncated to 29.
         */
        override fun setAlpha(alpha: Int) {
            mFillPaint.alpha = alpha
            mFillPaint.setShadowLayer(
                shadowRadius,
                0f,
                0f,
                Color.argb(
                    (shadowLayerAlpha * (alpha / 255f)).toInt(),
                    0,
                    0,
                    0
                )
            )
            invalidateSelf()
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            mFillPaint.colorFilter = colorFilter
        }

        /**
         * Reported as translucent because the rounded corners and the shadow leave partly
         * transparent pixels.
         */
        override fun getOpacity(): Int {
            return PixelFormat.TRANSLUCENT
        }

        /**
         * Keeps mBgRect in step with the bounds so draw always uses the current size.
         */
        override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
            super.setBounds(left, top, right, bottom)
            mBgRect.set(
                left.toFloat(),
                top.toFloat(),
                right.toFloat(),
                bottom.toFloat()
            )
        }
    }

}
