/*
 * Finds how many rows at the bottom of one screenshot repeat at the top of the next, and tests
 * whether two bitmap regions match, so scrolled captures can be stitched. getOverlapHeight and
 * isRegionSame run private pixel-sampling routines inside RennebexUtil.runAndLogTime so that each
 * call logs its duration. computeOverlapInRect instead clamps a rectangle to the top bitmap and
 * hands the search to NativeStitchManager. The Java routines copy strips with Bitmap.getPixels and
 * compare sampled pixels with isPixelSimilar. They stop with a fallback result as soon as
 * RenneBexState shows the capture is no longer in progress or is saving.
 */
package com.vivo.smartshotsdk.rennebex.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Pair;

import app.rennebex.NativeStitchManager;
import rennebex.RenneBexState;
import log.FensaBexLog;

/**
 * 图片对比工具类
 */
public abstract class BitmapCompareUtil {

    /**
     * A null or recycled bitmap yields an empty 0x0 rect, so callers read width and height 0
     * instead of touching a dead bitmap.
     */
    public static Rect getBitmapRect(Bitmap bitmap) {
        if ((bitmap != null) && (!bitmap.isRecycled())) {
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            return new Rect(0, 0, 0, 0);
        }
    }

    /**
     * 获取重叠图片的重叠高度
     *
     * @param topBitmap            上图
     * @param bottomBitmap         下图
     * @param cutHeightAt          上图底部需要裁剪的高度
     * @param cutHeightAtBottom    下图顶部需要裁剪的高度
     * @param topReferBitmap       上参考图，用于去除非滚动窗口的影响
     * @param bottomReferBitmap    下参考图，用于去除非滚动窗口的影响
     * @param maxCompareHeight     比较的最大高度
     * @param defaultOverlapHeight 默认重叠高度
     * @param pixelSimilarJudgeLow 是否使用较低的相似判断，为真时左侧跳过比例减为三分之一
     * @param compareRange         只比较compareRange左右范围内的像素
     * @param skipRatio            左右两侧跳过比较的宽度比例
     */
    private static int computeOverlapHeight(Bitmap topBitmap, Bitmap bottomBitmap, int cutHeightAt, int cutHeightAtBottom, Bitmap topReferBitmap, Bitmap bottomReferBitmap, int maxCompareHeight, int defaultOverlapHeight, boolean pixelSimilarJudgeLow, Rect compareRange, Pair<Float, Float> skipRatio) {
        if ((topBitmap == null) || (topBitmap.isRecycled()) || (bottomBitmap == null) || (bottomBitmap.isRecycled())) {
            FensaBexLog.error("BitmapCompareUtil", "getOverlapHeight: Bitmap is invalid, topBitmap=" + topBitmap + ", bottomBitmap=" + bottomBitmap);
            return defaultOverlapHeight;
        }

        // maxCompareHeight must fit in the rows left after cropping both images. For example,
        // heights of 2000 with cutHeightAt 100 and cutHeightAtBottom 300 allow at most 1700.
        if (maxCompareHeight > Math.min(topBitmap.getHeight() - cutHeightAt, bottomBitmap.getHeight() - cutHeightAtBottom)) {
            FensaBexLog.error("BitmapCompareUtil", "getOverlapHeight: Illegal argument, maxOverlapHeight=" + maxCompareHeight + ", maxCompareHeight=" + maxCompareHeight);
            return defaultOverlapHeight;
        }

        // 是否有参考图
        final boolean hasReferBitmaps = ((topReferBitmap != null) && (!topReferBitmap.isRecycled()) && (bottomReferBitmap != null) && (!bottomReferBitmap.isRecycled()));
        // 校验左右跳过宽度的比例
        skipRatio = computeLimitedSkipRatios(skipRatio, pixelSimilarJudgeLow);
        FensaBexLog.info("BitmapCompareUtil", "getOverlapHeight: maxCompareHeight=" + maxCompareHeight + ", defaultOverlapHeight=" + defaultOverlapHeight + ", hasReference=" + hasReferBitmaps + ", limitedSkipRatioPair=" + skipRatio);
        Rect topBitmapRect = BitmapCompareUtil.getBitmapRect(topBitmap);
        Rect bottomBitmapRect = BitmapCompareUtil.getBitmapRect(bottomBitmap);
        // A cut is applied only when the bitmap is taller than it, so a cut at least as tall as
        // the bitmap leaves that rect at full height.
        if (topBitmapRect.height() > cutHeightAt) {
            //上图底部去掉cutHeightAt的高度
            topBitmapRect.bottom -= cutHeightAt;
        }
        if (bottomBitmapRect.height() > cutHeightAtBottom) {
            //下图顶部去掉cutHeightAtBottom的高度
            bottomBitmapRect.top += cutHeightAtBottom;
        }
        // Each buffer holds a strip of maxCompareHeight rows at full width in row-major order, one
        // ARGB int per pixel; width 1080 and 300 rows give 324000 entries.
        int totalPixelsToCompare = topBitmapRect.width() * maxCompareHeight;
        // Skip widths are truncated fractions of the width: ratios 0.1 and 0.2 on 1080 pixels skip
        // 108 columns on the left and 216 on the right.
        int widthToSkipLeft = (int) (topBitmapRect.width() * skipRatio.first);
        int widthToSkipRight = (int) (topBitmapRect.width() * skipRatio.second);
        int[] topPixelToCompare = new int[totalPixelsToCompare];
        int[] bottomPixelToCompare = new int[totalPixelsToCompare];
        int[] topReferPixelToCompare = new int[totalPixelsToCompare];
        int[] bottomReferPixelToCompare = new int[totalPixelsToCompare];
        try {
            // The top strip is the last maxCompareHeight rows above the cropped bottom edge, and
            // the bottom strip starts at the cropped top edge. Strip row 0 of the bottom image is
            // therefore the first row that may overlap. A failed read returns the default.
            topBitmap.getPixels(topPixelToCompare, 0, topBitmapRect.width(), 0, topBitmapRect.height() - maxCompareHeight, topBitmapRect.width(), maxCompareHeight);
            bottomBitmap.getPixels(bottomPixelToCompare, 0, bottomBitmapRect.width(), 0, bottomBitmapRect.top, bottomBitmapRect.width(), maxCompareHeight);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException | IllegalStateException e) {
            FensaBexLog.error("BitmapCompareUtil", "getOverlapHeight: Error occurred when getting pixels from compare bitmaps, e=" + e + ".");
            return defaultOverlapHeight;
        }
        if (hasReferBitmaps) {
            Rect topReferBitmapRect = BitmapCompareUtil.getBitmapRect(topReferBitmap);
            Rect bottomReferBitmapRect = BitmapCompareUtil.getBitmapRect(bottomReferBitmap);
            try {
                // Each reference strip starts bottomBitmapRect.height() rows above its bitmap's
                // bottom edge, and it is later read at the same index as the bottom-strip pixel.
                topReferBitmap.getPixels(topReferPixelToCompare, 0, topReferBitmapRect.width(), 0, topReferBitmapRect.height() - bottomBitmapRect.height(), topReferBitmapRect.width(), maxCompareHeight);
                bottomReferBitmap.getPixels(bottomReferPixelToCompare, 0, bottomReferBitmapRect.width(), 0, bottomReferBitmapRect.height() - bottomBitmapRect.height(), bottomReferBitmapRect.width(), maxCompareHeight);
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException | IllegalStateException e) {
                FensaBexLog.error("BitmapCompareUtil", "getOverlapHeight: Error occurred when getting pixels from reference bitmaps, e=" + e + ".");
                return defaultOverlapHeight;
            }
        }

        // The sampled columns are the skip-reduced span intersected with compareRange; width 1080,
        // skips 108/216 and range 0..1080 give columns 108 up to 864. If the span is empty,
        // nothing is sampled: without references every height then passes and maxCompareHeight is
        // returned, and with references the default is kept.
        int widthToCompareLeft = Math.max(widthToSkipLeft, compareRange.left);
        int widthToCompareRight = Math.min(topBitmapRect.width() - widthToSkipRight, compareRange.right);
        FensaBexLog.info("BitmapCompareUtil", "getOverlapHeight: compareStart=" + widthToCompareLeft + ", compareEnd=" + widthToCompareRight + ".");
        int resultHeight = defaultOverlapHeight;
        int similarPixelCntMax = 0;
        // 重叠头部的高度
        for (int i = 1; i <= maxCompareHeight; ++i) {
            // 实际比较高度
            int actualHeightToCompare = (hasReferBitmaps ? Math.min(defaultOverlapHeight, i) : i);
            // 相似像素的数量
            int similarPixelCntInRow = 0;
            // 采样比较的像素间隔
            int incPixelsStep = (hasReferBitmaps ? 50 : 20);
            // For candidate height i, the last i rows of the top strip are laid against the first
            // i rows of the bottom strip. With references only min(defaultOverlapHeight, i) rows
            // are checked, and sampling steps 50 pixels in both directions with references and 20
            // without.
            boolean isSame = true;
            //需要进行比较的y坐标
            fyInLoop:
            for (int compareFy = 0; compareFy < actualHeightToCompare; compareFy += incPixelsStep) {
                //需要进行比较的x坐标
                for (int compareFx = widthToCompareLeft; compareFx < widthToCompareRight; compareFx += incPixelsStep) {
                    // This is checked at every sample, so a cancelled or saving capture ends the
                    // search promptly.
                    if (!RenneBexState.inProgress || RenneBexState.saving) {
                        FensaBexLog.error("BitmapCompareUtil", "getOverlapHeight: Scroll shot is not running or is in saving progress, return default value.");
                        return defaultOverlapHeight;
                    }
                    //在各自图片中对应的索引有点区别，因为二者的起始高度偏移不同。
                    int topComparePixelIndex = (maxCompareHeight - i + compareFy) * topBitmapRect.width() + compareFx;
                    // Top-strip row maxCompareHeight - i + compareFy lines up with bottom row
                    // compareFy; maxCompareHeight 300 and i 50 put bottom row 0 against top row
                    // 250.
                    int bottomComparePixelIndex = compareFy * bottomBitmapRect.width() + compareFx;
                    boolean isSameComparedPixel = isPixelSimilar(topPixelToCompare[topComparePixelIndex], bottomPixelToCompare[bottomComparePixelIndex]);
                    // A bottom pixel that matches either reference at the same spot is treated as
                    // part of the non-scrolling window, so it is not counted.
                    boolean isSameComparedPixelWithoutTopRefer = false;
                    if (hasReferBitmaps) {
                        isSameComparedPixelWithoutTopRefer = isPixelSimilar(bottomPixelToCompare[bottomComparePixelIndex], topReferPixelToCompare[bottomComparePixelIndex]);
                    }
                    boolean isSameComparedPixelWithoutBottomRefer = false;
                    if (hasReferBitmaps) {
                        isSameComparedPixelWithoutBottomRefer = isPixelSimilar(bottomPixelToCompare[bottomComparePixelIndex], bottomReferPixelToCompare[bottomComparePixelIndex]);
                    }

                    // 有参考图，只有当前像素相似且与上下参考图都不相似时才计数
                    if (hasReferBitmaps) {
                        if (isSameComparedPixel && !isSameComparedPixelWithoutTopRefer && !isSameComparedPixelWithoutBottomRefer) {
                            similarPixelCntInRow++;
                        }
                    } else {
                        // 当前像素不同时，直接结束当前高度的比较
                        if (!isSameComparedPixel) {
                            // Without references, a single mismatch rejects this height, but
                            // larger heights are still tried.
                            isSame = false;
                            break fyInLoop;
                        }
                    }
                }
            }
            // Without references, the largest height whose samples all match wins because later i
            // overwrite earlier ones. With references, only a strictly higher count replaces the
            // result, so ties keep the smaller height.
            if (!hasReferBitmaps) {
                // 所有采样像素都相似时，将当前高度作为重叠高度
                if (isSame) {
                    resultHeight = i;
                }
            } else if (similarPixelCntInRow > similarPixelCntMax) {
                // 相似像素数量更多时，更新重叠高度
                resultHeight = i;
                similarPixelCntMax = similarPixelCntInRow;
            }
        }
        return resultHeight;
    }

