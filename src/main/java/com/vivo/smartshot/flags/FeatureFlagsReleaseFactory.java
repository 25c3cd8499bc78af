/*
 * A Dagger factory for FeatureFlagsRelease. get() reads each of the four providers once and passes
 * the values to a new instance. That instance's constructor registers a change listener on the
 * BindsReader it is given, so every further get() builds another flag cache and, outside a test
 * harness, adds another DeviceConfig listener.
 */
package com.vivo.smartshot.flags;

import android.content.res.Resources;

import java.util.Map;

import javax.inject.Provider;

import dagger.internal.Factory;
import floatwindow.SystemPropertiesHelper;

/**
 * Builds a new FeatureFlagsRelease from the four providers on every get(); the component keeps
 * the first one.
 */
public final class FeatureFlagsReleaseFactory implements Factory<FeatureFlagsRelease> {
    private final Provider<Resources> resourcesProvider;
    private final Provider<SystemPropertiesHelper> systemPropertiesProvider;
    private final Provider<BindsReader> bindsReaderProvider;
    private final Provider<Map<String, FeatureKeys>> allFlagsProvider;

    public FeatureFlagsReleaseFactory(Provider<Resources> resourcesProvider,
            Provider<SystemPropertiesHelper> systemPropertiesProvider, Provider<BindsReader> bindsReaderProvider,
            Provider<Map<String, FeatureKeys>> allFlagsProvider) {
        this.resourcesProvider = resourcesProvider;
        this.systemPropertiesProvider = systemPropertiesProvider;
        this.bindsReaderProvider = bindsReaderProvider;
        this.allFlagsProvider = allFlagsProvider;
    }

    public static FeatureFlagsReleaseFactory create(Provider<Resources> resourcesProvider,
            Provider<SystemPropertiesHelper> systemPropertiesProvider, Provider<BindsReader> bindsReaderProvider,
            Provider<Map<String, FeatureKeys>> allFlagsProvider) {
        return new FeatureFlagsReleaseFactory(resourcesProvider, systemPropertiesProvider, bindsReaderProvider,
                allFlagsProvider);
    }

    @Override
    public FeatureFlagsRelease get() {
        // Providers are read in constructor-parameter order. The values of the map become the
        // flags the BindsReader watches, so a FeatureKeys missing from the map can still be read
        // through isEnabled but keeps its first cached value after a server change.
        return new FeatureFlagsRelease(resourcesProvider.get(), systemPropertiesProvider.get(),
                bindsReaderProvider.get(), allFlagsProvider.get());
    }
}
