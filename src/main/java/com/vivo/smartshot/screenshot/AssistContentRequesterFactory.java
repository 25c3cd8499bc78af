/*
 * A Dagger factory for DisplayInfo that keeps no instance itself. Every get() takes the context
 * and both executors from their providers and builds a new requester.
 */
package com.vivo.smartshot.screenshot;

import android.content.Context;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Builds a new assist content requester (DisplayInfo) from the context and the main and background
 * executors on every get().
 */
public final class AssistContentRequesterFactory implements Factory<DisplayInfo> {
    private final Provider<Context> contextProvider;
    private final Provider<Executor> mainExecutorProvider;
    private final Provider<Executor> bgExecutorProvider;

    /**
     * Both executors have the same type. Swapping mainExecutorProvider and bgExecutorProvider
     * would still compile, but the system request would then run on the main executor and the
     * callback would be delivered on the background one.
     */
    public AssistContentRequesterFactory(Provider<Context> contextProvider, Provider<Executor> mainExecutorProvider,
            Provider<Executor> bgExecutorProvider) {
        this.contextProvider = contextProvider;
        this.mainExecutorProvider = mainExecutorProvider;
        this.bgExecutorProvider = bgExecutorProvider;
    }

    public static AssistContentRequesterFactory create(Provider<Context> contextProvider,
            Provider<Executor> mainExecutorProvider, Provider<Executor> bgExecutorProvider) {
        return new AssistContentRequesterFactory(contextProvider, mainExecutorProvider, bgExecutorProvider);
    }

    @Override
    public DisplayInfo get() {
        return new DisplayInfo(contextProvider.get(), mainExecutorProvider.get(), bgExecutorProvider.get());
    }
}
