package app.dispatchers;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.f0_2;
import kotlinx.coroutines.g0_2;
import kotlinx.coroutines.o0_2;

/**
 * Single shared instance; the dispatcher factories call these methods directly instead of holding
 * their own module.
 */
public final class DispatcherModule {
    public static final DispatcherModule instance = new DispatcherModule();

    private DispatcherModule() {
    }

    public final f0_2 createScope(CoroutineDispatcher dispatcher) {
        return g0_2.a(dispatcher);
    }
    public final CoroutineDispatcher mainDispatcher() {
        return o0_2.b();
    }

    public final CoroutineDispatcher ioDispatcher() {
        return o0_2.c().i();
    }
}
