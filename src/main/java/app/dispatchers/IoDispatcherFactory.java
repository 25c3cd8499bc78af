/*
 * Dagger factory that supplies the IO coroutine dispatcher from DispatcherModule; create() returns
 * one instance held in a lazily loaded holder class.
 */
package app.dispatchers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class IoDispatcherFactory implements Factory {

    private abstract static class InstanceHolder {
        private static final IoDispatcherFactory instance = new IoDispatcherFactory();
    }

    public static IoDispatcherFactory create() {
        return InstanceHolder.instance;
    }

    public static CoroutineDispatcher provideIoDispatcher() {
        // checkNotNullFromProvides throws if the module returns null, so callers never receive
        // null.
        return Preconditions.checkNotNullFromProvides(DispatcherModule.instance.ioDispatcher());
    }

    @Override
    public CoroutineDispatcher get() {
        return provideIoDispatcher();
    }
}
