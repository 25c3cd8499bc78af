/*
 * Builds a two-level object graph. The builder creates a root component from a Context and a test
 * flag, and the root creates child components. The root holds Android system-service providers.
 * Each child wires flags, executors, dispatchers and the screenshot pipeline on top of them,
 * ending in a map from service class to provider that a ServiceLookup serves by class name.
 * Providers wrapped in DoubleCheck cache their first result for the component that owns them; the
 * rest rerun their factory on every get(). Each initialize() must assign a provider before any
 * later line passes it on.
 */
package com.vivo.smartshot.dagger;

import android.content.Context;

import com.vivo.smartshot.Dependency;
import com.vivo.smartshot.DependencyFactory;
import com.vivo.smartshot.SmartShotAppComponentFactoryBase;
import com.vivo.smartshot.SmartShotInjector;
import com.vivo.smartshot.flags.BindsReaderFactory;
import com.vivo.smartshot.flags.ControlClickListener;
import com.vivo.smartshot.flags.FeatureFlagsReleaseFactory;
import com.vivo.smartshot.flags.SystemPropertiesHelperFactory;
import com.vivo.smartshot.screenshot.AssistContentRequesterFactory;
import com.vivo.smartshot.screenshot.ImageCaptureFactory;
import com.vivo.smartshot.screenshot.ImageExporterFactory;
import com.vivo.smartshot.screenshot.MessageContainerControllerFactory;
import com.vivo.smartshot.screenshot.RequestProcessorFactory;
import com.vivo.smartshot.screenshot.ScreenshotControllerFactory;
import com.vivo.smartshot.screenshot.ScreenshotHelperFactory;
import com.vivo.smartshot.screenshot.ScreenshotNotificationManagerFactory;
import com.vivo.smartshot.screenshot.ScreenshotListenerQueryFactory;
import com.vivo.smartshot.screenshot.ScreenshotPolicyImplFactory;
import com.vivo.smartshot.screenshot.ScreenshotThumbnailWindowFactory;
import com.vivo.smartshot.screenshot.SmartActionsProviderFactory;
import com.vivo.smartshot.screenshot.TakeScreenshotService;
import com.vivo.smartshot.screenshot.TakeScreenshotServiceFactory;
import com.vivo.smartshot.utils.SystemProcessCheck;

import concurrency.ActivityLifecycleHelper;
import concurrency.BackgroundExecutorFactory;
import concurrency.BgHandlerFactory;
import concurrency.BgLooperFactory;
import concurrency.MainExecutorFactory;
import concurrency.MainHandlerFactory;
import app.shot.config.DeviceConfigProxyFactory;
import app.dispatchers.IoDispatcherFactory;
import app.dispatchers.MainDispatcherFactory;
import app.dispatchers.ScopeFactory;
import javax.inject.Provider;
import app.settings.di.SettingsFactory;

public final class DaggerReferenceGlobalRootComponent {

    /**
     * No instances are made; the graph is reached only through builder().
     */
    private DaggerReferenceGlobalRootComponent() {
    }

    /**
     * Returns a fresh builder on each call; setContext and setInstrumentationTest must both be
     * called before build().
     */
    public static ReferenceRootComponent.Builder builder() {
        return new Builder();
    }

    /**
     * Root component. It owns the system-level providers shared by every child built from it, so a
     * DoubleCheck provider here yields one instance across all those children.
     */
    private static final class ReferenceGlobalRootComponentImpl implements ReferenceRootComponent{

        /**
         * Points to this object so that child builders and children can reach the root's provider
         * fields.
         */
        private final ReferenceGlobalRootComponentImpl referenceGlobalRootComponentImpl;

        /**
         * Kept as given to the builder and handed to each SystemProcessCheck.
         */
        private final Boolean instrumentationTest;

        /**
         * The provider fields are raw types, which is why initialize suppresses unchecked warnings
         * and why values are cast where they are read.
         */
        private Provider provideContentResolverProvider;

        private Provider contextProvider;

        private Provider provideResourcesProvider;

        private Provider provideIsTestHarnessProvider;

