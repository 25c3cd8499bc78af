/*
 * Drives scroll-screenshot sessions by sending numbered scroll commands through CommandUtil, while
 * a Binder callback registered by bindConnection reports back. Each scroll-done report increments
 * mScrollCount, becomes a ScrollParam and goes to scrollStop. scrollStop waits the configured
 * capture delay on a pool thread, takes the raw screenshot and passes it to the ScrollListener.
 * State reports refresh the shared mScreenWindowParam, which startScrollView later reads to apply
 * per-app special configuration once per side. The listener and screenshot controller must be set
 * before reports arrive, and RenneBexState.inProgress and saving gate each capture.
 */
package com.vivo.smartshotsdk.rennebex.model;

import log.SmartPPiUtil;
import log.FensaBexLog;

import android.app.IVivoScreenshotClient;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;

import app.display.VivoMultiWindowManager;
import app.scroll.ScrollParam;
import app.rennebex.SpecialTreatmentManager;
import app.rennebex.StitchCallback;
import com.vivo.smartshotsdk.rennebex.global.ScrollFeedback;
import com.vivo.smartshotsdk.rennebex.global.ScrollPurpose;
import com.vivo.smartshotsdk.rennebex.utils.CommandUtil;
import com.vivo.smartshotsdk.rennebex.utils.RennebexUtil;
import executor.ThreadPoolManager;
import fensabex.screenshot.ScreenshotController;
import rennebex.RenneBexState;

import java.util.concurrent.ExecutorService;

public final class ScrollCommander {
    private static final String TAG = "ScrollCommander";

    private ScreenshotController mScreenshotController;
    private ScrollListener mScrollListener;
    private StitchCallback mImageProcessListener;
    private AutoScrollParam mAutoScrollParam;
    /**
     * Set once the matching side has had its special configuration applied in startScrollView.
     * Nothing in this class clears them, so each side is configured at most once per instance.
     */
    private boolean mHasConfiguredLeftScroll;
    private boolean mHasConfiguredRightScroll;
    /**
     * Largest combined delay (calculate plus capture) used so far to build mAutoScrollParam. It
     * starts at 0, so the first positive total always builds one.
     */
    private long mTempDelayTime = 0;
    /**
     * Final and shared: notifyState writes it on a Binder thread, the setters below write it too,
     * and scroll configuration reads it.
     */
    private final ScreenWindowParam mScreenWindowParam = new ScreenWindowParam();
    

