/*
 * Takes a full-screen bitmap that leaves out the layers named in activeWindows, then crops it to
 * the window bounds reported by the multi-window manager. The shot type chooses which base name
 * list updateWindowList starts from. getRawScreenshot always reads the latest activeWindows. Call
 * order matters: setShotType only stores the type, so it must come before updateWindowList or
 * excludeWindows for the matching base list to be used. Until one of those runs, activeWindows is
 * fastShotWindows whatever the type.
 */
package fensabex.screenshot

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.WindowManagerGlobal
import app.display.VivoMultiWindowManager
import com.vivo.smartshotsdk.model.ScreenShotType
import state.BitmapConfigs
import log.ScreenCaptureUtils
import log.FensaBexLog

/**
 * 截图控制器
 */
class ScreenshotController {

    /**
     * Starts as the fast screenshot type, so isFastShot is true until setShotType changes it.
     */
    private var shotType: ScreenShotType = ScreenShotType.SHOT_TYPE_FAST_SCREENSHOT
    private val fastShotWindows = arrayOf(
        "FloatingBallEdgeView",
        "FloatingBallIdleView",
        "favorite-nailball",
        "com.vivo.camera.action",
        "screen_record_menu",
        "LightEffectView",
        "VirtualLight#0",
        "ScreenshotAnimation",
        "ThumbnailFloatingWindow",
        "AONGestureGuide",
        "com.vivo.ai.copilot.FloatButtonWindow",
        "com.vivo.ai.copilot.FloatButtonFilmView",
        "GameModeSlideTipView",
        "FreeFormMinimizeView",
    )

    /**
     * Base list for every type other than the fast screenshot. Duplicate entries are passed on as
     * they are, unless an exclude removes them.
     */
    private val renneBexWindows = arrayOf(
        "FensaBexMainFloatView",
        "RennebexDisplay",
        "ThumbnailFloatingWindow",
        "ScreenshotAnimation",
        "FloatingBallIdleView",
        "FloatingBallEdgeView",
        "FloatingBallExpandedView",
        "FloatingBallContent",
        "FloatingBallDragView",
        "ScreenRecordTrackBall",
        "ScreenRecordTrackBall",
        "Jovi_FloatWindow",
        "Jovi_FloatWindow_bg",
        "Jovi_FloatWindow_ico",
        "Jovi_FloatWindow_lgb",
        "LightEffectView",
        "CapacityKey",
        "VirtualButtonPress",
        "VivoFensaBexRectRecordFrame",
        "VivoFensaBexRectRecordMenu",
        "FensaBexMainFloatView",
        "WINDOW_SHOT_MENU",
        "SuperShotWindowShotView",
        "QSCenter",
        "NotificationShade",
        "VivoActionsDialog",
        "UpSlideTransparentView",
        "VivoVolumeDialogImpl",
        "TITLE_AREA_RECT_TIP_VIEW",
        "BbkLogFloatingWindow",
        "FreeformMini",
        "AONGestureGuide",
        "com.vivo.ai.copilot.FloatButtonWindow",
        "com.vivo.ai.copilot.FloatButtonFilmView",
        "GameModeSlideTipView",
        "FreeFormMinimizeView",
    )

    // 截图时要屏蔽的窗口
    private var activeWindows: Array<String> = fastShotWindows

    /**
     * Computed on each read, so it follows the last setShotType call.
     */
    private val isFastShot: Boolean
        get() = ScreenShotType.SHOT_TYPE_FAST_SCREENSHOT == shotType

