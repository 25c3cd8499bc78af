/*
 * Dagger factory that wraps the injected looper in a new Handler and HandlerExecutor on each
 * get(), so tasks passed to the executor run one by one, in posting order, on that looper's
 * thread.
 */
package concurrency;

import android.os.Handler;
import android.os.HandlerExecutor;
import android.os.Looper;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Builds an Executor that runs its tasks on the background looper.
 */
public final class BackgroundExecutorFactory implements Factory<Executor> {
    private final Provider<Looper> looperProvider;

    public BackgroundExecutorFactory(Provider<Looper> looperProvider) {
        this.looperProvider = looperProvider;
    }

    /**
     * The provider is read only when get() runs, so building the factory neither creates nor
     * fetches a looper.
     */
    public static BackgroundExecutorFactory create(Provider<Looper> looperProvider) {
        return new BackgroundExecutorFactory(looperProvider);
    }

    @Override
    public Executor get() {
        return new HandlerExecutor(new Handler(looperProvider.get()));
    }
}
