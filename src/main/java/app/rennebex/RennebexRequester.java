/*
 * Runs one scrolling-screenshot session: it starts scrolls, receives each captured frame and turns
 * it into a ScrollFeedback for a StitchCallback. startRennebex first finds a scrollable view and
 * registers this object as the ScrollCommander's listener; later calls go through scheduleScroll,
 * which starts a scroll and posts a 5-second timeout. onScrollStopped cancels that timeout and
 * crops the frame to one side in split mode. It then passes the frame to BitmapStitchManager under
 * either the old or the new strategy and reports the result. setFeedbackCallback and
 * setScrollState must be called before startRennebex, which does nothing while either is missing;
 * release clears the callback. The flags compareEnd, distanceUnreliable and isLoadTime carry state
 * between frames and are handed to BitmapStitchManager.configure.
 */
package app.rennebex;

import log.FensaBexLog;
import log.SpecialSituationUtil;
import floatwindow.SystemPropertiesHelper;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.scroll.BitmapSource;
import app.scroll.ScrollParam;
import executor.ThreadPoolManager;
import fensabex.screenshot.ScreenshotController;
import state.BitmapConfigs;
import rennebex.RenneBexState;

import com.vivo.smartshotsdk.rennebex.global.ScrollFeedback;
import com.vivo.smartshotsdk.rennebex.global.ScrollPurpose;
import com.vivo.smartshotsdk.rennebex.model.AutoScrollParam;
import com.vivo.smartshotsdk.rennebex.model.BitmapCropper;
import com.vivo.smartshotsdk.rennebex.model.FFPMReportCallback;
import com.vivo.smartshotsdk.rennebex.model.ScreenWindowParam;
import com.vivo.smartshotsdk.rennebex.model.ScrollCommander;
import com.vivo.smartshotsdk.rennebex.model.ScrollListener;
import com.vivo.smartshotsdk.rennebex.runtime.RenneBexRuntimeException;
import com.vivo.smartshotsdk.rennebex.utils.BitmapCompareUtil;
import com.vivo.smartshotsdk.rennebex.utils.DumpBitmapUtils;
import com.vivo.smartshotsdk.rennebex.utils.RennebexUtil;

/**
 * Implements ScrollListener so the ScrollCommander can deliver each finished scroll to
 * onScrollStopped once startRennebex has called registerScrollListener(this).
 */
public class RennebexRequester implements ScrollListener {

    private static final String TAG = "RennebexRequester";

