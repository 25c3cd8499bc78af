/*
 * Manages an overlay panel added directly through the WindowManager. Subclasses supply the view,
 * its WindowManager.LayoutParams and a window animation style, and this class adds, moves,
 * animates and removes that window. Positions flow from a target Rect through computePosition into
 * moveTo. moveTo updates the live window when the view is attached; otherwise it only records x
 * and y in the params for the next addView. Work that must wait for attachment is held in
 * removeOnAttach and animateOnAttach and run in onViewAttachedToWindow. FloatingWindowListener
 * hears adds, removals and bottom overflow, and positionListener hears each live move.
 */
package app.screenrecord2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.Size
import android.view.View
import android.view.WindowManager
import com.vivo.smartshot.R
import com.vivo.smartshot.listener.RectListener
import com.vivo.smartshot.utils.Interpolators
import com.vivo.smartshot.utils.FensaBexUtil
import java.util.Locale

abstract class BaseFloatingWindow(protected val context: Context) : WindowPropertyListener, WindowStateListener, RectListener, View.OnAttachStateChangeListener {
    /**
     * When true, dismiss clears windowAnimations and pushes that to the window before removing it,
     * so no exit animation plays.
     */
    private var animationDisabled: Boolean = false
    /**
     * Set right after addView and cleared in removeWindow. isAdded exposes it, and subclasses
     * check it to avoid adding the view twice.
     */
    private var added: Boolean = false
    @JvmField
    protected val windowManager: WindowManager
    /**
     * Gap in pixels between the target rect's bottom and this window's top in the default
     * computePosition. RecordMenuPopup uses half of it.
     */
    val verticalOffset: Int
    var windowListener: FloatingWindowListener? = null
        private set
    var positionListener: RectListener? = null
        private set
    /**
     * Set when dismiss runs before the view is attached. The next attach then removes the window
     * instead of leaving it shown.
     */
    private var removeOnAttach: Boolean = false
    /**
     * Set by showAt when the window would overflow the shot rect's bottom. The attach callback
     * then plays animateIn instead of the style's window animation.
     */
    private var animateOnAttach: Boolean = false
    /**
     * The running animateIn set, held so dismiss can cancel it mid-way.
     */
    private var currentAnimator: Animator? = null

    abstract val animationStyle: Int
    abstract val view: View
    abstract val layoutParams2: WindowManager.LayoutParams

    init {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        verticalOffset = context.resources.getDimensionPixelSize(R.dimen.share_full_record_setting_menu_bottom_merge)
    }

    /**
     * Removing the listener before adding it keeps a single registration when show runs again.
     * addView uses whatever x and y the params hold at that moment, so moveTo or showAt must set
     * them first.
     */
    open fun show() {
        val tempView = view
        val tempLayoutParams = layoutParams2
        tempView.removeOnAttachStateChangeListener(this)
        tempView.addOnAttachStateChangeListener(this)
        windowManager.addView(tempView, tempLayoutParams)
        this.added = true
        if (this.windowListener != null) {
            this.windowListener!!.onPanelAdded(this)
        }
    }

    fun showAt(rect: Rect) {
        val screenSize = FensaBexUtil.getShotRect(context)
        val tempLayoutParams = layoutParams2
        val anchorPoint = computePosition(rect)//获取坐标
        moveTo(anchorPoint.x, anchorPoint.y)
        val tempY = anchorPoint.y
        val tempHeight = tempLayoutParams.height
        // Example: anchor y 2200, window height 300, shot rect bottom 2400 gives an overflow of
        // 100. The window animation is cleared, animateOnAttach is set, and onOffsetChanged(100)
        // is sent before show.
        if (tempY + tempHeight > screenSize.bottom) {
            tempLayoutParams.windowAnimations = 0
            this.animateOnAttach = true
            val bottomOffset = tempY + tempHeight - screenSize.bottom
            if (windowListener != null) {
                windowListener!!.onOffsetChanged(bottomOffset)
            }
        }
        show()
    }