    /**
     * Callback for one IVivoScreenshotClient interface; Binder delivers its calls on a Binder
     * thread rather than the main thread.
     */
    private final IVivoScreenshotClient.Stub mCallbackClient1 = new IVivoScreenshotClient.Stub() {
        @Override
        public void notifyInfo(Bundle bundle) {
            // Reports that arrive outside an active session, or while saving, are dropped before
            // they change the scroll count.
            if (bundle == null || !RenneBexState.inProgress || RenneBexState.saving) {
                FensaBexLog.error(TAG, "IVivoScreenshotClient.notifyInfo: Return directly.");
                return;
            }
            // The count numbers each accepted report, so with a starting count of 0 the first
            // report carries 1. The number is stamped into the ScrollParam before scrollStop runs.
            mScrollCount += 1;
            FensaBexLog.info(TAG,"Current scroll count is " + mScrollCount + ", IVivoScreenshotClient.notifyInfo: Return success." + bundle);
            ScrollParam scrollParam = ScrollParam.fromBundle(bundle);
            scrollParam.setScrollCount(mScrollCount);
            ScrollCommander.this.scrollStop(scrollParam);
        }

        @Override
        public void notifyState(Bundle bundle) {
            if (bundle == null) {
                FensaBexLog.error(TAG, "IVivoScreenshotClient.notifyState: Return directly.");
                return;
            }
            // The key's presence alone, whatever its value, leads to the invalid-root-view
            // feedback; the value itself is only logged.
            if (bundle.containsKey("isNotAttach")) {
                FensaBexLog.info(TAG, "notifyState: isNotAttach=" + bundle.getBoolean("isNotAttach", false));
                // Feedback is posted to the pool instead of running on the Binder thread. If the
                // pool is missing or shut down, the feedback is skipped without a log.
                ExecutorService executorService = ThreadPoolManager.getInstance().getExecutor();
                if (executorService != null && !executorService.isShutdown()) {
                    executorService.execute(() -> {
                        // Copying the listener to a local keeps the null check and the call on the
                        // same reference, even if it is unregistered in between.
                        StitchCallback listener = mImageProcessListener;
                        if (listener != null) {
                            listener.onFeedback(ScrollFeedback.APP_ROOT_VIEW_INVALID);
                        }
                    });
                }
            } else {
                // Absent keys default to false or 0 and are passed on exactly like real values.
                boolean isDropDownHover = bundle.getBoolean("isDropDownHover", false);
                boolean isSplittingMode = bundle.getBoolean("isSplittingMode", false);
                boolean isLeftCanScroll = bundle.getBoolean("isLeftCanScroll", false);
                boolean isRightCanScroll = bundle.getBoolean("isRightCanScroll", false);
                int splitX = bundle.getInt("splitX", 0);
                mScreenWindowParam.set(isSplittingMode, isLeftCanScroll, isRightCanScroll);
                mScreenWindowParam.setSplitterX(splitX);
                String leftView = bundle.getString("LeftView");
                String rightView = bundle.getString("RightView");
                mScreenWindowParam.setSceneInfo(leftView, rightView);
                FensaBexLog.info(TAG, "notifyState: isDropDownHover= " + isDropDownHover + ",  mScreenWindowParam="
                        + mScreenWindowParam);
            }
        }
    };

     /**
      * Handles the vivo.app.vivoscreenshot interface with a body identical to mCallbackClient1, so
      * a behavior change belongs in both. This is the stub that bindConnection registers.
      */
     private final vivo.app.vivoscreenshot.IVivoScreenshotClient.Stub mCallbackClient2 = new vivo.app.vivoscreenshot.IVivoScreenshotClient.Stub() {
        @Override
        public void notifyInfo(Bundle bundle) {
            if (bundle == null || !RenneBexState.inProgress || RenneBexState.saving) {
                FensaBexLog.error(TAG, "IVivoScreenshotClient.notifyInfo: Return directly.");
                return;
            }
            mScrollCount += 1;
            FensaBexLog.info(TAG,"Current scroll count is " + mScrollCount + ", IVivoScreenshotClient.notifyInfo: Return success." + bundle);
            ScrollParam scrollParam = ScrollParam.fromBundle(bundle);
            scrollParam.setScrollCount(mScrollCount);
            ScrollCommander.this.scrollStop(scrollParam);
        }

        @Override
        public void notifyState(Bundle bundle) {
            if (bundle == null) {
                FensaBexLog.error(TAG, "IVivoScreenshotClient.notifyState: Return directly.");
                return;
            }
            if (bundle.containsKey("isNotAttach")) {
                FensaBexLog.info(TAG, "notifyState: isNotAttach=" + bundle.getBoolean("isNotAttach", false));
                ExecutorService executorService = ThreadPoolManager.getInstance().getExecutor();
                if (executorService != null && !executorService.isShutdown()) {
                    executorService.execute(() -> {
                        StitchCallback listener = mImageProcessListener;
                        if (listener != null) {
                            listener.onFeedback(ScrollFeedback.APP_ROOT_VIEW_INVALID);
                        }
                    });
                }
            } else {
                boolean isDropDownHover = bundle.getBoolean("isDropDownHover", false);
                boolean isSplittingMode = bundle.getBoolean("isSplittingMode", false);
                boolean isLeftCanScroll = bundle.getBoolean("isLeftCanScroll", false);
                boolean isRightCanScroll = bundle.getBoolean("isRightCanScroll", false);
                int splitX = bundle.getInt("splitX", 0);
                mScreenWindowParam.set(isSplittingMode, isLeftCanScroll, isRightCanScroll);
                mScreenWindowParam.setSplitterX(splitX);
                String leftView = bundle.getString("LeftView");
                String rightView = bundle.getString("RightView");
                mScreenWindowParam.setSceneInfo(leftView, rightView);
                FensaBexLog.info(TAG, "notifyState: isDropDownHover= " + isDropDownHover + ",  mScreenWindowParam="
                        + mScreenWindowParam);
            }
        }
    };


