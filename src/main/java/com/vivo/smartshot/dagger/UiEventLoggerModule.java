package com.vivo.smartshot.dagger;

import com.android.internal.logging.UiEventLogger;
import com.android.internal.logging.UiEventLoggerImpl;

/**
 * Helper module to provide an instance of UiEventLogger.
 */
public class UiEventLoggerModule {

    /** Provides an instance of {@link UiEventLogger}. */
    static UiEventLogger provideUiEventLogger() {
        // Each call creates a new logger; nothing here shares one instance.
        return new UiEventLoggerImpl();
    }
}
