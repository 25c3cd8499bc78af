/*
 * Draws a brush preview: a full-width bar rising from the bottom edge, whose height follows the
 * brush size, and a drawable centred over it. The bar's colour is set directly on the first call
 * and faded between colours on later calls. onSizeChanged stores the drawable's bounds through
 * updateBounds, and onDraw reuses them on every frame. Until the first size change those bounds
 * are all zero.
 */
package com.vivo.smartshot.view

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import app.screenrecord2.BrushSizeHelper
import com.vivo.smartshot.utils.Interpolators

class BrushDisplayView(context: Context, attributeSet: AttributeSet) :
    View(context, attributeSet) {
    private val brushSizeHelper: BrushSizeHelper
    private val colorAnimDuration: Long = 200
    private val maxBrushSize: Float
    private val minBrushSize: Float
    private val paint = Paint()
    /**
     * Holds -1 until a colour has been set, which tells setBrushColor to apply the colour at once.
     * Passing -1 as a colour therefore also takes that path on the next call.
     */
    private var brushColor = -1
    var mBrushDrawable: Drawable? = null
    private var fillHeight: Float
    private var centerX = 0f
    private var centerY = 0f
    /**
     * Taken from the drawable's intrinsic size once, so the drawable keeps that size whatever the
     * view's size is.
     */
    private var drawableHalfWidth: Float
    private var drawableHalfHeight: Float
    private var left = 0
    private var top = 0
    private var right = 0
    private var bottom = 0

    init {
        brushSizeHelper = BrushSizeHelper(context)
        minBrushSize = getResources().getDimension(2131166031)
        maxBrushSize = getResources().getDimension(2131166030)
        // Height of the filled bar scales linearly between the min and max brush sizes
        fillHeight = minBrushSize + (maxBrushSize - minBrushSize) * brushSizeHelper.ratio

        mBrushDrawable = context.resources.getDrawable(2131231370)
        drawableHalfWidth = mBrushDrawable!!.getIntrinsicWidth() / 2F
        drawableHalfHeight = mBrushDrawable!!.getIntrinsicHeight() / 2F
    }

    /**
     * ArgbEvaluator blends each channel separately. Every frame writes the blended colour into the
     * shared paint and redraws, over 200 ms with an ease-in-out curve.
     */
    private fun animateColor(originalColor: Int, toColor: Int) {
        val colorAnimator =
            ValueAnimator.ofObject(ArgbEvaluator(), *arrayOf<Any?>(originalColor, toColor))
        val easeInOutInterpolator = Interpolators.getEaseInOutInterpolator()
        colorAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
            paint.setColor(animation.getAnimatedValue() as Int)
            invalidate()
        })
        colorAnimator.setInterpolator(easeInOutInterpolator)
        colorAnimator.setDuration(colorAnimDuration)
        colorAnimator.start()
    }

    /**
     * Centres the drawable in the view, truncating to whole pixels. For example, a 100x60 view
     * with a 40x20 drawable gives a centre of (50, 30) and bounds of 30, 20, 70, 40.
     */
    private fun updateBounds() {
        this.centerX = (this.getWidth() / 2F)
        this.centerY = (this.getHeight() / 2F)
        this.left = (this.centerX - this.drawableHalfWidth).toInt()
        this.top = (this.centerY - this.drawableHalfHeight).toInt()
        this.right = (this.centerX + this.drawableHalfWidth).toInt()
        this.bottom = (this.centerY + this.drawableHalfHeight).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (canvas != null) {
            // The bar spans from height minus fillHeight down to the bottom edge, so a larger
            // brush fills more of the view from below.
            canvas.drawRect(
                0.0f,
                (this.getHeight() - fillHeight),
                getWidth().toFloat(),
                getHeight().toFloat(),
                paint
            )
        }

        if (mBrushDrawable != null) {
            mBrushDrawable!!.setBounds(left, top, right, bottom)
        }

        if (canvas != null && mBrushDrawable != null) {
            mBrushDrawable!!.draw(canvas)
        }
    }

    /**
     * Bounds depend on the view's size, so they are recomputed here rather than in every onDraw.
     */
    protected override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.updateBounds()
    }

    /**
     * The stored colour is replaced at once, not when the animation ends. A second quick call
     * therefore fades from the last requested colour, not from the colour currently shown.
     */
    fun setBrushColor(brushColor: Int) {
        if (this.brushColor != -1) {
            animateColor(this.brushColor, brushColor)
        } else {
            paint.setColor(brushColor)
            invalidate()
        }
        this.brushColor = brushColor
    }

    /**
     * brushSize is a fraction of the min-to-max range. With a min of 10 and a max of 30, a
     * brushSize of 0.5 gives a bar 20 high, and 0 gives the min.
     */
    fun setBrushSize(brushSize: Float) {
        fillHeight = minBrushSize + (maxBrushSize - minBrushSize) * brushSize
        invalidate()
    }

}
