/*
 * Logging helpers that prefix every tag through buildTag. logError logs a fixed message, and
 * logException logs the exception's full stack trace as the message text.
 */
package app.draverio;

import android.util.Log;

public class SdkLog {

    /**
     * Parts are concatenated with no separator; for example, "AppUtils" becomes
     * "_V_DraveRioSDK-AppUtils".
     */
    public static String buildTag(String tag) {
        return StringUtils.joinStrings("_V_", "DraveRioSDK", "-", tag);
    }

    static void logError(
            String tag,
            String info
    ) {
        String newTag = buildTag(tag);
        Log.e(newTag, info);
    }

    public static void logException(
            String tag,
            Exception e
    ) {
        String newTag = buildTag(tag);
        String info = Log.getStackTraceString(e);
        Log.e(newTag, info);
    }

    private SdkLog() {
    }
}