        private Provider provideIWindowManagerProvider;

        private Provider provideIActivityTaskManagerProvider;

        private Provider provideMainExecutorProvider;

        private Provider provideActivityManagerProvider;

        private Provider provideUserManagerProvider;

        private Provider provideDisplayManagerProvider;

        private Provider provideUiEventLoggerProvider;

        private Provider providePackageManagerProvider;

        private Provider provideDevicePolicyManagerProvider;

        private Provider provideMainHandlerProvider;

        private ReferenceGlobalRootComponentImpl(UiEventLoggerModule uiEventLoggerModule, Context contextParam, Boolean instrumentationTestParam) {
            referenceGlobalRootComponentImpl = this;
            instrumentationTest = instrumentationTestParam;
            initialize(uiEventLoggerModule, contextParam, instrumentationTestParam);
        }

        @Override
        public ReferenceFensaBexComponent.Builder getSysUIComponent() {
            // Each call returns a new builder, and each build() makes a new child with its own
            // cached providers; only the root's providers are shared between children.
            return new ReferenceFensaBexComponentBuilder(referenceGlobalRootComponentImpl);
        }

        @SuppressWarnings("unchecked")
        private void initialize(UiEventLoggerModule uiEventLoggerModuleParam, Context contextParam, Boolean instrumentationTestParam) {
            // Every Context-based factory below reads this provider, so it must be assigned first;
            // InstanceFactory returns the same Context on every get().
            this.contextProvider = dagger.internal.InstanceFactory.create(contextParam);
            // Not cached, so each get() asks the Context for its Resources again.
            this.provideResourcesProvider = ResourcesFactory.create(contextProvider);
            // Cached, so the test-harness check runs once per root, on first use; getInstance()
            // shares the factory, and DoubleCheck adds per-root caching of its result.
            this.provideIsTestHarnessProvider = dagger.internal.DoubleCheck.provider(TestHarnessProvider.getInstance());
            this.provideUiEventLoggerProvider = dagger.internal.DoubleCheck.provider(UiEventLoggerFactory.getInstance());
            this.provideIWindowManagerProvider = dagger.internal.DoubleCheck.provider(WindowManagerProvider.getInstance());
            this.provideIActivityTaskManagerProvider = dagger.internal.DoubleCheck.provider(ActivityTaskManagerProvider.getInstance());
            // This provider and the service providers below it are cached, so each one is looked
            // up once per root and then reused.
            this.provideMainExecutorProvider = dagger.internal.DoubleCheck.provider(MainExecutorFactory.create(contextProvider));
            this.provideActivityManagerProvider = dagger.internal.DoubleCheck.provider(ActivityManagerFactory.create(contextProvider));
            this.provideUserManagerProvider = dagger.internal.DoubleCheck.provider(UserManagerFactory.create(contextProvider));
            this.provideDisplayManagerProvider = dagger.internal.DoubleCheck.provider(DisplayManagerFactory.create(contextProvider));
            this.provideContentResolverProvider = dagger.internal.DoubleCheck.provider(ContentResolverFactory.create(contextProvider));
            this.providePackageManagerProvider = dagger.internal.DoubleCheck.provider(PackageManagerFactory.create(contextProvider));
            this.provideDevicePolicyManagerProvider = dagger.internal.DoubleCheck.provider(DevicePolicyManagerFactory.create(contextProvider));
            // Unscoped, so every get() reruns the factory.
            this.provideMainHandlerProvider = MainHandlerFactory.create(ActivityLifecycleHelper.create());
        }

        @Override
        public SystemProcessCheck getInitializationChecker() {
            // Builds a new checker on every call, using the flag fixed at construction.
            return new SystemProcessCheck(instrumentationTest);
        }
    }

    /**
     * Child component. Its cached providers live as long as this instance, so two children built
     * from one root hold separate screenshot pipelines while sharing the root's providers.
     */
    private static final class ReferenceFensaBexComponentImpl implements ReferenceFensaBexComponent {

        private final ReferenceGlobalRootComponentImpl referenceGlobalRootComponentImpl;

