/*
 * Supplies the DevicePolicyManager for the Context the injected provider returns. get() resolves
 * the Context on each call and delegates to the static method, which throws instead of returning
 * null.
 */
package com.vivo.smartshot.dagger;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import javax.inject.Provider;

public final class DevicePolicyManagerFactory implements dagger.internal.Factory<DevicePolicyManager> {
  private final Provider<Context> provider;

  public DevicePolicyManagerFactory(Provider<Context> provider) {
    this.provider = provider;
  }

  @Override
  public DevicePolicyManager get() {
    return provideDevicePolicyManager(provider.get());
  }

  public static DevicePolicyManagerFactory create(Provider<Context> provider) {
    return new DevicePolicyManagerFactory(provider);
  }

  /**
   * Can be called directly, bypassing the provider, when a Context is already available.
   */
  public static DevicePolicyManager provideDevicePolicyManager(Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(SystemServiceModule.getDevicePolicyManager(context));
  }
}
