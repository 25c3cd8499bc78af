/*
 * Captures a screenshot of the configured display and fills a ScreenshotData with the full image
 * and, for split-screen, freeform, picture-in-picture or small floating windows, two part images
 * with their bounds. takeScreenshot() drives everything: it gathers foreground task info, starts
 * loading the shutter sound, prepares the thumbnail window, captures through ImageCapture, then
 * plays the sound and hands the data to ScreenshotThumbnailWindow. Split-screen state set earlier
 * through handleCallback() decides the capture region, and release() and onDone() free the sound
 * and the shown screenshot afterwards.
 */
package com.vivo.smartshot.screenshot;

import android.app.ActivityManager;
import android.app.assist.AssistContent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.window.WindowContext;

import com.android.internal.logging.UiEventLogger;
import com.vivo.smartshot.flags.FeatureFlags;
import com.vivo.smartshot.flags.FeatureKeys;
import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo;
import com.vivo.smartshot.manager.ColorModeManager;
import com.vivo.smartshot.settings.ItemCounter;
import com.vivo.smartshot.thumbnail.ShotSplitMode;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.ThreadChecker;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import app.capture.CaptureState;
import app.shot.info.ForegroundDumpPresenter;
import app.shot.info.SplitScreenTaskHelper;

/**
 * Takes screenshots of the target display, including split-screen and floating window parts.
 */
public class ScreenshotController {
    private static final String TAG = "ScreenshotController";
    private final DisplayInfo actionController;
    private final ImageCapture imageProcessor;
    private final ItemCounter settingsProvider;
    private final ScreenshotNotificationManager notificationHelper;
    private final UserManager userManager;
    private final UiEventLogger uiEventLogger;
    private final ScreenSoundPlayer soundPlayer;
    private final ScreenshotThumbnailWindow dataManager;
    private final boolean isLowRamDevice;
    private final Executor executor;
    private final DisplayManager displayManager;
    private final WindowContext windowContext;
    private final WindowManager windowManager;
    private final FeatureFlags featureFlags;

    ScreenshotController(Context context, FeatureFlags featureFlags, ScreenshotNotificationManager notificationHelper, UiEventLogger uiEventLogger, ImageCapture imageProcessor, Executor executor, ActivityManager activityManager, ScreenshotNotificationSmartActionsProvider smartActionsProvider, UserManager userManager, DisplayInfo actionController, ItemCounter settingsProvider, ScreenshotThumbnailWindow dataManager) {
        this.notificationHelper = notificationHelper;
        this.uiEventLogger = uiEventLogger;
        this.imageProcessor = imageProcessor;
        this.executor = executor;
        this.isLowRamDevice = activityManager.isLowRamDevice();
        // displayManager must be assigned before the next line, because getTargetDisplay() reads
        // it.
        Objects.requireNonNull(this.displayManager = context.getSystemService(DisplayManager.class));
        this.settingsProvider = settingsProvider;
        // The target display is the one whose ID settingsProvider.getItemCount() returns; the
        // window context built on it is reused for the window manager, foreground info, color
        // mode, sound player and toasts.
        this.windowContext = (WindowContext)context.createDisplayContext(this.getTargetDisplay()).createWindowContext(2036, null);
        this.windowManager = windowContext.getSystemService(WindowManager.class);
        this.featureFlags = featureFlags;
        this.userManager = userManager;
        this.actionController = actionController;
        this.dataManager = dataManager;
        // Created last because it needs windowContext; each controller owns its own sound player
        // and handler thread.
        this.soundPlayer = new ScreenSoundPlayer(windowContext);
    }

