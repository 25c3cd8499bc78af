/*
 * Dagger factory that produces the ItemCounter binding: get pulls a DisplayManager and a Handler
 * from its providers and hands them to SettingsModule.provideSettings.
 */
package app.settings.di;

import android.hardware.display.DisplayManager;
import android.os.Handler;

import com.vivo.smartshot.settings.ItemCounter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SettingsFactory implements Factory {

    /**
     * The providers are raw types, so get casts each result.
     */
    private final Provider displayManagerProvider;
    private final Provider handlerProvider;

    public SettingsFactory(final Provider provider, final Provider provider2) {
        this.displayManagerProvider = provider;
        this.handlerProvider = provider2;
    }

    public static SettingsFactory create(final Provider displayManagerProvider, final Provider handlerProvider) {
        return new SettingsFactory(displayManagerProvider, handlerProvider);
    }

    /**
     * A null module result makes checkNotNullFromProvides throw instead of returning.
     */
    public static ItemCounter createSettings(final DisplayManager displayManager, final Handler handler) {
        // The module result goes through Preconditions.checkNotNullFromProvides before it is returned.
        return Preconditions.checkNotNullFromProvides(SettingsModule.provideSettings(displayManager, handler));
    }

    @Override
    public ItemCounter get() {
        // Each call asks both providers again and builds a new tracker, so nothing is cached here.
        return createSettings((DisplayManager) displayManagerProvider.get(), (Handler) handlerProvider.get());
    }
}
