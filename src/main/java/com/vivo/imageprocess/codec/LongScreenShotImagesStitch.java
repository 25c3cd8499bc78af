/*
 * Instance-level wrapper over ImageCodecJni stitching. stitchImagesReturnCutRows exposes the
 * native cut-row search with every search parameter chosen by the caller and cuts its result down
 * to four ints, while stitchImagesbyIndex delegates to the static stitcher, so all instances share
 * one set of stitch state.
 */
package com.vivo.imageprocess.codec;

import android.graphics.Bitmap;

public class LongScreenShotImagesStitch {

    private static long mHandle = 0;

    /*
     * a 上一张图片
     * b 当前图片
     * addRepeaIndex 未使用
     * */
    public int[] stitchImagesReturnCutRows(Bitmap a, Bitmap b, int subPixelHeight, int mReferenceHeight, int addRepeaIndex, boolean isFirstFrame, int topCutLine, int a_right, int bLeft, int bRight,  boolean isRepeatCheck,  boolean isStitchHorizontal, int minCutPixel, int maxCutPixel, boolean FaceDetect, int threhold) {
        int[] i = null;
        i = ImageCodecJni.nativeCalculateStitchTwoBitmapImageCutIndex(a, b, subPixelHeight, mReferenceHeight, isFirstFrame, topCutLine, a_right, bLeft,  bRight, isRepeatCheck, isStitchHorizontal, minCutPixel, maxCutPixel, FaceDetect, threhold);
        // Only i[3] to i[6] are kept, reordered as labelled below; indices 0 to 2 are dropped.
        int[] cutRows = new int[4]; //aEnd, bStart, ret, bEnd

        cutRows[0] = i[4]; //aEnd
        cutRows[1] = i[5]; //bStart
        cutRows[2] = i[6]; //ret, 为0不拼
        cutRows[3] = i[3]; //bEnd
        return cutRows;
    }

    public int stitchImagesbyIndex (int [] iDst, Bitmap a, Bitmap b, boolean isFirstFrame, boolean  addRepeaIndex, int srcHeight, boolean FaceDetect){
        int stitchheight = 0;
        stitchheight = ImageCodecJni.stitchImagesbyIndex (iDst, a, b,isFirstFrame, addRepeaIndex, srcHeight, FaceDetect);
        return stitchheight;
    }

}