    /**
     * Incremented from Binder threads in notifyInfo, and read or reset by callers through
     * getScrollCount and setScrollCount.
     */
    private int mScrollCount = 0;

    /**
     * Load-more request using the default action id 3.
     */
    public boolean startLoad() {
        return startLoad(3);
    }

    public boolean startLoad(int actionId) {
        // The purpose is set before the command goes out, so it is already in place when the
        // resulting report arrives.
        RenneBexState.scrollPurpose = ScrollPurpose.LOAD_MORE;
        return CommandUtil.sendCommand(actionId, true);
    }

    /**
     * The left and right variants differ only in which side's top package and activity they pass
     * on.
     */
    private void setSpecialConfigForFirstLeftScroll(ScreenWindowParam screenWindowParam) {
        FensaBexLog.debug(TAG, "setSpecialConfigForFirstLeftScroll: " + screenWindowParam);
        setSpecialConfigForScroll(screenWindowParam.getLeftTopPackage(), screenWindowParam.getLeftTopActivity());
    }

    private void setSpecialConfigForFirstRightScroll(ScreenWindowParam screenWindowParam) {
        FensaBexLog.debug(TAG, "setSpecialConfigForFirstRightScroll: " + screenWindowParam);
        setSpecialConfigForScroll(screenWindowParam.getRightTopPackage(), screenWindowParam.getRightTopActivity());
    }

    /**
     * Applies per-app settings from SpecialTreatmentManager in turn: the start point, the callback
     * wait, the auto-scroll parameters and the customized-scroll x offset.
     */
    private void setSpecialConfigForScroll(String packageName, String activityName) {
        FensaBexLog.debug(TAG, "setSpecialConfigForScroll: " + packageName + ", " + activityName);
        // Set scroll start point
        Point point = SpecialTreatmentManager.getInstance().getScrollStartPoint(activityName,
                RenneBexState.screenSize);
        setScrollStartPoint(point);
        // Set delay time
        long waitTimeForCallBack = SpecialTreatmentManager.getInstance().getDelayBeforeCalculate(packageName, activityName);
        long waitTimeForCapture = SpecialTreatmentManager.getInstance().getDelayBeforeCapture(packageName, activityName);
        // A delay that is not positive leaves the previously set callback wait unchanged.
        if (waitTimeForCallBack > 0) {
            setWaitTimeForCallBack(waitTimeForCallBack);
        }
        FensaBexLog.debug(TAG, "setSpecialConfigForScroll: waitTimeForCallBack: " + waitTimeForCallBack + ", waitTimeForCapture: " + waitTimeForCapture);
        // Only a larger total rebuilds mAutoScrollParam. For example, if the right side totals 300
        // (200 + 100) and the left side later totals 250, the 300 parameters stay; a left total of
        // 400 would replace them.
        if (mTempDelayTime < (waitTimeForCallBack + waitTimeForCapture)) {
            mAutoScrollParam = AutoScrollParam.buildAutoScrollParam( (waitTimeForCallBack + waitTimeForCapture),false, RenneBexState.densityDpi);
            mTempDelayTime = (waitTimeForCallBack + waitTimeForCapture);
            FensaBexLog.debug(TAG, "setSpecialConfigForScroll: mAutoScrollParam: " + mAutoScrollParam);
        }
        // Set to customized scroll
        if (SpecialTreatmentManager.getInstance().isCustomizedScroll(packageName, activityName)) {
            // The x offset is only switched on here and never off, so it stays enabled for a later
            // side that is not customized.
            setXOffsetEnable(true);
        }
    }

