/*
 * Dagger factory that reads the looper from the provider on each get() and wraps it in a new
 * Handler.
 */
package concurrency;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Builds a new Handler on the background looper on every get().
 */
public final class BgHandlerFactory implements Factory<Handler> {
    private final Provider<Looper> looperProvider;

    public BgHandlerFactory(Provider<Looper> looperProvider) {
        this.looperProvider = looperProvider;
    }

    public static BgHandlerFactory create(Provider<Looper> looperProvider) {
        return new BgHandlerFactory(looperProvider);
    }

    @Override
    public Handler get() {
        // Handlers from separate calls share a thread only if the provider returns the same
        // looper.
        return new Handler(looperProvider.get());
    }
}
