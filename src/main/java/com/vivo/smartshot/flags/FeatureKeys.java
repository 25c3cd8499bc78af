package com.vivo.smartshot.flags;

/**
 * The features FeatureFlags knows, each with its DeviceConfig name and the value it has when the
 * server sets none.
 */
public enum FeatureKeys {
    /** Ask the captured task for its assist content (web link) after a screenshot. */
    SCREENSHOT_LISTENER("screenshot_listener", true);

    private final String key;
    private final boolean defaultValue;

    FeatureKeys(String key, boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }
}
