/*
 * Dagger factory whose get() asks the provider for a Context and returns that context's main
 * executor, so runnables passed to it run on the main thread.
 */
package concurrency;

import android.content.Context;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Provides the context's main-thread Executor.
 */
public final class MainExecutorFactory implements Factory<Executor> {
    private final Provider<Context> contextProvider;

    public MainExecutorFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static MainExecutorFactory create(Provider<Context> contextProvider) {
        return new MainExecutorFactory(contextProvider);
    }

    @Override
    public Executor get() {
        // Context.getMainExecutor exists only from API level 28.
        return contextProvider.get().getMainExecutor();
    }
}