    /**
     * 使用ScreenCaptureUtils获取截图
     *
     * @param context          应用上下文
     * @param crop             截取区域
     * @param maxCaptureSize   截图上限值
     * @param useIdentityTrans 是否使用单位矩阵
     * @param activeWindows    要屏蔽的layer
     * @param useMainScreen    是否使用主屏幕
     * @param rotation         屏幕旋转角度
     * @param tag              tag
     * @return 截图bitmap或null
     */
    private fun captureScreen(
        context: Context,
        crop: Rect,
        maxCaptureSize: Int,
        useIdentityTrans: Boolean,
        activeWindows: Array<String>,
        useMainScreen: Boolean,
        rotation: Int,
        tag: String?
    ): Bitmap? {
        // On UPSIDE_DOWN_CAKE and later, the capture goes through the window manager service with
        // a display id. Earlier versions pass the display object. Both paths use only crop and
        // activeWindows from the parameters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return ScreenCaptureUtils.captureDisplayExcludeLayers(
                WindowManagerGlobal.getWindowManagerService(),
                VivoMultiWindowManager.getInstance(context).displayId3,
                crop, activeWindows
            )
        }
        return ScreenCaptureUtils.captureDisplay(
            VivoMultiWindowManager.getInstance(context).display,
            crop,
            activeWindows
        )
    }

    fun updateWindowList(
        includedWindows: Array<String>?,
        excludedWindows: Array<String>?
    ) {
        // Always rebuilt from a fresh copy of the base list, so includes and excludes from earlier
        // calls do not carry over.
        val windows = if (isFastShot) fastShotWindows.toMutableList() else renneBexWindows.toMutableList()
        FensaBexLog.debug(TAG, "before:  " + windows.joinToString(", ", "[", "]") + "}")
        // Included names are appended at the end. Names already present are added again.
        includedWindows?.let { windows.addAll(it) }
        // Excludes run after includes, so a name given in both is left out. Every copy of an
        // excluded name is removed, including names listed twice in the base list.
        excludedWindows?.forEach {
            // For example, with include ["A"] and exclude ["A", "LightEffectView"], the fast list
            // ends up without LightEffectView and without A.
            if (windows.contains(it)) windows.removeAll(listOf(it))
        }
        // Replaces the array reference; the next capture uses this array.
        activeWindows = windows.toTypedArray()
        FensaBexLog.debug(TAG, "after:  " + activeWindows.joinToString(", ", "[", "]"))
    }

    /**
     * Adds the given names to the current base list and removes nothing. Any names from an earlier
     * updateWindowList call are dropped.
     */
    fun excludeWindows(windows: Array<String>?) {
        updateWindowList(windows, arrayOf())
    }

    /**
     * Does not rebuild activeWindows; call updateWindowList or excludeWindows afterwards for the
     * new base list to apply.
     */
    fun setShotType(type: ScreenShotType) {
        shotType = type
    }

    /**
     * 获取截图
     *
     * @param context      应用上下文
     * @param screenSize   屏幕大小
     * @param screenshotId 截屏id
     * @return 截图bitmap或null
     */
    fun getRawScreenshot(context: Context?, screenSize: Point?, screenshotId: String?): Bitmap? {
        // A missing context or size is logged and gives null before any capture is made.
        if (null == context || null == screenSize) {
            FensaBexLog.info(TAG, "getRawScreenshot: Illegal arguments.")
            return null
        }
        val shotWidth = screenSize.x
        val shotHeight = screenSize.y
        val rotation = VivoMultiWindowManager.getInstance(context).display.rotation
        var innerCropBitmap: Bitmap? = null
        try {
            //block for raw screenshot
            val screenshotBitmap = captureScreen(
                context,
                Rect(
                    0, 0, shotWidth, shotHeight
                ),
                maxCaptureSize - 1,
                false,
                activeWindows,
                false,
                rotation,
                screenshotId
            ) ?: return null
            // The copy is mutable and uses BitmapConfigs.fullConfig; the capture is recycled at once,
            // so only rawBitmap stays valid.
            val rawBitmap = screenshotBitmap.copy(BitmapConfigs.fullConfig, true /* isMutable */)
            // After copying, the raw capture is recycled at once; only rawBitmap is used from here
            // on.
            screenshotBitmap.recycle()

            /** fast shot inner crop support begin  */
            val fastShotRect = VivoMultiWindowManager.getInstance(context).windowBounds
            // The crop applies only when the window bounds lie fully inside the screen. For
            // example, on a 1080x2400 screen, bounds (0,100,1080,2300) give a 1080x2200 bitmap
            // taken from offset 0,100.
            val desktopRect = Rect(0, 0, screenSize.x, screenSize.y)
            if (desktopRect.contains(fastShotRect)) {
                FensaBexLog.info(TAG, "getRawScreenshot: Fast shot rect is $fastShotRect")
                innerCropBitmap = Bitmap.createBitmap(
                    rawBitmap,
                    fastShotRect.left,
                    fastShotRect.top,
                    fastShotRect.width(),
                    fastShotRect.height()
                )
                // createBitmap can return its source, so rawBitmap is recycled only when it is a
                // separate object that is still live.
                if (!rawBitmap.isRecycled && rawBitmap != innerCropBitmap) {
                    rawBitmap.recycle()
                }
            } else {
                // Bounds that reach past the screen keep the uncropped full bitmap.
                innerCropBitmap = rawBitmap
            }
            /** fast shot inner crop support end  */
        } catch (e: Exception) {
            // Any exception in the copy or the crop, such as createBitmap rejecting a zero width
            // from empty bounds, is logged, and null is returned.
            FensaBexLog.error(TAG, "getRawScreenshot: e=$e")
        }
        return innerCropBitmap
    }

    private companion object {
        private const val TAG = "ScreenshotController"
        /**
         * captureScreen receives this value minus one.
         */
        private val maxCaptureSize = 71000
    }
}
