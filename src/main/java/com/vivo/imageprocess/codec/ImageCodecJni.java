/*
 * Declares the entry points of the native ImageCodec library and, in stitchImagesbyIndex, stitches
 * successive frames into one tall image. Each call asks the native side for cut rows between the
 * previous frame a and the current frame b, crops the matching strips with Bitmap.createBitmap,
 * and has nativeJoinBitmapImagesByJarr write their pixels into the caller's output array. Progress
 * between calls lives in static fields, so one stitch session runs at a time, and
 * releaseStitchMiddleVar should run before the first frame of a new session.
 */
package com.vivo.imageprocess.codec;

import android.graphics.Bitmap;
import android.util.Log;

public class ImageCodecJni {

    /**
     * Pixel offset, not a row, into iDst where the next strip is written; it grows by width times
     * height for each strip that advances it.
     */
    public static int mStartRows = 0;
    public static int mSetPartHeight = 0; //已拼好的图片高度
    /**
     * Row of the next a frame where pasting resumes; compared with areindex to decide how much of
     * a or b is already covered.
     */
    public static int mOptimalIndex = 0; //记录上一张贴入图中的高
    /**
     * Height of the last pasted b strip, subtracted from mSetPartHeight when a later strip takes
     * its place.
     */
    public static int temSaveEndHeight = 0;

    public static int mReferenceHeight = 0; //b上一次连接点记录的连接高出
    public static int mReferenceHeight1 = 0; //a上一次连接点记录的连接高出

    static {
        // Runs once at class initialisation; every native method here depends on it, and a missing
        // library makes the first use of the class fail with UnsatisfiedLinkError.
        System.loadLibrary("ImageCodec");
    }

    public native static byte[] nativeSaveImageToJpegMem(Bitmap bmp, int width, int height, int quality);
    public native static long nativeSaveImageToJpegFile(Bitmap bmp, int width, int height, int quality, String path);
    public native static String nativeGetEngineVersionNumber();

    public static native long jniInit(String outFile, int width, int height, int framesPerFile, int maxFileCount);
    public static native String jniConnect(long handle, int width, int height, int L, int T, int R, long B, String saveMovPath, Bitmap bmp);
    public static native String jniConnectArray(long handle, int width, int height, int L, int T, int R, long B, String saveMovPath, Bitmap[] bitmaps);
    public static native void jniRelease(long handle);

    public static native int checkRepeatFrame(Bitmap bmp, Bitmap target);


    public static native void nativeAddImage(long ctx, Bitmap bmp);
    public static native int[] nativeGetRect(long ctx);
    public native static long nativeInit();
    public native static void nativeRelease(long ctx);

    public static native int[] nativeCalculateStitchTwoBitmapImageCutIndex(Bitmap aBitmap, Bitmap bBitmap, int top, int bottom, boolean isFirstFrame, int leftSearch, int aRight, int bLeft, int bRight, boolean isRepeatCheck, boolean isLoopCheck, int leftSearchPixel, int rightSearchPixel, boolean isSurfanorFaceDetect, int detectThreshold);


    public native static boolean nativeJoinBitmapImagesByJarr(int[] dst, int[] src, int dstStartIndex, int srcWidth, int srcHeight);


