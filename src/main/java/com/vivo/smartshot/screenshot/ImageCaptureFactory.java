package com.vivo.smartshot.screenshot;

import android.app.IActivityTaskManager;
import android.view.IWindowManager;

import kotlinx.coroutines.CoroutineDispatcher;

import inject.InstanceProvider;

import dagger.internal.Factory;

/**
 * Dagger factory. Each get() resolves all three providers and builds a new ImageCaptureImpl. A
 * provider returning the wrong type fails with ClassCastException.
 */
public final class ImageCaptureFactory implements Factory {
    private final InstanceProvider windowManagerProvider;

    private final InstanceProvider activityTaskManagerProvider;

    private final InstanceProvider dispatcherProvider;

    @Override
    public ImageCaptureImpl get() {
        // The cast order must match the newInstance parameters: window manager, activity task
        // manager, dispatcher.
        return newInstance((IWindowManager) this.windowManagerProvider.get(),
                (IActivityTaskManager) this.activityTaskManagerProvider.get(),
                (CoroutineDispatcher) this.dispatcherProvider.get());
    }

    public ImageCaptureFactory(InstanceProvider windowManagerProvider, InstanceProvider activityTaskManagerProvider,
            InstanceProvider dispatcherProvider) {
        this.windowManagerProvider = windowManagerProvider;
        this.activityTaskManagerProvider = activityTaskManagerProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    public static ImageCaptureFactory create(InstanceProvider windowManagerProvider,
            InstanceProvider activityTaskManagerProvider, InstanceProvider dispatcherProvider) {
        return new ImageCaptureFactory(windowManagerProvider, activityTaskManagerProvider, dispatcherProvider);
    }

    public static ImageCaptureImpl newInstance(IWindowManager windowManager, IActivityTaskManager activityTaskManager,
            CoroutineDispatcher dispatcher) {
        return new ImageCaptureImpl(windowManager, activityTaskManager, dispatcher);
    }
}
