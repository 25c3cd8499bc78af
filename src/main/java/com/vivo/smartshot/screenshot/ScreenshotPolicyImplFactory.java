/*
 * Dagger factory for ScreenshotPolicyImpl. It holds one provider per constructor dependency, and
 * get resolves all five in constructor-argument order and builds a new policy on each call. create
 * wraps the constructor, and newInstance builds a policy directly from already-resolved values.
 */
package com.vivo.smartshot.screenshot;

import android.app.IActivityTaskManager;
import android.content.Context;
import android.os.UserManager;

import com.vivo.smartshot.settings.ItemCounter;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class ScreenshotPolicyImplFactory implements Factory<ScreenshotPolicyImpl> {

  /**
   * None of the providers is read at factory construction; each is resolved only inside get, once
   * per call.
   */
  private final Provider<Context> contextProvider;

  private final Provider<UserManager> userManagerProvider;

  private final Provider<IActivityTaskManager> activityTaskManagerProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private final Provider<ItemCounter> settingsProvider;

  public ScreenshotPolicyImplFactory(Provider<Context> contextProvider,
      Provider<UserManager> userManagerProvider,
      Provider<IActivityTaskManager> activityTaskManagerProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<ItemCounter> settingsProvider) {
    this.contextProvider = contextProvider;
    this.userManagerProvider = userManagerProvider;
    this.activityTaskManagerProvider = activityTaskManagerProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.settingsProvider = settingsProvider;
  }

  /**
   * Equivalent to the constructor and takes the same five providers in the same order.
   */
  public static ScreenshotPolicyImplFactory create(Provider<Context> contextProvider,
      Provider<UserManager> userManagerProvider,
      Provider<IActivityTaskManager> activityTaskManagerProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<ItemCounter> settingsProvider) {
    return new ScreenshotPolicyImplFactory(contextProvider, userManagerProvider,
        activityTaskManagerProvider, dispatcherProvider, settingsProvider);
  }

  /**
   * Bypasses the providers completely, so tests or callers holding concrete instances can build
   * the policy directly.
   */
  public static ScreenshotPolicyImpl newInstance(Context context,
      UserManager userManager,
      IActivityTaskManager activityTaskManager,
      CoroutineDispatcher dispatcher,
      ItemCounter settings) {
    return new ScreenshotPolicyImpl(context, userManager, activityTaskManager, dispatcher,
        settings);
  }

  @Override
  public ScreenshotPolicyImpl get() {
    // No scoping or caching happens here; repeated get calls yield distinct policies, each built
    // from fresh provider results.
    return newInstance(contextProvider.get(), userManagerProvider.get(),
        activityTaskManagerProvider.get(), dispatcherProvider.get(), settingsProvider.get());
  }
}
