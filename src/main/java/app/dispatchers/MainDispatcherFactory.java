/*
 * Dagger factory that supplies the immediate main-thread dispatcher from DispatcherModule.
 * create() returns one shared instance held in a lazily loaded holder class, and get() looks the
 * dispatcher up again on each call.
 */
package app.dispatchers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class MainDispatcherFactory implements Factory {

    private abstract static class InstanceHolder {
        private static final MainDispatcherFactory instance = new MainDispatcherFactory();
    }

    public static CoroutineDispatcher provideMainDispatcher() {
        return Preconditions.checkNotNullFromProvides(DispatcherModule.instance.mainDispatcher());
    }

    public static MainDispatcherFactory create() {
        return InstanceHolder.instance;
    }

    @Override
    public CoroutineDispatcher get() {
        return provideMainDispatcher();
    }
}