    /**
     * Receives every ScrollFeedback; release sets it to null, after which startRennebex returns
     * early and onScrollStopped sends nothing.
     */
    private StitchCallback callback;
    private FFPMReportCallback reportCallback = null;
    /**
     * Holds the previous croppers, the cover and the running height; startRennebex returns without
     * action while it is null or recycled.
     */
    private BitmapSource scrollState;
    // Fires when no scroll result arrived in time.
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Reads the field once so that the null check and the later use see the same object
            // even if release clears the field in between.
            final StitchCallback currentCallback = RennebexRequester.this.callback;
            if (currentCallback != null) {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        currentCallback.onFeedback(ScrollFeedback.TIME_OUT);
                    }
                };
                // The TIME_OUT feedback runs on the shared executor, not on the handler's thread,
                // and the listener is unregistered without waiting for it to finish.
                ThreadPoolManager.getInstance().getExecutor().execute(() -> runnable.run());
                RennebexRequester.this.scrollCommander.unregisterScrollListener();
                FFPMReportCallback currentReportCallback = RennebexRequester.this.reportCallback;
                if (currentReportCallback != null) {
                    // The report text carries the top package and activity so the timeout can be
                    // traced to the screen that was being scrolled.
                    currentReportCallback.onReport("10034_29_3", RenneBexRuntimeException.Companion.getTimeOutError() + ": " + RenneBexState.topPackage + ", " + RenneBexState.topActivity, "");
                }
            }
        }
    };
    /**
     * All scroll, load and listener calls go through this commander, and its scroll count decides
     * first-scroll handling in startRennebex, checkLastBitmap and onScrollStopped.
     */
    private ScrollCommander scrollCommander = new ScrollCommander();
    /**
     * Holds the result of findScrollView from the cover call of startRennebex.
     */
    private boolean canScroll = true;
    /**
     * Set from isUnsupportedActivity for the top activity during the cover call.
     */
    private boolean unsupportedInterface = false;
    private boolean distanceUnreliable = false; // Set when the view is not at bottom and no scroll distance was reported.
    /**
     * Copied from each ScrollParam and passed to configure; under the old strategy it also turns
     * an at-bottom frame into a confirmed bottom.
     */
    private boolean isLoadTime = false;
    /**
     * Assigned only in reviseAtBottomFlag, so frames handled by the new strategy reuse whatever
     * value the last old-strategy comparison left, which starts as false.
     */
    private boolean compareEnd = false;  // Whether the compared bottom regions of the last and current bitmaps are the same.
    private boolean reachedEnd = false;

    /**
     * Bound to the looper of the thread that builds this object; it only ever receives
     * timeoutTask, so all timeouts fire on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper());

    /**
     * Compares the bottom regions of the last and current bitmaps and revises the atBottom flag of the scroll param.
     */
    private void reviseAtBottomFlag(Bitmap lastBitmap, Bitmap currentBitmap, ScrollParam scrollParam, Rect viewRect) {
        // Both bitmaps must be valid. On an early return the atBottom flag stays as reported and
        // compareEnd keeps its value from the previous frame.
        if (lastBitmap == null || lastBitmap.isRecycled()) {
            FensaBexLog.error(TAG, "reviseAtBottomFlag: Bitmap is invalid, return directly.");
            return;
        }

        if (currentBitmap == null || currentBitmap.isRecycled()) {
            FensaBexLog.error(TAG, "reviseAtBottomFlag: Bitmap is invalid, return directly.");
            return;
        }

        boolean isSkipComparison = SpecialTreatmentManager.getInstance().isSkipComparison(scrollParam.getTopActivity());
        boolean isSkipCompareEnd = SpecialTreatmentManager.getInstance().isSkipCompareEnd(scrollParam.getTopActivity());
        boolean isTrustCompareEnd = SpecialTreatmentManager.getInstance().isTrustCompareEnd(scrollParam.getTopActivity());
        // Returns early only when the activity skips both the comparison and the end check and
        // does not trust the end check; every other combination goes on to compare.
        if (isSkipComparison && isSkipCompareEnd && !isTrustCompareEnd) {
            FensaBexLog.info(TAG, "reviseAtBottomFlag: No need for atBottom flag's revision.");
            return;
        }

        Rect lastBitmapRect = BitmapCompareUtil.getBitmapRect(lastBitmap);
        // Aligns the two images at their bottoms. For example, a current height of 2400 and a last
        // rect height of 1600 give yOffset 800, so the current compare rect spans rows 800 to
        // 2400.
        int yOffset = currentBitmap.getHeight() - lastBitmapRect.height();
        Rect currentCompareRect = new Rect(0, yOffset, currentBitmap.getWidth(), currentBitmap.getHeight());
        int skipHeight = SpecialTreatmentManager.getInstance().getCompareEndSkipHeight(scrollParam.getTopActivity(), RenneBexState.screenSize);
        // Trims skipHeight rows off the bottom of both rects only when both are taller than it.
        // With skipHeight 200, the rects above end at rows 1400 and 2200.
        if (lastBitmapRect.height() > skipHeight && currentCompareRect.height() > skipHeight) {
            lastBitmapRect.bottom -= skipHeight;
            currentCompareRect.bottom -= skipHeight;
        }
        // intersect clips currentCompareRect in place to the scrollable view. When they don't
        // overlap, nothing is compared and compareEnd is left unchanged.
        if (!currentCompareRect.intersect(viewRect)) {
            FensaBexLog.error(TAG, "reviseAtBottomFlag: Compare rect does not intersect with scrollable rect, currentCompareRect=" + currentCompareRect + ", scrollableRect=" + viewRect);
            return;
        }

        // Shifts the clipped rect up by yOffset so both rects cover the same rows counted from
        // each bitmap's bottom. For example, (0,900,w,2200) becomes (0,100,w,1400) in the last
        // bitmap.
        Rect lastCompareRect = new Rect(currentCompareRect);
        int lastYOffset = -yOffset;
        lastCompareRect.offset(0, lastYOffset);
        compareEnd = BitmapCompareUtil.isRegionSame(lastBitmap, lastCompareRect, currentBitmap, currentCompareRect);
        FensaBexLog.debug(TAG, "mCompareEnd: " + compareEnd);
        boolean hasModifiedAtBottomFlag = false;
        // If the regions differ and the skip flag is on, atBottom is forced false. A trusted end
        // check can only set it true. Otherwise it follows compareEnd unless the end check is
        // skipped and the regions differ, which leaves it untouched.
        if (!compareEnd && SpecialTreatmentManager.getInstance().isSkipFlagEnabled(scrollParam.getTopActivity())) {
            FensaBexLog.info(TAG, "reviseAtBottomFlag: AtBottom flag of ScrollParam is modified to false.");
            scrollParam.setAtBottom(false);
        } else if (isTrustCompareEnd) {
            hasModifiedAtBottomFlag = compareEnd;
        } else if (compareEnd || !isSkipCompareEnd) {
            hasModifiedAtBottomFlag = true;
        }
        if (hasModifiedAtBottomFlag) {
            FensaBexLog.info(TAG, "reviseAtBottomFlag: AtBottom flag of ScrollParam is modified to " + compareEnd);
            scrollParam.setAtBottom(compareEnd);
        }

        FensaBexLog.info(TAG, "reviseAtBottomFlag: lastCompareRect=" + lastCompareRect + ", currentCompareRect=" + currentCompareRect + ", mCompareEnd=" + compareEnd);
    }

    /**
     * Seeds the previous-frame cropper from the cover, but only while at most one scroll has run
     * and no valid cropper exists yet.
     */
    private void checkLastBitmap(ScreenWindowParam screenWindowParam) {
        if (scrollCommander.getScrollCount() > 1) {
            return;
        }
        FensaBexLog.debug(TAG, "checkLastBitmap: " + scrollCommander.getScrollCount());
        if (scrollState.getLastCropper() == null || scrollState.getLastCropper().isRecycled()) {
            Bitmap cover = scrollState.getCover();
            if (cover == null || cover.isRecycled()) {
                FensaBexLog.warn(TAG, "checkLastBitmap: Cover bitmap is invalid.");
                return;
            }
            if (screenWindowParam != null && screenWindowParam.isSplittingMode()) {
                Bitmap leftFirstBitmap = null;
                Bitmap rightFirstBitmap = null;
                try {
                    // createBitmap throws when the width is not positive or the area runs past the
                    // cover. A splitterX of 0, for example, leaves the left half null and the
                    // method returns without setting either side.
                    leftFirstBitmap = Bitmap.createBitmap(cover, 0, 0, screenWindowParam.getSplitterX(), cover.getHeight());
                } catch (Exception e) {
                    FensaBexLog.warn(TAG, "checkLastBitmap error: " + e);
                }
                try {
                    rightFirstBitmap = Bitmap.createBitmap(cover, screenWindowParam.getSplitterX(), 0, cover.getWidth() - screenWindowParam.getSplitterX(), cover.getHeight());
                } catch (Exception e) {
                    FensaBexLog.warn(TAG, "checkLastBitmap error: " + e);
                }
                if (leftFirstBitmap == null || rightFirstBitmap == null) {
                    return;
                }
                FensaBexLog.debug(TAG, "leftFirstBitmap: " + leftFirstBitmap.getWidth() + ", rightFirstBitmap: " + rightFirstBitmap.getWidth());
                // Both sides are set together, so later crops in split mode always find a
                // reference on each side.
                scrollState.setLastLeftCropper(leftFirstBitmap, 0, leftFirstBitmap.getHeight());
                scrollState.setLastRightCropper(rightFirstBitmap, 0, rightFirstBitmap.getHeight());
                return;
            }
            // Stores a separate mutable copy, so the cropper and the cover are distinct bitmaps.
            scrollState.setLastCropper(cover.copy(BitmapConfigs.fullConfig, true), 0, 0, cover.getHeight());
        }
    }

    /**
     * Chooses which view to scroll next. The distance and ratio come from per-activity settings,
     * with portrait taken as not landscape.
     */
    private void startScrollByMode() {
        int requiredScrollDistance = SpecialTreatmentManager.getInstance().getRequiredScrollDistance(RenneBexState.topActivity, !RenneBexState.landscape);
        float requiredScrollRatio = SpecialTreatmentManager.getInstance().getRequiredScrollRatio(RenneBexState.topActivity, !RenneBexState.landscape);
        if (scrollCommander.isSplittingMode()) {
            if (scrollCommander.isLeftCanScroll() && scrollCommander.isRightCanScroll()) {
                // Once both sides can scroll, the parity of the scroll count alternates the side,
                // and a side whose navi flag is already set is passed over. For example, with
                // count 3 and the left flag clear, mode 18 is used.
                if (scrollCommander.getScrollCount() == 0) {
                    // Both sides can scroll and this is the first scroll.
                    scrollCommander.startScrollView(requiredScrollDistance, requiredScrollRatio, 2);
                } else if (scrollCommander.getScrollCount() % 2 == 0) {
                    // Will start scroll right view, check right bottom flag first.
                    if (!scrollState.isRightNaviEnabled()) {
                        scrollCommander.startScrollView(requiredScrollDistance, requiredScrollRatio, 10);
                    } else {
                        // Right view reached bottom, try the left one.
                        if (!scrollState.isLeftNaviEnabled()) {
                            scrollCommander.startScrollView(requiredScrollDistance, requiredScrollRatio, 18);
                        } else {
                            scrollCommander.startScrollView(requiredScrollDistance, requiredScrollRatio, 2);
                        }
                    }
                } else {
                    // Will start scroll left view, check left bottom flag first.
                    if (!scrollState.isLeftNaviEnabled()) {
                        scrollCommander.startScrollView(requiredScrollDistance, requiredScrollRatio, 18);
                    } else {
                        // Left view reached bottom, try the right one.
                        if (!scrollState.isRightNaviEnabled()) {
                            scrollCommander.startScrollView(requiredScrollDistance, requiredScrollRatio, 10);
                        } else {
                            scrollCommander.startScrollView(requiredScrollDistance, requiredScrollRatio, 2);
                        }
                    }
                }
            } else if (!scrollCommander.isLeftCanScroll() && scrollCommander.isRightCanScroll()) {
                // Left view cannot scroll, means reached bottom.
                if (scrollState != null) {
                    scrollState.setLeftNaviEnabled(true);
                }
                scrollCommander.startScrollView(requiredScrollDistance, requiredScrollRatio, 10);
            } else if (scrollCommander.isLeftCanScroll()) {
                // Right view cannot scroll, means reached bottom.
                if (scrollState != null) {
                    scrollState.setRightNaviEnabled(true);
                }
                scrollCommander.startScrollView(requiredScrollDistance, requiredScrollRatio, 18);
            } else {
                // When neither side can scroll, no scroll starts, but scheduleScroll still posts
                // the timeout after this returns.
                if (callback != null) {
                    callback.onFeedback(ScrollFeedback.UNSUPPORTED_INTERFACE);
                }
            }
        } else {
            scrollCommander.startScrollView(requiredScrollDistance, requiredScrollRatio, 2);
            // In single-view mode the state is reset only after the scroll has been started, and
            // only when the end was reached while saving.
            if (reachedEnd && scrollState.isSaving()) {
                scrollState.resetState();
            }
        }
    }


    /**
     * Activities marked for background elimination scroll by the stitcher's step height, with a
     * zero ratio, until saving starts. All other cases use the mode-based choice.
     */
    private synchronized void scheduleScroll() {
        if (SpecialTreatmentManager.getInstance().isEliminateBackground(RenneBexState.topActivity) && !scrollState.isSaving()) {
            scrollCommander.startScrollView(BitmapStitchManager.getInstance().getStepHeight(), 0.0f, 2);
        } else {
            startScrollByMode();
        }

        // Each scheduled scroll arms a 5-second timeout, which onScrollStopped or finishScroll
        // removes.
        handler.postDelayed(this.timeoutTask, 5000L);
    }

    public boolean bindScrollConnection() {
        return this.scrollCommander.bindConnection();
    }

    /**
     * finish scroll, unregister scroll listener, and finish scrollView.
     */
    public void finishScroll() {
        // Passing null removes every pending callback, so no TIME_OUT can arrive after the session
        // has been finished.
        handler.removeCallbacksAndMessages(null);
        scrollCommander.unregisterScrollListener();
        scrollCommander.finishScrollView();
    }

    public AutoScrollParam getAutoScrollParam() {
        return this.scrollCommander.getAutoScrollParam();
    }

    public void setReportCallback(FFPMReportCallback callback) {
        this.reportCallback = callback;
    }

    public synchronized void setFeedbackCallback(StitchCallback callback) {
        this.callback = callback;
        // The same callback is also registered with the commander as its image-process listener;
        // release undoes this by passing null.
        this.scrollCommander.registerImageProcessListener(callback);
    }

    public void setScrollState(BitmapSource scrollState) {
        this.scrollState = scrollState;
    }

    public void setScreenshotController(ScreenshotController controller) {
        this.scrollCommander.setScreenshotController(controller);
    }

    public synchronized void startLoadView(boolean resetStitcher, boolean ignoreCurrent) {
        FensaBexLog.info(TAG, "startLoadView: ...................................");
        // A stitcher reset picks load mode 19 or 11 depending on ignoreCurrent; without a reset,
        // the no-argument startLoad is used.
        if (resetStitcher) {
            if (ignoreCurrent) {
                scrollCommander.startLoad(19);
            } else {
                scrollCommander.startLoad(11);
            }
        } else {
            scrollCommander.startLoad();
        }
    }

    @Override
    public synchronized void onScrollStopped(final Bitmap bitmap, final ScrollParam mScrollParam) {
        FensaBexLog.info(TAG, "onScrollStopped: bitmap = " + bitmap + ", scrollParam = " + mScrollParam);
        // The timeout is removed before any early return, so a frame that arrives late for a
        // stopped session still cancels the pending TIME_OUT.
        this.handler.removeCallbacks(this.timeoutTask);
        // Frames that arrive while no session runs, or while saving, are dropped with no feedback.
        if (!RenneBexState.inProgress || RenneBexState.saving) {
            FensaBexLog.error(TAG, "onScrollStopped: Scroll shot is not running or is in saving progress, return directly!");
        } else if (mScrollParam == null || this.callback == null) {
        } else {
            if (!mScrollParam.isSupportScroll()) {
                this.callback.onFeedback(ScrollFeedback.TOO_BIG_DYNAMIC_AREA);
            } else if (bitmap == null || bitmap.isRecycled()) {
                FensaBexLog.warn(TAG, "bitmap: " + bitmap + ", bitmap.isRecycled(): " + (bitmap != null && bitmap.isRecycled()));
                StitchCallback stitchCallback = this.callback;
                if (stitchCallback != null) {
                    stitchCallback.onFeedback(ScrollFeedback.FAILED);
                }
            } else {
                // Under a debug system property each raw frame is written to a DCIM folder. The
                // name holds the scroll count and, in split mode, the side, such as
                // FullRaw_3_<side>.png.
                final boolean isDebug = SystemPropertiesHelper.getBoolean("persist.sys.vivo_fensabex.capture", false);
                FensaBexLog.debug(TAG, "isDebug:" + isDebug);
                if (isDebug) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
                    builder.append("/LongScreenshotTest/FullRaw_");
                    builder.append(this.scrollCommander.getScrollCount());
                    if (this.scrollCommander.isSplittingMode()) {
                        builder.append("_");
                        builder.append(mScrollParam.getScrollingSide());
                    }
                    builder.append(".png");
                    DumpBitmapUtils.dumpBitmap(builder.toString(), bitmap, false);
                }
                ScreenWindowParam screenWindowParam = this.scrollCommander.getScreenWindowParam();
                // Runs before the cropper lookup so the first scrolls have a reference frame to
                // compare against.
                checkLastBitmap(screenWindowParam);
                BitmapCropper bitmapCropper = null;
                if (this.scrollCommander.isSplittingMode()) {
                    // A zero splitter position gives no usable split, so the frame is reported as
                    // FAILED.
                    if (screenWindowParam.getSplitterX() == 0) {
                        StitchCallback stitchCallback = this.callback;
                        if (stitchCallback != null) {
                            stitchCallback.onFeedback(ScrollFeedback.FAILED);
                            return;
                        }
                        return;
                    } else if (mScrollParam.isSideScrolling()) {
                        // A side-scrolling frame is paired with the left cropper, and the column
                        // range below uses the same left/right mapping.
                        bitmapCropper = this.scrollState.getLastLeftCropper();
                    } else {
                        bitmapCropper = this.scrollState.getLastRightCropper();
                    }
                } else {
                    bitmapCropper = this.scrollState.getLastCropper();
                }
                if (bitmapCropper == null || bitmapCropper.isRecycled()) {
                    FensaBexLog.warn(TAG, "bitmapCropper: " + bitmapCropper);
                    StitchCallback stitchCallback = this.callback;
                    if (stitchCallback != null) {
                        stitchCallback.onFeedback(ScrollFeedback.FAILED);
                        return;
                    }
                    return;
                }
                int left = 0;
                int right = bitmap.getWidth();
                // Picks the columns of the side that scrolled. For example, with width 1080 and
                // splitterX 540, the range is [0,540) when side scrolling and [540,1080)
                // otherwise.
                if (screenWindowParam.isSplittingMode()) {
                    if (mScrollParam.isSideScrolling()) {
                        left = 0;
                        right = screenWindowParam.getSplitterX();
                    } else {
                        left = screenWindowParam.getSplitterX();
                        right = bitmap.getWidth();
                    }
                }
                final int width = right - left;
                Bitmap splittedBitmap = null;
                try {
                    // Crops only when the range is narrower than the frame, then recycles the
                    // original, so only splittedBitmap may be used from here on.
                    if (width != bitmap.getWidth()) {
                        splittedBitmap = Bitmap.createBitmap(bitmap, left, 0, width, bitmap.getHeight());
                        RennebexUtil.recycleBitmap(bitmap);
                    } else {
                        splittedBitmap = bitmap;
                    }
                } catch (Exception e) {
                    FensaBexLog.warn(TAG, "onScrollStopped: split bitmap get error: " + e);
                }
                if (splittedBitmap == null) {
                    StitchCallback stitchCallback = this.callback;
                    if (stitchCallback != null) {
                        stitchCallback.onFeedback(ScrollFeedback.FAILED);
                        return;
                    } else {
                        return;
                    }
                } else {
                    // The strategy is chosen per package, activity and scroll view.
                    boolean useOldStrategy = SpecialTreatmentManager.getInstance().isUseOldStrategy(mScrollParam.getTopPackage(), mScrollParam.getTopActivity(), mScrollParam.getScrollView());
                    FensaBexLog.debug(TAG, "useOldStrategy: " + useOldStrategy);
                    ScrollFeedback scrollFeedback = ScrollFeedback.SUCCESS;
                    if (useOldStrategy) {
                        // A first scroll that moved zero distance reports SUCCESS without
                        // stitching anything.
                        if (this.scrollCommander.getScrollCount() <= 1 && mScrollParam.getDistance() == 0) {
                            FensaBexLog.info(TAG, "first scroll getCalculatedDistance=0.");
                            StitchCallback stitchCallback = this.callback;
                            if (stitchCallback != null) {
                                stitchCallback.onFeedback(ScrollFeedback.SUCCESS);
                                return;
                            }
                            return;
                        }
                        // Custom rects are applied before getViewRect is read, so the comparison
                        // and the crop use the adjusted rect.
                        SpecialTreatmentManager.getInstance().applyCustomRects(mScrollParam, RenneBexState.screenSize, mScrollParam.getTopActivity(), !RenneBexState.landscape);
                        Rect viewRect = mScrollParam.getViewRect();
                        // Shifts the right view's rect into the coordinates of the cropped bitmap.
                        // For example, with splitterX 540 a view spanning 600 to 1080 becomes 60
                        // to 540.
                        if (screenWindowParam.isSplittingMode() && !mScrollParam.isSideScrolling() && mScrollParam.getViewRect().left - screenWindowParam.getSplitterX() >= 0) {
                            // Move the right view's rect into the coordinates of the split bitmap.
                            viewRect = new Rect(mScrollParam.getViewRect().left - screenWindowParam.getSplitterX(), mScrollParam.getViewRect().top, mScrollParam.getViewRect().right - screenWindowParam.getSplitterX(), mScrollParam.getViewRect().bottom);
                        }
                        // May rewrite atBottom and compareEnd, and both feed the decisions below.
                        reviseAtBottomFlag(bitmapCropper.getBitmap(), splittedBitmap, mScrollParam, viewRect);
                        // The distance counts as unreliable only when the view is not at the
                        // bottom and the reported distance is zero or less.
                        boolean unreliable = true;
                        if (mScrollParam.isAtBottom()) {
                            unreliable = false;
                        } else if (mScrollParam.getDistance() > 0) {
                            unreliable = false;
                        }
                        this.distanceUnreliable = unreliable;
                        this.isLoadTime = mScrollParam.isLoadTime();
                        FensaBexLog.debug(TAG, "mCompareEnd: " + this.compareEnd + ", mIsDistanceUnreliable: " + this.distanceUnreliable + ", mIsLoadTime: " + this.isLoadTime + ", " + mScrollParam.isAtBottom() + ", compareRect: " + viewRect);
                        // Uses the scroll count carried by the ScrollParam, whereas the new
                        // strategy passes the commander's own count.
                        BitmapStitchManager.getInstance().configure(this.distanceUnreliable, this.compareEnd, this.reachedEnd, this.isLoadTime, mScrollParam.getScrollCount(), screenWindowParam);
                        ScrollFeedback cropFeedback = BitmapStitchManager.getInstance().oldCropAndUpdate(this.scrollState, splittedBitmap, mScrollParam, viewRect);
                        FensaBexLog.debug(TAG, "after crop and update, scrollFeedback: " + cropFeedback);
                        // In split mode, an enabled navi bar ends the whole capture. A bottom
                        // confirmed by load time, by compareEnd or by a failed crop ends only the
                        // current side; an unconfirmed bottom gives that side's pre-bottom
                        // feedback.
                        if (screenWindowParam.isSplittingMode()) {
                            if (this.scrollState.isNaviBarEnabled()) {
                                scrollFeedback = ScrollFeedback.APP_REACH_BOTTOM;
                            } else if (mScrollParam.isAtBottom()) {
                                if (this.isLoadTime || this.compareEnd || cropFeedback == ScrollFeedback.FAILED) {
                                    scrollFeedback = mScrollParam.isSideScrolling() ? ScrollFeedback.APP_LEFT_REACH_BOTTOM : ScrollFeedback.APP_RIGHT_REACH_BOTTOM;
                                } else {
                                    scrollFeedback = mScrollParam.isSideScrolling() ? ScrollFeedback.APP_LEFT_REACH_PRE_BOTTOM : ScrollFeedback.APP_RIGHT_REACH_PRE_BOTTOM;
                                }
                            } else {
                                scrollFeedback = cropFeedback;
                            }
                        } else if (!mScrollParam.isAtBottom()) {
                            scrollFeedback = cropFeedback;
                        } else if (this.isLoadTime || this.compareEnd) {
                            scrollFeedback = ScrollFeedback.APP_REACH_BOTTOM;
                        } else {
                            scrollFeedback = ScrollFeedback.APP_REACH_PRE_BOTTOM;
                        }
                    } else {
                        boolean unreliable = true;
                        if (mScrollParam.isAtBottom()) {
                            unreliable = false;
                        } else if (mScrollParam.getDistance() > 0) {
                            unreliable = false;
                        }
                        this.distanceUnreliable = unreliable;
                        this.isLoadTime = mScrollParam.isLoadTime();
                        FensaBexLog.debug(TAG, "mCompareEnd: " + this.compareEnd + ", mIsDistanceUnreliable: " + this.distanceUnreliable + ", mIsLoadTime: " + this.isLoadTime);
                        BitmapStitchManager.getInstance().configure(this.distanceUnreliable, this.compareEnd, this.reachedEnd, this.isLoadTime, this.scrollCommander.getScrollCount(), screenWindowParam);
                        // configure runs before loadConfig and both run before newCropAndUpdate,
                        // so the crop sees this frame's flags and settings.
                        BitmapStitchManager.getInstance().loadConfig(mScrollParam);
                        scrollFeedback = BitmapStitchManager.getInstance().newCropAndUpdate(this.scrollState, splittedBitmap, mScrollParam);
                        FensaBexLog.debug(TAG, "after crop and update, scrollFeedback: " + scrollFeedback);
                        // compareEnd is not recomputed on this path, so this override depends on
                        // an earlier old-strategy comparison.
                        if (mScrollParam.isAtBottom() && this.compareEnd) {
                            scrollFeedback = ScrollFeedback.APP_REACH_BOTTOM;
                        }
                    }
                    // A newly added window overrides every other result and ends the capture.
                    if (mScrollParam.isNewWindowAdded()) {
                        scrollFeedback = ScrollFeedback.APP_REACH_BOTTOM;
                    }
                    final ScrollFeedback finalScrollFeedback = scrollFeedback;
                    StitchCallback stitchCallback = this.callback;
                    if (stitchCallback != null) {
                        stitchCallback.onFeedback(finalScrollFeedback);
                    }
                }
            }
        }
    }

    public synchronized void startRennebex(boolean withCover) {
        FensaBexLog.info(TAG, "startRennebex: >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // Does nothing until a callback and a live scroll state are set.
        if (this.callback == null || this.scrollState == null || this.scrollState.isRecycled() || this.scrollCommander == null) {
            return;
        } else {
            boolean isFreeformEnabled = SpecialSituationUtil.isFreeformEnabled(RenneBexState.context);
            boolean isInMultiWindow = SpecialSituationUtil.isInMultiWindow(RenneBexState.context);
            boolean isWechat = SpecialSituationUtil.isWeChat(RenneBexState.topPackage);
            int visibleFreeformTaskCount = SpecialSituationUtil.getVisibleFreeformTaskCount();
            // Freeform mode with visible tasks is refused, and so is multi-window mode unless the
            // top package passes the isWeChat check.
            if ((isFreeformEnabled && visibleFreeformTaskCount > 0) || (isInMultiWindow && !isWechat)) {
                FensaBexLog.debug(TAG, "inSmallWindowMode:" + isFreeformEnabled + ", inSplitScreenMode:" + isInMultiWindow);
                this.callback.onFeedback(ScrollFeedback.NO_SCROLLABLE_VIEW);
                return;
            }

            FensaBexLog.debug(TAG, "current scroll count: " + this.scrollCommander.getScrollCount());
            // While the purpose is still NONE, the call only sets up the cover. The purpose
            // becomes CAPTURE_COVER, so the next call with count 0 goes straight to
            // scheduleScroll.
            if (this.scrollCommander.getScrollCount() == 0) {
                if (RenneBexState.scrollPurpose == ScrollPurpose.NONE) {
                    RenneBexState.scrollPurpose = ScrollPurpose.CAPTURE_COVER;
                    this.callback.onFeedback(ScrollFeedback.COVER_SET);
                    if (withCover) {
                        this.unsupportedInterface = SpecialTreatmentManager.getInstance().isUnsupportedActivity(RenneBexState.topActivity);
                        if (!this.unsupportedInterface) {
                            boolean disallowFling = !SpecialTreatmentManager.getInstance().isAllowFling(RenneBexState.topActivity);
                            // The per-activity fling setting is negated before being passed to
                            // findScrollView.
                            this.canScroll = this.scrollCommander.findScrollView(disallowFling);
                            FensaBexLog.info(TAG, "startRennebex: mCanScroll = " + this.canScroll + ".");
                            if (!this.canScroll) {
                                this.callback.onFeedback(ScrollFeedback.NO_SCROLLABLE_VIEW);
                                if (this.reportCallback != null) {
                                    this.reportCallback.onReport("10034_29_2", RenneBexRuntimeException.Companion.getUnscrollError() + ": " + RenneBexState.topPackage + ", " + RenneBexState.topActivity, "");
                                    return;
                                }
                                return;
                            }
                            // The listener is registered only after a scrollable view has been
                            // found, so onScrollStopped receives no frames before this point.
                            this.scrollCommander.registerScrollListener(this);
                            return;
                        }
                        FensaBexLog.info(TAG, "startRennebex: Interface does not support scroll shot.");
                        this.callback.onFeedback(ScrollFeedback.UNSUPPORTED_INTERFACE);
                        if (this.reportCallback != null) {
                            this.reportCallback.onReport("10034_29_1", RenneBexRuntimeException.Companion.getUnsupportError() + ": " + RenneBexState.topPackage + ", " + RenneBexState.topActivity, "");
                            return;
                        }
                        return;
                    }
                    this.callback.onFeedback(ScrollFeedback.NO_SCROLLABLE_VIEW);
                    // Without a cover the session fails. The purpose has already been changed to
                    // CAPTURE_COVER and NO_SCROLLABLE_VIEW sent before the exception is thrown.
                    throw new RenneBexRuntimeException(RenneBexRuntimeException.Companion.getBindConnectionError() + ": " + RenneBexState.topPackage + ", " + RenneBexState.topActivity);
                }
                scheduleScroll();
            } else if (this.scrollState.getTotalHeight() >= this.scrollState.getThreshold()) {
                this.callback.onFeedback(ScrollFeedback.REACH_MAX_LENGTH);
            } else {
                scheduleScroll();
            }
        }
    }

    public void clearReportCallback() {
        this.reportCallback = null;
    }

    /**
     * Clears only the callback and the commander's image listener. The report callback, the scroll
     * state and any pending timeout are kept, but the timeout does nothing once the callback is
     * null.
     */
    public synchronized void release() {
        this.scrollCommander.registerImageProcessListener(null);
        this.callback = null;
    }
}
