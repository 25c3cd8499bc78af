/*
 * Stitches successive scroll captures into one long image held by a BitmapSource, one capture per
 * call. A caller first sets per-session options through configure and loadConfig, which fill the
 * instance fields that both crop methods read; windowParam is dereferenced unconditionally, so
 * configure must run before either method. newCropAndUpdate gets its cut rows from
 * BitmapCompareUtil.computeOverlapInRect, while oldCropAndUpdate derives them from the reported
 * scroll distance and then refines them with BitmapCompareUtil.getOverlapHeight. Each successful
 * call either appends the settled part of the previous capture and keeps the new capture as the
 * next reference, or finishes the image, and reports the outcome as a ScrollFeedback.
 */
package app.rennebex;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.scroll.BitmapSource;
import app.scroll.ScrollParam;
import rennebex.RenneBexState;
import com.vivo.smartshotsdk.rennebex.global.ScrollFeedback;
import com.vivo.smartshotsdk.rennebex.model.BitmapCropper;
import com.vivo.smartshotsdk.rennebex.model.ScreenWindowParam;
import com.vivo.smartshotsdk.rennebex.utils.BitmapCompareUtil;
import com.vivo.smartshotsdk.rennebex.utils.RennebexUtil;
import log.FensaBexLog;
import log.DeviceUtils;
import log.SmartPPiUtil;

public class BitmapStitchManager {
    private static final String TAG = "BitmapStitchManager";
    /**
     * Exposed only through getStepHeight; nothing else in this class reads it.
     */
    private static final int STEP_HEIGHT = 50;
    /**
     * When 1, newCropAndUpdate appends both the trimmed previous capture and the new crop, and
     * oldCropAndUpdate may apply an extra 50-row shift to its cut rows.
     */
    private int mode;
    private ScreenWindowParam windowParam;
    /**
     * Passed to ScrollParam.pickDistance through computeScrollDistance to choose how the scroll
     * distance is picked.
     */
    private boolean isFirstCapture;
    /**
     * When set, oldCropAndUpdate treats the scroll distance as 0 and always takes its finishing
     * path.
     */
    private boolean ignoreScroll;
    private boolean useOffset;
    /**
     * A capture flagged as at bottom ends the stitch in oldCropAndUpdate only while this is set.
     */
    private boolean checkBottom;
    /**
     * This and the next two flags are filled by loadConfig and handed unchanged to
     * computeOverlapInRect in newCropAndUpdate.
     */
    private boolean hasSpecialApp;
    private boolean hasSpecialScreen;
    private boolean needSlide;

    private BitmapStitchManager() {

    }

    /**
     * The single instance is created when InstanceHolder is first loaded, which happens on the
     * first call here; the fields are shared by every caller of this instance.
     */
    public static BitmapStitchManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Crop a bitmap by the given height.
     *
     * @param bitmap bitmap to be cropped.
     * @param cut    height to be cropped.
     * @param isLast whether the bitmap is last one
     * @return the cropped bitmap, or null if nothing remains or the bitmap is invalid
     */
    private Bitmap cropBitmap(Bitmap bitmap, int cut, boolean isLast) {
        Bitmap result = null;
        // Check validity of bitmap
        if (bitmap == null || bitmap.isRecycled()) {
            FensaBexLog.error(TAG, "cropBitmap: Bitmap is invalid, bitmap=" + bitmap + ".");
            return null;
        }

        try {
            // Keeps height - cut rows: the top rows for the previous capture (isLast), the rows
            // below cut for the new capture. Example: height 2340, cut 740, isLast keeps rows 0 to
            // 1599; a cut of 2340 or more leaves the result null.
            if (bitmap.getHeight() - cut > 0) {
                result = Bitmap.createBitmap(bitmap, 0,
                        isLast ? 0 : cut, bitmap.getWidth(),
                        bitmap.getHeight() - cut);
            }
        } catch (IllegalArgumentException e) {
            FensaBexLog.error(TAG, "cropBitmap: Error occurred when cropping " + (isLast ? "last" : "current") + "bitmap, e=" + e + ".");
            // The exception is rethrown so the caller's own catch turns it into a FAILED result.
            throw e;
        }
        return result;
    }

