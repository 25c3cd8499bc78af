/*
 * Shared module that hands out coroutine dispatchers and wraps a dispatcher in a new scope. The
 * factories in this package reach it through the static instance.
 */
package app.dispatchers;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

public final class DispatcherModule {
    public static final DispatcherModule instance = new DispatcherModule();

    private DispatcherModule() {
    }

    public final CoroutineScope createScope(CoroutineDispatcher dispatcher) {
        return CoroutineScopeKt.CoroutineScope(dispatcher);
    }
    /**
     * The immediate main dispatcher runs work at once when the caller is already on the main
     * thread.
     */
    public final CoroutineDispatcher mainDispatcher() {
        return Dispatchers.getMain().getImmediate();
    }

    public final CoroutineDispatcher ioDispatcher() {
        return Dispatchers.getIO();
    }
}
