/*
 * Turns drags on a screenshot thumbnail into damped movement and, on release, decides whether the
 * thumbnail is dismissed or springs back. Each gesture starts at ACTION_DOWN, which records the
 * raw start point, clears the axis flags and reads the layout direction. ACTION_MOVE then locks
 * onto one axis and offsets thumbView. ACTION_UP compares the total travel against a 12 dp
 * threshold and does one of three things: calls onTouchRemove, animates back and then calls
 * onTouchUp, or calls onTouchUp directly. keyguardManager and thumbView must be assigned before
 * touches arrive, and touchPoint before any upward drag.
 */
package com.vivo.smartshot.thumbnail

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.KeyguardManager
import android.content.Context
import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import com.vivo.smartshot.screenshot.Interpolators
import com.vivo.smartshot.utils.FensaBexUtil
import app.fensabex.util.dpToPx
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

class OnThumbnailTouchListener(private val context: Context) : View.OnTouchListener {
    var disabled = false
    private var downX = 0f
    private var downY = 0f
    var touchPoint: Point? = null
    private var currentX = 0f
    private var currentY = 0f
    var thumbView: View? = null

    var keyguardManager: KeyguardManager? = null

    private var horizontalMoved = false
    private var verticalMoved = false
    private var rtl = false

    var onTouchDown: () -> Unit = {}
    var onTouchUp: () -> Unit = {}
    /**
     * Receives 0 when a horizontal swipe dismisses the thumbnail and 3 when a downward swipe does.
     */
    var onTouchRemove: (Int) -> Unit = {}
    private var onTouchPoint: (Float, Float) -> Unit = { _, _ -> }

    /**
     * Animates translationX from the current x and translationY from the current y to 0 together
     * over 200 ms, then runs listener once the set ends.
     */
    private fun animateBack(listener: () -> Unit) {
        val view = thumbView!!
        val animX = ObjectAnimator.ofFloat(view, "translationX", view.x, 0f)
        val animY = ObjectAnimator.ofFloat(view, "translationY", view.y, 0f)
        val set = AnimatorSet()
        set.addListener(AnimationEndListener(listener))
        set.duration = 200
        set.interpolator = Interpolators.standardInterpolator
        set.play(animX).with(animY)
        set.start()
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // While the keyguard is locked or disabled is set, every event is consumed without moving
        // the thumbnail or firing callbacks, so the view's own click handling never runs.
        if (keyguardManager!!.isKeyguardLocked || disabled) {
            return true
        }

        // Minimum travel, 12 dp in pixels, before a move counts as a drag or a release counts as a
        // swipe.
        val threeshold = dpToPx(context, 12f)

        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                currentX = event.rawX
                currentY = event.rawY
                onTouchPoint(currentX, currentY)
                val moveXOffset = currentX - downX
                val moveYOffset = currentY - downY
                // Once either axis flag is set it stays set until the next DOWN or UP, so a drag
                // never switches axes midway; equal offsets go to the vertical test.
                if (!verticalMoved && abs(moveXOffset) > abs(moveYOffset) && abs(moveXOffset) > threeshold || horizontalMoved) {
                    horizontalMoved = true
                    // Turning off long-click and cancelling the pending long press keeps a drag
                    // from also triggering a long click.
                    view.isLongClickable = false
                    // Damped horizontal follow: |offset| ^ 0.8 / 7
                    if (moveXOffset > 0) {
                        // For dx = 100 px, 100^0.8 ≈ 39.8, so the thumbnail moves about 5.7 px;
                        // the negative branch mirrors this.
                        thumbView!!.x = (moveXOffset.toDouble().pow(0.8) / 7).toFloat()
                    } else {
                        thumbView!!.x =
                            (-1 * abs(moveXOffset.toDouble()).pow(0.8) / 7).toFloat()
                    }
                    view.cancelLongPress()
                    return true
                } else if (abs(moveYOffset) > threeshold || verticalMoved) {
                    verticalMoved = true
                    view.isLongClickable = false
                    // Downward drags are damped like horizontal ones but divided by 9: dy = 100
                    // gives about 4.4 px.
                    val finalMoveYOffset = if (moveYOffset > 0) {
                        moveYOffset.toDouble().pow(0.8) / 9
                    } else {
                        // Upward drag is scaled by the view height relative to touchPoint.y and square-rooted
                        val factor =
                            abs(moveYOffset * (view.height.toFloat() / touchPoint!!.y))
                        -sqrt((factor * 10).toDouble())
                    }
                    // Upward example: dy = -100, height 200 and touchPoint.y 1000 give factor 20
                    // and an offset of -sqrt(200) ≈ -14.1 px.
                    thumbView!!.y = finalMoveYOffset.toFloat()
                    view.cancelLongPress()
                    return true
                }
            }
            MotionEvent.ACTION_DOWN -> {
                view.isLongClickable = true
                downX = event.rawX
                downY = event.rawY
                horizontalMoved = false
                verticalMoved = false
                // Direction is read on each DOWN, so an RTL change takes effect from the next
                // gesture.
                rtl = FensaBexUtil.isRtl(context.resources)
                onTouchPoint(downX, downY)
                onTouchDown()
            }
            MotionEvent.ACTION_UP -> {
                view.isLongClickable = true
                currentX = event.rawX
                currentY = event.rawY
                val moveXOffset = currentX - downX
                val moveYOffset = currentY - downY
                horizontalMoved = false
                verticalMoved = false
                // In LTR, a swipe left past the threshold dismisses and a swipe right springs
                // back; RTL swaps the two. Vertically, up springs back and down dismisses with
                // code 3. Anything shorter falls through to onTouchUp.
                if (abs(moveXOffset) > abs(moveYOffset)) {
                    if (currentX - downX > threeshold) {
                        if (rtl) {
                            onTouchRemove(0)
                        } else {
                            animateBack(onTouchUp)
                        }
                        return true
                    } else if (downX - currentX > threeshold) {
                        if (rtl) {
                            animateBack(onTouchUp)
                        } else {
                            onTouchRemove(0)
                        }
                        return true
                    }
                } else if (downY - currentY > threeshold) {
                    animateBack(onTouchUp)
                    return true
                } else if (currentY - downY > threeshold) {
                    onTouchRemove(3)
                    return true
                }
                onTouchUp()
            }
            // A cancelled gesture only reports onTouchUp and does not animate the thumbnail back;
            // the axis flags are cleared on the next DOWN.
            MotionEvent.ACTION_CANCEL -> {
                view.isLongClickable = true
                onTouchUp()
                return true
            }
            else ->view.isLongClickable = true
        }

        // DOWN, sub-threshold MOVE, plain UP and other actions return false, so the view still
        // handles clicks and long presses itself.
        return false
    }

    /**
     * Adapts a plain callback to the animator's end event; onAnimationEnd also fires when the
     * animation is cancelled.
     */
    private class AnimationEndListener(private val listener: (() -> Unit)) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            listener()
        }
    }

    companion object
}