    /**
     * Returns the touch move distance instead of the scroll-reported distance only in trusted edge
     * cases; otherwise pickDistance decides.
     */
    private int computeScrollDistance(ScrollParam scrollParam, Boolean isFirstCapture, String activityName) {
        int distance = scrollParam.getDistance();
        //判断是否为非常有效的滚动距离，在边缘位置且滑动距离和touch距离偏差超过100像素
        boolean reachEdge = !scrollParam.isOriginAtBottom() || SpecialTreatmentManager.getInstance().isTrustTouchIgnoreAtBottom(activityName);
        // The && binds tighter than ||, so the first-page case also needs a nonzero distance.
        // Example: distance 300 and touch move 450 differ by 150, which is over 100, so 450 is
        // used.
        if ((SpecialTreatmentManager.getInstance().isTrustTouch(activityName)
                || SpecialTreatmentManager.getInstance().isFirstPageInaccurate(activityName) && distance != 0)
                && (scrollParam.getTouchMoveDistance() - distance > 100) && reachEdge) {
            distance = scrollParam.getTouchMoveDistance();
        } else {
            distance = scrollParam.pickDistance(isFirstCapture);
        }
        return distance;
    }

    public int getStepHeight() {
        return STEP_HEIGHT;
    }

    /**
     * Returns FAILED without using the capture when the comparison reports status 0 or 2,
     * APP_REACH_BOTTOM when the stitch is finished, and SUCCESS otherwise.
     */
    ScrollFeedback newCropAndUpdate(BitmapSource bitmapSource, Bitmap bitmap, ScrollParam scrollParam) {
        // 检查数据有效性
        if (bitmapSource == null || bitmapSource.isRecycled() || bitmap == null || bitmap.isRecycled()) {
            FensaBexLog.error(TAG, "newCropAndUpdate: Bitmap is invalid, bitmapSource=" + bitmapSource + ", bitmap=" + bitmap + ".");
            return ScrollFeedback.FAILED;
        }

        // 若长截屏已停止,不进行后续步骤
        if (!RenneBexState.inProgress || RenneBexState.saving) {
            FensaBexLog.debug(TAG, "newCropAndUpdate: Scroll shot is not running or is in saving progress, recycle bitmap and return.");
            RennebexUtil.recycleBitmap(bitmap);
            return ScrollFeedback.FAILED;
        }

        int topEdge = scrollParam.getViewRect().top;
        int bottomEdge = scrollParam.getViewRect().bottom;
        // For views the comparison cannot handle, the whole screen height becomes the comparison
        // range.
        if (SpecialTreatmentManager.getInstance().isUnsupportedView(scrollParam)) {
            bottomEdge = RenneBexState.screenSize.y;
            topEdge = 0;
        }
        // Selects the comparison variant passed to computeOverlapInRect: 2 for game situations, 4
        // for the one package, activity and web view class matched below, else 0.
        int compareSpecialFlag = SpecialTreatmentManager.getInstance().isGameSituation(
                scrollParam.getTopPackage()) ? 2 : 0;
        //webview 适配
        if (("cn.gov.tax.its").equals(scrollParam.getTopPackage())
                && "cn.gov.tax.its.MainActivity".equals(scrollParam.getTopActivity())
                && scrollParam.getScrollView().contains("org.apache.cordova.engine.SystemWebView")) {
            compareSpecialFlag = 4;
        }
        // In split-screen mode each side keeps its own previous capture, chosen by isSideScrolling
        // (true is the left window).
        if (windowParam.isSplittingMode()) {
            // 分屏模式
            boolean isLeftWindow = scrollParam.isSideScrolling();
            FensaBexLog.info(TAG, "in Splitting Mode. " + (isLeftWindow ? "left" : "right"));
            BitmapCropper bitmapCropper = isLeftWindow ? bitmapSource.getLastLeftCropper() : bitmapSource.getLastRightCropper();
            if (bitmapCropper == null || bitmapCropper.isRecycled()) {
                FensaBexLog.error(TAG, "newCropAndUpdate: Bitmap is invalid, lastBitmapCropper=" + bitmapCropper);
                return ScrollFeedback.FAILED;
            }
            Bitmap lastBitmap = bitmapCropper.getBitmap();
            //默认对比左右边界
            Rect rect = new Rect(0, 0, lastBitmap.getWidth(), lastBitmap.getHeight());
            FensaBexLog.debug(TAG, "lastBitmap: " +
                    lastBitmap.getWidth()
                    + ", bitmap: " + bitmap.getWidth());

            // The result holds, in order, the row where the previous capture is cut, the row where
            // the new capture starts, and a status code.
            int[] cutRows = BitmapCompareUtil.computeOverlapInRect(lastBitmap, bitmap, bitmapCropper.getBottomCut(), bitmapCropper.getTopCut(), rect, hasSpecialApp, hasSpecialScreen, topEdge, bottomEdge, needSlide, compareSpecialFlag);
            int bottomCut = cutRows[0];
            int topCut = cutRows[1];
            int compareResult = cutRows[2];
            FensaBexLog.debug(TAG, "bottomCut: " + bottomCut + ", topCut: " + topCut + ", lastBitmapCropper.getCropTopStart(): " + bitmapCropper.getTopCut() + ", status: " + compareResult);
            // 当对比算法返回拼接结果不可用/到达底部 则直接返回
            if (compareResult == 0 || compareResult == 2) {
                return ScrollFeedback.FAILED;
            }
            FensaBexLog.debug(TAG, "left: " + bitmapSource.isLeftNaviEnabled() + ", right: " + bitmapSource.isRightNaviEnabled());
            // A topCut of -1, or both cuts 0, ends this side: its previous capture is appended
            // from its stored top cut down, and that side's navigation bar is flagged.
            if (topCut == -1 || (topCut == bottomCut && topCut == 0)) {
                Bitmap croppedBitmap;
                try {
                    croppedBitmap = Bitmap.createBitmap(
                            lastBitmap, 0, bitmapCropper.getTopCut(),
                            lastBitmap.getWidth(), lastBitmap.getHeight() - bitmapCropper.getTopCut());
                } catch (Exception e) {
                    FensaBexLog.error(TAG, "newCropAndUpdate: Error occurred when cropping bitmap, e=" + e);
                    return ScrollFeedback.FAILED;
                }
                if (isLeftWindow) {
                    bitmapSource.setLeftNaviEnabled(true);
                    bitmapSource.addLeftImage(croppedBitmap, scrollParam, windowParam);
                } else {
                    bitmapSource.setRightNaviEnabled(true);
                    bitmapSource.addRightImage(croppedBitmap, scrollParam, windowParam);
                }
                // The stitch finishes only once both sides are done; until then this call falls
                // through to SUCCESS.
                if (bitmapSource.isLeftNaviEnabled() && bitmapSource.isRightNaviEnabled()) {
                    bitmapSource.setNaviBarEnabled(true);
                    bitmapSource.addNaviBarImage(windowParam);
                    bitmapSource.cleanBeforeSave();
                    return ScrollFeedback.APP_REACH_BOTTOM;
                }
            } else if (topCut == bottomCut) {
                return ScrollFeedback.SUCCESS;
            } else {
                try {
                    // If bottomCut is not below the stored top cut, the previous capture is
                    // appended uncropped.
                    if (bottomCut - bitmapCropper.getTopCut() > 0) {
                        lastBitmap = Bitmap.createBitmap(
                                lastBitmap, 0, bitmapCropper.getTopCut(),
                                lastBitmap.getWidth(), bottomCut - bitmapCropper.getTopCut());
                    }
                } catch (Exception e) {
                    FensaBexLog.error(TAG, "newCropAndUpdate: Error occurred when cropping bitmap, e=" + e);
                    return ScrollFeedback.FAILED;
                }
                if (isLeftWindow) {
                    bitmapSource.addLeftImage(lastBitmap, scrollParam, windowParam);
                    // The new capture is stored whole, with topCut marking where its
                    // not-yet-appended part starts.
                    bitmapSource.setLastLeftCropper(bitmap, topCut, bitmap.getHeight());
                } else {
                    bitmapSource.addRightImage(lastBitmap, scrollParam, windowParam);
                    bitmapSource.setLastRightCropper(bitmap, topCut, bitmap.getHeight());
                }
            }
        } else {
            BitmapCropper lastCropper = bitmapSource.getLastCropper();
            if (lastCropper == null || lastCropper.isRecycled()) {
                FensaBexLog.error(TAG, "newCropAndUpdate: Bitmap is invalid, bitmapSource=" + bitmapSource + ", bitmap=" + bitmap + ".");
                return ScrollFeedback.FAILED;
            }

            Bitmap currentCrop;
            Bitmap lastBitmap = lastCropper.getBitmap();
            Rect rect;
            // On tablets and foldables the comparison is limited to the scroll view's horizontal
            // span; a null rect leaves the width choice to the comparison.
            if (DeviceUtils.isTablet() || DeviceUtils.isFoldable()) {
                rect = new Rect(scrollParam.getViewRect().left, 0, scrollParam.getViewRect().right, lastBitmap.getHeight());
            } else {
                rect = null;
            }
            int[] cutRows = BitmapCompareUtil.computeOverlapInRect(lastBitmap, bitmap, lastCropper.getBottomCut(), lastCropper.getTopCut(), rect, hasSpecialApp, hasSpecialScreen, topEdge, bottomEdge, needSlide, compareSpecialFlag);
            int bottomCut = cutRows[0];
            int topCut = cutRows[1];
            int compareResult = cutRows[2];
            FensaBexLog.debug(TAG, "bottomCut: " + bottomCut + ", topCut: " + topCut + ", lastBitmapCropper.getTopCut(): " + lastCropper.getTopCut() + ", status: " + compareResult);
            // 当对比算法返回拼接结果不可用 则直接返回
            if (compareResult == 0 || compareResult == 2) {
                return ScrollFeedback.FAILED;
            }
            // 表明已经到底
            if (topCut == -1 || (bottomCut == topCut && topCut == 0)) {
                bitmapSource.setNaviBarEnabled(true);
                bitmapSource.cleanBeforeSave();
                return ScrollFeedback.APP_REACH_BOTTOM;
            }
            if (bottomCut == topCut) {
                return ScrollFeedback.SUCCESS;
            }
            try {
                // Appends rows from the previous capture's stored top cut down to the new
                // bottomCut. Example: stored top cut 300 and bottomCut 1800 give a 1500-row slice
                // starting at row 300.
                if (bottomCut - lastCropper.getTopCut() > 0) {
                    lastBitmap = Bitmap.createBitmap(
                            lastBitmap, 0, lastCropper.getTopCut(),
                            lastBitmap.getWidth(), bottomCut - lastCropper.getTopCut());
                }
            } catch (IllegalArgumentException e) {
                FensaBexLog.error(TAG, "newCropAndUpdate: Error occurred when cropping lastBitmap, e=" + e);
                return ScrollFeedback.FAILED;
            }
            try {
                // The new capture keeps everything below topCut; a topCut at or past its height
                // makes createBitmap throw and the call fails.
                currentCrop = Bitmap.createBitmap(bitmap, 0, topCut, bitmap.getWidth(), bitmap.getHeight() - topCut);
            } catch (IllegalArgumentException e) {
                FensaBexLog.error(TAG, "newCropAndUpdate: Error occurred when cropping bitmap, e=" + e);
                return ScrollFeedback.FAILED;
            }
            FensaBexLog.debug(TAG, "lastBitmap.height: " + lastBitmap.getHeight() + ", currentCropBitmap.height: " + currentCrop.getHeight());
            // Only mode 1 appends the trimmed previous slice; other modes append just the new
            // crop, passing bottomCut and the full height to addImage.
            if (mode == 1) {
                bitmapSource.addImage(lastBitmap, 0, 0);
                bitmapSource.addImage(currentCrop, 0, 0);
            } else {
                bitmapSource.addImage(currentCrop, bottomCut, bitmap.getHeight());
            }
            // The uncropped new capture becomes the next reference, carrying both cut rows for the
            // following call.
            bitmapSource.setLastCropper(bitmap, topCut, bottomCut, bitmap.getHeight());
        }
        return ScrollFeedback.SUCCESS;
    }

