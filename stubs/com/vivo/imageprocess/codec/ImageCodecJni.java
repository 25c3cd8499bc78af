// Stand-in for com.vivo.imageprocess.codec.ImageCodecJni, the JNI bridge to the vendor's native
// image-codec library libImageCodec (absent here; the first-commit class loads it with
// System.loadLibrary and stays out of the build). The same members do the work in plain Java:
// JPEG encoding through Bitmap.compress, joining pixel rows with System.arraycopy, the long-shot
// cut-row search by matching pixel rows, the repeat-frame score and the moving-region tracker by
// pixel differences. The stitch fields and
// stitchImagesbyIndex are the first-commit Java code, unchanged.
package com.vivo.imageprocess.codec;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * JNI bridge to the ImageCodec library. The stitch fields are static, so two stitch sequences
 * running at once would overwrite each other's state.
 */
public class ImageCodecJni {

    /**
     * This is a pixel offset into iDst (rows times width), not a row count.
     */
    public static int mStartRows = 0;
    public static int mSetPartHeight = 0; //已拼好的图片高度
    public static int mOptimalIndex = 0; //记录上一张贴入图中的高
    /**
     * Height of the last b piece written. It is taken back out of mSetPartHeight when the next a
     * piece is written.
     */
    public static int temSaveEndHeight = 0;

    public static int mReferenceHeight = 0; //b上一次连接点记录的连接高出
    public static int mReferenceHeight1 = 0; //a上一次连接点记录的连接高出

    private static final String TAG = "ImageCodecJni";
    private static final String VERSION = "ImageCodec Java stand-in 1.0";

    /** Java objects behind the long handles given out by nativeInit. */
    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    /**
     * Encodes rows startRow .. startRow + rowCount of bmp as a JPEG. The callers (ImageCodecEngine
     * through FensaBexUtil and ScreenShotEditPresenter) pass the start row and row count in the
     * width and height places. A failure gives an empty array, which the callers treat as such.
     */
    public static byte[] nativeSaveImageToJpegMem(Bitmap bmp, int startRow, int rowCount, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (encodeRows(bmp, startRow, rowCount, quality, out) < 0) {
            return new byte[0];
        }
        return out.toByteArray();
    }

