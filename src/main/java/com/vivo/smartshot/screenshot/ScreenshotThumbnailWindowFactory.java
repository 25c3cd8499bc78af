/*
 * Dagger factory for ScreenshotThumbnailWindow. Each get() draws a Context, an ImageExporter and a
 * MessageContainerController from its providers and builds a new window through newInstance, so
 * the providers decide whether these dependencies are shared.
 */
package com.vivo.smartshot.screenshot;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ScreenshotThumbnailWindowFactory implements Factory {
    private final Provider contextProvider;

    private final Provider exporterProvider;

    private final Provider controllerProvider;

    public ScreenshotThumbnailWindowFactory(
            Provider contextProvider,
            Provider exporterProvider,
            Provider controllerProvider
            ) {
        this.contextProvider = contextProvider;
        this.exporterProvider = exporterProvider;
        this.controllerProvider = controllerProvider;
    }

    public static ScreenshotThumbnailWindowFactory create(
            Provider contextProvider,
            Provider exporterProvider,
            Provider controllerProvider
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
        // Raw providers are cast here, so a provider of the wrong type fails with a
        // ClassCastException on the first get().
        return newInstance(
                (Context) contextProvider.get(),
                (ImageExporter) exporterProvider.get(),
                (MessageContainerController) controllerProvider.get()
        );
    }
}
