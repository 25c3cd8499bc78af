/*
 * Reads a device temperature from a sysfs thermal node. The constructor picks the node once by
 * scanning /sys/class/thermal for a zone whose type line matches a fixed list. getTemperature then
 * serves a cached value that is re-read at most every two seconds, and its cache fields are
 * static, so all instances share one reading and timestamp. Read and parse failures are logged and
 * reported with separate error codes.
 */
package thermal;

import android.os.SystemClock;

import app.shot.report.ShotReportUtils;

import com.vivo.smartshot.utils.LogUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * TemperatureReader - 通过读取文件系统节点读取温度。
 */
public class TemperatureReader {
    /**
     * Null when no zone matched; getTemperature then always returns -1 without reading.
     */
    private File thermalFile;
    private static long lastReadTime;
    private static int temperature;

    public TemperatureReader() {
        thermalFile = findThermalFile();
    }

    private File findThermalFile() {
        // 核心执行流程：遍历 /sys/class/thermal/ 下的目录，
        // 读取 type 节点并按候选类型过滤，命中后返回对应 temp 节点路径。
        File thermalTypeDir = new File("/sys/class/thermal/");
        File tempPath;
        File typePath;
        String line;

        if (!thermalTypeDir.exists()) {
            return null;
        }
        if (!thermalTypeDir.isDirectory()) {
            return null;
        }

        File[] files = thermalTypeDir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        // The first matching zone in listFiles order wins; that order is not guaranteed.
        for (File file : files) {
            if (file.isDirectory()) {
                String threadPath = file.getAbsolutePath();
                typePath = new File(threadPath + "/type");
                tempPath = new File(threadPath + "/temp");
                if (tempPath.exists() && typePath.exists()) {
                    line = readFirstLine(typePath);
                    // matches needs the whole type line to equal one of the alternatives, so a
                    // type with extra characters is skipped.
                    if (line != null && line.matches("case_therm|board_therm|quiet_therm|mtktsAP|quiet-therm-adc|skin-therm|ap_ntc")) {
                        return tempPath;
                    }
                }
            }
        }
        return null;
    }

    private boolean isStale() {
        // Zero means never read. Example: with the last read at 10000 ms uptime, a call at 11999
        // ms uses the cache and one at 12000 ms reads again.
        return lastReadTime == 0 || SystemClock.uptimeMillis() - lastReadTime >= 2000;
    }

    /**
     * Returns null on an open or read failure; a failed close is reported but keeps whatever line
     * was already read.
     */
    private String readFirstLine(File file) {
        BufferedReader reader = null;
        String content = null;
        FileReader readFile;
        try {
            readFile = new FileReader(file);
            reader = new BufferedReader(readFile);
            content = reader.readLine();
        } catch (Exception e) {
            LogUtils2.d("Temperature", "the readFileByline is:" + e);
            ShotReportUtils.buildReport(1, 1)
                    .setFunctionId("10034_26")
                    .setErrorCode("10034_26_14")
                    .addParam(1, "File IO exception")
                    .report();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils2.d("Temperature", "the readFileByline is:" + e);
                    ShotReportUtils.buildReport(1, 1)
                            .setFunctionId("10034_26")
                            .setErrorCode("10034_26_15")
                            .addParam(1, "File IO exception")
                            .report();
                }
            }
        }
        return content;
    }

    private void refreshTemperature() {
        // 核心执行流程：读取 thermal temp 节点原始整数值，
        // 当值大于 1000 时按毫摄转摄氏度语义除以 1000 再缓存。
        lastReadTime = SystemClock.uptimeMillis();
        String tempContent;
        tempContent = readFirstLine(thermalFile);
        // The timestamp is already updated, so a failed read keeps -1 until the next refresh two
        // seconds later.
        if (tempContent == null) {
            temperature = -1;
            return;
        }

        try {
            int number;
            number = Integer.parseInt(tempContent);
            if (number > 1000) {
                // Example: 45678 becomes 45 by integer division, while 38 and exactly 1000 are
                // kept as they are.
                number = number / 1000;
            }
            temperature = number;
        } catch (Exception e) {
            // On a parse failure the previously cached temperature stays in place.
            LogUtils2.d("Temperature", e.toString());
            ShotReportUtils.buildReport(1, 1)
                    .setFunctionId("10034_26")
                    .setErrorCode("10034_26_13")
                    .addParam(1, "The wrong number")
                    .report();
        }
    }

    public int getTemperature() {
        // 获取温度
        if (thermalFile == null) {
            return -1;
        }
        if (isStale()) {
            refreshTemperature();
        }
        return temperature;
    }

}
