/*
 * Shows a tooltip window with a message, a dismiss control and an arrow above or below it,
 * anchored to a shot rect. The code needs updateAnchorMode first to pick the side and arrow, then
 * updateArrow to set the arrow's margins, then showAt. showAt's computePosition lines the arrow up
 * with the rect's centre. show posts an auto-hide that asks the window listener to dismiss the
 * panel after AUTO_HIDE_DELAY_MS, and dismiss cancels it. A rotation also dismisses the popup.
 */
package app.screenrecord2

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.vivo.smartshot.R
import com.vivo.smartshot.listener.TalkBackListener
import com.vivo.smartshot.utils.FensaBexUtil
import com.vivo.smartshot.utils.NightModeManager

class RecordMenuPopup(context: Context) : BaseFloatingWindow(context) {
    /**
     * FLAG_UP or FLAG_DOWN. It starts at 1, which equals FLAG_UP and matches the arrow visibility
     * set in createParams.
     */
    private var anchorMode: Int
    /**
     * Gap between the rect's top and the popup's bottom when it sits above. It is also part of the
     * threshold in updateAnchorMode.
     */
    private val edgeOffset: Int
    private val layoutParams: WindowManager.LayoutParams
    private val rootView: View
    private val belowView: View
    private val aboveView: View
    private val messageText: TextView
    private val dismissButton: View
    private val handler: Handler
    /**
     * The queued auto-hide, held so a new show or a dismiss can remove it.
     */
    private var pendingHide: Runnable? = null

    override val view: View
        get() = rootView

    override val layoutParams2: WindowManager.LayoutParams
        get() = layoutParams

    override val animationStyle: Int
        get() = R.style.WindowAnimation_ScaleFade