    /**
     * The Object returned by runAndLogTime is unboxed back to int.
     */
    public static int getOverlapHeight(Bitmap topBitmap, Bitmap bottomBitmap, int cutHeightAt, int cutHeightAtBottom, Bitmap topReferBitmap, Bitmap bottomReferBitmap, int maxCompareHeight, int defaultOverlapHeight, boolean pixelSimilarJudgeLow, Rect compareRange, Pair<Float, Float> skipRatio) {
        int overlapHeight = (int) RennebexUtil.runAndLogTime(() -> {
            return computeOverlapHeight(topBitmap, bottomBitmap, cutHeightAt, cutHeightAtBottom, topReferBitmap, bottomReferBitmap, maxCompareHeight, defaultOverlapHeight, pixelSimilarJudgeLow, compareRange, skipRatio);
        }, "BitmapCompareUtil", "getOverlapHeight: Method cost time: ");
        return overlapHeight;
    }

    /**
     * 在compareRange范围内通过原生拼接计算两张图片的重叠结果，范围无效时使用整张上图的范围
     */
    public static int[] computeOverlapInRect(Bitmap topBitmap, Bitmap bottomBitmap, int cutHeightAt, int cutHeightAtBottom, Rect compareRange, boolean vertical, boolean pixelSimilarJudgeLow, int skipLeft, int skipRight, boolean skipRatio, int skipWidth) {
        // topBitmap is read for its size without a check, and the native result array is returned
        // unchanged.
        int[] result = (int[]) RennebexUtil.runAndLogTime(() -> {

            FensaBexLog.debug("BitmapCompareUtil", "rect: " + String.valueOf(compareRange));
            int left = 0;
            int right = 0;
            int top = 0;
            int bottom = 0;
            // Each axis is clamped to the top bitmap, and an axis left empty falls back to the
            // full extent. For example, (100, 2400, 500, 2600) on 1080x2340 keeps columns
            // 100..500, but the rows become 0..2340 because top 2400 is not below bottom 2340.
            if (compareRange != null && !compareRange.isEmpty()) {
                left = Math.max(compareRange.left, 0);
                right = Math.min(compareRange.right, topBitmap.getWidth());

                top = Math.max(compareRange.top, 0);
                bottom = Math.min(compareRange.bottom, topBitmap.getHeight());

                if (left >= right) {
                    left = 0;
                    right = topBitmap.getWidth();
                }

                if (top >= bottom) {
                    top = 0;
                    bottom = topBitmap.getHeight();
                }
            } else {
                left = 0;
                right = topBitmap.getWidth();

                top = 0;
                bottom = topBitmap.getHeight();
            }

            return NativeStitchManager.getInstance().stitchReturnCutRows(topBitmap, bottomBitmap, cutHeightAt, cutHeightAtBottom, left, right, top, bottom, vertical, pixelSimilarJudgeLow, skipLeft, skipRight, skipRatio, skipWidth);
        }, "BitmapCompareUtil", "getOverlapHeightAndCountTime2: Method cost time: ");
        return result;
    }

