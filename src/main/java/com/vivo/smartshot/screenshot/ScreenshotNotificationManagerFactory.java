/*
 * Dagger factory that builds a new ScreenshotNotificationManager from the Context provider;
 * newInstance builds one without a provider.
 */
package com.vivo.smartshot.screenshot;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScreenshotNotificationManagerFactory implements Factory<ScreenshotNotificationManager> {

  private final Provider<Context> provider;

  public ScreenshotNotificationManagerFactory(Provider<Context> provider) {
    this.provider = provider;
  }

  public static ScreenshotNotificationManagerFactory create(Provider<Context> provider) {
    return new ScreenshotNotificationManagerFactory(provider);
  }

  public static ScreenshotNotificationManager newInstance(Context context) {
    return new ScreenshotNotificationManager(context);
  }

  @Override
  public ScreenshotNotificationManager get() {
    // Nothing is cached: every get resolves the provider again and constructs a fresh manager.
    return newInstance(provider.get());
  }
}
