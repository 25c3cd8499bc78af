/*
 * Dagger factory for TakeScreenshotService. It stores nine providers, and each get() resolves all
 * nine at once and passes them in a fixed order to newInstance, which calls the service
 * constructor. create and the constructor take the same providers in the same order. A provider
 * placed in the wrong slot is not caught until get() casts its value.
 */
package com.vivo.smartshot.screenshot;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.UserManager;

import com.android.internal.logging.UiEventLogger;
import com.vivo.smartshot.flags.FeatureFlags;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Unlike the other factories in this package, this one declares its product type on Factory, so
 * get() is typed without a cast at the call site.
 */
public final class TakeScreenshotServiceFactory implements Factory<TakeScreenshotService> {

    private final Provider captureProvider;
    private final Provider userManagerProvider;
    private final Provider devicePolicyProvider;
    private final Provider uiEventLoggerProvider;
    /**
     * Despite its name, this provider supplies the ScreenshotNotificationManager argument.
     */
    private final Provider windowProvider;
    private final Provider contextProvider;
    private final Provider executorProvider;
    private final Provider flagsProvider;
    private final Provider requestProcessorProvider;

    /**
     * The providers are stored in the same order as newInstance's parameters. get() relies on that
     * order, so reordering one list without the other would pass values to the wrong arguments.
     */
    public TakeScreenshotServiceFactory(
            Provider captureProvider,
            Provider userManagerProvider,
            Provider devicePolicyProvider,
            Provider uiEventLoggerProvider,
            Provider windowProvider,
            Provider contextProvider,
            Provider executorProvider,
            Provider flagsProvider,
            Provider requestProcessorProvider) {
        this.captureProvider = captureProvider;
        this.userManagerProvider = userManagerProvider;
        this.devicePolicyProvider = devicePolicyProvider;
        this.uiEventLoggerProvider = uiEventLoggerProvider;
        this.windowProvider = windowProvider;
        this.contextProvider = contextProvider;
        this.executorProvider = executorProvider;
        this.flagsProvider = flagsProvider;
        this.requestProcessorProvider = requestProcessorProvider;
    }

    public static TakeScreenshotServiceFactory create(
            Provider captureProvider,
            Provider userManagerProvider,
            Provider devicePolicyProvider,
            Provider uiEventLoggerProvider,
            Provider windowProvider,
            Provider contextProvider,
            Provider executorProvider,
            Provider flagsProvider,
            Provider requestProcessorProvider) {
        return new TakeScreenshotServiceFactory(
                captureProvider,
                userManagerProvider,
                devicePolicyProvider,
                uiEventLoggerProvider,
                windowProvider,
                contextProvider,
                executorProvider,
                flagsProvider,
                requestProcessorProvider);
    }

    /**
     * Direct construction path that takes already-resolved dependencies. The
     * ScreenshotNotificationManager parameter is named windowManager, but it is passed on
     * unchanged as the fifth constructor argument.
     */
    public static TakeScreenshotService newInstance(ScreenshotController controller,
                                                    UserManager userManager,
                                                    DevicePolicyManager devicePolicyManager,
                                                    UiEventLogger uiEventLogger,
                                                    ScreenshotNotificationManager windowManager,
                                                    Context context,
                                                    Executor executor,
                                                    FeatureFlags featureFlags,
                                                    RequestProcessor requestProcessor) {
        return new TakeScreenshotService(
                controller,
                userManager,
                devicePolicyManager,
                uiEventLogger,
                windowManager,
                context,
                executor,
                featureFlags,
                requestProcessor
        );
    }

    @Override
    public TakeScreenshotService get() {
        // Every call resolves all nine providers, even when only some of them have changed, and
        // returns a new service built from those values.
        return newInstance(
                (ScreenshotController) captureProvider.get(),
                (UserManager) userManagerProvider.get(),
                (DevicePolicyManager) devicePolicyProvider.get(),
                (UiEventLogger) uiEventLoggerProvider.get(),
                (ScreenshotNotificationManager) windowProvider.get(),
                (Context) contextProvider.get(),
                (Executor) executorProvider.get(),
                (FeatureFlags) flagsProvider.get(),
                (RequestProcessor) requestProcessorProvider.get()
        );
    }
}
