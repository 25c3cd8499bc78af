/*
 * Builds a Dependency for dependency injection from six providers: the looper, handler, main
 * executor, background executor, event logger and feature flags. The static create() helper and
 * the constructor only store the providers. Each call to get() asks all six providers again and
 * passes their results, in order, to a new Dependency, so nothing is cached here.
 */
package com.vivo.smartshot;

import android.os.Handler;
import android.os.Looper;

import com.android.internal.logging.UiEventLogger;
import com.vivo.smartshot.flags.FeatureFlags;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Builds a new Dependency from the six providers on every get().
 */
public final class DependencyFactory implements Factory<Dependency> {
    private final Provider<Looper> mainLooperProvider;
    /**
     * The two Executor providers have the same type, so swapping the main and background ones
     * would still compile but run work on the wrong executor.
     */
    private final Provider<Handler> mainHandlerProvider;
    private final Provider<Executor> mainExecutorProvider;
    private final Provider<Executor> backgroundExecutorProvider;
    private final Provider<UiEventLogger> uiEventLoggerProvider;
    private final Provider<FeatureFlags> featureFlagsProvider;

    public DependencyFactory(Provider<Looper> mainLooperProvider, Provider<Handler> mainHandlerProvider,
            Provider<Executor> mainExecutorProvider, Provider<Executor> backgroundExecutorProvider,
            Provider<UiEventLogger> uiEventLoggerProvider, Provider<FeatureFlags> featureFlagsProvider) {
        this.mainLooperProvider = mainLooperProvider;
        this.mainHandlerProvider = mainHandlerProvider;
        this.mainExecutorProvider = mainExecutorProvider;
        this.backgroundExecutorProvider = backgroundExecutorProvider;
        this.uiEventLoggerProvider = uiEventLoggerProvider;
        this.featureFlagsProvider = featureFlagsProvider;
    }

    /**
     * Does the same as the constructor and does not check its arguments.
     */
    public static DependencyFactory create(Provider<Looper> mainLooperProvider, Provider<Handler> mainHandlerProvider,
            Provider<Executor> mainExecutorProvider, Provider<Executor> backgroundExecutorProvider,
            Provider<UiEventLogger> uiEventLoggerProvider, Provider<FeatureFlags> featureFlagsProvider) {
        return new DependencyFactory(mainLooperProvider, mainHandlerProvider, mainExecutorProvider,
                backgroundExecutorProvider, uiEventLoggerProvider, featureFlagsProvider);
    }

    @Override
    public Dependency get() {
        // Whether separate Dependency objects share a looper, handler or executor depends on what
        // each provider returns.
        return new Dependency(mainLooperProvider.get(), mainHandlerProvider.get(), mainExecutorProvider.get(),
                backgroundExecutorProvider.get(), uiEventLoggerProvider.get(), featureFlagsProvider.get());
    }
}