    /**
     * 判断像素是否相似
     *
     * @param pixel1           像素1
     * @param pixel2           像素2
     *
     * @return boolean 若相似返回{@code true}，不相似返回{@code false}
     */
    private static boolean isPixelSimilar(int pixel1, int pixel2) {
        // Alpha is ignored, and each of red, green and blue must differ by less than 20. So
        // (100,100,100) matches (119,81,100) but not (120,100,100).
        int pixelRed1 = Color.red(pixel1);
        int pixelGreen1 = Color.green(pixel1);
        int pixelBlue1 = Color.blue(pixel1);
        int pixelRed2 = Color.red(pixel2);
        int pixelGreen2 = Color.green(pixel2);
        int pixelBlue2 = Color.blue(pixel2);
        final int difVlaue = 20;

        return ((Math.abs(pixelRed1 - pixelRed2) < difVlaue) && (Math.abs(pixelGreen1 - pixelGreen2) < difVlaue) && (Math.abs(pixelBlue1 - pixelBlue2) < difVlaue));

    }

    /**
     * 判断两个图片是否相同
     *
     * @param src1Bitmap       比较图片1
     * @param rect1            图片1中比较的范围
     * @param src2Bitmap       比较图片2
     * @param rect2            图片2中比较的范围
     *
     * @return boolean 若两个图片相同返回{@code true}，否则返回{@code false}
     */
    private static boolean isSameRegion(Bitmap src1Bitmap, Rect rect1, Bitmap src2Bitmap, Rect rect2) {
        if ((src1Bitmap == null) || (src1Bitmap.isRecycled()) || (src2Bitmap == null) || (src2Bitmap.isRecycled())) {
            FensaBexLog.error("BitmapCompareUtil", "judgeSame: Bitmap is invalid, src1=" + src1Bitmap + ", src2=" + src2Bitmap);
            return false;
        }
        Rect bitmapRect1 = BitmapCompareUtil.getBitmapRect(src1Bitmap);
        Rect bitmapRect2 = BitmapCompareUtil.getBitmapRect(src2Bitmap);
        // Both rects must lie inside their bitmaps and be the same size, because one stride and
        // one index address both buffers.
        if ((!bitmapRect1.contains(rect1)) || (!bitmapRect2.contains(rect2)) || (rect1.width() != rect2.width()) || (rect1.height() != rect2.height())) {
            FensaBexLog.error("BitmapCompareUtil", "judgeSame: Illegal arguments, src1Rect=" + bitmapRect1 + ", src2Rect=" + bitmapRect2 + ", rect1=" + rect1 + ", rect2=" + rect2);
            return false;
        }
        FensaBexLog.info("BitmapCompareUtil", "judgeSame: Rect1=" + rect1 + ", Rect2=" + rect2 + ".");
        // 采样间隔
        final int acceptableDiff = 20;
        int width = rect1.width();
        int height = rect1.height();
        int[] src1Pixels = new int[width * height];
        int[] src2Pixels = new int[width * height];
        try {
            src1Bitmap.getPixels(src1Pixels, 0, width, rect1.left, rect1.top, width, height);
            src2Bitmap.getPixels(src2Pixels, 0, width, rect2.left, rect2.top, width, height);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException | IllegalStateException e) {
            FensaBexLog.error("BitmapCompareUtil", "judgeSame: Error occurred when getting pixels from bitmaps, e=" + e + ".");
        }
        boolean isSameBitmap = true;
        fyInLoop:
        // 按间隔采样比较
        for (int cmpFy = 0; cmpFy < height; cmpFy += acceptableDiff) {
            // Rows are sampled every 20 pixels and columns every 40. A 100x60 region checks rows
            // 0, 20, 40 against columns 0, 40, 80, nine pixels in all.
            for (int cmpFx = 0; cmpFx < width; cmpFx += acceptableDiff * 2) {
                if (!RenneBexState.inProgress || RenneBexState.saving) {
                    return false;
                }
                if (!isPixelSimilar(src1Pixels[cmpFy * width + cmpFx], src2Pixels[cmpFy * width + cmpFx])) {
                    //当前像素不同时，直接判定不同
                    isSameBitmap = false;
                    break fyInLoop;
                }
            }
        }
        return isSameBitmap;
    }