        private final ReferenceFensaBexComponentImpl referenceFensaBexComponentImpl;

        private Provider systemPropertiesHelperProvider;

        private Provider deviceConfigProxyProvider;

        private Provider provideBgLooperProvider;

        private Provider provideBackgroundExecutorProvider;

        private Provider bindsReaderProvider;

        private Provider featureFlagsReleaseProvider;

        private Provider screenshotNotificationsControllerProvider;

        private Provider bgDispatcherProvider;

        private Provider imageCaptureImplProvider;

        private Provider assistContentRequesterProvider;

        private Provider provideBgHandlerProvider;

        private Provider provideDisplayTrackerProvider;

        private Provider workProfileMessageControllerProvider;

        private Provider screenshotDetectionControllerProvider;

        private Provider messageContainerControllerProvider;

        private Provider imageExporterProvider;

        private Provider screenshotControllerProvider;

        private Provider mainDispatcherProvider;

        private Provider applicationScopeProvider;

        private Provider screenshotPolicyImplProvider;

        private Provider requestProcessorProvider;

        private Provider screenShotThumbnailWindowProvider;

        private Provider takeScreenshotServiceProvider;

        private Provider mapOfClassOfAndProviderOfServiceProvider;

        private Provider contextComponentResolverProvider;

        private Provider dependencyProvider;

        /**
         * The root must be stored before initialize(), which reads its provider fields.
         */
        private ReferenceFensaBexComponentImpl(ReferenceGlobalRootComponentImpl referenceGlobalRootComponentImpl) {
            referenceFensaBexComponentImpl = this;
            this.referenceGlobalRootComponentImpl = referenceGlobalRootComponentImpl;
            initialize();
        }

