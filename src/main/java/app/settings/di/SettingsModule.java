/*
 * Supplies the ItemCounter binding as a display tracker built from a DisplayManager and a Handler.
 */
package app.settings.di;

import android.hardware.display.DisplayManager;
import android.os.Handler;

import com.vivo.smartshot.settings.DisplayTrackerImpl;
import com.vivo.smartshot.settings.ItemCounter;

public abstract class SettingsModule {

    static ItemCounter provideSettings(final DisplayManager displayManager, final Handler handler) {
        return new DisplayTrackerImpl(displayManager, handler);
    }
}