    /**
     * Cut rows come from geometry: the seam sits scrollMargin rows above the view bottom in the
     * previous capture and scrollDistance rows higher in the new one, because content moved up by
     * that distance.
     */
    ScrollFeedback oldCropAndUpdate(BitmapSource bitmapSource, Bitmap bitmap, ScrollParam scrollParam, Rect scrollRect) {
        // 检查数据有效性
        if (bitmapSource == null || bitmapSource.isRecycled() || bitmap == null || bitmap.isRecycled()) {
            FensaBexLog.error(TAG, "oldCropAndUpdate: Bitmap is invalid, bitmapSource=" + bitmapSource + ", bitmap=" + bitmap + ".");
            return ScrollFeedback.FAILED;
        }

        // 若长截屏已停止或正在保存,不进行后续步骤
        if (!RenneBexState.inProgress || RenneBexState.saving) {
            FensaBexLog.debug(TAG, "oldCropAndUpdate: Scroll shot is not running or is in saving progress, recycle bitmap and return.");
            RennebexUtil.recycleBitmap(bitmap);
            return ScrollFeedback.FAILED;
        }

        // ignoreScroll overrides the computed distance only after computeScrollDistance has run.
        int scrollDistance = computeScrollDistance(scrollParam, isFirstCapture, scrollParam.getTopActivity());
        if (ignoreScroll) {
            scrollDistance = 0;
        }
        FensaBexLog.info(TAG, "oldCropAndUpdate: Scrollable height=" + scrollParam.getViewHeight() + ", Scroll distance=" + scrollDistance);
        // Centers the seam in the part of the view visible in both captures. Example: view height
        // 2000 and distance 800 give a margin of 600; a distance over 2000 makes it negative and
        // the call fails.
        int scrollMargin = (scrollParam.getViewHeight() - scrollDistance) / 2;
        if (scrollMargin < 0) {
            FensaBexLog.error(TAG, "oldCropAndUpdate: Error occurred, Scrollable height is shorter than scroll distance.");
            return ScrollFeedback.FAILED;
        }

        if (windowParam.isSplittingMode()) {
            // 分屏模式
            boolean isLeftWindow = scrollParam.isSideScrolling();
            FensaBexLog.info(TAG, "in Splitting Mode. " + (isLeftWindow ? "left" : "right"));
            BitmapCropper bitmapCropper = isLeftWindow ? bitmapSource.getLastLeftCropper() : bitmapSource.getLastRightCropper();
            if (bitmapCropper == null || bitmapCropper.isRecycled()) {
                FensaBexLog.error(TAG, "oldCropAndUpdate: Bitmap is invalid, lastBitmapCropper=" + bitmapCropper);
                return ScrollFeedback.FAILED;
            }
            Bitmap lastBitmap = bitmapCropper.getBitmap();
            // Example: view bottom 2200, margin 600, distance 800 give topCut 800; with screen
            // height 2340, bottomCut is 2340 - 1600 = 740 rows dropped from the previous capture.
            int topCut = scrollParam.getViewBottom() - scrollMargin - scrollDistance;
            int bottomCut = RenneBexState.screenSize.y - (scrollParam.getViewBottom() - scrollMargin);
            FensaBexLog.debug(TAG, "topCut=" + topCut + ", bottomCut=" + bottomCut + ", bitmap: "
                    + bitmap.getWidth()
                    + ", " + bitmap.getHeight() + ", lastBitmap: " + lastBitmap.getHeight());
            // -1 from the estimate selects the default of 100 rows for high resolution or 200
            // otherwise.
            int coincidenceHeight = SpecialTreatmentManager.getInstance().getEstimatedCoincidenceHeight(scrollParam.getTopActivity(), RenneBexState.screenSize);
            FensaBexLog.debug(TAG, "coincidenceHeight: " + coincidenceHeight);
            int defaultCoincidenceHeight = RenneBexState.isHighRes ? 100 : 200;
            coincidenceHeight = coincidenceHeight != -1 ? coincidenceHeight : defaultCoincidenceHeight;
            if (!SpecialTreatmentManager.getInstance().isSkipComparison(scrollParam.getTopActivity())) {
                // Moving both cuts up by half the coincidence height leaves overlapping rows to
                // compare. Example: 800 and 740 with 200 become 700 and 640, or 650 and 590 with
                // the extra shift below.
                int newTopCut = topCut - coincidenceHeight / 2;
                int newBottomCut = bottomCut - coincidenceHeight / 2;
                if ((mode == 1 || useOffset) && SpecialTreatmentManager.getInstance().isEliminateBackground(scrollParam.getTopActivity())) {
                    newTopCut -= 50;
                    newBottomCut -= 50;
                }
                // A shifted cut is adopted only if it stays strictly inside its bitmap; otherwise
                // the unshifted value is kept.
                topCut = newTopCut > 0 && newTopCut < bitmap.getHeight() ? newTopCut : topCut;
                bottomCut = newBottomCut > 0 && newBottomCut < lastBitmap.getHeight() ? newBottomCut : bottomCut;
            }
            Bitmap lastCropped;
            Bitmap currentCropped;
            if (!SpecialTreatmentManager.getInstance().isSkipComparison(scrollParam.getTopActivity())) {
                // Rows available for comparison below each cut. Example: two 2340-row captures
                // with cuts 700 and 640 give min(1700, 1640) = 1640.
                int maxCompareHeight = Math.min(lastBitmap.getHeight() - bottomCut, bitmap.getHeight() - topCut);
                // A negative height means the cuts passed the captures' ends: the previous capture
                // is appended whole, marked as at bottom, the new one recycled, and the result is
                // FAILED even though the image is closed out.
                if (maxCompareHeight < 0) {
                    FensaBexLog.error(TAG, "oldCropAndUpdate: Illegal compare height, maxCompareHeight=" + maxCompareHeight);
                    if (isLeftWindow) {
                        bitmapSource.addLeftImage(lastBitmap, scrollParam, windowParam);
                    } else {
                        bitmapSource.addRightImage(lastBitmap, scrollParam, windowParam);
                    }
                    scrollParam.setAtBottom(true);
                    RennebexUtil.recycleBitmap(bitmap);
                    bitmapSource.cleanBeforeSave();
                    return ScrollFeedback.FAILED;
                }
                // The comparison's height limit is never below the default coincidence height.
                int maxHeight = Math.max(coincidenceHeight, defaultCoincidenceHeight);
                int overlapHeight = BitmapCompareUtil.getOverlapHeight(lastBitmap, bitmap, bottomCut, topCut, bitmapSource.getTopBitmap(), bitmapSource.getBottomBitmap(), maxCompareHeight, maxHeight, RenneBexState.isHighRes, scrollRect, SpecialTreatmentManager.getInstance().getCompareSkipRatio(scrollParam.getTopActivity(), RenneBexState.isHighRes));
                FensaBexLog.info(TAG, "oldCropAndUpdate: overlapHeight=" + overlapHeight);
                // The found overlap moves the cut in the previous capture down, so the matched
                // rows come only from the new capture.
                bottomCut = bottomCut + overlapHeight;
                // An overlap as large as everything that could be compared is taken as the bottom
                // of the content.
                if (overlapHeight == maxCompareHeight) {
                    FensaBexLog.info(TAG, "oldCropAndUpdate: Revise atBottom flag to true.");
                    scrollParam.setAtBottom(true);
                }
            }
            try {
                lastCropped = cropBitmap(lastBitmap, bottomCut, true);
                currentCropped = cropBitmap(bitmap, topCut, false);
            } catch (Exception e) {
                FensaBexLog.error(TAG, "oldCropAndUpdate: Error occurred when cropping bitmap, e=" + e);
                return ScrollFeedback.FAILED;
            }

            FensaBexLog.debug(TAG, "left: " + bitmapSource.isLeftNaviEnabled() + ", right: " + bitmapSource.isRightNaviEnabled());

            // Finishing path: both crops are appended around the side's navigation bar flag, and
            // the image is closed once both sides are flagged.
            if ((scrollParam.isAtBottom() && checkBottom) || ignoreScroll
                    || bitmapSource.isAlmostEnd()) {
                if (scrollParam.isSideScrolling()) {
                    bitmapSource.addLeftImage(lastCropped, scrollParam, windowParam);
                    bitmapSource.setLeftNaviEnabled(true);
                    bitmapSource.addLeftImage(currentCropped, scrollParam, windowParam);
                } else {
                    bitmapSource.addRightImage(lastCropped, scrollParam, windowParam);
                    bitmapSource.setRightNaviEnabled(true);
                    bitmapSource.addRightImage(currentCropped, scrollParam, windowParam);
                }

                if (bitmapSource.isLeftNaviEnabled() && bitmapSource.isRightNaviEnabled()) {
                    bitmapSource.setNaviBarEnabled(true);
                    bitmapSource.addNaviBarImage(windowParam);
                    bitmapSource.cleanBeforeSave();
                }
            } else {
                // Otherwise the trimmed new capture becomes that side's reference, with topCut
                // passed as its cut.
                if (isLeftWindow) {
                    bitmapSource.addLeftImage(lastCropped, scrollParam, windowParam);
                    bitmapSource.setLastLeftCropper(currentCropped, topCut, bitmap.getHeight());
                } else {
                    bitmapSource.addRightImage(lastCropped, scrollParam, windowParam);
                    bitmapSource.setLastRightCropper(currentCropped, topCut, bitmap.getHeight());
                }
            }
        } else {
            BitmapCropper lastCropper = bitmapSource.getLastCropper();
            Bitmap lastBitmap = lastCropper.getBitmap();
            int topCut = scrollParam.getViewBottom() - scrollMargin - scrollDistance;
            int bottomCut;

            // Under the special flag the fixed value 2400 replaces the screen height in the
            // bottomCut formula.
            if (SmartPPiUtil.isSpecialFlag()) {
                bottomCut = 2400 - (scrollParam.getViewBottom() - scrollMargin);
            } else {
                bottomCut = RenneBexState.screenSize.y - (scrollParam.getViewBottom() - scrollMargin);
            }
            int coincidenceHeight = SpecialTreatmentManager.getInstance().getEstimatedCoincidenceHeight(scrollParam.getTopActivity(), RenneBexState.screenSize);
            FensaBexLog.debug(TAG, "coincidenceHeight: " + coincidenceHeight);
            int defaultCoincidenceHeight = RenneBexState.isHighRes ? 100 : 200;
            coincidenceHeight = coincidenceHeight != -1 ? coincidenceHeight : defaultCoincidenceHeight;

            if (!SpecialTreatmentManager.getInstance().isSkipComparison(scrollParam.getTopActivity())) {
                int newTopCut = topCut - coincidenceHeight / 2;
                int newBottomCut = bottomCut - coincidenceHeight / 2;
                if ((mode == 1 || useOffset) && SpecialTreatmentManager.getInstance().isEliminateBackground(scrollParam.getTopActivity())) {
                    newTopCut -= 50;
                    newBottomCut -= 50;
                }
                topCut = newTopCut > 0 && newTopCut < bitmap.getHeight() ? newTopCut : topCut;
                bottomCut = newBottomCut > 0 && newBottomCut < lastBitmap.getHeight() ? newBottomCut : bottomCut;
            }
            FensaBexLog.info(TAG, "oldCropAndUpdate: new Capture height = " + bitmap.getHeight() + ", topCut=" + topCut
                    + ", last Capture height = " + lastBitmap.getHeight() + ", bottomCut=" + bottomCut + ".");
            if (!SpecialTreatmentManager.getInstance().isSkipComparison(scrollParam.getTopActivity())) {
                // Get maximum compare height and do stitch
                int maxCompareHeight = Math.min(lastBitmap.getHeight() - bottomCut, bitmap.getHeight() - topCut);
                if (maxCompareHeight < 0) {
                    FensaBexLog.error(TAG, "oldCropAndUpdate: Illegal compare height, maxCompareHeight=" + maxCompareHeight);
                    bitmapSource.addImage(lastBitmap, 0, 0);
                    scrollParam.setAtBottom(true);
                    RennebexUtil.recycleBitmap(bitmap);
                    bitmapSource.cleanBeforeSave();
                    return ScrollFeedback.FAILED;
                }
                int maxHeight = Math.max(coincidenceHeight, defaultCoincidenceHeight);
                int overlapHeight = BitmapCompareUtil.getOverlapHeight(lastBitmap, bitmap, bottomCut, topCut, bitmapSource.getTopBitmap(), bitmapSource.getBottomBitmap(), maxCompareHeight, maxHeight, RenneBexState.isHighRes, scrollParam.getViewRect(), SpecialTreatmentManager.getInstance().getCompareSkipRatio(scrollParam.getTopActivity(), RenneBexState.isHighRes));
                FensaBexLog.info(TAG, "oldCropAndUpdate: overlapHeight=" + overlapHeight);
                bottomCut = bottomCut + overlapHeight;
                if (overlapHeight == maxCompareHeight) {
                    FensaBexLog.info(TAG, "oldCropAndUpdate: Revise atBottom flag to true.");
                    scrollParam.setAtBottom(true);
                }
            }

            // Crop the bitmap
            Bitmap lastCropped;
            Bitmap currentCropped;
            try {
                lastCropped = cropBitmap(lastBitmap, bottomCut, true);
                // createBitmap can return the source itself when the region is the whole bitmap,
                // so the source is recycled only when a different object came back.
                if (lastCropped != lastBitmap) {
                    RennebexUtil.recycleBitmap(lastBitmap);
                }
                currentCropped = cropBitmap(bitmap, topCut, false);
                if (currentCropped != bitmap) {
                    RennebexUtil.recycleBitmap(bitmap);
                }
            } catch (Exception e) {
                FensaBexLog.error(TAG, "oldCropAndUpdate: Error occurred when cropping bitmap, e=" + e);
                return ScrollFeedback.FAILED;
            }

            // Same finishing rule as in split mode: the navigation bar flag is set between the two
            // appended crops, then the image is closed.
            if ((scrollParam.isAtBottom() && checkBottom) || ignoreScroll
                    || bitmapSource.isAlmostEnd()) {
                bitmapSource.addImage(lastCropped, 0, 0);
                bitmapSource.setNaviBarEnabled(true);
                bitmapSource.addImage(currentCropped, 0, 0);
                bitmapSource.cleanBeforeSave();
            } else {
                bitmapSource.addImage(lastCropped, 0, 0);
                // Only the previous crop is appended; the trimmed new capture waits as the
                // reference for the next call.
                bitmapSource.setLastCropper(currentCropped, topCut, bottomCut, bitmap.getHeight());
            }
        }
        return ScrollFeedback.SUCCESS;
    }


    /**
     * Reads the three comparison flags from the current scene; their values persist across later
     * calls until this runs again.
     */
    public void loadConfig(ScrollParam scrollParam) {
        hasSpecialApp = SpecialTreatmentManager.getInstance().isPlainTextScene(scrollParam.getTopPackage(), scrollParam.getTopActivity());
        hasSpecialScreen = SpecialTreatmentManager.getInstance().hasTopVideo(scrollParam);
        needSlide = SpecialTreatmentManager.getInstance().isSlideValid(scrollParam);
    }

    /**
     * Replaces all per-session options at once; both crop methods read them on every call.
     */
    public void configure(boolean isFirstCapture, boolean ignoreScroll, boolean useOffset, boolean checkBottom, int mode, ScreenWindowParam windowParam) {
        this.isFirstCapture = isFirstCapture;
        this.ignoreScroll = ignoreScroll;
        this.useOffset = useOffset;
        this.checkBottom = checkBottom;
        this.mode = mode;
        this.windowParam = windowParam;
    }

    private abstract static class InstanceHolder {
        private static final BitmapStitchManager instance = new BitmapStitchManager();
    }
}
