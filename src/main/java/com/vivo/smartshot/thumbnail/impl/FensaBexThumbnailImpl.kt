/*
 * Runs the floating thumbnail for a finished screenshot or screen recording: it shows the captured
 * bitmap, picks an entrance animator, parks the window, then handles tap-to-open, share and
 * long-press drag. The string stored by setTitle in screenshotType drives most branches, including
 * the isLoaded answer, the edit animator, the icon badge and which viewer a tap opens, so setTitle
 * must run before those are used. setBitmap supplies the image for display and geometry, while
 * bindThumbnail may deliver the saved ScreenShotResult later; open, share and drag all need that
 * result. reset clears the per-shot flags.
 */
package com.vivo.smartshot.thumbnail.impl

import android.animation.Animator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.vivo.smartshot.R
import com.vivo.smartshot.thumbnail.ScreenShotResult
import com.vivo.smartshot.thumbnail.ThumbnailUtil
import com.vivo.smartshot.thumbnail.animator.AbstractThumbnailAnimator
import com.vivo.smartshot.thumbnail.animator.ShotTypeAnimator
import com.vivo.smartshot.thumbnail.animator.SimpleShotAnimator
import com.vivo.smartshot.thumbnail.animator.FensaBexNormalAnimator
import com.vivo.smartshot.thumbnail.animator.ThumbnailBaseAnimator
import com.vivo.smartshot.ui.layout.HoverFrameLayout
import com.vivo.smartshot.utils.ContextHelper
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.PanelCollapser
import com.vivo.smartshot.utils.FensaBexUtil
import com.vivo.smartshot.utils.XSpaceUtils
import com.vivo.vdc.BaseParamValue
import com.vivo.vdc.FensaBexEventParams
import config.AppConfig
import screenshot.ui.ScreenshotViewHolder
import screenshot.ui.ThumbnailDisplay
import drag.DragHelper
import app.fensabex.util.fitRect

/**
 * The root view is inflated from thumbnail_title and cast to HoverFrameLayout, so the construction
 * fails with a ClassCastException if that layout's root is any other type.
 */
