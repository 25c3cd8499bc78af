/*
 * Inserts the ICC profile stored as raw resource srgb_color_profile into JPEG bytes. The write
 * paths first read the whole image into memory. They then remove the first FF E2 segment found
 * with stripIccProfile, insert the resource bytes as-is right after the first FF E1 segment with
 * embedIccProfile, and overwrite the same URI or file with the result. Read failures, a missing FF
 * E1 segment and write errors are logged and end the call without throwing. isWideColorSupported
 * and isDisplayP3 answer color-space questions from FensaBexUtil and ColorModeManager.
 */
package com.vivo.smartshot.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.vivo.smartshot.R;
import com.vivo.smartshot.manager.ColorModeManager;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class IccProfileUtils {

    /**
     * Closes the resource and swallows any exception with only a warning, so a failed close in a
     * finally block never replaces the method's result; null is a no-op.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            LogUtils2.warn("ICCWriteUtil", "close fail");
        }
    }


    /**
     * Finds the first FF E1 marker and reads the 16-bit big-endian length after it. That length
     * counts its own two bytes but not the marker, so i + length + 2 is the offset just past the
     * segment. For example, a marker at 2 with length bytes 00 10 (16) gives headLength 20. The
     * output is exactly iccContent.length bytes longer than the input. The method returns null
     * when no FF E1 marker exists.
     */
    private static byte[] embedIccProfile(byte[] iccContent, byte[] originContent) {
        int headLength = 0;
        // The bound of length - 3 keeps i + 3 in range when the two length bytes are read.
        for (int i = 0; i < originContent.length - 3; i++) {
            //找到FF E1则为exif头，找到FF E2则为ICC位置
            if (originContent[i] == (byte) 0xFF && originContent[i + 1] == (byte) 0xE1) {
                // Masking with 0xFF turns each signed byte into 0..255 before the high and low
                // bytes are combined.
                int exifLength = ((originContent[i + 2] & 0x000000FF) << 8 | originContent[i + 3] & 0x000000FF);
                LogUtils2.debug("ICCWriteUtil", "writeIccInfo exifLength " + exifLength);
                headLength = i + exifLength + 2;
                break;
            }
        }
        // headLength stays 0 when the loop never finds the marker, which is the give-up case.
        if (headLength <= 0) {
            LogUtils2.error("ICCWriteUtil", "writeIccInfo  headLength = " + headLength);
            return null;
        }
        byte[] target = new byte[iccContent.length + originContent.length];
        // The head is copied first, then the profile, then the rest of the original shifted right
        // by iccContent.length.
        System.arraycopy(originContent, 0, target, 0, headLength);
        System.arraycopy(iccContent, 0, target, headLength, iccContent.length);
        System.arraycopy(originContent, headLength, target, headLength + iccContent.length, originContent.length - headLength);
        return target;
    }

    /**
     * Reads the raw profile into an array sized by available() and returns null on IOException.
     * The stream is closed on both paths.
     */
    private static byte[] readIccProfile(Context context) {
        InputStream inputStream = context.getResources().openRawResource(R.raw.srgb_color_profile);
        byte[] iccContent = null;
        try {
            int length = inputStream.available();
            iccContent = new byte[length];
            inputStream.read(iccContent);
        } catch (IOException e) {
            LogUtils2.error("ICCWriteUtil", "writeICC  e = " + e.getMessage());
            iccContent = null;
        } finally {
            closeQuietly(inputStream);
        }
        return iccContent;
    }

    /**
     * Removes the first FF E2 segment, marker included, and returns a shorter copy. For example, a
     * marker at 20 with length bytes 02 4C (588) gives iccLength 590, so bytes 20 through 609 are
     * dropped. Input without such a segment comes back as the same array.
     */
    private static byte[] stripIccProfile(byte[] jpegContent) {
        LogUtils2.debug("ICCWriteUtil", "removeIcc E");
        int headerOffset = 0, iccLength = 0;
        for (int i = 0; i < jpegContent.length; i++) {
            //找到FF E2则为ICC位置
            if (jpegContent[i] == (byte) 0xFF && jpegContent[i + 1] == (byte) 0xE2) {
                // segment length including the two marker bytes
                iccLength = ((jpegContent[i + 2] & 0x000000FF) << 8 | jpegContent[i + 3] & 0x000000FF) + 2;
                LogUtils2.debug("ICCWriteUtil", "removeIcc iccLength " + iccLength);
                headerOffset = i;
                break;
            }
        }
        // iccLength is still 0 when no marker was found, so the > 2 test also confirms that a
        // segment exists.
        if (iccLength > 2) {
            byte[] temp = new byte[jpegContent.length - iccLength];
            System.arraycopy(jpegContent, 0, temp, 0, headerOffset);
            System.arraycopy(jpegContent, headerOffset + iccLength, temp, headerOffset, jpegContent.length - headerOffset - iccLength);
            jpegContent = temp;
        }
        LogUtils2.debug("ICCWriteUtil", "removeIcc X");
        return jpegContent;
    }

    /**
     * True only when FensaBexUtil reports no wide-gamut support while ColorModeManager reports P3
     * support; every other combination gives false.
     */
    public static boolean isWideColorSupported() {
        if (!FensaBexUtil.isWideColorGamutSupported() && ColorModeManager.Companion.isSupportP3()) {
            return true;
        }
        return false;
    }

    /**
     * With wide-gamut support the bitmap decides, by comparing its color space to the named
     * Display P3 space. Without it the bitmap is never consulted and ColorModeManager answers.
     */
    public static boolean isDisplayP3(Bitmap bitmap) {
        if (FensaBexUtil.isWideColorGamutSupported()) {
            return ColorSpace.get(ColorSpace.Named.DISPLAY_P3).equals(bitmap.getColorSpace());
        } else {
            return ColorModeManager.Companion.isSupportP3();
        }
    }

    /**
     * Reads from an already open descriptor into an array sized by available(); any exception
     * yields null instead of propagating.
     */
    private static byte[] readAllBytes(FileDescriptor fd) {
        byte[] data = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fd);
            data = new byte[fis.available()];
            fis.read(data);
        } catch (Exception e) {
            LogUtils2.error("ICCWriteUtil", "toByteArray  e = " + e);
            data = null;
        } finally {
            closeQuietly(fis);
        }
        return data;
    }

    /**
     * Same as readAllBytes but opens srcPath itself, so a missing or unreadable file also yields
     * null.
     */
    private static byte[] readFileBytes(String srcPath) {
        byte[] data = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(srcPath);
            data = new byte[fis.available()];
            fis.read(data);
        } catch (Exception e) {
            LogUtils2.error("ICCWriteUtil", "toByteArray  e = " + e);
            data = null;
        } finally {
            closeQuietly(fis);
        }
        return data;
    }

    /**
     * Merges icc into origin with embedIccProfile and writes the result to the descriptor. Nothing
     * is written when an argument is null or origin has no FF E1 segment.
     */
    private static void writeIccToFd(byte[] icc, byte[] origin, FileDescriptor fileDescriptor) {
        if (icc == null || origin == null || fileDescriptor == null) {
            LogUtils2.error("ICCWriteUtil", "writeIccInfo invalid params");
            return;
        }
        byte[] target = embedIccProfile(icc, origin);
        if (target == null) {
            return;
        }

        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(new FileOutputStream(fileDescriptor));
            dos.write(target);
        } catch (Exception e) {
            LogUtils2.error("ICCWriteUtil", "writeIccInfo  e = " + e.getMessage());
        } finally {
            closeQuietly(dos);
        }
    }

    /**
     * Path variant. FileOutputStream truncates the file only when it is constructed, which happens
     * after every check has passed and the merged bytes exist.
     */
    private static void writeIccToPath(byte[] icc, byte[] origin, String srcPath) {
        if (icc == null || origin == null || srcPath == null) {
            LogUtils2.error("ICCWriteUtil", "writeIccInfo invalid params");
            return;
        }
        byte[] target = embedIccProfile(icc, origin);
        if (target == null) {
            return;
        }

        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(new FileOutputStream(srcPath));
            dos.write(target);
        } catch (Exception e) {
            LogUtils2.error("ICCWriteUtil", "writeIccInfo  e = " + e.getMessage());
        } finally {
            closeQuietly(dos);
        }
    }


    /**
     * Goes through the ContentResolver: it reads the whole image through a read-only descriptor,
     * builds the merged bytes in memory, and then reopens the URI with mode "wt" to replace the
     * content. In this method isP3 only appears in the log line.
     */
    public static void writeIccToUri(Context context, Uri srcUri, boolean isP3) {
        LogUtils2.debug("ICCWriteUtil", "writeICC start: " + isP3);
        ContentResolver contentResolver = context.getContentResolver();
        //读取源文件
        byte[] origin = null;
        // try-with-resources closes the read descriptor before the write descriptor is opened
        // further down.
        try (ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(srcUri, "r", null)) {
            origin = readAllBytes(pfd.getFileDescriptor());
        } catch (Exception e) {
            LogUtils2.error("ICCWriteUtil", "write icc error: " + e);
        }
        if (origin == null) {
            LogUtils2.warn("ICCWriteUtil", "jpeg is null.");
            return;
        }

        //读取ICC文件
        byte[] icc = readIccProfile(context);
        if (icc == null) {
            return;
        }

        //对文件进行处理
        byte[] target;
        try {
            // Stripping first means an existing FF E2 profile is replaced rather than duplicated.
            // The try turns any exception from parsing malformed bytes into a logged early return.
            target = embedIccProfile(icc, stripIccProfile(origin));
        } catch (Exception e) {
            LogUtils2.error("ICCWriteUtil", "write icc error: " + e);
            return;
        }
        if (target == null) {
            return;
        }
        // Mode "wt" truncates the existing content, and this happens only after target is fully
        // built.
        try (ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(srcUri, "wt", null)) {
            DataOutputStream dos = null;
            try {
                dos = new DataOutputStream(new FileOutputStream(pfd.getFileDescriptor()));
                dos.write(target);
            } finally {
                closeQuietly(dos);
            }
        } catch (Exception e) {
            LogUtils2.error("ICCWriteUtil", "write icc error: " + e);
        }
        LogUtils2.debug("ICCWriteUtil", "writeICC end");
    }

    /**
     * File-path variant that returns early unless isP3 is true. It then reads the file, strips any
     * existing FF E2 segment, inserts the profile, and overwrites srcPath.
     */
    public static void writeIccToFile(Context context, String srcPath, boolean isP3) {
        LogUtils2.debug("ICCWriteUtil", "writeICC start: " + isP3);
        if (context == null || srcPath == null) {
            LogUtils2.error("ICCWriteUtil", "writeICC path error params");
            return;
        }
        if (!isP3) {
            return;
        }
        //读取源文件
        byte[] origin = null;
        origin = readFileBytes(srcPath);
        if (origin == null) {
            LogUtils2.warn("ICCWriteUtil", "jpeg is null.");
            return;
        }

        //读取ICC文件
        byte[] icc = readIccProfile(context);
        if (icc == null) {
            return;
        }

        writeIccToPath(icc, stripIccProfile(origin), srcPath);
        LogUtils2.debug("ICCWriteUtil", "writeICC end");
    }


}
