/*
 * Reports whether the device is running in the user test harness. get() boxes the flag, and a lazy
 * holder supplies one shared factory instance.
 */
package com.vivo.smartshot.dagger;

public final class TestHarnessProvider implements dagger.internal.Factory<Boolean> {

  private abstract static class InstanceHolder {
    private static final TestHarnessProvider INSTANCE = new TestHarnessProvider();
  }

  @Override
  public Boolean get() {
    return isTestHarness();
  }

  public static TestHarnessProvider getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean isTestHarness() {
    boolean result = SystemServiceModule.isRunningInTestHarness();
    return result;
  }
}