    /**
     * Registers mCallbackClient2 for the display id that VivoMultiWindowManager returns.
     */
    public boolean bindConnection() {
        return CommandUtil.bindConnection(mCallbackClient2, VivoMultiWindowManager.getInstance(RenneBexState.context).getDisplayId3());
    }

    /**
     * Command ids 1, 4 and 0 in these three methods go straight to CommandUtil together with the
     * boolean flag.
     */
    public boolean findScrollView(boolean b) {
        return CommandUtil.sendCommand(1, b);
    }

    public boolean finishScrollView() {
        return CommandUtil.sendCommand(4, true);
    }

    public boolean forceSimulateTouch(boolean forced) {
        return CommandUtil.sendCommand(0, forced);
    }

    /**
     * Null until a special configuration with a positive total delay has run.
     */
    public AutoScrollParam getAutoScrollParam() {
        return mAutoScrollParam;
    }

    public ScreenWindowParam getScreenWindowParam() {
        return mScreenWindowParam;
    }

    public int getScrollCount() {
        return mScrollCount;
    }

    public boolean isLeftCanScroll() {
        return mScreenWindowParam.isLeftCanScroll();
    }

    public boolean isRightCanScroll() {
        return mScreenWindowParam.isRightCanScroll();
    }

    public boolean isSplittingMode() {
        return mScreenWindowParam.isSplittingMode();
    }

    /**
     * The feedback task reads this field into a local before calling it, so clearing it here does
     * not break a task already running.
     */
    public synchronized void registerImageProcessListener(StitchCallback imageProcessListener) {
        mImageProcessListener = imageProcessListener;
    }

    public void registerScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    /**
     * Entry point for each scroll-done report; callers may also invoke it directly with a
     * ScrollParam built elsewhere.
     */
    public void scrollStop(final ScrollParam scrollParam) {
        FensaBexLog.info(TAG, "scrollStop: scrollParam = " + scrollParam);
        // Without a registered listener the report is dropped entirely, so registerScrollListener
        // must be called before scrolling starts.
        if (mScrollListener == null || scrollParam == null || !RenneBexState.inProgress
                || RenneBexState.saving) {
            FensaBexLog.warn(TAG, "scrollStop: Invalid parameter or unsatisfied condition, return directly.");
            return;
        }
        // If scroll is not supported, callback directly with null image
        if (SpecialTreatmentManager.getInstance().isNotSuitableForScroll(scrollParam)) {
            // Unsupported scrolls are reported at once, on the calling thread, with a null bitmap,
            // so listeners must accept null.
            scrollParam.setSupportScroll(false);
            if (mScrollListener != null) {
                mScrollListener.onScrollStopped(null, scrollParam);
            }
            return;
        }
        // If the pool is absent or shut down, the report is dropped with no callback and no log.
        ExecutorService executorService = ThreadPoolManager.getInstance().getExecutor();
        if (executorService != null && !executorService.isShutdown()){
                executorService.execute(() -> {
                    // Sleep for a certain period before screenshot
                    long delayTime = SpecialTreatmentManager.getInstance().getDelayBeforeCapture(scrollParam.getTopPackage(),
                           scrollParam.getTopActivity());
                    // Sleeping blocks only the pool thread, and a delay of 0 returns at once.
                    SystemClock.sleep(delayTime);
                    // State is checked again after the sleep because during the wait the session
                    // may have ended, saving may have begun or the listener may have been removed.
                    if (!RenneBexState.inProgress || RenneBexState.saving || mScrollListener == null
                            || mScreenshotController == null) {
                        FensaBexLog.warn(TAG, "scrollStop: Scroll shot is not running or is in saving progress, or Scroll listener is unregistered, return directly.");
                        return;
                    }
                    Bitmap rawScreenshot = mScreenshotController.getRawScreenshot(RenneBexState.context,
                            RenneBexState.screenSize, scrollParam.getTopPackage());
                    // When SmartPPiUtil is enabled, the bitmap passes through scaleBitmap with
                    // 1080 before delivery.
                    if (SmartPPiUtil.isEnabled()) {
                        rawScreenshot = SmartPPiUtil.scaleBitmap(rawScreenshot, 1080);
                    }
                    // Reading the listener once into a local means an unregister between the check
                    // and the call cannot cause a NullPointerException. If the listener is gone,
                    // the bitmap is recycled here because nothing else will receive it.
                    ScrollListener listener = mScrollListener;
                    if (listener != null) {
                        listener.onScrollStopped(rawScreenshot, scrollParam);
                    } else {
                        FensaBexLog.warn(TAG,
                                "scrollStop: Scroll listener is already unregistered, recycle screen shot image.");
                        RennebexUtil.recycleBitmap(rawScreenshot);
                    }
                });
        }
    }

