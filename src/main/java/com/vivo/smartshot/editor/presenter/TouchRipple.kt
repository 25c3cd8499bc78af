/*
 * Draws a brush-size preview, a translucent filled circle with a white outline, at the touch point
 * or at the view centre. The `state` field moves between idle, down (finger on screen) and show
 * (preview asked for by `show`), and `draw` paints only when it is not idle. `scheduleHide` posts
 * a fade to the main looper, and the fade's end returns a show state to idle. A new touch or
 * `cancelHide` removes the pending fade and cancels the animator.
 */
package com.vivo.smartshot.editor.presenter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import app.editor.history.EditorView
import app.fensabex.util.dpToPx
import com.vivo.smartshot.R

class TouchRipple(private val host: EditorView) {
    companion object {
        private const val TOUCH_STATE_IDLE: Int = 0
        private const val TOUCH_STATE_DOWN: Int = 1
        private const val TOUCH_STATE_SHOW: Int = 2
        private const val TOUCH_HANDLER_MSG_HIDE: Int = 300
    }

    private val handler: Handler = Handler(Looper.getMainLooper())

    private val hideRunnable = Runnable { startFadeAnimation() }

    /**
     * The three `TOUCH_STATE_*` values; `alpha` below holds the current outline opacity from 0 to
     * 0xFF.
     */
    private var state: Int = TOUCH_STATE_IDLE
    private var radius: Float = dpToPx(host.context, 26.65f)
    private var touchX = 0f
    private var touchY = 0f
    private val outerRect = RectF()
    private val innerRect = RectF()
    private val paint = Paint()
    private val strokeWidth: Float = host.context.resources.getDimension(R.dimen.dp_2)
    private var color: Int = host.context.resources.getColor(R.color.vw15)
    private var alphaAnimator: ValueAnimator? = null
    private var alpha = 0xFF

    init {
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidth
    }

    /**
     * The bounding square is `radius` wide, since `halfSize` is radius / 2. A radius of 40
     * therefore draws a circle 40 px across, and the outline square grows outward by `strokeWidth`
     * on each side.
     */
    private fun drawRipple(canvas: Canvas) {
        canvas.save()
        val cx = touchX
        val cy = touchY
        val halfSize = radius / 2

        paint.style = Paint.Style.FILL_AND_STROKE
        // Fill opacity is capped at 0.1 * 255 = 25.5, which `toInt()` turns into 25, while the
        // outline below uses the full current `alpha`.
        val tempAlpha = if (alpha > 0.1 * 255) 0.1 * 255 else alpha
        paint.color = color
        paint.alpha = tempAlpha.toInt()
        outerRect.set(cx - halfSize, cy - halfSize, cx + halfSize, cy + halfSize)
        canvas.drawArc(outerRect, 0f, 360f, true, paint)
        canvas.restore()

        paint.color = Color.WHITE
        innerRect.set(
            outerRect.left - strokeWidth, outerRect.top - strokeWidth,
            outerRect.right + strokeWidth, outerRect.bottom + strokeWidth
        )
        paint.style = Paint.Style.STROKE
        paint.alpha = alpha
        canvas.drawArc(innerRect, 0f, 360f, false, paint)
    }


    /**
     * Removes the old animator's listeners before cancelling it, so the old end callback cannot
     * reset `state` after a new fade begins.
     */
    private fun startFadeAnimation() {
        alphaAnimator?.removeAllListeners()
        alphaAnimator?.cancel()
        alphaAnimator = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat(
                View.ALPHA,
                1f,
                0f
            )
        )
        alphaAnimator?.let {
            it.addUpdateListener { animation -> updateAlpha(animation) }
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Only a show-state preview is hidden here; if a touch has since moved the
                    // state to down, it is left alone.
                    if (state == TOUCH_STATE_SHOW) {
                        state = TOUCH_STATE_IDLE
                        host.invalidate()
                    }
                }
            })
            it.interpolator = DecelerateInterpolator()
            it.duration = 100
            it.setTarget(TOUCH_HANDLER_MSG_HIDE)
            it.start()
        }
    }

    private fun updateAlpha(animation: ValueAnimator) {
        // `View.ALPHA` names its value "alpha". An animated value of 0.5 gives (0xFF *
        // 0.5).toInt() = 127.
        val value = animation.getAnimatedValue("alpha") as Float
        alpha = (0xFF * value).toInt()
        host.invalidate()
    }

    /**
     * Each call restarts the delay, so repeated width changes push the fade back until 700 ms
     * after the last one.
     */
    fun scheduleHide(radius: Float) {
        this.radius = radius
        handler.removeCallbacks(hideRunnable)
        handler.postDelayed(hideRunnable, 700)
    }

    fun draw(canvas: Canvas) {
        if (state != TOUCH_STATE_IDLE) {
            drawRipple(canvas)
        }
    }

    fun reset() {
        state = TOUCH_STATE_IDLE
    }

    fun onTouch(event: MotionEvent) {
        // Multi-touch events are ignored, so the circle stays on the first finger's position.
        if (event.pointerCount > 1) return
        when (event.action) {
            // A new press cancels any pending or running fade and restores full opacity before
            // tracking the finger.
            MotionEvent.ACTION_DOWN -> {
                handler.removeCallbacks(hideRunnable)
                alphaAnimator?.cancel()
                state = TOUCH_STATE_DOWN
                alpha = 0xFF
                touchX = event.x
                touchY = event.y
            }

            MotionEvent.ACTION_CANCEL -> {
                touchX = event.x
                touchY = event.y
                state = TOUCH_STATE_IDLE
            }

            MotionEvent.ACTION_MOVE -> {
                touchX = event.x
                touchY = event.y
            }

            MotionEvent.ACTION_UP -> {
                touchX = event.x
                touchY = event.y
                state = TOUCH_STATE_IDLE
            }
        }
    }

    /**
     * Only a real change matters. While a preview is showing, the circle is moved to the view
     * centre and redrawn at the new size.
     */
    fun setRadius(radius: Float) {
        if (this.radius != radius) {
            this.radius = radius
            if (state == TOUCH_STATE_SHOW) {
                touchX = host.width / 2f
                touchY = host.height / 2f
                host.invalidate()
            }
        }
    }

    fun cancelHide() {
        handler.removeCallbacks(hideRunnable)
        alphaAnimator?.cancel()
    }

    /**
     * Resets opacity and enters show state only from idle. A preview that is already showing or a
     * press in progress keeps its state, though its radius is updated.
     */
    fun show(radius: Float) {
        this.radius = radius
        handler.removeCallbacks(hideRunnable)
        alphaAnimator?.cancel()
        if (state == TOUCH_STATE_IDLE) {
            state = TOUCH_STATE_SHOW
            alpha = 0xFF
        }
    }
}
