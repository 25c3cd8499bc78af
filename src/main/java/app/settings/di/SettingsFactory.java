package app.settings.di;

import android.hardware.display.DisplayManager;
import android.os.Handler;

import com.vivo.smartshot.settings.ItemCounter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import y3.a_2;

/**
 * Factory that reads both providers on each get() and passes them to SettingsModule.
 */
public final class SettingsFactory implements Factory {

    private final a_2 displayManagerProvider;
    private final a_2 handlerProvider;

    public SettingsFactory(final a_2 provider, final a_2 provider2) {
        this.displayManagerProvider = provider;
        this.handlerProvider = provider2;
    }

    public static SettingsFactory create(final a_2 displayManagerProvider, final a_2 handlerProvider) {
        return new SettingsFactory(displayManagerProvider, handlerProvider);
    }

    public static ItemCounter createSettings(final DisplayManager displayManager, final Handler handler) {
        // The module result goes through Preconditions.e before it is returned.
        return (ItemCounter) Preconditions.e(SettingsModule.provideSettings(displayManager, handler));
    }

    @Override
    public ItemCounter get() {
        return createSettings((DisplayManager) displayManagerProvider.get(), (Handler) handlerProvider.get());
    }
}