    /**
     * The boxed Boolean returned by runAndLogTime is unboxed on return.
     */
    public static boolean isRegionSame(Bitmap src1Bitmap, Rect rect1, Bitmap src2Bitmap, Rect rect2) {
        return (Boolean) RennebexUtil.runAndLogTime(() -> {
            return isSameRegion(src1Bitmap, rect1, src2Bitmap, rect2);
        }, "BitmapCompareUtil", "judgeSame: Method cost time: ");
    }

    /**
     * 校验并计算出跳过的宽度根据宽度的比例
     *
     * @param skipRatio 传入的跳过比例
     * @param isFirst 是否是计算左侧跳过宽度的比例
     * @param pixelSimilarJudgeLow 是否使用较低的相似判断
     * @param defaultSkipRatio 默认的跳过比例
     * @return 处理后的跳过宽度比例
     */
    private static float adjustSkipRatio(float skipRatio, boolean isFirst, boolean pixelSimilarJudgeLow, float defaultSkipRatio) {
        // A ratio outside [0, 0.5) takes the default, which keeps each side below half the width.
        // The left ratio is then divided by 3 in low mode: an input of 0.6 becomes 0.1, then about
        // 0.033.
        if (skipRatio < 0 || skipRatio >= 0.5) {
            skipRatio = defaultSkipRatio;
        }
        if (pixelSimilarJudgeLow && isFirst) {
            skipRatio /= 3;
        }
        return skipRatio;
    }

    /**
     * 校验并计算出跳过的宽度根据宽度的比例
     *
     * @param skipRatioPair 传入的左右跳过比例
     * @param pixelSimilarJudgeLow 是否使用较低的相似判断
     * @return 处理后的跳过宽度比例
     */
    private static Pair<Float, Float> computeLimitedSkipRatios(Pair<Float, Float> skipRatioPair, boolean pixelSimilarJudgeLow) {
        // The left ratio defaults to 0.1 and the right to 0.2. A new Pair is returned, and the
        // argument is not modified.
        float widthToSkipRatioLeft = skipRatioPair.first;
        float widthToSkipRatioRight = skipRatioPair.second;
        widthToSkipRatioLeft = adjustSkipRatio(widthToSkipRatioLeft, true, pixelSimilarJudgeLow, 0.1f);
        widthToSkipRatioRight = adjustSkipRatio(widthToSkipRatioRight, false, pixelSimilarJudgeLow, 0.2f);
        Pair<Float, Float> processedSkipRatio = new Pair<>(widthToSkipRatioLeft, widthToSkipRatioRight);
        return processedSkipRatio;
    }
}
