package com.vivo.smartshot.screenshot;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.UserManager;

import com.android.internal.logging.UiEventLogger;
import com.vivo.smartshot.flags.FeatureFlags;

import java.util.concurrent.Executor;

import inject.InstanceProvider;

import dagger.internal.Factory;

/**
 * Dagger factory for TakeScreenshotService. Nothing is cached, so each get() builds a new service.
 * It resolves all nine providers in field order and casts each result, so a provider of the wrong
 * type fails with ClassCastException.
 */
public final class TakeScreenshotServiceFactory implements Factory<TakeScreenshotService> {

    private final InstanceProvider captureProvider;
    private final InstanceProvider userManagerProvider;
    private final InstanceProvider devicePolicyProvider;
    private final InstanceProvider uiEventLoggerProvider;
    private final InstanceProvider windowProvider;
    private final InstanceProvider contextProvider;
    private final InstanceProvider executorProvider;
    private final InstanceProvider flagsProvider;
    private final InstanceProvider requestProcessorProvider;

    /**
     * The argument order is positional and must stay aligned with the casts in get() and with the
     * newInstance parameters. Reordering one without the others sends values to the wrong slots.
     */
    public TakeScreenshotServiceFactory(
            InstanceProvider captureProvider,
            InstanceProvider userManagerProvider,
            InstanceProvider devicePolicyProvider,
            InstanceProvider uiEventLoggerProvider,
            InstanceProvider windowProvider,
            InstanceProvider contextProvider,
            InstanceProvider executorProvider,
            InstanceProvider flagsProvider,
            InstanceProvider requestProcessorProvider) {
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
            InstanceProvider captureProvider,
            InstanceProvider userManagerProvider,
            InstanceProvider devicePolicyProvider,
            InstanceProvider uiEventLoggerProvider,
            InstanceProvider windowProvider,
            InstanceProvider contextProvider,
            InstanceProvider executorProvider,
            InstanceProvider flagsProvider,
            InstanceProvider requestProcessorProvider) {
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
        // Every call resolves all nine providers again, even if only the service is needed.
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
