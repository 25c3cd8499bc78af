/*
 * Dagger factory that creates a new ScreenshotHelper on every get() from the current context,
 * UserManager and PackageManager providers; create() only stores the providers.
 */
package com.vivo.smartshot.screenshot;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.UserManager;

import dagger.internal.Factory;

import javax.inject.Provider;

 public final class ScreenshotHelperFactory implements Factory {
   private final Provider contextProvider;

   private final Provider userManagerProvider;

   private final Provider packageManagerProvider;

   public ScreenshotHelperFactory(Provider contextProvider, Provider userManagerProvider, Provider packageManagerProvider) {
     this.contextProvider = contextProvider;
     this.userManagerProvider = userManagerProvider;
     this.packageManagerProvider = packageManagerProvider;
   }

   public static ScreenshotHelperFactory create(Provider contextProvider
     , Provider userManagerProvider, Provider packageManagerProvider)
   {

     return new ScreenshotHelperFactory(contextProvider,  userManagerProvider,  packageManagerProvider);
   }

   /**
    * Usable without Dagger, taking ready objects.
    */
   public static ScreenshotHelper provide(Context context, UserManager userManager, PackageManager packageManager) {
     return new ScreenshotHelper(context, userManager, packageManager);
   }

   @Override
   public ScreenshotHelper get() {
     // Raw providers mean the casts are checked only at runtime, so the three providers must be
     // passed to create() in context, user manager, package manager order.
     return provide((Context)this.contextProvider.get()
       , (UserManager)this.userManagerProvider.get(), (PackageManager)this.packageManagerProvider.get());
   }
 }
