package com.vivo.smartshot.event;

/**
 * Asks the settings list to highlight the preference with this key.
 */
public class HighLightEvent {
    private final String key;

    public HighLightEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
