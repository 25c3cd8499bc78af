package app.screenrecord2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.vivo.smartshot.R

/**
 * The painting menu opened by back or the paint panel's menu button: clear the strokes, or leave
 * painting. It is placed at the paint panel and follows its moves.
 */
class MenuPanel(context: Context) : BaseFloatingWindow(context) {
    private val rootView: View
    private val layoutParams: WindowManager.LayoutParams
    private var paintingView: PaintingSurface? = null
    private var paintPanel: PaintPanel? = null
    private var dismissing = false

    override val view: View
        get() = rootView

    override val layoutParams2: WindowManager.LayoutParams
        get() = layoutParams

    override val animationStyle: Int
        get() = R.style.WindowAnimation_ScaleFade

    init {
        rootView = LayoutInflater.from(context).inflate(R.layout.record_menu_panel, FrameLayout(context), false)
        layoutParams = createLayoutParams()
        layoutParams.windowAnimations = animationStyle
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        rootView.measure(spec, spec)
        layoutParams.width = rootView.measuredWidth
        layoutParams.height = rootView.measuredHeight
        rootView.layoutParams = layoutParams

        rootView.findViewById<View>(R.id.menu_clear)!!.setOnClickListener {
            paintingView?.clearAll()
            windowListener?.onMenuDismissed()
        }
        rootView.findViewById<View>(R.id.menu_exit)!!.setOnClickListener {
            windowListener?.closePaintingWindow()
        }
    }

    fun setPaintingView(view: PaintingSurface?) {
        paintingView = view
    }

    fun setPaintPanel(panel: PaintPanel?) {
        paintPanel = panel
    }

    fun isDismissing(): Boolean = dismissing

    /**
     * Marks the exit animation as started and drops the window animation, which the animation
     * replaces.
     */
    fun prepareForAnimation() {
        dismissing = true
        layoutParams.windowAnimations = 0
        if (rootView.isAttachedToWindow) {
            windowManager.updateViewLayout(rootView, layoutParams)
        }
    }

    override fun onThemeChanged2(theme: Int) {
    }
}
