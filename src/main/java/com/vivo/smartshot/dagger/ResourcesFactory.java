/*
 * Supplies the Resources of the Context the injected provider returns; get() resolves the Context
 * on each call.
 */
package com.vivo.smartshot.dagger;

import android.content.Context;
import android.content.res.Resources;

import javax.inject.Provider;

public final class ResourcesFactory implements dagger.internal.Factory<Resources> {
  private final Provider<Context> provider;

  public ResourcesFactory(Provider<Context> provider) {
    this.provider = provider;
  }

  @Override
  public Resources get() {
    return provideResources(provider.get());
  }

  public static ResourcesFactory create(Provider<Context> provider) {
    return new ResourcesFactory(provider);
  }

  /**
   * Unlike most factories here, the root does not cache this provider, so each get() asks the
   * Context again.
   */
  public static Resources provideResources(Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(SystemServiceModule.getResources(context));
  }
}
