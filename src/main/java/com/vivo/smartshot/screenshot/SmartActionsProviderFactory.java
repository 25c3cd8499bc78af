/*
 * Dagger factory whose single shared instance returns a new smart actions provider from
 * ScreenshotModule on every get(), checked non-null.
 */
package com.vivo.smartshot.screenshot;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

 public final class SmartActionsProviderFactory implements Factory {
   public static SmartActionsProviderFactory create() {
     return SmartActionsProviderFactory.InstanceHolder.INSTANCE;
   }

   public static ScreenshotNotificationSmartActionsProvider provideSmartActionsProvider() {
     return Preconditions.checkNotNullFromProvides(ScreenshotModule.createSmartActionsProvider());
   }

   @Override
   public ScreenshotNotificationSmartActionsProvider get() {
     return provideSmartActionsProvider();
   }

   /**
    * Holder class, so the shared instance is created on first use of create(), through class
    * initialization.
    */
   private static abstract class InstanceHolder {
     private static final SmartActionsProviderFactory INSTANCE = new SmartActionsProviderFactory();
   }
 }
