package com.vivo.smartshot.screenshot;

import android.content.Context;

import inject.InstanceProvider;

import dagger.internal.Factory;

/**
 * Dagger factory. Each get() builds a new window, and the window's constructor initialises views
 * and registers listeners every time.
 */
public final class ScreenshotThumbnailWindowFactory implements Factory {
    private final InstanceProvider contextProvider;

    private final InstanceProvider exporterProvider;

    private final InstanceProvider controllerProvider;

    public ScreenshotThumbnailWindowFactory(
            InstanceProvider contextProvider,
            InstanceProvider exporterProvider,
            InstanceProvider controllerProvider
            ) {
        this.contextProvider = contextProvider;
        this.exporterProvider = exporterProvider;
        this.controllerProvider = controllerProvider;
    }

    public static ScreenshotThumbnailWindowFactory create(
            InstanceProvider contextProvider,
            InstanceProvider exporterProvider,
            InstanceProvider controllerProvider
    ) {
        return new ScreenshotThumbnailWindowFactory(
                contextProvider,
                exporterProvider,
                controllerProvider
        );
    }

    public static ScreenshotThumbnailWindow newInstance(Context context, ImageExporter exporter, MessageContainerController controller) {
        return new ScreenshotThumbnailWindow(
                context,
                exporter,
                controller
        );
    }

    @Override
    public ScreenshotThumbnailWindow get() {
        // The providers are resolved in constructor order: context, exporter, controller.
        return newInstance(
                (Context) contextProvider.get(),
                (ImageExporter) exporterProvider.get(),
                (MessageContainerController) controllerProvider.get()
        );
    }
}
