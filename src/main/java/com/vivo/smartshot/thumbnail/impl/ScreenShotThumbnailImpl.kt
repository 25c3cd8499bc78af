/*
 * Drives one full-screen screenshot thumbnail on top of ThumbnailBaseImpl and the inflated layout.
 * The host sets flags and data first. reset() then reads the flags, and each animator getter reads
 * them when it builds a SelectorThumbnailAnimator from the screen size, mirroring, crop region and
 * split mode. Two animator getters end in parkThumbnail, which leads to onAfterPark installing the
 * tap and long-press handlers. A tap needs both screenshotData and mainResult. It picks the uri
 * and bitmap for the selector's checked index and opens the image. clickConsumed keeps a second
 * tap from opening it again.
 */
package com.vivo.smartshot.thumbnail.impl

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.vivo.smartshot.R
import com.vivo.smartshot.screenshot.ScreenshotData
import com.vivo.smartshot.thumbnail.ScreenShotMainResult
import com.vivo.smartshot.thumbnail.ShotSelectorView
import com.vivo.smartshot.thumbnail.ShotSplitMode
import com.vivo.smartshot.thumbnail.ThumbnailUtil
import com.vivo.smartshot.thumbnail.animator.ScreenShotNormalAnimator
import com.vivo.smartshot.thumbnail.animator.SelectorThumbnailAnimator
import com.vivo.smartshot.thumbnail.animator.SimpleThumbnailAnimator
import com.vivo.smartshot.thumbnail.animator.ThumbnailBaseAnimator
import com.vivo.smartshot.thumbnail.animator.ThumbnailShowAnimator
import com.vivo.smartshot.ui.layout.HoverFrameLayout
import com.vivo.smartshot.utils.LogUtils2
import screenshot.ui.ScreenshotHost

/**
 * The thumbnail of a full-screen (fast) screenshot. The window flashes, the shot zooms into a
 * corner and parks there; a tap opens the edit screen with the saved image, a swipe dismisses it.
 * For split-screen and floating-window shots a selector offers the whole shot and its two parts,
 * and the tap opens the chosen one. With the floating thumbnail off (or hidden by the system
 * state) the shot only drops away; with reduced motion it fades in instead of zooming.
 */
