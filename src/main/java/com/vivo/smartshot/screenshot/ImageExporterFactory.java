/*
 * Dagger factory for ImageExporter. get() draws a ContentResolver and a FeatureFlags from its two
 * providers on every call and builds a fresh exporter through newInstance.
 */
package com.vivo.smartshot.screenshot;

import android.content.ContentResolver;

import com.vivo.smartshot.flags.FeatureFlags;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ImageExporterFactory implements Factory {
    private final Provider resolverProvider;

    private final Provider flagsProvider;

    public ImageExporterFactory(
            Provider resolverProvider,
            Provider flagsProvider
    ) {
        this.resolverProvider = resolverProvider;
        this.flagsProvider = flagsProvider;
    }

    public static ImageExporterFactory create(
            Provider resolverProvider,
            Provider flagsProvider
    ) {
        return new ImageExporterFactory(
                resolverProvider,
                flagsProvider
        );
    }

    public static ImageExporter newInstance(ContentResolver resolver, FeatureFlags flags) {
        return new ImageExporter(
                resolver,
                flags
        );
    }

    @Override
    public ImageExporter get() {
        // Raw providers mean the casts are where a mismatched binding would throw a
        // ClassCastException.
        return newInstance(
                (ContentResolver) resolverProvider.get(),
                (FeatureFlags) flagsProvider.get()
        );
    }
}
