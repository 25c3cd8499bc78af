/*
 * Keeps one painting view in an overlay window and switches it between a hidden 0x0 state and a
 * visible full-screen state by updating its layout params. attachHidden must run first, because
 * showFullscreen calls updateViewLayout without checking, and updateViewLayout throws if the view
 * was never added. hidePainting checks isAttachedToWindow, so it can be called before attachHidden
 * or after removeFromWindow. The two listener setters only forward to the view.
 */
package app.screenrecord2

import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.view.View
import android.view.WindowManager
import com.vivo.smartshot.fullscreenrecorder.PaintingView
import com.vivo.smartshot.listener.RecordStateListener
import com.vivo.smartshot.utils.NightModeManager

class PaintingWindowController(private val context: Context) {
    private val mWm: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val mView: PaintingView = PaintingView(context)

    fun setPenMoveListener(listener: View.OnTouchListener?) {
        mView.onPenMoveListener = listener
    }

    fun setPenTracksListener(listener: RecordStateListener?) {
        mView.penTracksListener = listener
    }

    /**
     * Builds new params on every call, with fixed type and flags, a translucent format and origin
     * 0,0; callers pass either 0,0 for hidden or MATCH_PARENT for full screen.
     */
    private fun createLayoutParams(w: Int, h: Int): WindowManager.LayoutParams {
        val params = WindowManager.LayoutParams()
        params.type = 2038
        params.flags = 264
        params.format = PixelFormat.TRANSLUCENT
        params.title = "RecordWritePaintingWindow"
        params.width = w
        params.height = h
        params.x = 0
        params.y = 0
        return params
    }

    fun getPaintingView(): PaintingSurface {
        return mView
    }

    fun isVisible(): Boolean {
        return mView.visibility == View.VISIBLE
    }

    fun isAttached(): Boolean {
        return mView.isAttachedToWindow
    }

    /**
     * 附加到window manager中
     */
    fun attachHidden() {
        // The window is added at zero size with the view GONE, so it is registered but covers
        // nothing until showFullscreen resizes it.
        val params = createLayoutParams(0, 0)

        mView.visibility = View.GONE
        NightModeManager.getInstance().clearViewNightMode(mView)
        mWm.addView(mView, params)
    }

    /**
     * 移除在window manager中的的view
     */
    fun removeFromWindow() {
        mWm.removeView(mView)
    }

    /**
     * 显示画笔窗口
     */
    fun showFullscreen() {
        val params = createLayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT)
        mView.visibility = View.VISIBLE
        mWm.updateViewLayout(mView, params)
    }

    /**
     * 隐藏画笔绘制窗口
     */
    fun hidePainting() {
        // The canvas is cleared on every call, even when the view is not attached; only the resize
        // back to 0x0 needs the view to be in the window manager.
        mView.clearAll()
        mView.visibility = View.GONE
        if (mView.isAttachedToWindow) {
            val params = createLayoutParams(0, 0)
            mWm.updateViewLayout(mView, params)
        }
    }

    /**
     * 重置绘画
     */
    fun clearPainting() {
        mView.clearAll()
    }
}