    /**
     * Writes the same JPEG to path. Returns 0 on success (FensaBexUtil tests for 0), -1 for a bad
     * bitmap or row range, -2 when the file cannot be written.
     */
    public static long nativeSaveImageToJpegFile(Bitmap bmp, int startRow, int rowCount, int quality, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            return encodeRows(bmp, startRow, rowCount, quality, out);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "nativeSaveImageToJpegFile: " + e);
            return -2;
        }
    }

    private static int encodeRows(Bitmap bmp, int startRow, int rowCount, int quality, OutputStream out) {
        if (bmp == null || bmp.isRecycled() || startRow < 0 || startRow >= bmp.getHeight() || rowCount <= 0) {
            return -1;
        }
        int rows = Math.min(rowCount, bmp.getHeight() - startRow);
        Bitmap part = bmp;
        if (startRow != 0 || rows != bmp.getHeight()) {
            part = Bitmap.createBitmap(bmp, 0, startRow, bmp.getWidth(), rows);
        }
        boolean ok = part.compress(Bitmap.CompressFormat.JPEG, quality, out);
        if (part != bmp) {
            part.recycle();
        }
        return ok ? 0 : -2;
    }

    public static String nativeGetEngineVersionNumber() {
        return VERSION;
    }

    /**
     * Difference score of two frames: how many pixels in a thousand differ (any RGB channel by
     * more than 8). 0 means the same picture; RepeatFrameCheck counts scores under its threshold
     * as repeats. A missing bitmap or a different size scores 1000.
     */
    public static int checkRepeatFrame(Bitmap bmp, Bitmap target) {
        if (bmp == null || target == null || bmp.isRecycled() || target.isRecycled()
                || bmp.getWidth() != target.getWidth() || bmp.getHeight() != target.getHeight()) {
            return 1000;
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] row1 = new int[width];
        int[] row2 = new int[width];
        long changed = 0;
        for (int y = 0; y < height; y++) {
            bmp.getPixels(row1, 0, width, 0, y, width, 1);
            target.getPixels(row2, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                if (!samePixel(row1[x], row2[x], 8)) {
                    changed++;
                }
            }
        }
        return (int) (changed * 1000 / ((long) width * height));
    }

    /** Adds a frame to the moving-region tracker behind ctx. */
    public static void nativeAddImage(long ctx, Bitmap bmp) {
        Object detector = HANDLES.get(ctx);
        if (detector instanceof MoveTracker && bmp != null && !bmp.isRecycled()) {
            ((MoveTracker) detector).add(bmp);
        }
    }

    /**
     * Bounding rectangle {left, top, right, bottom} (right and bottom exclusive) of every pixel
     * that changed between consecutive frames, or {-1, -1, -1, -1} when nothing moved.
     */
    public static int[] nativeGetRect(long ctx) {
        Object detector = HANDLES.get(ctx);
        if (detector instanceof MoveTracker) {
            return ((MoveTracker) detector).rect();
        }
        return new int[]{-1, -1, -1, -1};
    }

    public static long nativeInit() {
        long handle = NEXT_HANDLE.getAndIncrement();
        HANDLES.put(handle, new MoveTracker());
        return handle;
    }

    public static void nativeRelease(long ctx) {
        HANDLES.remove(ctx);
    }

    /**
     * Finds where frame b continues frame a. Content inside the scrolling rows moves up by d
     * between the frames, so a's rows [top + d, bottom) equal b's rows [top, bottom - d), where
     * top and bottom leave out the rows that stay the same in both frames (fixed bars); the
     * smallest such d that leaves at least a sixteenth of those rows overlapping is taken. Only columns leftSearch..aRight
     * and rows bLeft..bRight (the callers' compare rectangle), narrowed to the scroll view rows
     * leftSearchPixel..rightSearchPixel, are compared.
     * Result: [0] a start, [1] b start, [2] a end, [3] b end, [4] a cut end (keep a above it),
     * [5] b start row (keep b from it; -1 when b shows no movement, i.e. the end was reached),
     * [6] 1 joined, 0 do not join (no overlap found or bad input). The reference heights, the
     * repeat/loop/face flags and the threshold tune the vendor search and are not used.
     */
    public static int[] nativeCalculateStitchTwoBitmapImageCutIndex(Bitmap aBitmap, Bitmap bBitmap, int top, int bottom, boolean isFirstFrame, int leftSearch, int aRight, int bLeft, int bRight, boolean isRepeatCheck, boolean isLoopCheck, int leftSearchPixel, int rightSearchPixel, boolean isSurfanorFaceDetect, int detectThreshold) {
        int[] result = new int[7];
        if (aBitmap == null || bBitmap == null || aBitmap.isRecycled() || bBitmap.isRecycled()) {
            return result;
        }
        int width = Math.min(aBitmap.getWidth(), bBitmap.getWidth());
        int height = Math.min(aBitmap.getHeight(), bBitmap.getHeight());
        result[2] = aBitmap.getHeight();
        result[3] = bBitmap.getHeight();
        int colStart = Math.max(leftSearch, 0);
        int colEnd = Math.min(aRight, width);
        if (colStart >= colEnd) {
            colStart = 0;
            colEnd = width;
        }
        int rowStart = Math.max(bLeft, 0);
        int rowEnd = Math.min(bRight, height);
        if (rowStart >= rowEnd) {
            rowStart = 0;
            rowEnd = height;
        }
        int viewStart = Math.max(rowStart, leftSearchPixel);
        int viewEnd = Math.min(rowEnd, rightSearchPixel);
        if (viewEnd - viewStart >= 2) {
            rowStart = viewStart;
            rowEnd = viewEnd;
        }
        int rows = rowEnd - rowStart;
        if (rows < 2 || colStart >= colEnd) {
            return result;
        }
        int[][] aRows = readRows(aBitmap, colStart, colEnd, rowStart, rows);
        int[][] bRows = readRows(bBitmap, colStart, colEnd, rowStart, rows);
        // Rows equal at the same place in both frames at the top and bottom are fixed bars.
        int first = 0;
        while (first < rows && Arrays.equals(aRows[first], bRows[first])) {
            first++;
        }
        if (first == rows) {
            // Nothing moved: the end of the page was reached.
            result[5] = -1;
            result[6] = 1;
            return result;
        }
        int last = rows;
        while (last > first && Arrays.equals(aRows[last - 1], bRows[last - 1])) {
            last--;
        }
        int span = last - first;
        int minOverlap = Math.max(1, span / 16);
        for (int d = 1; span - d >= minOverlap; d++) {
            boolean match = true;
            for (int y = first; y + d < last && match; y++) {
                match = Arrays.equals(aRows[y + d], bRows[y]);
            }
            if (match) {
                result[4] = rowStart + last;
                result[5] = rowStart + last - d;
                result[6] = 1;
                return result;
            }
        }
        return result;
    }

    private static int[][] readRows(Bitmap bitmap, int colStart, int colEnd, int rowStart, int rows) {
        int[][] out = new int[rows][colEnd - colStart];
        for (int y = 0; y < rows; y++) {
            bitmap.getPixels(out[y], 0, colEnd - colStart, colStart, rowStart + y, colEnd - colStart, 1);
        }
        return out;
    }

    /**
     * Copies srcWidth x srcHeight pixels of src into dst starting at pixel offset dstStartIndex
     * (stitchImagesbyIndex advances it by width times height). Returns false and copies nothing
     * when the pixels do not fit.
     */
    public static boolean nativeJoinBitmapImagesByJarr(int[] dst, int[] src, int dstStartIndex, int srcWidth, int srcHeight) {
        int count = srcWidth * srcHeight;
        if (dst == null || src == null || dstStartIndex < 0 || count < 0 || count > src.length
                || dstStartIndex + count > dst.length) {
            return false;
        }
        System.arraycopy(src, 0, dst, dstStartIndex, count);
        return true;
    }

    private static boolean samePixel(int p1, int p2, int tolerance) {
        return Math.abs(((p1 >> 16) & 0xff) - ((p2 >> 16) & 0xff)) <= tolerance
                && Math.abs(((p1 >> 8) & 0xff) - ((p2 >> 8) & 0xff)) <= tolerance
                && Math.abs((p1 & 0xff) - (p2 & 0xff)) <= tolerance;
    }

    /**
     * This is the only place mReferenceHeight1 is cleared. Both reference heights feed the search
     * before the first-frame reset runs, so call this before starting a new sequence.
     */
    public static void releaseStitchMiddleVar() {
        mOptimalIndex = 0;
        mStartRows = 0;
        mSetPartHeight = 0;
        temSaveEndHeight = 0;
        mReferenceHeight = 0;
        mReferenceHeight1 = 0;
    }


    /*
     * a 上一张图片
     * b 当前图片
     * isFirstFrame：是否是第一帧，是则重置拼接状态
     * srcHeight 未使用
     * */
    public static int stitchImagesbyIndex(int []iDst, Bitmap aBitmap, Bitmap bBitmap, boolean isFirstFrame, boolean  addRepeaIndex, int srcHeight, boolean FaceDetect){
        // Appends the non-overlapping parts of a and b to iDst and returns the total stitched
        // height. iDst must be large enough for every appended pixel.
        int[] i = null;
        int aridex, brindex, aeindex, beindex, areindex, breindex, ret;
        int width = aBitmap.getWidth();
        int height = bBitmap.getHeight();
        // 仅用于查找拼接点，裁剪时仍使用原图
        Bitmap aSearchBitmap = aBitmap;
        // The search needs a cropped to b's size. The output pieces are still cut from the full a.
        if (aBitmap.getHeight() > bBitmap.getHeight()) {
            aSearchBitmap = Bitmap.createBitmap(aBitmap, 0, 0, bBitmap.getWidth(), bBitmap.getHeight());
        }
        // Reference heights saved by the previous call steer this search.
        i = ImageCodecJni.nativeCalculateStitchTwoBitmapImageCutIndex(aSearchBitmap, bBitmap, mReferenceHeight1, mReferenceHeight,false, 0, width, 0, bBitmap.getHeight(), FaceDetect, false,  406, 1400 * 2, true, 0);
        aridex = i[0];
        brindex = i[1];
        aeindex = i[2];
        beindex = i[3];
        areindex = i[4];
        breindex = i[5];
        ret = i[6];
        Bitmap aBitmapDst = aBitmap;
        Bitmap bBitmapDst = null;
        // With no match, nothing is written and the current height is returned unchanged.
        if (ret == 0 || breindex == -1) {
            return mSetPartHeight;
        }
        if(isFirstFrame){
            mStartRows = 0;
            mSetPartHeight = 0;
            mOptimalIndex = 0;
            temSaveEndHeight = 0;
            mReferenceHeight = 0;
            // All three cut indices are equal, so there is no distinct cut point. If either image
            // shifted by 10 or more rows, only the rows between start and end are kept; otherwise
            // both are written whole.
            if (areindex - brindex == 0 && breindex - brindex == 0) {
                if (brindex - aridex >= 10 || beindex - aeindex >= 10) {
                    aBitmapDst = Bitmap.createBitmap(aBitmap, 0, aridex, width, aeindex - aridex);
                    bBitmapDst = Bitmap.createBitmap(bBitmap, 0, brindex, width, beindex - brindex);
                } else {
                    bBitmapDst = bBitmap;
                }
            } else {
                if (breindex == -1) {
                    aBitmapDst = Bitmap.createBitmap(aBitmap, 0, aridex, width, aeindex - aridex);
                } else {
                    // Normal case: a down to its cut row, then b from its start row to the bottom.
                    aBitmapDst = Bitmap.createBitmap(aBitmap, 0, aridex, width, areindex - aridex);
                    bBitmapDst = Bitmap.createBitmap(bBitmap, 0, breindex, width, height - breindex);
                }
            }
            if(aBitmapDst != null) {
                int aBitmapDstPixels[] = new int[aBitmapDst.getWidth() * aBitmapDst.getHeight()];
                aBitmapDst.getPixels(aBitmapDstPixels, 0, aBitmapDst.getWidth(), 0, 0, aBitmapDst.getWidth(), aBitmapDst.getHeight());
                // Each piece lands at pixel offset mStartRows, which then advances by width times
                // height. For example, 1080 wide by 200 rows adds 216000.
                ImageCodecJni.nativeJoinBitmapImagesByJarr(iDst, aBitmapDstPixels, mStartRows, aBitmapDst.getWidth(), aBitmapDst.getHeight());
                mStartRows += (aBitmapDst.getWidth() * aBitmapDst.getHeight());
                mSetPartHeight = mSetPartHeight - temSaveEndHeight + aBitmapDst.getHeight();
            }
            if(bBitmapDst != null) {
                int bBitmapDstPixels[] = new int[bBitmapDst.getWidth() * bBitmapDst.getHeight()];
                bBitmapDst.getPixels(bBitmapDstPixels, 0, bBitmapDst.getWidth(), 0, 0, bBitmapDst.getWidth(), bBitmapDst.getHeight());
                ImageCodecJni.nativeJoinBitmapImagesByJarr(iDst, bBitmapDstPixels, mStartRows, bBitmapDst.getWidth(), bBitmapDst.getHeight());
                // Without addRepeaIndex the offset stays put, so the next piece overwrites this b
                // piece.
                if(addRepeaIndex){
                    mStartRows += (bBitmapDst.getWidth() * bBitmapDst.getHeight());
                }
                mSetPartHeight += bBitmapDst.getHeight();
                temSaveEndHeight = bBitmapDst.getHeight();
            }
            // If the previous start row lies past a's cut, the excess is carried into b's rows.
            // Otherwise the next start is b's start row, or else the height of the a piece.
            if ( mOptimalIndex > areindex && areindex > 0) {
                //有裁剪没贴入
                mOptimalIndex = mOptimalIndex - areindex + i[5];
            } else if(i[5] > 0){
                mOptimalIndex = i[5];  //下次开始截高
            }else {
                if(aBitmapDst != null){
                    mOptimalIndex = aBitmapDst.getHeight();
                }
            }
            // Kept for the next search call.
            mReferenceHeight = i[5];
            mReferenceHeight1 = i[4];
        }
        else{
            if (areindex - brindex == 0 && breindex - brindex == 0) {
                if (brindex - aridex >= 10 || beindex - aeindex >= 10) {
                    // Unlike the first frame, a is cropped from brindex here.
                    aBitmapDst = Bitmap.createBitmap(aBitmap, 0, brindex, width, aeindex - brindex);
                    bBitmapDst = Bitmap.createBitmap(bBitmap, 0, brindex, width, beindex - brindex);
                }else{
                    bBitmapDst = bBitmap;
                }
            } else {
                if (breindex == -1) {
                    aBitmapDst = null;
                    bBitmapDst = null;
                }else {
                    // Rows of a up to mOptimalIndex are already written, so skip that many extra
                    // rows of b and take back the last b tail. For example, areindex 500,
                    // mOptimalIndex 620 and breindex 100 give a b start of 220.
                    if ( mOptimalIndex >= areindex) {
                        bBitmapDst = Bitmap.createBitmap(bBitmap, 0, breindex + (mOptimalIndex - areindex), width, beindex - breindex - (mOptimalIndex - areindex));
                        mSetPartHeight -= (temSaveEndHeight);
                        aBitmapDst = null;
                    } else {
                        //有裁剪没贴入
                        aBitmapDst = Bitmap.createBitmap(aBitmap, 0, mOptimalIndex, width, areindex - mOptimalIndex);
                        bBitmapDst = Bitmap.createBitmap(bBitmap, 0, breindex, width, beindex - breindex);
                    }
                }
            }
            if(aBitmapDst != null) {
                int aBitmapDstPixels[] = new int[aBitmapDst.getWidth() * aBitmapDst.getHeight()];
                aBitmapDst.getPixels(aBitmapDstPixels, 0, aBitmapDst.getWidth(), 0, 0, aBitmapDst.getWidth(), aBitmapDst.getHeight());
                ImageCodecJni.nativeJoinBitmapImagesByJarr(iDst, aBitmapDstPixels, mStartRows, aBitmapDst.getWidth(), aBitmapDst.getHeight());
                mStartRows += (aBitmapDst.getWidth() * aBitmapDst.getHeight());
                mSetPartHeight = mSetPartHeight - temSaveEndHeight + aBitmapDst.getHeight();
            }
            if(bBitmapDst != null) {
                int bBitmapDstPixels[] = new int[bBitmapDst.getWidth() * bBitmapDst.getHeight()];
                bBitmapDst.getPixels(bBitmapDstPixels, 0, bBitmapDst.getWidth(), 0, 0, bBitmapDst.getWidth(), bBitmapDst.getHeight());
                ImageCodecJni.nativeJoinBitmapImagesByJarr(iDst, bBitmapDstPixels, mStartRows, bBitmapDst.getWidth(), bBitmapDst.getHeight());
                if(addRepeaIndex){
                    mStartRows += (bBitmapDst.getWidth() * bBitmapDst.getHeight());
                }
                mSetPartHeight += bBitmapDst.getHeight();
                temSaveEndHeight = bBitmapDst.getHeight();
            }
            if ( mOptimalIndex > areindex && areindex > 0) {
                //有裁剪没贴入
                mOptimalIndex = mOptimalIndex - areindex + i[5];
            } else if(i[5] > 0){
                mOptimalIndex = i[5];  //下次开始截高
            }else {
                if(aBitmapDst != null){
                    mOptimalIndex = aBitmapDst.getHeight();
                }
            }
            mReferenceHeight = i[5];
            mReferenceHeight1 = i[4];
        }
        Log.d("mOptimalIndex", String.valueOf(mOptimalIndex));
        Log.d("mSetPartHeight", String.valueOf(mSetPartHeight));
        return mSetPartHeight;
    }


    /** Tracks the bounding box of pixels that changed between consecutive added frames. */
    private static final class MoveTracker {
        private int[] last;
        private int lastWidth;
        private int lastHeight;
        private int left = Integer.MAX_VALUE;
        private int top = Integer.MAX_VALUE;
        private int right = -1;
        private int bottom = -1;

        synchronized void add(Bitmap bmp) {
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            int[] pixels = new int[width * height];
            bmp.getPixels(pixels, 0, width, 0, 0, width, height);
            if (last != null && width == lastWidth && height == lastHeight) {
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int i = y * width + x;
                        if (!samePixel(pixels[i], last[i], 8)) {
                            left = Math.min(left, x);
                            top = Math.min(top, y);
                            right = Math.max(right, x + 1);
                            bottom = Math.max(bottom, y + 1);
                        }
                    }
                }
            }
            last = pixels;
            lastWidth = width;
            lastHeight = height;
        }

        synchronized int[] rect() {
            if (right < 0) {
                return new int[]{-1, -1, -1, -1};
            }
            return new int[]{left, top, right, bottom};
        }
    }

}