    /**
     * Before attachment this only edits the params, so the position takes effect at the next
     * addView. After attachment tryUpdatePosition applies it live and notifies positionListener.
     */
    fun moveTo(x: Int, y: Int) {
        if (!tryUpdatePosition(x, y)) {
            val layoutParams = layoutParams2
            layoutParams.x = x
            layoutParams.y = y
        }
    }

    /**
     * Returns false without touching anything when the view is detached, leaving the caller to
     * store the position.
     */
    open fun tryUpdatePosition(x: Int, y: Int): Boolean {
        val view = view
        if (view.isAttachedToWindow) {
            updatePosition(view, x, y)
            return true
        }
        return false
    }

    /**
     * Lets this window trail another panel that reports its rect through RectListener, using the
     * same stored-or-live split as moveTo.
     */
    override fun onRectChanged(rect: Rect) {
        val point = computePosition(rect)
        if (!tryUpdatePosition(point.x, point.y)) {
            val layoutParams = layoutParams2
            layoutParams.x = point.x
            layoutParams.y = point.y
        }
    }

    /**
     * Built from the stored params, so it reflects the last moveTo even before the window is
     * added.
     */
    val windowRect: Rect
        get() {
            val layoutParams = layoutParams2
            val x = layoutParams.x
            val y = layoutParams.y
            return Rect(x, y, x + layoutParams.width, y + layoutParams.height)
        }

    /**
     * Clears the window animation as the fade starts, so the later update or removal does not
     * replay the style. The view ends GONE but the window stays added.
     */
    open fun fadeOut() {
        playHideAnimation(view, object : AnimatorListenerAdapter() {
            override fun onAnimationStart(p0: Animator) {
                super.onAnimationStart(p0)
                updateWindowAnimations(0)
            }

            override fun onAnimationEnd(p0: Animator) {
                super.onAnimationEnd(p0)
                view.visibility = View.GONE
            }
        })
    }

    /**
     * The view becomes visible as the show animation starts. The style is restored only once it
     * ends, undoing fadeOut.
     */
    open fun fadeIn() {
        playShowAnimation(view, object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(p0: Animator) {
                super.onAnimationEnd(p0)
                updateWindowAnimations(animationStyle)
            }

            override fun onAnimationStart(p0: Animator) {
                super.onAnimationStart(p0)
                view.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Cancels both animateIn and any view property animation so neither touches a removed view.
     * When the view is not attached yet, removal waits for onViewAttachedToWindow.
     */
    open fun dismiss() {
        val tempAnimator = currentAnimator
        if (tempAnimator != null) {
            tempAnimator.cancel()
        }
        currentAnimator = null
        val tempView = view
        tempView.animate().cancel()
        if (tempView.isAttachedToWindow) {
            if (this.animationDisabled) {
                val layoutParams = layoutParams2
                layoutParams.windowAnimations = 0
                windowManager.updateViewLayout(tempView, layoutParams)
            }
            removeWindow(tempView)
        } else {
            this.removeOnAttach = true
        }
    }

    /**
     * Drops both listeners after reporting removal, so the window sends no further callbacks until
     * they are set again.
     */
    private fun removeWindow(view: View) {
        this.positionListener = null
        windowManager.removeViewImmediate(view)
        this.added = false
        if (windowListener != null) {
            windowListener!!.onPanelRemoved(this)
        }
        windowListener = null
    }

    /**
     * Centres the view horizontally on the rect and puts it verticalOffset below. Example: rect
     * left 100, width 400, view width 200, offset 24, bottom 500 gives (200, 524).
     */
    open fun computePosition(rect: Rect): Point {
        val viewSize = viewSize
        val x = rect.left + (rect.width() - viewSize.width) / 2
        val y = rect.bottom + verticalOffset
        return Point(x, y)
    }

    /**
     * Reads the view's own layout params, so the size is whatever was last set on them.
     */
    val viewSize: Size
        get() {
            val layoutParams = view.layoutParams
            return Size(layoutParams.width, layoutParams.height)
        }

    protected fun createLayoutParams(): WindowManager.LayoutParams {
        return createWindowLayoutParams(context)
    }

    fun setWindowListener(listener: FloatingWindowListener?) {
        windowListener = listener
    }

    fun setPositionListener(listener: RectListener?) {
        positionListener = listener
    }

    fun getDimensionPixelSize(resId: Int): Int {
        return context.resources.getDimensionPixelSize(resId)
    }

    fun isAdded(): Boolean {
        return added
    }

    fun isAnimationDisabled(): Boolean {
        return animationDisabled
    }

    /**
     * removeOnAttach is checked first. A window dismissed before attaching is removed without
     * animating, and both flags are cleared as they are used.
     */
    override fun onViewAttachedToWindow(view: View) {
        if (this.removeOnAttach) {
            this.removeOnAttach = false
            removeWindow(view)
        } else if (this.animateOnAttach) {
            this.animateOnAttach = false
            animateIn(view)
        }
    }

    override fun onViewDetachedFromWindow(p0: View) {

    }

    /**
     * Scale runs for 350 ms and alpha for 250 ms together. The pivot at the top centre makes the
     * panel grow downward from its top edge. On end, the style is restored so a later dismissal
     * animates normally.
     */
    private fun animateIn(target: View) {
        val animator =  ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 350
        animator.interpolator = Interpolators.getEaseInterpolator()
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(p0: ValueAnimator) {
                updateScale(target,p0)
            }
        })
        val alpha =  ValueAnimator.ofFloat(0f, 1f)
        alpha.duration = 250
        alpha.interpolator = Interpolators.getEaseInOutInterpolator()
        alpha.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(p0: ValueAnimator) {
                updateAlpha(target,p0)
            }

        })
        val animatorSet = AnimatorSet()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(p0: Animator) {
                currentAnimator = p0
                target.scaleX = 0f
                target.scaleY = 0f
                target.alpha = 0f
                target.pivotX = target.layoutParams.width / 2f
                target.pivotY = 0f
            }

