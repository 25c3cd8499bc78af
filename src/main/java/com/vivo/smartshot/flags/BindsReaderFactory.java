/*
 * A Dagger factory that keeps no BindsReader of its own. Each get() reads all three providers
 * afresh and builds a new reader from them, so whether readers are shared depends on the component
 * that holds this factory.
 */
package com.vivo.smartshot.flags;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import app.shot.config.DeviceConfigProxy;
import dagger.internal.Factory;

/**
 * Builds a new BindsReader from the three providers on every get().
 */
public final class BindsReaderFactory implements Factory<BindsReader> {
    private final Provider<DeviceConfigProxy> deviceConfigProvider;
    private final Provider<Executor> executorProvider;
    private final Provider<Boolean> testHarnessProvider;

    public BindsReaderFactory(Provider<DeviceConfigProxy> deviceConfigProvider, Provider<Executor> executorProvider,
            Provider<Boolean> testHarnessProvider) {
        this.deviceConfigProvider = deviceConfigProvider;
        this.executorProvider = executorProvider;
        this.testHarnessProvider = testHarnessProvider;
    }

    public static BindsReaderFactory create(Provider<DeviceConfigProxy> deviceConfigProvider,
            Provider<Executor> executorProvider, Provider<Boolean> testHarnessProvider) {
        return new BindsReaderFactory(deviceConfigProvider, executorProvider, testHarnessProvider);
    }

    @Override
    public BindsReader get() {
        // The Boolean from testHarnessProvider is unboxed into the constructor's primitive
        // parameter, so a null from that provider throws NullPointerException here.
        return new BindsReader(deviceConfigProvider.get(), executorProvider.get(), testHarnessProvider.get());
    }
}
