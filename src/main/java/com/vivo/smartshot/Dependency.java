package com.vivo.smartshot;

import android.os.Handler;
import android.os.Looper;

import com.android.internal.logging.UiEventLogger;
import com.vivo.smartshot.flags.FeatureFlags;

import java.util.concurrent.Executor;

/**
 * Holds the shared main looper and handler, the main and background executors, the UI event logger
 * and the feature flags of one app component.
 */
public class Dependency {
    private final Looper mainLooper;
    private final Handler mainHandler;
    private final Executor mainExecutor;
    private final Executor backgroundExecutor;
    private final UiEventLogger uiEventLogger;
    private final FeatureFlags featureFlags;

    public Dependency(Looper mainLooper, Handler mainHandler, Executor mainExecutor,
            Executor backgroundExecutor, UiEventLogger uiEventLogger, FeatureFlags featureFlags) {
        this.mainLooper = mainLooper;
        this.mainHandler = mainHandler;
        this.mainExecutor = mainExecutor;
        this.backgroundExecutor = backgroundExecutor;
        this.uiEventLogger = uiEventLogger;
        this.featureFlags = featureFlags;
    }
}
