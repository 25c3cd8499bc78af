package app.analytics;

import android.content.Context;

import com.vivo.common.VivoCollectData;
import com.vivo.smartshot.utils.LogUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's event tracker: each event ("A346|10046" and the like) with its parameters goes to the
 * data collector as one record, on the calling thread. The tracker needs AnalyticsSetup.init
 * (done by the daily report at app start); events sent before that are dropped.
 */
public final class EventReporter {

    private static final String TAG = "EventReporter";

    public static void report(String eventId, Map<?, ?> params) {
        Context context = AnalyticsSetup.getInstance().getContext();
        if (context == null) {
            LogUtils2.warn(TAG, "tracker not initialised, dropped " + eventId);
            return;
        }
        // Parameters are copied as text, so later changes to the caller's map are not seen.
        HashMap<String, String> data = new HashMap<>();
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                data.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        long now = System.currentTimeMillis();
        try {
            VivoCollectData.getInstance(context).writeData(eventId, "", now, now, 0, 1, data);
        } catch (Throwable throwable) {
            LogUtils2.error(TAG, "report " + eventId + " failed: " + throwable);
        }
    }

    public static void reportEvent(String eventId, Map<?, ?> params) {
        report(eventId, params);
    }

    public static void onEvent(String eventId, Map<?, ?> params) {
        report(eventId, params);
    }

    /**
     * Events of the collector's own label scheme ("102712" and the like) go out under the label.
     */
    public static void reportLabelEvent(String label, Map<?, ?> params) {
        report(label, params);
    }

    /**
     * An event that carries a single parameter.
     */
    public static void reportParam(String name, String value, String eventId) {
        HashMap<String, String> params = new HashMap<>(1);
        params.put(name, value);
        report(eventId, params);
    }

    public static void reportSingleParamEvent(String name, String value, String eventId) {
        reportParam(name, value, eventId);
    }

    private EventReporter() {
    }
}
