/*
 * Supplies the process-wide IWindowManager through SystemServiceModule. No Context is involved, so
 * one stateless instance from the lazy holder serves all callers.
 */
package com.vivo.smartshot.dagger;

import android.view.IWindowManager;

public final class WindowManagerProvider implements dagger.internal.Factory<IWindowManager> {

  private abstract static class InstanceHolder {
    private static final WindowManagerProvider INSTANCE = new WindowManagerProvider();
  }

  @Override
  public IWindowManager get() {
    return provideWindowManager();
  }

  public static WindowManagerProvider getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static IWindowManager provideWindowManager() {
    // Throws if the window manager service lookup comes back null.
    return dagger.internal.Preconditions.checkNotNullFromProvides(SystemServiceModule.getWindowManagerService());
  }
}
