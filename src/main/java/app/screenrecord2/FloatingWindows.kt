package app.screenrecord2

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.vivo.smartshot.utils.Interpolators

/**
 * Params for a recording panel: an overlay over other apps that takes no key focus, placed by its
 * top-left corner in screen pixels. Width and height are set by the panel.
 */
fun createWindowLayoutParams(context: Context): WindowManager.LayoutParams {
    val params = WindowManager.LayoutParams()
    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
    params.format = PixelFormat.TRANSLUCENT
    params.gravity = Gravity.TOP or Gravity.START
    params.width = WindowManager.LayoutParams.WRAP_CONTENT
    params.height = WindowManager.LayoutParams.WRAP_CONTENT
    params.title = context.packageName + ":RecordPanel"
    return params
}

/**
 * Fades the view in from its current alpha over 250 ms.
 */
fun playShowAnimation(view: View, listener: Animator.AnimatorListener?) {
    playAlphaAnimation(view, 1f, listener)
}

/**
 * Fades the view out from its current alpha over 250 ms.
 */
fun playHideAnimation(view: View, listener: Animator.AnimatorListener?) {
    playAlphaAnimation(view, 0f, listener)
}

private fun playAlphaAnimation(view: View, toAlpha: Float, listener: Animator.AnimatorListener?) {
    ValueAnimator.ofFloat(view.alpha, toAlpha).apply {
        duration = 250L
        interpolator = Interpolators.getEaseInOutInterpolator()
        addUpdateListener { view.alpha = it.animatedValue as Float }
        listener?.let { addListener(it) }
        start()
    }
}
