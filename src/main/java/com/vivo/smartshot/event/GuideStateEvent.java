/*
 * An immutable event: both flags are fixed when it is built and only read back through the
 * getters, so a subscriber sees the values as posted.
 */
package com.vivo.smartshot.event;

/**
 * Posted when the guide animation screen leaves.
 */
public class GuideStateEvent {
    private final boolean fromSettings;
    /**
     * Both flags are final, so one event carries a single fixed pair for all its receivers.
     */
    private final boolean exitRequested;

    public GuideStateEvent(boolean fromSettings, boolean exitRequested) {
        this.fromSettings = fromSettings;
        this.exitRequested = exitRequested;
    }

    public boolean isFromSettings() {
        return fromSettings;
    }

    public boolean isExitRequested() {
        return exitRequested;
    }
}
