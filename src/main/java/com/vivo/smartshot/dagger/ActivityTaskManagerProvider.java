/*
 * Supplies the process-wide IActivityTaskManager binder. No Context is needed, so one stateless
 * factory instance serves every caller through getInstance().
 */
package com.vivo.smartshot.dagger;

import android.app.IActivityTaskManager;

public final class ActivityTaskManagerProvider implements dagger.internal.Factory<IActivityTaskManager> {

  /**
   * The JVM initializes this holder only on first access from getInstance(), so the single
   * instance is created lazily.
   */
  private abstract static class InstanceHolder {
    private static final ActivityTaskManagerProvider INSTANCE = new ActivityTaskManagerProvider();
  }

  @Override
  public IActivityTaskManager get() {
    return provideActivityTaskManager();
  }

  public static ActivityTaskManagerProvider getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static IActivityTaskManager provideActivityTaskManager() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(SystemServiceModule.getActivityTaskManager());
  }
}
