/*
 * Supplies the ContentResolver of the Context that the injected provider returns. get() resolves
 * the Context on each call, and the static method does the lookup, throwing if it yields null.
 */
package com.vivo.smartshot.dagger;

import android.content.ContentResolver;
import android.content.Context;

import javax.inject.Provider;

public final class ContentResolverFactory implements dagger.internal.Factory<ContentResolver> {
  private final Provider<Context> provider;

  public ContentResolverFactory(Provider<Context> provider) {
    this.provider = provider;
  }

  @Override
  public ContentResolver get() {
    return provideContentResolver(provider.get());
  }

  public static ContentResolverFactory create(Provider<Context> provider) {
    return new ContentResolverFactory(provider);
  }

  /**
   * Can be called directly, without a Provider, when a Context is already at hand.
   */
  public static ContentResolver provideContentResolver(Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(SystemServiceModule.getContentResolver(context));
  }
}
