/*
 * Shared bitmap helpers for scroll capture: a timing wrapper used by the comparison utilities,
 * side-by-side joining, recycling that tolerates null input, and rescaling that consumes its
 * source. runAndLogTime measures uptime around a Task and returns its Object result for callers to
 * cast.
 */
package com.vivo.smartshotsdk.rennebex.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import state.BitmapConfigs;
import com.vivo.smartshotsdk.rennebex.model.BitmapCropper;
import log.FensaBexLog;

/**
 * 滚屏工具类
 */
public abstract class RennebexUtil {

    /**
     * 工具任务，统计耗时
     */
    interface Task {
        Object call();
    }

    /**
     * Elapsed uptime in milliseconds is logged as tip followed by the number. If the task throws,
     * nothing is logged and the exception propagates.
     */
    static Object runAndLogTime(RennebexUtil.Task task, String tag, String tip) {
        // 计时开始
        long start = SystemClock.uptimeMillis();

        // 执行任务并获取方法返回值
        Object result = task.call();

        // 计时结束
        long end = SystemClock.uptimeMillis();

        // 打印耗时字符串
        FensaBexLog.info(tag, tip + (end - start));

        return result;
    }


    /**
     * 横向拼接图片
     *
     * @param leftBitmap  左侧图
     * @param rightBitmap 右侧图
     * @return 拼接后的图片，源图片不回收
     */
    public static Bitmap concatBitmaps(Bitmap leftBitmap, Bitmap rightBitmap) {
        // Invalid inputs or unequal heights return null. Otherwise the result in fullConfig is as
        // wide as both sources combined, with the right image drawn at x = left width.
        if ((leftBitmap == null) || (leftBitmap.isRecycled()) || (rightBitmap == null) || (rightBitmap.isRecycled())) {
            FensaBexLog.error("RennebexUtil", "leftBitmap=" + leftBitmap + ";rightBitmap=" + rightBitmap);
            return null;
        }
        if (leftBitmap.getHeight() != rightBitmap.getHeight()) {
            FensaBexLog.error("RennebexUtil", "leftBitmap=" + leftBitmap + "; rightBitmap=" + rightBitmap + " height does not match.");
            return null;
        }
        int height = leftBitmap.getHeight();
        Bitmap returnBitmap = Bitmap.createBitmap(leftBitmap.getWidth() + rightBitmap.getWidth(), height, BitmapConfigs.fullConfig);

        Canvas canvas = new Canvas(returnBitmap);
        canvas.drawBitmap(leftBitmap, 0, 0, null);
        canvas.drawBitmap(rightBitmap, leftBitmap.getWidth(), 0, null);
        return returnBitmap;
    }

    /**
     * 回收图片
     *
     * @param bitmap 需要回收的图片
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so repeated calls on the same bitmap act
        // only once.
        if ((bitmap != null) && (!bitmap.isRecycled())) {
            FensaBexLog.debug("RennebexUtil", "recycleBitmap: " + bitmap);
            bitmap.recycle();
        }
    }

    /**
     * 回收图片
     *
     * @param bitmapInfo 需要回收的图片信息
     */
    public static void recycleCropperBitmap(BitmapCropper bitmapInfo) {
        // Only the bitmap held by the cropper is recycled; the cropper itself is left as is.
        if (bitmapInfo != null) {
            recycleBitmap(bitmapInfo.getBitmap());
        }
    }

    /**
     * 将图片转为低质量的图片
     *
     * @param bitmap  原图
     * @param realWidth 转换后图片的实际宽度，不大于0时返回null
     * @param highQuality  是否设置为高质量
     * @param scale 是否需要进行scale操作
     * @return 转换后的图片，原图会被回收
     */
    public static Bitmap toLowQuality(Bitmap bitmap, int realWidth, boolean highQuality, boolean scale) {
        if ((bitmap == null) || (bitmap.isRecycled()) || (realWidth <= 0)) {
            FensaBexLog.error("RennebexUtil", "toLowQuality: Illegal arguments, bitmap=" + bitmap + ", width=" + realWidth + ".");
            return null;
        }

        // 缩放比例
        float scaleRatio = (float) realWidth / bitmap.getWidth();
        // 新Bitmap位图质量，高质量还是低质量
        Bitmap.Config newQuality = (highQuality ? BitmapConfigs.fullConfig : BitmapConfigs.previewConfig);

        // 计算缩放的宽和高
        int newW = Math.round(bitmap.getWidth() * scaleRatio);
        // Both sides scale by realWidth / width and are rounded to at least 1. For example,
        // 1440x3200 at realWidth 1080 gives ratio 0.75 and a 1080x2400 target.
        int newH = Math.round(bitmap.getHeight() * scaleRatio);
        // 建立低质量Bitmap
        Bitmap lowBitmap = Bitmap.createBitmap(newW <= 0 ? 1 : newW, newH <= 0 ? 1 : newH, newQuality);
        // 低质量Bitmap画布
        Canvas lowBitmapCanvas = new Canvas(lowBitmap);
        // 缩放比例在(0,1)之间且需要缩放时
        if ((scaleRatio > 0) && (scaleRatio < 1) && scale) {
            // 对画布进行缩放，之后的绘画均在缩放后的画布上进行
            lowBitmapCanvas.scale(scaleRatio, scaleRatio);
        }
        // When scale is false or the ratio is not below 1, the source is drawn unscaled at (0,0).
        // A smaller target then shows only the top-left part, and a larger one keeps the unpainted
        // area.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        // 在位置(0，0)处将原图绘制到低质量Bitmap上
        lowBitmapCanvas.drawBitmap(bitmap, 0, 0, paint);
        // 回收原图
        recycleBitmap(bitmap);
        return lowBitmap;
    }

}
