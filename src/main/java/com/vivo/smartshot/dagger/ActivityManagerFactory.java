/*
 * Supplies the ActivityManager to the dependency graph. get() takes the current Context from the
 * injected provider and passes it to the static method, which asks SystemServiceModule for the
 * service.
 */
package com.vivo.smartshot.dagger;

import android.app.ActivityManager;
import android.content.Context;

import javax.inject.Provider;

public final class ActivityManagerFactory implements dagger.internal.Factory<ActivityManager> {
  private final Provider<Context> provider;

  public ActivityManagerFactory(Provider<Context> provider) {
    this.provider = provider;
  }

  @Override
  public ActivityManager get() {
    return provideActivityManager(provider.get());
  }

  public static ActivityManagerFactory create(Provider<Context> provider) {
    return new ActivityManagerFactory(provider);
  }

  public static ActivityManager provideActivityManager(Context context) {
    // If the lookup returns null, this throws, so a null service never reaches an injection site.
    return dagger.internal.Preconditions.checkNotNullFromProvides(SystemServiceModule.getActivityManager(context));
  }
}
