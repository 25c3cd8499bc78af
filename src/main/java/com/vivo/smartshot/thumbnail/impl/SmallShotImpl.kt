/*
 * Shows a floating screenshot thumbnail window on the tallest display and plays its animation. The
 * constructor picks the display and builds non-focusable window params. init() must run next: it
 * creates the display context, window manager, layout and thumbnail view, and sets isInitialized.
 * reset() attaches or updates the window and builds a new animator, and startCapture() then starts
 * it. When the animation ends, clear() removes the window and both registered callbacks run.
 */
package com.vivo.smartshot.thumbnail.impl

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.view.Display
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.FrameLayout
import com.vivo.smartshot.R
import com.vivo.smartshot.thumbnail.ThumbnailUtil
import com.vivo.smartshot.thumbnail.ThumbnailView
import com.vivo.smartshot.thumbnail.animator.ThumbnailAnimator
import com.vivo.smartshot.utils.FlipController
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.FensaBexUtil
import screenshot.ui.BitmapScreenshotController
import java.util.Arrays

class SmallShotImpl(private val context: Context) : BitmapScreenshotController {
    private val displayManager: DisplayManager =
        context.getSystemService("display") as DisplayManager
    /**
     * The tallest display found at construction, or null when there is none; init() and
     * isRecording() bail out on null.
     */
    private val display: Display?
    private var isInitialized: Boolean = false
    private val layoutParams: WindowManager.LayoutParams
    private lateinit var displayContext: Context
    private val screenSize: Point
    private lateinit var layout: FrameLayout
    private lateinit var windowManager: WindowManager

    private var keyguardManager: KeyguardManager? = null

