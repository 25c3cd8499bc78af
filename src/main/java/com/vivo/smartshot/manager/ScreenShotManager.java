/*
 * Takes screenshots through ScreenCaptureController and trims them to the wanted area.
 * captureScreen grabs the real display size at the current rotation with a fixed list of window
 * names and copies the result into a mutable ARGB_8888 bitmap. When letterboxed, it also crops a
 * band and scales it to the full window size. cropNavigationBar and captureWithInsets then cut off
 * the navigation bar, the latter from window insets when they exist, while captureForRecord
 * returns the raw capture. Intermediate bitmaps are recycled, so callers own only what is
 * returned, which may be null.
 */
package com.vivo.smartshot.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;

import capture.ScreenCaptureController;

import com.vivo.smartshot.utils.MultiWindowManager;
import com.vivo.smartshot.utils.DisplayInfo;
import com.vivo.smartshot.utils.GlobalShotWindowManager;
import log.FensaBexLog;
import com.vivo.smartshot.utils.FensaBexUtil;

import app.config.DeviceConfig2;

import java.util.ArrayList;

public class ScreenShotManager {
    private static volatile ScreenShotManager instance;
    private Context context;
    private Matrix matrix;
    /**
     * Fetched once at construction; getRotation2 reads its current rotation, while the capture
     * methods ask MultiWindowManager for the display each time.
     */
    private Display display;

    private ScreenShotManager(Context context) {
        this.context = context.getApplicationContext();
        this.matrix = new Matrix();
        this.display = MultiWindowManager.getInstance(context).getDisplay();
    }

