package com.vivo.smartshot.screenshot;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that constructs a new ScreenshotNotificationManager on every get(), taking the
 * Context from the provider at call time.
 */
public final class ScreenshotHelperFactory2 implements Factory<ScreenshotNotificationManager> {

  private final Provider<Context> provider;

  public ScreenshotHelperFactory2(Provider<Context> provider) {
    this.provider = provider;
  }

  public static ScreenshotHelperFactory2 create(Provider<Context> provider) {
    return new ScreenshotHelperFactory2(provider);
  }

  public static ScreenshotNotificationManager newInstance(Context context) {
    return new ScreenshotNotificationManager(context);
  }

  @Override
  public ScreenshotNotificationManager get() {
    return newInstance(provider.get());
  }
}
