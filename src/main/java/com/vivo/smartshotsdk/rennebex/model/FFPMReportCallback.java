/*
 * Hook for reporting long-screenshot problems: onReport receives the package, a reason code such
 * as the constants declared here, and the activity.
 */
package com.vivo.smartshotsdk.rennebex.model;

public interface FFPMReportCallback {
    String REASON_SCREEN_SCROLL_SHOT_FRAMEWORK_UNSUPPORT_SCROLL = "10034_29_1";

    String REASON_SCREEN_SCROLL_SHOT_APPLICATION_UNSUPPORT = "10034_29_2";

    String REASON_SCREEN_SCROLL_SHOT_FRAMEWORK_TIMEOUT = "10034_29_3";

    String REASON_SCREEN_SCROLL_SHOT_SCROLL_EXCEPTION = "10034_29_4";

    void onReport(String packageName, String reasonType, String activity);
}
