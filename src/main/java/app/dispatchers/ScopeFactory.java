/*
 * Dagger factory that builds a coroutine scope around whatever dispatcher its provider returns.
 * Unlike the dispatcher factories, create() makes a new factory each time, and each get() asks the
 * provider again and returns a new scope.
 */
package app.dispatchers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class ScopeFactory implements Factory {
    private final javax.inject.Provider provider;

    public ScopeFactory(javax.inject.Provider provider) {
        this.provider = provider;
    }

    public static CoroutineScope provideScope(CoroutineDispatcher dispatcher) {
        return Preconditions.checkNotNullFromProvides(DispatcherModule.instance.createScope(dispatcher));
    }

    public static ScopeFactory create(javax.inject.Provider provider) {
        return new ScopeFactory(provider);
    }

    @Override
    public CoroutineScope get() {
        // The provider must yield a CoroutineDispatcher; anything else fails the cast with
        // ClassCastException.
        return provideScope((CoroutineDispatcher) provider.get());
    }
}
