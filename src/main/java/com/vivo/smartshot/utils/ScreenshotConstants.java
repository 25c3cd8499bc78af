/*
 * Shared constants; processId and processorCount are captured once in the static initializer when
 * the class is first loaded.
 */
package com.vivo.smartshot.utils;

import android.os.Process;

/**
 * 常量类
 */
public abstract class ScreenshotConstants {
    public static final Float alphaHigh = 0.76F;
    public static final Float alphaLow = 0.75F;
    public static final int[] palette = new int[]{-652533, -663027, -15485198, -6806286, -822249, -8657381, -1301, -15000805};
    public static final int processId;
    /**
     * Not final, and takes two string arguments.
     */
    public static String screenshotNameFormat = "Screenshot_%s%s";
    public static final int processorCount;

    static {
        processId = Process.myPid();
        processorCount = Runtime.getRuntime().availableProcessors();
    }
}
