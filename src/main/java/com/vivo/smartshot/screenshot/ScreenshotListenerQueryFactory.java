/*
 * Dagger factory that builds a new ScreenshotListenerQuery on every get() from the current
 * IWindowManager and PackageManager providers; create() only stores them.
 */
package com.vivo.smartshot.screenshot;

import android.content.pm.PackageManager;
import android.view.IWindowManager;

import dagger.internal.Factory;

import javax.inject.Provider;

 public final class ScreenshotListenerQueryFactory implements Factory {
   private final Provider windowManagerProvider;

   private final Provider packageManagerProvider;

   public ScreenshotListenerQueryFactory(Provider windowManagerProvider, Provider packageManagerProvider) {
     this.windowManagerProvider = windowManagerProvider;
     this.packageManagerProvider = packageManagerProvider;
   }

   public static ScreenshotListenerQueryFactory create(Provider windowManagerProvider, Provider packageManagerProvider) {
     return new ScreenshotListenerQueryFactory(windowManagerProvider, packageManagerProvider);
   }

   /**
    * Direct path for callers that already hold both managers.
    */
   public static ScreenshotListenerQuery provide(IWindowManager windowManager, PackageManager packageManager) {
     return new ScreenshotListenerQuery(windowManager, packageManager);
   }

   @Override
   public ScreenshotListenerQuery get() {
     // Raw providers mean a swapped window manager and package manager provider compiles but fails
     // with a ClassCastException here.
     return provide((IWindowManager)this.windowManagerProvider.get(), (PackageManager)this.packageManagerProvider.get());
   }
 }
