package app.analytics;

import android.content.Context;

import com.vivo.smartshot.utils.LogUtils2;

/**
 * Tracker setup for EventReporter. init keeps the first application context it is given; later
 * calls change nothing. Until then EventReporter has no collector to write to.
 */
public final class AnalyticsSetup {

    private static final AnalyticsSetup instance = new AnalyticsSetup();

    private volatile Context context;

    public static AnalyticsSetup getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (this.context == null && context != null) {
            synchronized (this) {
                if (this.context == null) {
                    this.context = context.getApplicationContext();
                    LogUtils2.debug("AnalyticsSetup", "tracker initialised");
                }
            }
        }
    }

    Context getContext() {
        return context;
    }

    private AnalyticsSetup() {
    }
}
