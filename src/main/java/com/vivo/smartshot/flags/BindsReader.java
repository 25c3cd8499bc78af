package com.vivo.smartshot.flags;

import android.provider.DeviceConfig;

import java.util.Collection;
import java.util.concurrent.Executor;

import app.shot.config.DeviceConfigProxy;

/**
 * Reads server overrides of the feature flags from DeviceConfig and reports their changes on the
 * background executor. In a test harness the server is ignored and defaults stay.
 */
public class BindsReader {
    static final String NAMESPACE = "smartshot";

    /**
     * Told which known flag the server changed.
     */
    public interface ChangeListener {
        void onChange(FeatureKeys key);
    }

    private final DeviceConfigProxy deviceConfig;
    private final Executor executor;
    private final boolean isTestHarness;

    public BindsReader(DeviceConfigProxy deviceConfig, Executor executor, boolean isTestHarness) {
        this.deviceConfig = deviceConfig;
        this.executor = executor;
        this.isTestHarness = isTestHarness;
    }

    public boolean readServerOverride(String name, boolean defaultValue) {
        if (isTestHarness) {
            return defaultValue;
        }
        return deviceConfig.getBoolean(NAMESPACE, name, defaultValue);
    }

    public void listenForChanges(Collection<FeatureKeys> flags, ChangeListener listener) {
        if (isTestHarness) {
            return;
        }
        deviceConfig.addOnPropertiesChangedListener(NAMESPACE, executor, (DeviceConfig.Properties properties) -> {
            for (FeatureKeys key : flags) {
                if (properties.getKeyset().contains(key.getKey())) {
                    listener.onChange(key);
                }
            }
        });
    }
}
