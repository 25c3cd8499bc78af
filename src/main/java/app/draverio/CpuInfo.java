/*
 * Counts, once at class load, the entries in the CPU sysfs directory that CpuNumFilter accepts. A
 * null listing or any exception sets cpuCount to -1, which the limiters' Math.max(5, cpuCount)
 * lifts to 5.
 */
package app.draverio;

import android.util.Log;

import java.io.File;

public class CpuInfo {

    public static final int cpuCount;

    static {
        int size;
        try {
            File cpuDir = new File("sys/devices/system/cpu/");
            CpuNumFilter filter = new CpuNumFilter();
            File[] files = cpuDir.listFiles(filter);
            size = files == null ? -1 : files.length;
        } catch (Exception e) {
            size = -1;
            String tag = SdkLog.buildTag("CpuInfoUtils");
            Log.e(tag, "getCpuNum failed!!!", e);
        }
        cpuCount = size;
    }

    private CpuInfo() {
    }
}
