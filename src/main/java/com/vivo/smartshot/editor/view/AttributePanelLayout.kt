/*
 * Animates a panel between its old and new height whenever its size changes after the first
 * layout. onSizeChanged stores both heights and restarts a 350 ms animator. On each frame,
 * updateAnimation interpolates the current height and reports it to panelAnimationListener. When
 * the panel grows, it narrows the clip bounds to a bottom strip of that height. When it shrinks,
 * it invalidates so that onDraw fills a bottom strip of that height with the background color.
 */
package com.vivo.smartshot.editor.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.vivo.smartshot.R
import com.vivo.smartshot.utils.Interpolators
import util.DensityUtils

/**
 * Animates size changes: clips the growing panel from the bottom, or paints the shrinking area.
 */
class AttributePanelLayout : FrameLayout {

    /**
     * The fraction from 0 to 1 maps startHeight onto targetHeight.
     */
    private val animator: ValueAnimator = ValueAnimator.ofFloat(0F, 1F)
    private val paint = Paint()

    private val clipRect = Rect()
    private var startHeight = 0
    private var targetHeight = 0
    var panelAnimationListener: PanelAnimationListener? = null
    var callback: PanelCallback? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setUpAnimation()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setUpAnimation()
    }

    private fun setUpAnimation() {
        animator.duration = 350
        animator.interpolator = Interpolators.getEmphasizedInterpolator()
        animator.addUpdateListener { valueAnimator -> updateAnimation(this, valueAnimator) }
        animator.addListener(ClipResetListener(this))
        paint.color = ContextCompat.getColor(context, R.color.layout_background)
        paint.style = Paint.Style.FILL
        // ViewGroups skip onDraw by default; this turns it back on so the shrink fill is painted.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (animator.isRunning && targetHeight < startHeight) {
            val v = animator.animatedValue as Float
            // Example: old 600, new 400, v 0.5 gives 500, so the rect top is 400 - 500 = -100 and
            // the fill covers the whole view; children still draw over it afterwards in
            // dispatchDraw.
            val realHeight = DensityUtils.roundToInt(startHeight + (targetHeight - startHeight) * v)
            // Calls Rect.set(left, top, right, bottom).
            clipRect[0, height - realHeight, width] = height
            canvas.drawRect(clipRect, paint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A resize during an animation cancels it, and the new run starts from the height just
        // left.
        if (animator.isRunning) {
            animator.cancel()
        }
        // The first size from zero has no earlier height to animate from.
        if (oldw == 0 || oldh == 0) {
            return
        }
        startHeight = oldh
        targetHeight = h
        animator.start()
    }

    interface PanelAnimationListener {
        fun onAnimationProgress(currentHeight: Int)
    }

    interface PanelCallback {
        fun onPanelStateChanged(state: Int, extras: Bundle)
    }

    companion object {
        private fun updateAnimation(layout: AttributePanelLayout, valueAnimator: ValueAnimator
        ) {
            val v = layout.animator.animatedValue as Float
            // Example: growing from 400 to 600 at v 0.25 gives 450.
            val `val` = layout.startHeight + (layout.targetHeight - layout.startHeight) * v
            if (layout.targetHeight > layout.startHeight) {
                // Continuing that example, the clip is Rect(0, 150, width, 600), so only the
                // bottom 450 px are visible.
                layout.setClipBounds(Rect(0, layout.height - `val`.toInt(), layout.width, layout.height))
            } else {
                // Shrinking leaves the clip alone; onDraw redraws the fill each frame.
                layout.invalidate()
            }
            if (layout.panelAnimationListener != null) {
                // Listeners get the height truncated to an int, whereas onDraw rounds it.
                layout.panelAnimationListener!!.onAnimationProgress(`val`.toInt())
            }
        }
    }
}