    private lateinit var thumbnailView: ThumbnailView
    private var animator: Animator? = null
    /**
     * Runs the callback registered through addOnSaveListener when the animation ends.
     */
    private val finishListener: AnimatorListenerAdapter = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(loadController: Animator) {
            this@SmallShotImpl.onFinishAnimation()
        }
    }

    private var onFinishAnimation: () -> Unit = { }

    private var onClearAnimation: () -> Unit = { }

    /**
     * reset() detaches only this listener before cancelling, so a cancel there still reaches
     * finishListener but does not remove the window.
     */
    private val clearListener: AnimatorListenerAdapter = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(loadController: Animator) {
            LogUtils2.d("SmallShotImpl", "onAnimationEnd next clear")
            this@SmallShotImpl.clear()
        }
    }

    /**
     * Sorts in ascending order of height, so heights 2400 and 1080 end up as [1080, 2400].
     */
    private class HeightComparator : Comparator<Display> {
        override fun compare(display: Display, display2: Display): Int {
            return compareValues(display.height, display2.height)
        }
    }

    init {
        // This category includes disabled displays, so a display that is currently off can still
        // be chosen.
        val supportDisplay: Array<Display>? = displayManager.getDisplays(
            "android.hardware.display.category.ALL_INCLUDING_DISABLED"
        )
        if (supportDisplay == null || supportDisplay.isEmpty()) {
            this.display = null
        } else {
            // Sorted by height, so the tallest display comes last
            if (supportDisplay.size > 1) {
                Arrays.sort(supportDisplay, HeightComparator())
            }
            // With heights [2400, 1080], the sorted array is [1080, 2400], and index size - 1 = 1
            // selects the 2400 display.
            this.display = supportDisplay[supportDisplay.size - 1]
        }
        this.layoutParams = ThumbnailUtil.createFloatingWindowParams()
        // FLAG_NOT_FOCUSABLE
        this.layoutParams.flags = this.layoutParams.flags or 8
        this.screenSize = Point()
    }

    override fun clear() {
        // Before init() succeeds, this returns without running the capture callback.
        if (!this.isInitialized) {
            return
        }
        val animator = this.animator
        if (animator != null) {
            // Listeners are removed first so that cancel() cannot call clearListener and re-enter
            // clear().
            animator.removeAllListeners()
            if (animator.isStarted) {
                animator.cancel()
            }
            this.animator = null
        }
        if (this.layout.isAttachedToWindow) {
            // -1 releases any orientation lock before the view leaves the window manager.
            this.layoutParams.screenOrientation = -1
            this.windowManager.updateViewLayout(this.layout, this.layoutParams)
            this.windowManager.removeView(this.layout)
        }
        // Runs even when the layout was never attached.
        this.onClearAnimation()
    }

    override fun addOnSaveListener(callback: () -> Unit) {
        this.onFinishAnimation = callback
    }

    override fun addOnCaptureListener(callback: () -> Unit) {
        this.onClearAnimation = callback
    }

    /**
     * Does nothing unless reset() has built an animator. clearListener is added first, so the
     * window is removed before the save callback runs.
     */
    override fun startCapture() {
        LogUtils2.d("SmallShotImpl", "startAnimation: isAnimatorNull " + (this.animator == null))
        val animator = this.animator
        if (animator != null) {
            animator.addListener(this.clearListener)
            animator.addListener(this.finishListener)
            animator.start()
        }
    }

    override fun isCapturing(): Boolean {
        return this.isInitialized
    }

    override fun reset() {
        LogUtils2.d("SmallShotImpl", "reset: isInitialized " + this.isInitialized)
        if (!this.isInitialized) {
            return
        }
        val animator = this.animator
        if (animator != null) {
            animator.removeListener(this.clearListener)
            if (animator.isStarted) {
                animator.cancel()
            }
            this.animator = null
        }
        // setKeyguardManager() must have been called first. The lock is applied only while the
        // keyguard is unlocked.
        if (this.keyguardManager!!.isKeyguardLocked) {
            this.layoutParams.screenOrientation = -1
        } else {
            this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
        // The parent check also catches a view that was added but is not yet attached, which
        // avoids a second addView.
        if (this.layout.isAttachedToWindow || this.layout.parent != null) {
            this.windowManager.updateViewLayout(this.layout, this.layoutParams)
        } else {
            this.windowManager.addView(this.layout, this.layoutParams)
        }
        // The real size includes system decorations and gives the animator its start position.
        this.display!!.getRealSize(this.screenSize)
        val thumbnailAnimator = ThumbnailAnimator(
            this.displayContext,
            this.layout
        )
        thumbnailAnimator.setPosition(this.screenSize)
        thumbnailAnimator.resetBorder()
        // Each reset() replaces the animator, so startCapture() always plays the most recent one.
        this.animator = thumbnailAnimator.createAnimator()
    }

    override fun getDisplay(): Display? {
        return this.display
    }

    /**
     * A null display leaves isInitialized false, so clear() and reset() become no-ops.
     */
    override fun init() {
        if (display == null) {
            LogUtils2.w("SmallShotImpl", "initFail")
            return
        }
        this.displayContext = this.context.createDisplayContext(this.display)
        this.windowManager =
            this.displayContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        this.layout =
            LayoutInflater.from(this.displayContext).inflate(R.layout.layout_thumbnail, null) as FrameLayout
        this.thumbnailView = this.layout.findViewById<ThumbnailView>(R.id.iv_screenshot_thumbnail)!!
        this.isInitialized = true
        LogUtils2.d("SmallShotImpl", "initSuccess")
    }

    /**
     * Reads the lateinit layout, so it is valid only after a successful init().
     */
    override fun isRemoved(): Boolean {
        return this.layout.getParent() == null
    }

    override fun setBitmap(bitmap: Bitmap) {
        // A recycled bitmap is only logged, and the view keeps its previous image.
        if (bitmap.isRecycled) {
            LogUtils2.w("SmallShotImpl", "screenShot is recycled")
        } else {
            this.thumbnailView.setImageBitmap(bitmap)
        }
    }

    override fun setKeyguardManager(keyguardManager: KeyguardManager) {
        this.keyguardManager = keyguardManager
    }

    override fun isRecording(): Boolean {
        if (display == null) {
            return false
        }
        // State 2 is Display.STATE_ON, so this is true only on a flip device whose chosen display
        // is on while FlipController is active.
        return FensaBexUtil.isFlipDevice() && display.state == 2 && FlipController.isActive
    }

    companion object
}