            override fun onAnimationEnd(p0: Animator) {
                target.scaleX = 1f
                target.scaleY = 1f
                target.alpha = 1f
                currentAnimator = null
                val layoutParams = layoutParams2
                layoutParams.windowAnimations = animationStyle
                windowManager.updateViewLayout(target, layoutParams)
            }
        })
        animatorSet.playTogether(animator,alpha)
        animatorSet.start()
    }

    private fun updateScale(target: View, animation: ValueAnimator) {
        val tempValue = animation.animatedValue as Float
        target.scaleX = tempValue
        target.scaleY = tempValue
    }

    private fun updateAlpha(target: View, animation: ValueAnimator) {
        target.alpha = animation.animatedValue as Float
    }

    /**
     * Casts the view's own layout params to WindowManager params, so this path needs an attached
     * view. positionListener receives the resulting window rect.
     */
    private fun updatePosition(view: View, x: Int, y: Int) {
        val layoutParams = view.layoutParams as WindowManager.LayoutParams
        layoutParams.x = x
        layoutParams.y = y
        windowManager.updateViewLayout(view, layoutParams)
        if (positionListener != null) {
            positionListener!!.onRectChanged(
                    Rect(
                            x, y, x + layoutParams.width,
                            y + layoutParams.height
                    )
            )
        }
    }

    /**
     * Applies the change to the live window at once. Callers reach it from fadeIn and fadeOut.
     */
    private fun updateWindowAnimations(windowAnimations: Int) {
        val view = this.view
        val layoutParams = layoutParams2
        layoutParams.windowAnimations = windowAnimations
        windowManager.updateViewLayout(view, layoutParams)
    }

    override fun onLocaleChanged(p0: Locale) {

    }

    override fun onThemeChanged(p0: Int) {

    }

    override fun onDensityChanged(p0: Int) {

    }

    override fun onScaleChanged(p0: Float) {

    }

    override fun onNightModeChanged(p0: Boolean) {

    }

    override fun onOrientationChanged(p0: Int) {

    }
}
