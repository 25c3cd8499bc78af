/*
 * Dagger factory that builds an ImageCaptureImpl from a window manager, an activity task manager
 * and a coroutine dispatcher. get() takes one value from each stored provider and passes them to
 * newInstance, so each get() call yields a new instance. The static create and newInstance methods
 * let callers build the factory or the product directly without an instance.
 */
package com.vivo.smartshot.screenshot;

import android.app.IActivityTaskManager;
import android.view.IWindowManager;

import kotlinx.coroutines.CoroutineDispatcher;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ImageCaptureFactory implements Factory {
    private final Provider windowManagerProvider;

    private final Provider activityTaskManagerProvider;

    private final Provider dispatcherProvider;

    @Override
    public ImageCaptureImpl get() {
        // The providers are raw types, so each value is cast here. A provider that returns the
        // wrong type fails with a ClassCastException at this point, not when the factory is built.
        return newInstance((IWindowManager) this.windowManagerProvider.get(),
                (IActivityTaskManager) this.activityTaskManagerProvider.get(),
                (CoroutineDispatcher) this.dispatcherProvider.get());
    }

    public ImageCaptureFactory(Provider windowManagerProvider, Provider activityTaskManagerProvider,
            Provider dispatcherProvider) {
        this.windowManagerProvider = windowManagerProvider;
        this.activityTaskManagerProvider = activityTaskManagerProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    public static ImageCaptureFactory create(Provider windowManagerProvider,
            Provider activityTaskManagerProvider, Provider dispatcherProvider) {
        return new ImageCaptureFactory(windowManagerProvider, activityTaskManagerProvider, dispatcherProvider);
    }

    public static ImageCaptureImpl newInstance(IWindowManager windowManager, IActivityTaskManager activityTaskManager,
            CoroutineDispatcher dispatcher) {
        return new ImageCaptureImpl(windowManager, activityTaskManager, dispatcher);
    }
}
