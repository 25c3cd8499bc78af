package app.analytics;

/**
 * The app's usage reports. FensaBexEventReporter.getInstance hands out its one implementation.
 */
public interface UsageReporter {

    void reportSettingsMain();

    void reportThumbnail();

    void reportDailyState();

    void reportRenneBex();

    void reportDynamicPositionClick();
}