    /**
     * Zeroes all six stitch fields, including mReferenceHeight1, which the first-frame branch of
     * stitchImagesbyIndex does not reset and which is passed to native before any reset happens.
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
        // Returns mSetPartHeight, the total rows stitched so far. iDst must already be large
        // enough for every strip, as its capacity isn't checked here, and every crop must be at
        // least one row tall because createBitmap rejects non-positive heights.
        int[] i = null;
        int aridex, brindex, aeindex, beindex, areindex, breindex, ret;
        int width = aBitmap.getWidth();
        int height = bBitmap.getHeight();
        // 仅用于查找拼接点，裁剪时仍使用原图
        Bitmap aSearchBitmap = aBitmap;
        // When a is taller than b, the search sees only a's top region cut to b's width and
        // height.
        if (aBitmap.getHeight() > bBitmap.getHeight()) {
            aSearchBitmap = Bitmap.createBitmap(aBitmap, 0, 0, bBitmap.getWidth(), bBitmap.getHeight());
        }
        // The result must hold at least seven ints: i[0] to i[5] are row indices and i[6] is a
        // status. The previous call's i[4] and i[5] come back as the top and bottom arguments, and
        // the native first-frame flag is always false, so the first-frame reset is done here in
        // Java.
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
        // A zero status or a b cut row of -1 pastes nothing and leaves every field untouched,
        // returning the current height.
        if (ret == 0 || breindex == -1) {
            return mSetPartHeight;
        }
        if(isFirstFrame){
            mStartRows = 0;
            mSetPartHeight = 0;
            mOptimalIndex = 0;
            temSaveEndHeight = 0;
            mReferenceHeight = 0;
            // When areindex, brindex and breindex coincide, a strip is cropped from each frame
            // only if either gap reaches 10 rows; e.g. aridex 0 and brindex 12 crops a to rows 0
            // to aeindex and b to 12 to beindex, while smaller gaps paste a and b whole.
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
                    // Otherwise a is kept down to its cut row areindex and b from its cut row
                    // breindex to the bottom.
                    aBitmapDst = Bitmap.createBitmap(aBitmap, 0, aridex, width, areindex - aridex);
                    bBitmapDst = Bitmap.createBitmap(bBitmap, 0, breindex, width, height - breindex);
                }
            }
            if(aBitmapDst != null) {
                int aBitmapDstPixels[] = new int[aBitmapDst.getWidth() * aBitmapDst.getHeight()];
                aBitmapDst.getPixels(aBitmapDstPixels, 0, aBitmapDst.getWidth(), 0, 0, aBitmapDst.getWidth(), aBitmapDst.getHeight());
                ImageCodecJni.nativeJoinBitmapImagesByJarr(iDst, aBitmapDstPixels, mStartRows, aBitmapDst.getWidth(), aBitmapDst.getHeight());
                mStartRows += (aBitmapDst.getWidth() * aBitmapDst.getHeight());
                // Subtracting temSaveEndHeight drops the previous b strip this write replaces;
                // e.g. height 1000 with a 300-row tail plus a 500-row strip gives 1200. On the
                // first frame it was just zeroed.
                mSetPartHeight = mSetPartHeight - temSaveEndHeight + aBitmapDst.getHeight();
            }
            if(bBitmapDst != null) {
                int bBitmapDstPixels[] = new int[bBitmapDst.getWidth() * bBitmapDst.getHeight()];
                bBitmapDst.getPixels(bBitmapDstPixels, 0, bBitmapDst.getWidth(), 0, 0, bBitmapDst.getWidth(), bBitmapDst.getHeight());
                ImageCodecJni.nativeJoinBitmapImagesByJarr(iDst, bBitmapDstPixels, mStartRows, bBitmapDst.getWidth(), bBitmapDst.getHeight());
                // Without addRepeaIndex the offset stays at b's start, so the next a strip is
                // written over b; temSaveEndHeight records b's height so that overlap is later
                // subtracted.
                if(addRepeaIndex){
                    mStartRows += (bBitmapDst.getWidth() * bBitmapDst.getHeight());
                }
                mSetPartHeight += bBitmapDst.getHeight();
                temSaveEndHeight = bBitmapDst.getHeight();
            }
            // Next resume row: if the old one lies past areindex, the excess carries into b's
            // coordinates, e.g. 500 - 300 + 120 = 320; otherwise it is b's cut row, or a's strip
            // height when that cut row is not positive.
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
            // Kept so the next call passes them to native as its search bounds.
            mReferenceHeight = i[5];
            mReferenceHeight1 = i[4];
        }
        else{
            // Same coincident-row case as the first frame, except that a's strip starts at brindex
            // rather than aridex.
            if (areindex - brindex == 0 && breindex - brindex == 0) {
                if (brindex - aridex >= 10 || beindex - aeindex >= 10) {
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
                    // If the resume row is at or past a's cut row, a is skipped and b loses the
                    // part already covered: mOptimalIndex 350, areindex 300, breindex 100 and
                    // beindex 900 give b from row 150, 750 rows tall; the last b strip's height is
                    // removed from the total first.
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
            // Resume row and search bounds update exactly as in the first-frame branch.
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

}