    /**
     * Returns the input unchanged unless letterboxed. In landscape the band spans the real width
     * and its height is realHeight*realWidth/fullWindowWidth: real 2000x1000 with full width 2500
     * gives 800 rows, with top 0 when aligned top or not centered vertically, else (1000-800)/2 =
     * 100. In portrait the band spans the real height and its width is
     * realWidth*realHeight/fullWindowHeight: real 1000x2000 with full height 2500 gives 800
     * columns, with left 0, 200 or 100 for left, right or centered alignment, and 0 when none
     * applies.
     */
    private Bitmap cropAndScale(Bitmap bitmap) {
        if (!MultiWindowManager.getInstance(this.context).isLetterBoxed()) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth;
        int cropHeight;
        int top = 0;
        int left = 0;
        if (FensaBexUtil.isLandscape(this.context)) {
            cropWidth = MultiWindowManager.getInstance(this.context).getRealMetrics2().widthPixels;
            cropHeight = ((MultiWindowManager.getInstance(this.context).getRealMetrics2().heightPixels * cropWidth) / GlobalShotWindowManager.getInstance().getFullWindowWidth());
            if (DisplayInfo.isAlignTop(this.context) || !DisplayInfo.isAlignCenterVertical(this.context)) {
                top = 0;
            } else {
                top = (MultiWindowManager.getInstance(this.context).getRealMetrics2().heightPixels - cropHeight) / 2;
            }
            left = 0;
        } else {
            cropHeight = MultiWindowManager.getInstance(this.context).getRealMetrics2().heightPixels;
            cropWidth = ((MultiWindowManager.getInstance(this.context).getRealMetrics2().widthPixels * cropHeight) / GlobalShotWindowManager.getInstance().getFullWindowHeight());
            if (DisplayInfo.isAlignLeft(this.context)) {
                top = 0;
                left = 0;
            } else if (DisplayInfo.isAlignRight(this.context)) {
                top = 0;
                left = MultiWindowManager.getInstance(this.context).getRealMetrics2().widthPixels - cropWidth;
            } else if (DisplayInfo.isAlignCenterHorizontal(this.context)) {
                top = 0;
                left = (MultiWindowManager.getInstance(this.context).getRealMetrics2().widthPixels - cropWidth) / 2;
            }
        }
        // Negative offsets, which come from a band larger than the display, are pinned to zero.
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }
        Bitmap newBitmap = null;
        Bitmap tempBitmap = null;
        try {
            tempBitmap = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
            newBitmap = Bitmap.createScaledBitmap(tempBitmap, GlobalShotWindowManager.getInstance().getFullWindowWidth(), GlobalShotWindowManager.getInstance().getFullWindowHeight(), true);
        } catch (IllegalArgumentException e) {
            FensaBexLog.error("ScreenShotManager", ""+e.toString());
        }
        FensaBexUtil.recycleBitmap(bitmap);
        FensaBexUtil.recycleBitmap(tempBitmap);
        return newBitmap;
    }

    /**
     * Returns null when the capture throws, yields nothing or a recycled bitmap, or when the copy
     * fails. Otherwise it returns the result of cropAndScale, which may also be null.
     */
    private Bitmap captureScreen() {
        int height = MultiWindowManager.getInstance(this.context).getRealMetrics2().heightPixels;
        int width = MultiWindowManager.getInstance(this.context).getRealMetrics2().widthPixels;
        int defaultDeviceRotation2 = MultiWindowManager.getInstance(this.context).getDisplay().getRotation();
        Bitmap source = null;
        try {
            source = ScreenCaptureController.captureScreen(this.context, new Rect(0, 0, width, height), 220990, false, getExcludedWindowNames(), false, defaultDeviceRotation2, "");
        } catch (Exception e) {
            FensaBexLog.error("ScreenShotManager", "screenShot: " + e);
        }
        if (source != null && !source.isRecycled()) {
            // The capture is recycled right after copying, so only the mutable copy travels on.
            Bitmap tempBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
            source.recycle();
            if (tempBitmap == null) {
                return null;
            }
            Bitmap newBitmap = cropAndScale(tempBitmap);
            // cropAndScale returns its input when no crop applies, so only a replaced copy is
            // recycled here.
            if (tempBitmap != newBitmap) {
                tempBitmap.recycle();
            }
            return newBitmap;
        }
        return null;
    }

    /**
     * Builds, on every call, the fixed window-name list passed to the capture in captureScreen;
     * captureForRecord passes an empty list instead.
     */
    private String[] getExcludedWindowNames() {
        ArrayList<String> windowNames = new ArrayList<>();
        windowNames.add("FloatingBallIdleView");
        windowNames.add("FloatingBallEdgeView");
        windowNames.add("FloatingBallExpandedView");
        windowNames.add("FloatingBallContent");
        windowNames.add("FloatingBallDragView");
        windowNames.add("ScreenRecordTrackBall");
        windowNames.add("screen_record_menu");
        windowNames.add("LightEffectView");
        windowNames.add("FensaBexMainFloatView");
        windowNames.add("SuperShotWindowShotView");
        windowNames.add("WINDOW_SHOT_MENU");
        windowNames.add("RennebexDisplay");
        windowNames.add("ScreenshotAnimation");
        windowNames.add("TITLE_AREA_RECT_TIP_VIEW");
        windowNames.add("ThumbnailFloatingWindow");
        windowNames.add("AONGestureGuide");
        return windowNames.toArray(new String[0]);
    }

    public static ScreenShotManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenShotManager.class) {
                if (instance == null) {
                    instance = new ScreenShotManager(context);
                }
            }
        }
        return instance;
    }

    private Insets getWindowInsets() {
        return FensaBexUtil.getNavigationBarInsets((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE));
    }

    private int getRotation2() {
        return this.display.getRotation();
    }

    /**
     * Returns the full capture when the navigation bar status is not 0. It does the same when
     * DeviceConfig2.isTablet is set and the shot window already matches the full width in
     * landscape or the full height in portrait. Otherwise the bar height is cut from the bottom
     * when FensaBexUtil.isTablet() is true or in portrait, and from the right in landscape. For
     * example, a 1080x2400 portrait capture with a 126-pixel bar becomes 1080x2274.
     */
    public Bitmap cropNavigationBar() {
        Bitmap fullScreenshot = captureScreen();
        if (fullScreenshot == null) {
            return null;
        }
        if (FensaBexUtil.getNavigationBarStatus(this.context) != 0) {
            return fullScreenshot;
        }
        boolean isLandscape = FensaBexUtil.isLandscape(this.context);
        if (DeviceConfig2.isTablet) {
            if (isLandscape && GlobalShotWindowManager.getInstance().getShotWindowWidth() == GlobalShotWindowManager.getInstance().getFullWindowWidth()) {
                return fullScreenshot;
            }
            if (!isLandscape && GlobalShotWindowManager.getInstance().getShotWindowHeight() == GlobalShotWindowManager.getInstance().getFullWindowHeight()) {
                return fullScreenshot;
            }
        }
        int cropHeight = 0;
        int cropWidth = 0;
        int x = 0;
        if (FensaBexUtil.isTablet()) {
            cropHeight = fullScreenshot.getHeight() - FensaBexUtil.getNavigationBarHeight(this.context);
            cropWidth = fullScreenshot.getWidth();
        } else if (isLandscape) {
            cropWidth = fullScreenshot.getWidth() - FensaBexUtil.getNavigationBarHeight(this.context);
            cropHeight = fullScreenshot.getHeight();
            // When the bar isn't on the right and the rotation is 3, starting the crop at the bar
            // height removes the left strip instead of the right one.
            if (!FensaBexUtil.isNavBarLandscapeOnRight(this.context) && getRotation2() == 3) {
                x = FensaBexUtil.getNavigationBarHeight(this.context);
            }
        } else {
            cropWidth = fullScreenshot.getWidth();
            cropHeight = fullScreenshot.getHeight() - FensaBexUtil.getNavigationBarHeight(this.context);
        }
        Bitmap cropBitmap = Bitmap.createBitmap(fullScreenshot, x, 0, cropWidth, cropHeight);
        // createBitmap can hand back its source when the region covers all of it, so the original
        // is recycled only when a distinct bitmap was made.
        if (fullScreenshot != cropBitmap) {
            FensaBexUtil.recycleBitmap(fullScreenshot);
        }
        return cropBitmap;
    }

    /**
     * Same capture call as captureScreen, but with an empty window-name list and no copy, crop or
     * recycling; returns the raw bitmap or null.
     */
    public Bitmap captureForRecord() {
        int width = MultiWindowManager.getInstance(this.context).getRealMetrics2().widthPixels;
        int height = MultiWindowManager.getInstance(this.context).getRealMetrics2().heightPixels;
        int defaultDeviceRotation2 = MultiWindowManager.getInstance(this.context).getDisplay().getRotation();
        Bitmap source = null;
        try {
            source = ScreenCaptureController.captureScreen(this.context, new Rect(0, 0, width, height), 220990, false, new String[0], false, defaultDeviceRotation2, "");
        } catch (Exception e) {
            FensaBexLog.error("ScreenShotManager", "screenShotForRecord: " + e);
        }
        return source;
    }

    /**
     * Falls back to cropNavigationBar when no insets are available. The left, top and right insets
     * are cut directly. The bottom cut is the bottom inset unless the launcher taskbar is shown
     * for others yet not visible and navigation isn't button-based, in which case
     * getNavigationHeightForMode is used. For example, a 1080x2400 capture with only a 100-pixel
     * bottom inset becomes 1080x2300 from (0,0).
     */
    public Bitmap captureWithInsets() {
        Bitmap fullScreenshot;
        Insets windowInsets = getWindowInsets();
        if (windowInsets != null) {
            fullScreenshot = captureScreen();
            if (fullScreenshot == null) {
                return null;
            }
            Rect originRect = new Rect(0, 0, fullScreenshot.getWidth(), fullScreenshot.getHeight());
            Rect crop = new Rect(originRect);
            crop.left = windowInsets.left;
            crop.top = windowInsets.top;
            crop.right -= windowInsets.right;
            crop.bottom -= (!FensaBexUtil.isLauncherTaskBarShowForOthers(this.context) || FensaBexUtil.isLauncherTaskBarVisibleForOthers(this.context) || FensaBexUtil.isButtonNavigation(this.context)) ? windowInsets.bottom : FensaBexUtil.getNavigationHeightForMode(this.context);
            // When every cut is zero the rect is unchanged, and the capture is returned without
            // copying.
            if (crop.equals(originRect)) {
                return fullScreenshot;
            }
            Bitmap cropBitmap = Bitmap.createBitmap(fullScreenshot, crop.left, crop.top, crop.width(), crop.height());
            if (fullScreenshot != cropBitmap) {
                FensaBexUtil.recycleBitmap(fullScreenshot);
            }
            return cropBitmap;
        } else {
            return cropNavigationBar();
        }
    }
}
