/*
 * Maps shot type ids and failure names to report codes, and builds the tracking event that carries
 * them. getEventCode gives one code per type. getErrorCode appends _1, _2 or _3 to that same code
 * for "IO exception", "no space" or "Insert multimedia database exception". Any other type or name
 * gives null.
 */
package app.shot.report;

import common.AppConstants;

import tracker.TrackEvent;

public abstract class ShotReportUtils {

    /**
     * The event id 10034 is also the prefix of every code below. The package name and process name
     * are set to the same fixed string.
     */
    public static TrackEvent buildReport(int errorCode, int eventType) {
        return new TrackEvent(
                10034,
                AppConstants.APP_VERSION,
                errorCode,
                eventType
        ).setPackageName("com.vivo.smartshot").setProcessName("com.vivo.smartshot");
    }

    /**
     * Example: ("rectshot", "no space") gives "10034_3_2". A null shotTypeId throws
     * NullPointerException because a String switch calls hashCode; a null or unknown name falls
     * through to null.
     */
    public static String getErrorCode(String shotTypeId, String name) {
        switch (shotTypeId) {
            case "longshot":
                if ("IO exception".equals(name)) {
                    return "10034_2_1";
                }
                if ("no space".equals(name)) {
                    return "10034_2_2";
                }
                if ("Insert multimedia database exception".equals(name)) {
                    return "10034_2_3";
                }
                break;
            case "rectshot":
                if ("IO exception".equals(name)) {
                    return "10034_3_1";
                }
                if ("no space".equals(name)) {
                    return "10034_3_2";
                }
                if ("Insert multimedia database exception".equals(name)) {
                    return "10034_3_3";
                }
                break;
            case "patternshot":
                if ("IO exception".equals(name)) {
                    return "10034_4_1";
                }
                if ("no space".equals(name)) {
                    return "10034_4_2";
                }
                if ("Insert multimedia database exception".equals(name)) {
                    return "10034_4_3";
                }
                break;
            case "lassoshot":
                if ("IO exception".equals(name)) {
                    return "10034_6_1";
                }
                if ("no space".equals(name)) {
                    return "10034_6_2";
                }
                if ("Insert multimedia database exception".equals(name)) {
                    return "10034_6_3";
                }
                break;
            case "daubshot":
                if ("IO exception".equals(name)) {
                    return "10034_7_1";
                }
                if ("no space".equals(name)) {
                    return "10034_7_2";
                }
                if ("Insert multimedia database exception".equals(name)) {
                    return "10034_7_3";
                }
                break;
        }
        return null;
    }

    /**
     * The type suffixes 2, 3, 4, 6 and 7 match the middle part of getErrorCode's results.
     */
    public static String getEventCode(String shotTypeId) {
        switch (shotTypeId) {
            case "longshot":
                return "10034_2";
            case "rectshot":
                return "10034_3";
            case "patternshot":
                return "10034_4";
            case "lassoshot":
                return "10034_6";
            case "daubshot":
                return "10034_7";
        }
        return null;
    }
}