    public void setKeepMove(boolean keepMove) {
        CommandUtil.setKeepTouchStartY(keepMove);
    }

    public void setLeftCanScroll(boolean leftCanScroll) {
        mScreenWindowParam.setLeftCanScroll(leftCanScroll);
    }

    public void setRightCanScroll(boolean rightCanScroll) {
        mScreenWindowParam.setRightCanScroll(rightCanScroll);
    }

    public void setScreenshotController(ScreenshotController screenshotController) {
        mScreenshotController = screenshotController;
    }

    public void setScrollCount(int scrollCount) {
        mScrollCount = scrollCount;
    }

    /**
     * Throws NullPointerException if point is null.
     */
    public void setScrollStartPoint(Point point) {
        CommandUtil.setScrollStartPosition(point.x, point.y);
    }

    public void setSplittingMode(boolean splittingMode) {
        mScreenWindowParam.setSplittingMode(splittingMode);
    }

    public void setStopDrawEnabled(boolean enabled) {
        CommandUtil.setStopDrawEnabled(enabled);
    }

    public void setWaitTimeForCallBack(long waitTime) {
        CommandUtil.setWaitTimeForCallBack(waitTime);
    }

    public void setXOffsetEnable(boolean enable) {
        CommandUtil.setXOffsetEnable(enable);
    }

    /**
     * Action ids 2 and 10 apply the right side's special configuration on first use, id 18 applies
     * the left side's, and other ids skip this step. The purpose, pixel distance and velocity are
     * then set before the command that uses them is sent.
     */
    public boolean startScrollView(int pixels, float velocity, int actionId) {
        // Set special treatment configurations for first scroll
        if (actionId == 2 ||
             actionId == 10) {
            if (!mHasConfiguredRightScroll) {
                setSpecialConfigForFirstRightScroll(mScreenWindowParam);
                mHasConfiguredRightScroll = true;
            }
        } else if (actionId == 18) {
            if (!mHasConfiguredLeftScroll) {
                setSpecialConfigForFirstLeftScroll(mScreenWindowParam);
                mHasConfiguredLeftScroll = true;
            }
        }
        RenneBexState.scrollPurpose = ScrollPurpose.CAPTURE_NEW_PAGE;
        CommandUtil.setForceMoveParam(pixels, velocity);
        return CommandUtil.sendCommand(actionId, true);
    }

    public synchronized void unregisterImageProcessListener() {
        mImageProcessListener = null;
    }

    /**
     * Afterwards scrollStop ignores new reports, and capture tasks still pending either skip the
     * capture or recycle their bitmap.
     */
    public void unregisterScrollListener() {
        mScrollListener = null;
    }
}
