/*
 * A stateless Dagger factory, shared as one holder instance, whose get() returns a new
 * SystemPropertiesHelper on each call.
 */
package com.vivo.smartshot.flags;

import dagger.internal.Factory;
import floatwindow.SystemPropertiesHelper;

/**
 * Provides a SystemPropertiesHelper for FeatureFlagsRelease.
 */
public final class SystemPropertiesHelperFactory implements Factory<SystemPropertiesHelper> {

    /**
     * The holder class delays building INSTANCE until create() first touches it.
     */
    private abstract static class InstanceHolder {
        private static final SystemPropertiesHelperFactory INSTANCE = new SystemPropertiesHelperFactory();
    }

    public static SystemPropertiesHelperFactory create() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public SystemPropertiesHelper get() {
        return new SystemPropertiesHelper();
    }
}
