/*
 * Dagger factory that wraps the provided looper in a new Handler on each get(); with the main
 * looper, messages posted through it run on the UI thread.
 */
package concurrency;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Builds a new Handler on the main looper on every get().
 */
public final class MainHandlerFactory implements Factory<Handler> {
    private final Provider<Looper> looperProvider;

    public MainHandlerFactory(Provider<Looper> looperProvider) {
        this.looperProvider = looperProvider;
    }

    public static MainHandlerFactory create(Provider<Looper> looperProvider) {
        return new MainHandlerFactory(looperProvider);
    }

    @Override
    public Handler get() {
        // Each call makes a separate Handler, so removeCallbacks on one does not cancel runnables
        // posted through another.
        return new Handler(looperProvider.get());
    }
}
