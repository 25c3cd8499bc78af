/*
 * Static front end over the native codec in ImageCodecJni: bitmaps are compressed to JPEG in
 * memory or to a file, and the native engine version string is exposed. The five-argument
 * in-memory variant can post-process the native bytes through writeIccInfo, which splices a stored
 * colour profile into the JPEG right after its first APP0 or APP1 segment; every other path
 * returns the native result unchanged.
 */
package com.vivo.imageprocess.codec;

import log.FensaBexLog;

import android.graphics.Bitmap;

public class ImageCodecEngine {
    private static final String TAG = "ImageCodecEngine";

    public static byte[] saveImageToJpegMem(Bitmap bmp, int width, int height, int quality) {
        return ImageCodecJni.nativeSaveImageToJpegMem(bmp, width, height, quality);
    }

    public static byte[] saveImageToJpegMem(Bitmap bmp, int width, int height, int quality, boolean isNeedIcc) {
        if (!isNeedIcc) {
            return ImageCodecJni.nativeSaveImageToJpegMem(bmp, width, height, quality);
        }
        byte[] Jpeg = ImageCodecJni.nativeSaveImageToJpegMem(bmp, width, height, quality);
        return writeIccInfo(Jpeg);
    }

    public static String getEngineVersionNumber() {
        return ImageCodecJni.nativeGetEngineVersionNumber();
    }

    public static long saveImageToJpegFile(Bitmap bmp, int width, int height, int quality, String path) {
        return ImageCodecJni.nativeSaveImageToJpegFile(bmp, width, height, quality, path);
    }

    /**
     * Scans for the first 0xFF 0xE0 (APP0) or 0xFF 0xE1 (APP1) marker, reads its big-endian
     * segment length, which counts the two length bytes, and inserts the profile bytes verbatim at
     * the segment's end, so any segment framing must already be in the array. Example: marker at
     * offset 2 with length 16 gives position 2 + 2 + 16 = 20. With no such marker, position stays
     * 0 and the input is returned as is.
     */
    private static byte[] writeIccInfo(byte[] Jpeg) {
        if (Jpeg == null) {
            FensaBexLog.error(TAG, "writeIccInfo invalid params");
            return null;
        }
        byte[] icc_info = ICCProfileP3.vivo_icc_gallery;
        byte[] exifJpeg = new byte[Jpeg.length + icc_info.length];
        int position = 0;
        int exifLength = 0;
        for (int i = 0; i < Jpeg.length; i++) {
            if (Jpeg[i] == (byte) 255 && (Jpeg[i + 1] == (byte) 225 || Jpeg[i + 1] == (byte) 224)) {
                exifLength = ((Jpeg[i + 2] & 255) << 8) | (Jpeg[i + 3] & 255);
                position = i + 2;
                FensaBexLog.info(TAG, "writeIccInfo exifLength:" + exifLength + ", jpegLength:" + Jpeg.length + ", icc:" + icc_info.length);
                position += exifLength;
                break;
            }
        }
        if (position <= 0) {
            FensaBexLog.error(TAG, "writeIccInfo  headLength:" + position);
            return Jpeg;
        }
        System.arraycopy(Jpeg, 0, exifJpeg, 0, position);
        System.arraycopy(icc_info, 0, exifJpeg, position, icc_info.length);
        System.arraycopy(Jpeg, position, exifJpeg, position + icc_info.length, Jpeg.length - position);
        return exifJpeg;
    }
}
