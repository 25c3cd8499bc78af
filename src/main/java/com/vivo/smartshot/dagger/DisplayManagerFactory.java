/*
 * Supplies the DisplayManager for the Context the injected provider returns. get() resolves the
 * Context on each call, and the static method throws if the lookup yields null.
 */
package com.vivo.smartshot.dagger;

import android.content.Context;
import android.hardware.display.DisplayManager;

import javax.inject.Provider;

public final class DisplayManagerFactory implements dagger.internal.Factory<DisplayManager> {
  private final Provider<Context> provider;

  public DisplayManagerFactory(Provider<Context> provider) {
    this.provider = provider;
  }

  @Override
  public DisplayManager get() {
    return provideDisplayManager(provider.get());
  }

  public static DisplayManagerFactory create(Provider<Context> provider) {
    return new DisplayManagerFactory(provider);
  }

  /**
   * The root component caches this factory's provider, so the lookup runs once per root.
   */
  public static DisplayManager provideDisplayManager(Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(SystemServiceModule.getDisplayManager(context));
  }
}
