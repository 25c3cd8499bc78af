package com.vivo.smartshot.flags;

import android.content.res.Resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import floatwindow.SystemPropertiesHelper;

/**
 * Release FeatureFlags: a flag is the server override or else its default, read once and kept
 * until the server changes it.
 */
public class FeatureFlagsRelease implements FeatureFlags {
    private final BindsReader bindsReader;
    private final Map<FeatureKeys, Boolean> values = new ConcurrentHashMap<>();

    public FeatureFlagsRelease(Resources resources, SystemPropertiesHelper systemProperties,
            BindsReader bindsReader, Map<String, FeatureKeys> allFlags) {
        this.bindsReader = bindsReader;
        bindsReader.listenForChanges(allFlags.values(), values::remove);
    }

    @Override
    public boolean isEnabled(FeatureKeys key) {
        return values.computeIfAbsent(key,
                k -> bindsReader.readServerOverride(k.getKey(), k.getDefaultValue()));
    }
}