class FensaBexThumbnailImpl(private val context: Context) :
    ThumbnailBaseImpl(context, LayoutInflater.from(context).inflate(R.layout.thumbnail_title, null, false) as HoverFrameLayout), ThumbnailDisplay {
    /**
     * Stays null until bindThumbnail delivers the saved result; open, share and drag all refuse or
     * defer while it is null.
     */
    private var screenShotResult: ScreenShotResult? = null

    /**
     * The bitmap is owned here: it goes to FensaBexUtil.recycleBitmap when replaced in setBitmap
     * and when clear runs.
     */
    private var screenShot: Bitmap? = null

    /**
     * Becomes true once a tap or share has been handled, so later taps on the thumbnail or share
     * button are ignored until reset, or until the callback passed from openImage sets it back to
     * false.
     */
    private var clickConsumed = false

    /**
     * Set when share is pressed before the result exists; bindThumbnail consumes it and shares as
     * soon as a non-null result arrives.
     */
    private var sharePending = false

    /**
     * Starts at 0, which is View.VISIBLE, so a drag start before any drag end makes the title
     * badge visible.
     */
    private var savedVisibility = 0

    private val titleViewHolder = TitleViewHolder(getRootView())

    override fun getDragType(): String = "fensabex"

    override fun getThumbnailType(): Int = 1

    override val viewHolder: ScreenshotViewHolder get() = titleViewHolder

    /**
     * Only the four area-style shot types count as loaded; an empty type, any recording type or an
     * unknown string gives false.
     */
    override fun isLoaded(): Boolean {
        return when {
            TextUtils.isEmpty(screenshotType) -> false
            screenshotType == "patternshot" -> true
            screenshotType == "rectshot" -> true
            screenshotType == "daubshot" -> true
            screenshotType == "lassoshot" -> true
            else -> false
        }
    }

    /**
     * The previous bitmap is handed to recycleBitmap before the new one is checked, so a recycled
     * argument leaves nothing held and the image view keeps whatever it showed before.
     */
    override fun setBitmap(bitmap: Bitmap) {
        FensaBexUtil.recycleBitmap(screenShot)
        if (bitmap.isRecycled) {
            LogUtils2.warn("FensaBexThumbnailImpl", "screenShot is recycled")
            screenShot = null
        } else {
            screenShot = bitmap
            viewHolder.thumbnail.setImageBitmap(bitmap)
        }
    }

    override fun createLayoutParams(): WindowManager.LayoutParams {
        val params = ThumbnailUtil.createFloatingWindowParams("ThumbnailFloatingWindow")
        ContextHelper.adjustLayoutParams(context, params)
        return params
    }

    /**
     * The end action is registered before the animator is built, so finishing this animation parks
     * the thumbnail.
     */
    override fun getLabelAnimator(): ThumbnailBaseAnimator {
        setOnEndAction(::parkThumbnail)
        val normalAnimator = FensaBexNormalAnimator(context, titleViewHolder)
        setupAnimator(normalAnimator)
        return normalAnimator
    }

    /**
     * Unlike the other two animators, this one ends by calling onSimpleAnimationEnd instead of
     * parking.
     */
    override fun getFadeAnimator(): ThumbnailBaseAnimator {
        setOnEndAction(::onSimpleAnimationEnd)
        val simpleAnimator = SimpleShotAnimator(context, titleViewHolder)
        setupAnimator(simpleAnimator)
        return simpleAnimator
    }

    override fun getEditAnimator(): ThumbnailBaseAnimator {
        setOnEndAction(::parkThumbnail)
        val weakAnimator = ShotTypeAnimator(context, titleViewHolder)
        // This reads screenshotType at build time, so setTitle must have run before this animator
        // is requested.
        weakAnimator.setShotType(screenshotType)
        setupAnimator(weakAnimator)
        return weakAnimator
    }

    override fun setTitle(title: String?) {
        // A null title is stored as an empty string, which makes isLoaded return false. Only
        // "screenrecord" gets a compensation length of 1; "arearecord" gets 0.
        screenshotType = title ?: ""
        if (TextUtils.equals(title, "screenrecord")) {
            titleViewHolder.thumbnail.setCompensateLen(1)
        } else {
            titleViewHolder.thumbnail.setCompensateLen(0)
        }
    }

    override fun onBeforePark() {
        super.onBeforePark()
        // Click, long-click and share listeners are attached here, when parking begins, and not at
        // construction.
        titleViewHolder.thumbnail.setOnClickListener { onThumbnailClick() }
        bindLongClick()
        titleViewHolder.getShareButton().setOnClickListener { onShareClick() }
    }

    override fun bindThumbnail(result: ScreenShotResult?) {
        screenShotResult = result
        // A null result clears the stored one but leaves sharePending set, so a later non-null
        // result still triggers the deferred share.
        result?.let {
            if (sharePending) {
                sharePending = false
                LogUtils2.debug("FensaBexThumbnailImpl", "shareWhenSaved")
                // The deferred share calls launchShare directly and skips the animation finish and
                // panel collapse that tryLaunchShare performs.
                launchShare(result)
            }
        }
    }

    override fun onAfterPark() {
        super.onAfterPark()
        // The slide-up event is reported with the current screenshotType after the base class has
        // parked the window.
        reportThumbnailEvent(
            context,
            BaseParamValue.ThumbnailAction.SLIDE_UP,
            "A346|10023",
            FensaBexEventParams.WINDOW_REMOVE,
            screenshotType
        )
    }

    override fun parkThumbnail() {
        super.parkThumbnail()
    }

    override fun clear() {
        super.clear()
        // The base clear runs before the held bitmap is released.
        FensaBexUtil.recycleBitmap(screenShot)
    }

    override fun reset() {
        super.reset()
        // The icon is rebuilt from the current screenshotType, so calling setTitle before reset
        // keeps the badge in step with the new shot.
        updateIcon()
        clickConsumed = false
        sharePending = false
        screenShotResult = null
    }

    override fun addDragStartAnimators(dragAnimators: MutableList<Animator>) {
        super.addDragStartAnimators(dragAnimators)
        // Drag start restores the badge visibility saved by addDragEndAnimators.
        titleViewHolder.getTitleView().visibility = savedVisibility
    }

    override fun addDragEndAnimators(dragAnimators: MutableList<Animator>) {
        super.addDragEndAnimators(dragAnimators)
        // The visibility is saved before hiding, so a badge that was GONE stays GONE and only a
        // VISIBLE one becomes INVISIBLE.
        savedVisibility = titleViewHolder.getTitleView().visibility
        if (titleViewHolder.getTitleView().visibility == View.VISIBLE) {
            titleViewHolder.getTitleView().visibility = View.INVISIBLE
        }
    }

    /**
     * Turns a target rect that bounds the image into one that bounds the whole thumbnail view, so
     * the image, centered inside the scaled view, lands exactly on the original target. Example: a
     * 100x200 view showing a 1080x1920 image fits it as 100x177.8 with an 11.1 top margin. A
     * 50x88.9 target gives scales of 0.5 on both axes, a 50x100 container and a 5.6 margin, so the
     * target grows to 50x100 and moves up by 5.6.
     */
    override fun updateTargetRect(target: RectF) {
        super.updateTargetRect(target)
        if (screenShot == null) {
            LogUtils2.error(TAG, "fitTargetLocation: screenshot is null")
            return
        }

        val containerWidth = titleViewHolder.thumbnail.width.toFloat()
        val containerHeight = titleViewHolder.thumbnail.height.toFloat()
        val imageWidth = screenShot!!.width.toFloat()
        val imageHeight = screenShot!!.height.toFloat()

        // 图片在容器内居中显示的区域
        val thumbOri = fitRect(
            containerWidth, containerHeight,
            imageWidth, imageHeight
        )

        // Each axis is scaled separately, taking the image rect in the view to the target size.
        val scaleY: Float = target.height() / thumbOri.height()
        val scaleX: Float = target.width() / thumbOri.width()

        val finalContainerWidth = containerWidth * scaleX
        val finalContainerHeight = containerHeight * scaleY

        val result = fitRect(
            finalContainerWidth, finalContainerHeight,
            imageWidth, imageHeight
        )

        // 扣除图片在缩放后容器内的留白偏移
        val offsetX = result.left
        val offsetY = result.top

        // The margin is subtracted so the image, not the view edge, stays on the original target's
        // top-left corner.
        target.left -= offsetX
        target.top -= offsetY
        target.right = target.left + finalContainerWidth
        target.bottom = target.top + finalContainerHeight
    }

    private fun setupAnimator(animator: AbstractThumbnailAnimator) {
        // Animators are mirrored when the thumbnail is aligned to the left.
        animator.setScreenSize(getScreenSize())
        animator.setMirrored(isLeftAligned())
    }

    private fun bindLongClick() {
        viewHolder.thumbnail.setOnLongClickListener { v: View? -> startDrag(v) }
    }

    /**
     * 分享截屏；结果尚未保存时标记等待，保存后再分享
     *
     * @return 是否已发起分享
     */
    private fun tryLaunchShare(): Boolean {
        // When locked, false is returned so clickConsumed stays false and share can be tried
        // again.
        if (isLocked()) {
            LogUtils2.debug(TAG, "launchShare: interrupt - isSpsOn " + isLocked())
            return false
        }
        // Deferral also returns false, so clickConsumed remains false while waiting for
        // bindThumbnail.
        if (screenShotResult == null) {
            sharePending = true
            LogUtils2.debug(TAG, "launchShare: screenShotResult is null, wait")
            return false
        }
        // The animation is finished and the system panels are collapsed before the share UI is
        // launched.
        finishAnimation()
        PanelCollapser.collapseAllPanels(context)
        launchShare(screenShotResult!!)
        return true
    }

    private fun launchShare(result: ScreenShotResult) {
        LogUtils2.debug(TAG, "launchShare: screenshotType " + result.screenshotType)
        when (result.screenshotType) {
            "screenrecord", "arearecord" -> {
                FensaBexUtil.startShareChooser(
                    context, result.screenShotUri,
                    "video/*", true, isSavedInXSpace()
                )
            }

            "gifrecord" -> {
                FensaBexUtil.startShareChooser(
                    context, result.screenShotUri,
                    "image/*", true, isSavedInXSpace()
                )
            }

            else -> {
                FensaBexUtil.shareImage(
                    context, result.screenShotUri,
                    "image/*", true, isSavedInXSpace()
                )
            }
        }

        // The share event is reported on both the direct path and the deferred path from
        // bindThumbnail.
        reportThumbnailEvent(
            context,
            BaseParamValue.ThumbnailAction.SHARE,
            "A346|10025",
            FensaBexEventParams.WINDOW_SHARE,
            result.screenshotType
        )
    }

    /**
     * 打开GIF录屏查看
     *
     * @return 是否打开成功
     */
    private fun openGif(): Boolean {
        if (isLocked()) {
            LogUtils2.debug(TAG, "openGifWarning: ImproperEnvironment")
            return false
        }

        // In the XSpace case true is returned even when the result or its URI is null, so the tap
        // is treated as handled without opening anything.
        if (isSavedInXSpace()) {
            if (screenShotResult != null) {
                val uri = screenShotResult!!.screenShotUri
                if (uri != null) {
                    XSpaceUtils.enterXSpaceAlbum(context, uri, true)
                    PanelCollapser.collapseAllPanels(context)
                    finishAnimation()
                }
            }
            return true
        }

        // When checkPermission returns true, only the animation is finished and the tap counts as
        // handled; nothing is opened.
        if (checkPermission()) {
            LogUtils2.debug(TAG, "openGifWarning: NeedInstallGallery")
            finishAnimation()
            return true
        }

        // A local copy gives a non-null value for the rest of the method.
        val result = screenShotResult
        if (result == null) {
            LogUtils2.error(TAG, "openGifError! uri has not been inserted.")
            return false
        }

        LogUtils2.debug(TAG, "openGif: uri = " + result.screenShotUri)
        PanelCollapser.collapseAllPanels(context)
        finishAnimation()

        val intent = FensaBexUtil.buildViewIntent(result.screenShotUri)
        FensaBexUtil.startActivitySafely(context, intent, ThumbnailUtil.makeTaskOpenAnimationBundle(context))
        return true
    }

    private fun openImage(): Boolean {
        if (isLocked()) {
            LogUtils2.debug(TAG, "openImageWarning: ImproperEnvironment")
            return false
        }

        val result = screenShotResult
        if (result == null) {
            LogUtils2.error(TAG, "openImageError! uri has not been inserted.")
            return false
        }
        // The bitmap is required as well because its pixel size is passed on to the viewer.
        if (screenShot == null) {
            LogUtils2.error(TAG, "openImageError! screenShot is null.")
            return false
        }

        val width = screenShot!!.width
        val height = screenShot!!.height
        PanelCollapser.collapseAllPanels(context)
        // The second callback clears clickConsumed so the thumbnail can be tapped again; a null
        // extendInfo is replaced with an empty map.
        openImage({ },
            { clickConsumed = false },
            result.screenShotUri,
            result.screenshotType,
            (result.extendInfo ?: HashMap<String, Any>()) as Map<String, Any>,
            width, height, result.isInXSpace
        )
        return true
    }

    /**
     * Follows the same order as openGif: lock check, XSpace album, permission check, then a
     * preview intent, with the album opened using false instead of true.
     */
    private fun openVideo(): Boolean {
        if (isLocked()) {
            LogUtils2.debug(TAG, "openVideoWarning: ImproperEnvironment")
            return false
        }

        if (isSavedInXSpace()) {
            LogUtils2.debug(TAG, "openVideo saveInXSpace : uri = " + screenShotResult?.screenShotUri)
            if (screenShotResult != null) {
                val uri = screenShotResult!!.screenShotUri
                if (uri != null) {
                    XSpaceUtils.enterXSpaceAlbum(context, uri, false)
                    PanelCollapser.collapseAllPanels(context)
                    finishAnimation()
                }
            }
            return true
        }

        if (checkPermission()) {
            LogUtils2.debug(TAG, "openVideoWarning: NeedInstallGallery")
            finishAnimation()
            return true
        }

        val result = screenShotResult
        if (result == null) {
            LogUtils2.error(TAG, "openVideoError: uri has not been inserted.")
            return false
        }

        LogUtils2.debug(TAG, "openVideo: uri = " + result.screenShotUri)
        PanelCollapser.collapseAllPanels(context)
        finishAnimation()

        val intent = FensaBexUtil.buildVideoPreviewIntent(result.screenShotUri, "screenrecord")
        // The extra marks the preview intent as launched from this thumbnail.
        intent.putExtra("from-fensabex", true)
        FensaBexUtil.startActivitySafely(context, intent, ThumbnailUtil.makeTaskOpenAnimationBundle(context))
        return true
    }

    /**
     * Drag starts only when drag is supported, a saved URI exists and the app type is "fensabex".
     * The long click is reported as handled only if DragHelper starts the drag.
     */
    private fun startDrag(v: View?): Boolean {
        val startDrag = isSupported()
        if (startDrag) {
            val uri = screenShotResult?.screenShotUri
            if (uri == null) {
                LogUtils2.error(TAG, "LongClickThumbnail: uri is null")
                return false
            }
            if (!TextUtils.equals(AppConfig.APP_TYPE, "fensabex")) {
                LogUtils2.error(TAG, "LongClickThumbnail: wrong type: " + AppConfig.APP_TYPE)
                return false
            }
            LogUtils2.debug(TAG, "LongClickThumbnail: startDragAndDrop: $uri")
            return DragHelper.startDragAndDrop(
                context, viewHolder.thumbnail,
                "fensabex", uri
            )
        } else {
            LogUtils2.debug(TAG, "LongClickThumbnail: not support drag")
        }
        return false
    }

    private fun updateIcon() {
        // Both recording types get the video badge and GIF recordings the GIF badge; every other
        // type hides the badge with GONE.
        if (TextUtils.equals(screenshotType, "screenrecord") ||
            TextUtils.equals(screenshotType, "arearecord")
        ) {
            titleViewHolder.getTitleView()
                .setBackground(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.thumbnail_ic_shottype_video
                    )
                )
            titleViewHolder.getTitleView().visibility = View.VISIBLE
        } else if (TextUtils.equals(screenshotType, "gifrecord")) {
            titleViewHolder.getTitleView()
                .setBackground(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.thumbnail_ic_shottype_gif
                    )
                )
            titleViewHolder.getTitleView().visibility = View.VISIBLE
        } else {
            titleViewHolder.getTitleView().visibility = View.GONE
        }
        // The title view is handed to the thumbnail as its icon view in all cases, including when
        // it is GONE.
        titleViewHolder.thumbnail.setIconView(titleViewHolder.getTitleView())
    }

    private fun onThumbnailClick() {
        if (clickConsumed) {
            return
        }

        // Both recording types open the video preview and GIF recordings the GIF viewer; every
        // other type falls back to the image viewer.
        val res = when (screenshotType) {
            "screenrecord" -> openVideo()
            "arearecord" -> openVideo()
            "gifrecord" -> openGif()
            else -> openImage()
        }
        // A failed open leaves clickConsumed false so the user can tap again; the click event is
        // reported only on success.
        clickConsumed = res
        if (res) {
            reportThumbnailEvent(
                context,
                BaseParamValue.ThumbnailAction.CLICK,
                "A346|10024",
                FensaBexEventParams.WINDOW_CLICK,
                screenshotType
            )
        }
    }

    private fun onShareClick() {
        // This uses the same flag as a thumbnail tap, so after a successful open, share is
        // ignored, and after a successful share, taps are ignored.
        if (clickConsumed) {
            return
        }
        clickConsumed = tryLaunchShare()
    }

    companion object {
        private const val TAG = "FensaBexThumbnailImpl"
    }

}
