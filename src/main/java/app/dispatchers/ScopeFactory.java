package app.dispatchers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.f0_2;

/**
 * Each get() builds a new scope from the dispatcher the provider supplies at that moment; nothing
 * is cached between calls.
 */
public final class ScopeFactory implements Factory {
    private final y3.a_2 provider;

    public ScopeFactory(y3.a_2 provider) {
        this.provider = provider;
    }

    public static f0_2 provideScope(CoroutineDispatcher dispatcher) {
        return (f0_2) Preconditions.e(DispatcherModule.instance.createScope(dispatcher));
    }

    public static ScopeFactory create(y3.a_2 provider) {
        return new ScopeFactory(provider);
    }

    @Override
    public f0_2 get() {
        return provideScope((CoroutineDispatcher) provider.get());
    }
}
