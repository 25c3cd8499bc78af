/*
 * Supplies the UserManager for the Context the injected provider returns. get() resolves the
 * Context on each call and delegates to the static method, which throws on a null result.
 */
package com.vivo.smartshot.dagger;

import android.content.Context;
import android.os.UserManager;

import javax.inject.Provider;

public final class UserManagerFactory implements dagger.internal.Factory<UserManager> {
  private final Provider<Context> provider;

  public UserManagerFactory(Provider<Context> provider) {
    this.provider = provider;
  }

  @Override
  public UserManager get() {
    return provideUserManager(provider.get());
  }

  public static UserManagerFactory create(Provider<Context> provider) {
    return new UserManagerFactory(provider);
  }

  /**
   * The root caches this factory's provider, so all children share one UserManager.
   */
  public static UserManager provideUserManager(Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(SystemServiceModule.getUserManager(context));
  }
}
