/*
 * A Dagger factory, shared as one lazily built holder instance, whose get() maps each FeatureKeys
 * constant's DeviceConfig name to the constant.
 */
package com.vivo.smartshot.flags;

import java.util.LinkedHashMap;
import java.util.Map;

import dagger.internal.Factory;

/**
 * Provides every known feature flag by its DeviceConfig name.
 */
public final class ControlClickListener implements Factory<Map<String, FeatureKeys>> {

    private abstract static class InstanceHolder {
        private static final ControlClickListener INSTANCE = new ControlClickListener();
    }

    public static ControlClickListener create() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public Map<String, FeatureKeys> get() {
        // A LinkedHashMap keeps the enum's declaration order. Each get() returns a new map, and a
        // later constant with the same key would replace the earlier entry.
        Map<String, FeatureKeys> flags = new LinkedHashMap<>();
        for (FeatureKeys key : FeatureKeys.values()) {
            flags.put(key.getKey(), key);
        }
        return flags;
    }
}
