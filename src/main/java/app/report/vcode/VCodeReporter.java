/*
 * Contract for uploading trace or single events by id with a parameter map.
 */
package app.report.vcode;

import android.content.Context;

import java.util.Map;

public interface VCodeReporter {
    /**
     * 上传trace事件
     */
    void reportTraceEvent(String eventId, Map params);

    /**
     * 上传单条事件
     */
    void reportSingleEvent(String eventId, Map params);

    /**
     * TipsStatisticsReporter calls this before each report, with the application context.
     */
    void init(Context context);
}