        @SuppressWarnings("unchecked")
        private void initialize() {
            // Assignments run in dependency order: a provider must be assigned before it is passed
            // to a factory, or that factory would receive null. For example, the looper provider
            // comes before the background executor built from it.
            this.systemPropertiesHelperProvider = dagger.internal.DoubleCheck.provider(SystemPropertiesHelperFactory.create());
            this.deviceConfigProxyProvider = dagger.internal.DoubleCheck.provider(DeviceConfigProxyFactory.getInstance());
            this.provideBgLooperProvider = dagger.internal.DoubleCheck.provider(BgLooperFactory.create());
            this.provideBackgroundExecutorProvider = dagger.internal.DoubleCheck.provider(BackgroundExecutorFactory.create(provideBgLooperProvider));
            // Combines this child's providers with the root's test-harness provider.
            this.bindsReaderProvider = dagger.internal.DoubleCheck.provider(BindsReaderFactory.create(deviceConfigProxyProvider, provideBackgroundExecutorProvider, this.referenceGlobalRootComponentImpl.provideIsTestHarnessProvider));
            this.featureFlagsReleaseProvider = dagger.internal.DoubleCheck.provider(FeatureFlagsReleaseFactory.create(this.referenceGlobalRootComponentImpl.provideResourcesProvider, systemPropertiesHelperProvider, bindsReaderProvider, ControlClickListener.create()));
            // Unscoped, so each get() reruns the notification factory.
            this.screenshotNotificationsControllerProvider = ScreenshotNotificationManagerFactory.create(referenceGlobalRootComponentImpl.contextProvider);
            this.bgDispatcherProvider = dagger.internal.DoubleCheck.provider(IoDispatcherFactory.create());
            this.imageCaptureImplProvider = dagger.internal.DoubleCheck.provider(ImageCaptureFactory.create(this.referenceGlobalRootComponentImpl.provideIWindowManagerProvider, this.referenceGlobalRootComponentImpl.provideIActivityTaskManagerProvider, bgDispatcherProvider));
            this.assistContentRequesterProvider = dagger.internal.DoubleCheck.provider(AssistContentRequesterFactory.create(referenceGlobalRootComponentImpl.contextProvider, this.referenceGlobalRootComponentImpl.provideMainExecutorProvider, provideBackgroundExecutorProvider));
            // The handler provider is unscoped, but the settings provider built from it is cached,
            // so the factory wrapped around it runs once per child.
            this.provideBgHandlerProvider = BgHandlerFactory.create(provideBgLooperProvider);
            this.provideDisplayTrackerProvider = dagger.internal.DoubleCheck.provider(SettingsFactory.create(this.referenceGlobalRootComponentImpl.provideDisplayManagerProvider, provideBgHandlerProvider));
            // Must come before the thumbnail-window provider, which takes it as input.
            this.imageExporterProvider = ImageExporterFactory.create(this.referenceGlobalRootComponentImpl.provideContentResolverProvider, featureFlagsReleaseProvider);
            this.workProfileMessageControllerProvider = ScreenshotHelperFactory.create(this.referenceGlobalRootComponentImpl.contextProvider, this.referenceGlobalRootComponentImpl.provideUserManagerProvider, this.referenceGlobalRootComponentImpl.providePackageManagerProvider);
            this.screenshotDetectionControllerProvider = ScreenshotListenerQueryFactory.create(this.referenceGlobalRootComponentImpl.provideIWindowManagerProvider, this.referenceGlobalRootComponentImpl.providePackageManagerProvider);
            // Uses the two providers assigned just above, so those lines must stay ahead of it.
            this.messageContainerControllerProvider = MessageContainerControllerFactory.create(workProfileMessageControllerProvider, screenshotDetectionControllerProvider, featureFlagsReleaseProvider);
            // Cached once per child, even though its inputs are unscoped.
            this.screenShotThumbnailWindowProvider = dagger.internal.DoubleCheck.provider(ScreenshotThumbnailWindowFactory.create(referenceGlobalRootComponentImpl.contextProvider, imageExporterProvider, messageContainerControllerProvider));
            // Unscoped, so each get() runs the controller factory again; it needs the
            // thumbnail-window provider assigned just above.
            this.screenshotControllerProvider = ScreenshotControllerFactory.create(referenceGlobalRootComponentImpl.contextProvider, featureFlagsReleaseProvider, screenshotNotificationsControllerProvider, this.referenceGlobalRootComponentImpl.provideUiEventLoggerProvider, imageCaptureImplProvider, this.referenceGlobalRootComponentImpl.provideMainExecutorProvider, this.referenceGlobalRootComponentImpl.provideActivityManagerProvider, SmartActionsProviderFactory.create(), this.referenceGlobalRootComponentImpl.provideUserManagerProvider, assistContentRequesterProvider, provideDisplayTrackerProvider, screenShotThumbnailWindowProvider);
            this.screenshotPolicyImplProvider = dagger.internal.DoubleCheck.provider(ScreenshotPolicyImplFactory.create(referenceGlobalRootComponentImpl.contextProvider, this.referenceGlobalRootComponentImpl.provideUserManagerProvider, this.referenceGlobalRootComponentImpl.provideIActivityTaskManagerProvider, bgDispatcherProvider, provideDisplayTrackerProvider));
            this.mainDispatcherProvider = dagger.internal.DoubleCheck.provider(MainDispatcherFactory.create());
            this.applicationScopeProvider = dagger.internal.DoubleCheck.provider(ScopeFactory.create(mainDispatcherProvider));
            // Needs the policy and application-scope providers, so those assignments come first.
            this.requestProcessorProvider = dagger.internal.DoubleCheck.provider(RequestProcessorFactory.create(imageCaptureImplProvider, screenshotPolicyImplProvider, featureFlagsReleaseProvider, applicationScopeProvider));
            // Unscoped; it takes the controller and request-processor providers, both assigned
            // earlier.
            this.takeScreenshotServiceProvider = TakeScreenshotServiceFactory.create(screenshotControllerProvider, this.referenceGlobalRootComponentImpl.provideUserManagerProvider, this.referenceGlobalRootComponentImpl.provideDevicePolicyManagerProvider, this.referenceGlobalRootComponentImpl.provideUiEventLoggerProvider, screenshotNotificationsControllerProvider, this.referenceGlobalRootComponentImpl.contextProvider, provideBackgroundExecutorProvider, featureFlagsReleaseProvider, requestProcessorProvider);

            // The map holds the provider rather than a service, so a service is created only when
            // a lookup calls get(). With one entry, TakeScreenshotService is the only class the
            // lookup can resolve.
            this.mapOfClassOfAndProviderOfServiceProvider = dagger.internal.MapProviderFactory.builder(1)
                    .put(TakeScreenshotService.class, takeScreenshotServiceProvider)
                    .build();

            // Cached, so every inject() and getContextComponentHelper() call on this child sees
            // the same lookup.
            this.contextComponentResolverProvider = dagger.internal.DoubleCheck.provider(MapServiceLookupFactory.create(mapOfClassOfAndProviderOfServiceProvider));
            // Cached, so createDependency() returns the same object for the life of this child.
            this.dependencyProvider = dagger.internal.DoubleCheck.provider(DependencyFactory.create(ActivityLifecycleHelper.create(), this.referenceGlobalRootComponentImpl.provideMainHandlerProvider, this.referenceGlobalRootComponentImpl.provideMainExecutorProvider, this.provideBackgroundExecutorProvider, this.referenceGlobalRootComponentImpl.provideUiEventLoggerProvider, this.featureFlagsReleaseProvider));
        }

