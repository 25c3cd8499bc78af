/*
 * Supplies the PackageManager for the Context the injected provider returns. get() resolves the
 * Context on each call and delegates to the static method, which throws on a null result.
 */
package com.vivo.smartshot.dagger;

import android.content.Context;
import android.content.pm.PackageManager;

import javax.inject.Provider;

public final class PackageManagerFactory implements dagger.internal.Factory<PackageManager> {
  private final Provider<Context> provider;

  public PackageManagerFactory(Provider<Context> provider) {
    this.provider = provider;
  }

  @Override
  public PackageManager get() {
    return providePackageManager(provider.get());
  }

  public static PackageManagerFactory create(Provider<Context> provider) {
    return new PackageManagerFactory(provider);
  }

  /**
   * The root caches this factory's provider, so one PackageManager is fetched per root.
   */
  public static PackageManager providePackageManager(Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(SystemServiceModule.getPackageManager(context));
  }
}