    /**
     * Compares width/height of the inset-trimmed bitmap with that of the bounds, tolerating a
     * difference below 0.1; for example a 1080x2400 bitmap with no insets (0.45) matches bounds of
     * 1080x2340 (about 0.46).
     */
    private static boolean aspectRatioMatches(Bitmap bitmap, Insets insets, Rect bounds) {
        int bitmapWidth = bitmap.getWidth() - insets.left - insets.right;
        int bitmapHeight = bitmap.getHeight() - insets.top - insets.bottom;
        // Rejects empty images or insets that consume a whole dimension, which would otherwise
        // divide by zero.
        if (bitmapHeight == 0 || bitmapWidth == 0 || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            LogUtils2.error(TAG, "Provided bitmap and insets create degenerate region: "
                            + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + insets);
            return false;
        }
        float bitmapRatio = (float) bitmapWidth / bitmapHeight;
        float boundRatio = (float) bounds.width() / bounds.height();
        boolean matches = Math.abs(bitmapRatio - boundRatio) < 0.1f;
        LogUtils2.debug(TAG, "aspectRatiosMatch: don't match bitmap: " + bitmapRatio + ", bounds: " + boundRatio);
        return matches;
    }

    private Display getTargetDisplay() {
        return this.displayManager.getDisplay(this.settingsProvider.getItemCount());
    }

    /**
     * Uses real metrics, so the rectangle covers the display's full pixel size rather than the
     * app-usable area.
     */
    private Rect getDisplayBounds() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getTargetDisplay().getRealMetrics(displayMetrics);
        return new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    private static void setAssistUri(ScreenshotData data, AssistContent assistContent) {
        data.setContextUrl(assistContent.getWebUri());
    }

    public int getTaskCount() {
        return this.dataManager.getDisplayId();
    }