        /**
         * Hands this child's single lookup to SmartShotInjector and returns the same instance it
         * was given.
         */
        private SmartShotAppComponentFactoryBase injectFensaBexAppComponentFactoryBase(SmartShotAppComponentFactoryBase instance) {
            SmartShotInjector.inject(instance, (ServiceLookup) contextComponentResolverProvider.get());
            return instance;
        }

        @Override
        public Dependency createDependency() {
            // The cast is needed because the field is a raw Provider.
            return (Dependency) dependencyProvider.get();
        }

        /**
         * Not declared in ReferenceFensaBexComponent; returns the same lookup that inject passes
         * on.
         */
        public ServiceLookup getContextComponentHelper() {
            return (ServiceLookup) contextComponentResolverProvider.get();
        }

        @Override
        public void inject(SmartShotAppComponentFactoryBase factory) {
            injectFensaBexAppComponentFactoryBase(factory);
        }
    }

    /**
     * Binds child builders to one root; build() can be called repeatedly, and each call makes a
     * new child.
     */
    private static final class ReferenceFensaBexComponentBuilder implements ReferenceFensaBexComponent.Builder {

        private final ReferenceGlobalRootComponentImpl referenceGlobalRootComponentImpl;

        private ReferenceFensaBexComponentBuilder(ReferenceGlobalRootComponentImpl referenceGlobalRootComponentImpl) {
            this.referenceGlobalRootComponentImpl = referenceGlobalRootComponentImpl;
        }

        @Override
        public ReferenceFensaBexComponent build() {
            return new ReferenceFensaBexComponentImpl(referenceGlobalRootComponentImpl);
        }
    }

    /**
     * Collects the two required inputs; build() fails until both are set.
     */
    private static final class Builder implements ReferenceRootComponent.Builder {

        private Context context;

        private Boolean instrumentationTest;

        private Builder() {
        }

        @Override
        public Builder setContext(Context contextParam) {
            // checkNotNull throws NullPointerException for a null Context, so the failure happens
            // here rather than later inside the graph.
            this.context = dagger.internal.Preconditions.checkNotNull(contextParam);
            return this;
        }

        @Override
        public Builder setInstrumentationTest(boolean instrumentationTestParam) {
            // The boolean is boxed, so this check always passes; the field stays null only until
            // this setter is called.
            this.instrumentationTest = dagger.internal.Preconditions.checkNotNull(instrumentationTestParam);
            return this;
        }

        @Override
        public ReferenceRootComponent build() {
            // Each requirement throws IllegalStateException if its setter was never called.
            dagger.internal.Preconditions.checkBuilderRequirement(context, Context.class);
            dagger.internal.Preconditions.checkBuilderRequirement(instrumentationTest, Boolean.class);
            // Every build() makes a separate root, so two builds never share cached services.
            return new ReferenceGlobalRootComponentImpl(new UiEventLoggerModule(), context, instrumentationTest);
        }
    }
}