class ScreenShotThumbnailImpl(context: Context) :
    ThumbnailBaseImpl(
        context,
        LayoutInflater.from(context).inflate(R.layout.screenshot_thumbnail, null, false) as HoverFrameLayout,
    ),
    ScreenshotHost {

    override val viewHolder = ShotSelectorViewHolder(getRootView())

    /**
     * Set by setScreenshotData. It also decides whether the selector applies, through its
     * shotSplitMode.
     */
    private var screenshotData: ScreenshotData? = null
    /**
     * Arrives separately once the image is saved, and is cleared by reset. Taps before it arrives
     * only log an error.
     */
    private var mainResult: ScreenShotMainResult? = null
    private var cropRegion: Rect? = null
    /**
     * This flag and the following ones are read when reset or setupAnimator runs. Changing them
     * afterwards does not alter an animator or layout already built.
     */
    private var rtlLayout = false
    private var floatingWindowEnabled = true
    private var floatWindowHidden = false
    private var reduceMotion = false
    private var superPowerSaveOn = false
    private var interactive = true
    /**
     * Set just before openImage and cleared by openImage's second callback or by reset. While it
     * is set, taps are ignored.
     */
    private var clickConsumed = false
    private var splitGuideAction: () -> Unit = {}

    override fun getThumbnailType(): Int = 0

    override fun getDragType(): String = DRAG_TYPE

    override fun createLayoutParams(): WindowManager.LayoutParams {
        return ThumbnailUtil.createFloatingWindowParams("ThumbnailFloatingWindow")
    }

    /** Flash, then zoom into the corner and park. */
    override fun getLabelAnimator(): ThumbnailBaseAnimator? {
        // The end action is registered before the animator is built and configured.
        setOnEndAction(::parkThumbnail)
        return setupAnimator(ScreenShotNormalAnimator(getContext(), viewHolder))
    }

    /** The shot drops away and the thumbnail is cleared without parking. */
    override fun getFadeAnimator(): ThumbnailBaseAnimator? {
        setOnEndAction(::onSimpleAnimationEnd)
        return setupAnimator(SimpleThumbnailAnimator(getContext(), viewHolder))
    }

    /** Reduced motion: the parked thumbnail fades in where it rests. */
    override fun getEditAnimator(): ThumbnailBaseAnimator? {
        setOnEndAction(::parkThumbnail)
        return setupAnimator(ThumbnailShowAnimator(getContext(), viewHolder))
    }

    private fun setupAnimator(animator: SelectorThumbnailAnimator): SelectorThumbnailAnimator {
        // For example, on a 1080x2400 screen with no crop region, the animator starts from Rect(0,
        // 0, 1080, 2400).
        val screenSize = getScreenSize()
        animator.setScreenSize(screenSize)
        animator.setMirrored(rtlLayout)
        animator.applyRect(cropRegion ?: Rect(0, 0, screenSize.x, screenSize.y))
        val split = isSelectorShown()
        // The label and effect are shown only for split-screen and floating-window shots; image
        // visibility follows the interactive flag.
        animator.setImageVisible(interactive)
        animator.setLabelVisible(split)
        animator.setEffectVisible(split)
        return animator
    }

    private fun isSelectorShown(): Boolean {
        // With no data yet, the mode counts as Normal, so no selector is used.
        val mode = screenshotData?.shotSplitMode ?: ShotSplitMode.Normal
        return mode != ShotSplitMode.Normal
    }

    override fun reset() {
        // The parked thumbnail only stays when the floating thumbnail is allowed.
        setFullscreen(floatingWindowEnabled && !floatWindowHidden && !superPowerSaveOn)
        // Selectable follows reduced motion, and left alignment follows the RTL flag.
        setSelectable(reduceMotion)
        setLeftAligned(rtlLayout)
        clickConsumed = false
        mainResult = null
        // The subclass fields are reset before the base reset runs.
        super.reset()
    }

    override fun setScreenshotData(data: ScreenshotData) {
        screenshotData = data
        val selector = viewHolder.selectorView
        selector.shotMode = data.shotSplitMode
        selector.onCheckedListener = object : ShotSelectorView.OnCheckedListener {
            override fun onChecked(mode: ShotSplitMode, which: Int) {
                LogUtils2.info(TAG, "onChecked: $mode $which")
                // Each selection calls resetRemoveDelay while the user is choosing a part.
                resetRemoveDelay()
            }
        }
        // The thumbnail always shows the whole shot, even when parts exist.
        viewHolder.thumbnail.setImageBitmap(data.bitmap)
    }

    override fun getCallback(): ScreenshotData? = screenshotData

    override fun setMainResult(result: ScreenShotMainResult) {
        LogUtils2.info(TAG, "setMainResult: ${result.screenShotUri}")
        mainResult = result
    }

    override fun isReady(): Boolean = isActivated()

    override fun postOnUi(runnable: Runnable) {
        getHandler().post(runnable)
    }

    override fun setInteractive(interactive: Boolean) {
        this.interactive = interactive
    }

    override fun setCropRegion(rect: Rect) {
        // Copied so later changes to the caller's Rect do not move the stored crop region.
        cropRegion = Rect(rect)
    }

    override fun setRtlLayout(rtl: Boolean) {
        rtlLayout = rtl
    }

    override fun setFloatingWindowEnabled(enabled: Boolean) {
        floatingWindowEnabled = enabled
    }

    override fun setFloatWindowHidden(hidden: Boolean) {
        floatWindowHidden = hidden
    }

    override fun setReduceMotion(reduceMotion: Boolean) {
        this.reduceMotion = reduceMotion
    }

    override fun setSuperPowerSaveOn(on: Boolean) {
        superPowerSaveOn = on
    }

    override fun setSplitGuideAction(action: () -> Unit) {
        splitGuideAction = action
    }

    override fun onAfterPark() {
        // The handlers are attached only once the thumbnail has parked.
        viewHolder.thumbnail.setOnClickListener { onThumbnailClick() }
        viewHolder.thumbnail.setOnLongClickListener { startDrag() }
        if (isSelectorShown()) {
            splitGuideAction.invoke()
        }
    }

    private fun onThumbnailClick() {
        if (clickConsumed || isLocked()) {
            return
        }
        val result = mainResult
        val data = screenshotData
        if (result == null || data == null) {
            LogUtils2.error(TAG, "openImageError! uri has not been inserted.")
            return
        }
        // Index 0 is the whole shot; 1 and 2 are the parts. For example, checkedIndex 2 uses uri
        // index 2 and partBitmap2, or the full bitmap if that part is null.
        val index = if (isSelectorShown()) viewHolder.selectorView.checkedIndex else 0
        // With no uri for the index, nothing opens and clickConsumed stays false.
        val uri = result.getScreenShotUriByIndex(index) ?: return
        val bitmap = when (index) {
            1 -> data.partBitmap1
            2 -> data.partBitmap2
            else -> data.bitmap
        } ?: data.bitmap
        clickConsumed = true
        // A missing extendInfo becomes an empty map, and a missing bitmap gives a size of 0 x 0.
        openImage(
            {},
            { clickConsumed = false },
            uri,
            SCREENSHOT_TYPE,
            (result.extendInfo ?: HashMap<String, Any>()) as Map<String, Any>,
            bitmap?.width ?: 0,
            bitmap?.height ?: 0,
            result.isInXSpace,
        )
    }

    private fun startDrag(): Boolean {
        // Dragging always uses the main uri, whatever part is checked. Returning false leaves the
        // long press unconsumed.
        val uri = mainResult?.screenShotUri ?: return false
        return drag.DragHelper.startDragAndDrop(getContext(), viewHolder.thumbnail, DRAG_TYPE, uri)
    }

    override fun clear() {
        super.clear()
        // The selector is hidden after the base clear.
        viewHolder.selectorView.visibility = View.GONE
    }

    companion object {
        private const val TAG = "ScreenShotThumbnailImpl"
        private const val DRAG_TYPE = "screenshot"
        private const val SCREENSHOT_TYPE = "screenshot"
    }
}