    init {
        this.rootView = this.inflateRoot()
        this.belowView = rootView.findViewById<View>(R.id.tooltip_arrow_below)!!
        this.aboveView = rootView.findViewById<View>(R.id.tooltip_arrow_above)!!
        this.dismissButton = rootView.findViewById<View>(R.id.dismiss)!!
        // Must run after belowView and aboveView are assigned, since createParams sets their
        // visibility.
        this.layoutParams = createParams(rootView)
        this.messageText = rootView.findViewById<TextView>(R.id.message)!!
        this.edgeOffset = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.record_menu_tip_offset)
        this.anchorMode = 1
        this.handler = Handler(Looper.getMainLooper())
        dismissButton.setOnClickListener { dismiss() }
        NightModeManager.getInstance().clearViewNightMode(belowView)
        NightModeManager.getInstance().clearViewNightMode(aboveView)
    }

    private fun inflateRoot(): View {
        val parent = FrameLayout(context)
        val inflater = LayoutInflater.from(context)
        return inflater.inflate(R.layout.record_menu_popup_layout, parent, false)
    }

    /**
     * Measures with aboveView visible and belowView gone. The window size is taken once here and
     * not recomputed when the arrow side changes.
     */
    private fun createParams(root: View): WindowManager.LayoutParams {
        val container = root.findViewById<LinearLayout>(R.id.tooltip_container)!!
        container.setAccessibilityPaneTitle(" ")
        belowView.visibility = View.GONE
        aboveView.visibility = View.VISIBLE
        val params = createLayoutParams()
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        container.measure(widthSpec, heightSpec)
        params.height = container.measuredHeight
        params.width = container.measuredWidth
        params.windowAnimations = animationStyle
        return params
    }

    /**
     * Returns the window x that puts the arrow's centre over the rect's centre, using the start
     * margin, or the end margin in RTL. Example: centerX 500, arrow width 40 and margin 30 give
     * 500 - 50 = 450.
     */
    private fun computeCenterX(shotRect: Rect, arrowView: View): Int {
        val layoutParams = arrowView.getLayoutParams() as LinearLayout.LayoutParams
        val arrowCenterOffset = arrowView.getLayoutParams().width / 2
        val rtl = FensaBexUtil.isRtl(context.getResources())
        val margin = if (rtl) layoutParams.marginEnd else layoutParams.marginStart
        return shotRect.centerX() - (arrowCenterOffset + margin)
    }

    /**
     * Puts the arrow slop from the start edge when the window placed that way ends inside the
     * screen. Otherwise it pushes the arrow inward so the window's far edge meets the screen's
     * right edge.
     */
    private fun layoutArrow(shotRect: Rect, arrowView: View) {
        val screenSize = FensaBexUtil.getShotRect(context)
        val resources = context.getResources()
        val slop = resources.getDimensionPixelSize(R.dimen.arrow_slop)
        val params = arrowView.getLayoutParams() as LinearLayout.LayoutParams
        val arrowWidth = params.width
        val arrowCenterOffset = arrowWidth / 2
        val tempWidth = layoutParams.width
        val rtl = FensaBexUtil.isRtl(resources)
        params.marginStart = 0
        params.marginEnd = 0
        if (rtl) {
            params.gravity = Gravity.END
        } else {
            params.gravity = Gravity.START
        }
        // Example: width 600, slop 30, arrow offset 20, centerX 900, screen right 1080. Then 900 +
        // 550 = 1450 > 1080, so the margin is 600 - 180 - 20 = 400, and computeCenterX gives x =
        // 480, ending at 1080.
        val rightBound = shotRect.centerX() + (tempWidth - ( slop + arrowCenterOffset))
        if (rightBound <= screenSize.right) {
            if (rtl) {
                params.marginEnd = slop
            } else {
                params.marginStart = slop
            }
        } else {
            val margin = tempWidth - (screenSize.right - shotRect.centerX()) - arrowCenterOffset
            if (rtl) {
                params.marginEnd = margin
            } else {
                params.marginStart = margin
            }
        }
    }

    /**
     * Any anchorMode other than the two flags leaves the arrows untouched.
     */
    fun updateArrow(shotRect: Rect) {
        if (anchorMode == FLAG_UP) {
            layoutArrow(shotRect, aboveView)
        } else if (anchorMode == FLAG_DOWN) {
            layoutArrow(shotRect, belowView)
        }
    }

    /**
     * Moves below the rect when its top is within twice the threshold. Example: height 200 and
     * offset 20 give a threshold of 220. Top 400 gives 180 ≤ 220, so it goes below; top 500 gives
     * 280, so it goes above.
     */
    fun updateAnchorMode(shotRect: Rect) {
        val edgeThreshold = layoutParams.height + edgeOffset
        if (shotRect.top - edgeThreshold <= edgeThreshold) {
            anchorMode = FLAG_DOWN
            belowView.visibility = View.VISIBLE
            aboveView.visibility = View.GONE
        } else {
            anchorMode = FLAG_UP
            belowView.visibility = View.GONE
            aboveView.visibility = View.VISIBLE
        }
    }

    /**
     * Removes any earlier pending hide before posting a new one, so repeated shows restart the
     * countdown.
     */
    override fun show() {
        super.show()
        if (pendingHide != null) {
            handler.removeCallbacks(pendingHide!!)
        }
        pendingHide = Runnable({ autoDismiss() })
        handler.postDelayed(pendingHide!!, AUTO_HIDE_DELAY_MS)
        if (TalkBackListener.isTalkBackEnabled()) {
            rootView.announceForAccessibility(messageText.text)
        }
    }

    /**
     * Leaves dismissal to the listener. With no listener set, the popup stays up.
     */
    private fun autoDismiss() {
        val listener = this.windowListener
        listener?.dismissFloatPanel()
    }

    /**
     * The pending hide is cleared after the base removal, so an auto-hide queued earlier cannot
     * fire on a dismissed popup.
     */
    override fun dismiss() {
        super.dismiss()
        if (pendingHide != null) {
            handler.removeCallbacks(pendingHide!!)
        }
        pendingHide = null
    }

    /**
     * Above, the bottom sits edgeOffset over the rect's top. Below, the top sits half of
     * verticalOffset under the rect's bottom. Any other mode gives (0, 0).
     */
    override fun computePosition(shotRect: Rect): Point {
        var position: Point
        if (this.anchorMode == FLAG_UP) {
            val x = computeCenterX(shotRect, aboveView)
            val y = shotRect.top - edgeOffset - layoutParams.height
            position = Point(x, y)
        } else if (this.anchorMode == FLAG_DOWN) {
            val x = computeCenterX(shotRect, belowView)
            val y = shotRect.bottom + verticalOffset / 2
            position = Point(x, y)
        } else {
            position = Point(0, 0)
        }
        return position
    }

    override fun onOrientationChanged(orientation: Int) {
        dismiss()
    }

    override fun onNightModeChanged(nightModeEnabled: Boolean) {

    }

    override fun onThemeChanged2(themeResId: Int) {

    }

    companion object {
        private const val FLAG_UP = 1
        private const val FLAG_DOWN = 2
        private const val AUTO_HIDE_DELAY_MS = 3000L
    }
}