    void takeScreenshot(final ScreenshotData data, final Consumer finisher, final TakeScreenshotService.RequestCallback callback) {
        ThreadChecker.check();
        final ForegroundDumpPresenter dumpPresenter = new ForegroundDumpPresenter(this.windowContext);
        final ForegroundDumpInfo foregroundDumpInfo = dumpPresenter.buildDumpInfo();
        foregroundDumpInfo.setUserHandle(data.getUserHandle());
        data.setForegroundDumpInfo(foregroundDumpInfo);
        // The readiness flag follows whether the foreground task was started in XSpace, as
        // reported by the dump info.
        data.setReady(foregroundDumpInfo.isStartInXSpace());
        // Loading starts here so the sample is likely ready by the time play() is called after
        // capture; a play() that arrives before the load completes is deferred, not lost.
        this.soundPlayer.load();

        LogUtils2.debug(TAG, "screenshot: " + data);
        ColorModeManager.initColorMode(this.windowContext);
        SplitScreenTaskHelper.loadFloatingWindowInfo(this.windowContext);
        // The thumbnail window is prepared before capture; its split-screen state and exclude
        // lists are read below.
        this.dataManager.prepareScreenshot(data, foregroundDumpInfo);

        // Only full-screen requests capture here; other types, such as provided images, must
        // already carry a bitmap in data, or the null check below reports an error.
        if (data.getType() == WindowManager.TAKE_SCREENSHOT_FULLSCREEN) {
            SplitScreenTaskHelper splitScreenTaskHelper = new SplitScreenTaskHelper(this.windowContext);
            Rect rectBounds = null;
            // With no split-screen state from handleCallback(), the whole display is captured;
            // otherwise only the state's shot region.
            if (this.dataManager.getSplitScreenState() == null) {
                rectBounds = this.getDisplayBounds();
            } else {
                rectBounds = this.dataManager.getSplitScreenState().getShotRegion();
            }
            data.setBitmap(this.imageProcessor.captureBitmap(this.settingsProvider.getItemCount(), rectBounds, this.dataManager.getExcludeLayerNames()));
            int status = splitScreenTaskHelper.resolveSplitScreenType(this.windowContext, this.dataManager.getSplitScreenState(), foregroundDumpInfo);
            LogUtils2.debug(TAG, "handleScreenshot status = " + status);
            Rect screenBounds;
            // Statuses other than 0, 1, 2 and 4 match no case, leaving only the full bitmap
            // without part images.
            switch (status) {
                case 2: // split screen
                    // Part 1 is the first split bounds and part 2 the second; if getSplitBounds()
                    // returns null, both parts are captured with null bounds.
                    Rect[] splitBounds = SplitScreenTaskHelper.getSplitBounds(this.windowContext);
                    int splitDirection = splitScreenTaskHelper.getSplitDirection();
                    if (splitDirection == 0) {
                        data.setShotSplitMode(ShotSplitMode.SplitLandscape);
                    } else if (splitDirection == 1) {
                        data.setShotSplitMode(ShotSplitMode.SplitPortrait);
                    } else {
                        LogUtils2.error(TAG, "get splitScreenType error !");
                    }
                    screenBounds = null;
                    Rect firstBounds = null;
                    if (splitBounds != null) {
                        firstBounds = splitBounds[0];
                        LogUtils2.debug(TAG, "handleScreenshot splitBound1 = " + firstBounds);
                    } else {
                        LogUtils2.error(TAG, "splitBounds is null !");
                    }
                    if (splitBounds != null) {
                        screenBounds = splitBounds[1];
                        LogUtils2.debug(TAG, "handleScreenshot splitBound2 = " + screenBounds);
                    }
                    // In every case part 1 is captured with getCaptureExcludeNames() and part 2
                    // with getExcludeTaskNames(), so each part can exclude its own set of layers.
                    data.setPartBitmap1(this.imageProcessor.captureBitmap(this.settingsProvider.getItemCount(), firstBounds, this.dataManager.getCaptureExcludeNames()));
                    data.setPartBounds1(firstBounds);
                    data.setPartBitmap2(this.imageProcessor.captureBitmap(this.settingsProvider.getItemCount(), screenBounds, this.dataManager.getExcludeTaskNames()));
                    data.setPartBounds2(screenBounds);
                    break;
                case 0: // freeform window
                    data.setShotSplitMode(ShotSplitMode.Floating);
                    List<Bundle> vivoFreeformTasks = splitScreenTaskHelper.getFreeformTasks();
                    // Uses the last freeform task in the list, so the list is expected to be
                    // non-empty.
                    Bundle bundle = vivoFreeformTasks.get(vivoFreeformTasks.size() - 1);
                    Rect taskBounds = bundle.getParcelable("current_task_bound");
                    int coverHeight = bundle.getInt("win_ime_cover_height");
                    LogUtils2.debug(TAG, "handleScreenshot windowBounds" + taskBounds + " coverHeight " + coverHeight);
                    // Trims the area covered by the input method from the bottom; for example top
                    // 200, bottom 1400 and cover 500 give bottom 900, while a cover of 1300 would
                    // reach the top, so the bounds stay unchanged.
                    int bottom = taskBounds.bottom;
                    if (bottom - coverHeight <= taskBounds.top) {
                        LogUtils2.debug(TAG, "illegal argument coverHeight");
                    } else {
                        taskBounds.bottom = bottom - coverHeight;
                    }
                    data.setPartBitmap1(this.imageProcessor.captureBitmap(this.settingsProvider.getItemCount(), taskBounds, this.dataManager.getCaptureExcludeNames()));
                    data.setPartBounds1(taskBounds);
                    // Part 2 for the floating cases is the whole capture region chosen above, not
                    // a second window.
                    data.setPartBitmap2(this.imageProcessor.captureBitmap(this.settingsProvider.getItemCount(), rectBounds, this.dataManager.getExcludeTaskNames()));
                    data.setPartBounds2(rectBounds);
                    break;
                case 1: // picture-in-picture
                    data.setShotSplitMode(ShotSplitMode.Floating);
                    screenBounds = splitScreenTaskHelper.getPinnedTaskBounds();
                    LogUtils2.debug(TAG, "handleScreenshot pipBounds = " + screenBounds);
                    data.setPartBitmap1(this.imageProcessor.captureBitmap(this.settingsProvider.getItemCount(), screenBounds, this.dataManager.getCaptureExcludeNames()));
                    data.setPartBounds1(screenBounds);
                    data.setPartBitmap2(this.imageProcessor.captureBitmap(this.settingsProvider.getItemCount(), rectBounds, this.dataManager.getExcludeTaskNames()));
                    data.setPartBounds2(rectBounds);
                    break;
                case 4: // floating window with its own bounds
                    data.setShotSplitMode(ShotSplitMode.Floating);
                    screenBounds = splitScreenTaskHelper.getSmallWindowBounds();
                    LogUtils2.debug(TAG, "handleScreenshot vBounds = " + screenBounds);
                    data.setPartBitmap1(this.imageProcessor.captureBitmap(this.settingsProvider.getItemCount(), screenBounds, this.dataManager.getCaptureExcludeNames()));
                    data.setPartBounds1(screenBounds);
                    data.setPartBitmap2(this.imageProcessor.captureBitmap(this.settingsProvider.getItemCount(), rectBounds, this.dataManager.getExcludeTaskNames()));
                    data.setPartBounds2(rectBounds);
                    break;
            }
            // Screen bounds for full-screen shots are the capture region, which is the
            // split-screen shot region when one is set.
            data.setScreenBounds(rectBounds);
        }
        LogUtils2.debug(TAG, "handleScreenshot: " + data);
        // A failed capture shows the failure toast and reports an error through the callback; the
        // sound is not played and the data is not handed to the thumbnail window.
        if (data.getBitmap() == null) {
            LogUtils2.error(TAG, "handleScreenshot: Screenshot bitmap was null");
            this.notificationHelper.showToast(windowContext);
            callback.reportError();
        } else {
            this.soundPlayer.play();
            // The data object is handed over before the provided-image and assist-URL fields below
            // are adjusted, so those changes land on the same object after handoff.
            this.dataManager.takeScreenshot(finisher, callback, data);

            // For provided images whose bounds are missing or whose aspect ratio differs from the
            // bitmap's by 0.1 or more, insets are dropped and the bounds are reset to the bitmap's
            // full size.
            if (data.getType() == WindowManager.TAKE_SCREENSHOT_PROVIDED_IMAGE && (data.getScreenBounds() == null || !aspectRatioMatches(data.getBitmap(), data.getInsets(), data.getScreenBounds()))) {
                data.setInsets(Insets.NONE);
                data.setScreenBounds(new Rect(0, 0, data.getBitmap().getWidth(), data.getBitmap().getHeight()));
            }
            // Assist content is requested asynchronously only with the listener feature on and a
            // non-negative task ID; its web URI is stored as the context URL when the callback
            // runs.
            if (this.featureFlags.isEnabled(FeatureKeys.SCREENSHOT_LISTENER) && data.getTaskId() >= 0) {
                actionController.requestAssistContent(data.getTaskId(), (assistContent) -> setAssistUri(data, assistContent));
            }
        }
    }

    public void release() {
        this.soundPlayer.release();
    }

    public void onDone() {
        this.dataManager.removeScreenshot();
    }

    /**
     * Stores the split-screen state that the next full-screen takeScreenshot() uses to choose its
     * capture region and to resolve the split type.
     */
    public void handleCallback(CaptureState state) {
        this.dataManager.setSplitScreenState(state);
    }

    public void onReset() {
    }

    /**
     * Plain holder of screenshot data with public fields; clearBitmap() resets only screenshot and
     * flags, leaving fullBitmap and thumbnailBitmap set.
     */
    static class ImageData {
        public int flags;
        public Bitmap screenshot;
        public Context context;
        public UserHandle userHandle;
        public Bitmap fullBitmap;
        public Bitmap thumbnailBitmap;
        public ForegroundDumpInfo dumpInfo;
        public ShotSplitMode splitMode;
        public int state;
        public boolean enabled;
        public void clearContext() {
            this.context = null;
        }

        public void clearBitmap() {
            this.screenshot = null;
            this.flags = 0;
        }
    }
}
