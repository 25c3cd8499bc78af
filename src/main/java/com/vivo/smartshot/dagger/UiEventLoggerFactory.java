/*
 * Supplies a UiEventLogger from UiEventLoggerModule, which builds a new UiEventLoggerImpl on every
 * call. The root wraps this factory in DoubleCheck, so each root uses a single logger.
 */
package com.vivo.smartshot.dagger;

import com.android.internal.logging.UiEventLogger;

public final class UiEventLoggerFactory implements dagger.internal.Factory<UiEventLogger> {

  private abstract static class InstanceHolder {
    private static final UiEventLoggerFactory INSTANCE = new UiEventLoggerFactory();
  }

  @Override
  public UiEventLogger get() {
    return provideUiEventLogger();
  }

  public static UiEventLoggerFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static UiEventLogger provideUiEventLogger() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(UiEventLoggerModule.provideUiEventLogger());
  }
}
