/*
 * Routes five log levels to the matching VLog call; each level applies the same blank-message
 * guard and tag prefix, so all callers share one tag namespace.
 */
package rennebex;

import com.vivo.smartshot.utils.StringUtils;

import vivo.util.VLog;

/**
 * Every tag is prefixed with "Rennebex/". Messages rejected by StringUtils.isNullOrBlank are
 * dropped without logging.
 */
public abstract class RennebexLog {
    public static void logDebug(String tag, String message) {
        if (StringUtils.isNullOrBlank(message)) {
            return;
        }
        // The tag is joined by string concatenation, so a null tag logs under "Rennebex/null"
        // rather than failing.
        VLog.d("Rennebex/" + tag, message);
    }

    public static void logError(String tag, String message) {
        if (StringUtils.isNullOrBlank(message)) {
            return;
        }
        VLog.e("Rennebex/" + tag, message);
    }

    public static void logInfo(String tag, String message) {
        if (StringUtils.isNullOrBlank(message)) {
            return;
        }
        VLog.i("Rennebex/" + tag, message);
    }

    public static void logVerbose(String tag, String message) {
        if (StringUtils.isNullOrBlank(message)) {
            return;
        }
        VLog.v("Rennebex/" + tag, message);
    }

    public static void logWarning(String tag, String message) {
        if (StringUtils.isNullOrBlank(message)) {
            return;
        }
        VLog.w("Rennebex/" + tag, message);
    }
}
