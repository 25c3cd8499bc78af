/*
 * Dagger factory that builds a new ScreenshotController on each get() from twelve providers,
 * resolved in the order of the controller constructor's parameters. create() and the constructor
 * just store the providers, and provide() can be called directly with ready objects. Because each
 * get() creates a new controller, each call also creates a new window context and a new sound
 * player with its own handler thread.
 */
package com.vivo.smartshot.screenshot;

import android.app.ActivityManager;
import android.content.Context;
import android.os.UserManager;

import com.android.internal.logging.UiEventLogger;
import com.vivo.smartshot.flags.FeatureFlags;
import com.vivo.smartshot.settings.ItemCounter;

import java.util.concurrent.Executor;

import dagger.internal.Factory;

import javax.inject.Provider;

 public final class ScreenshotControllerFactory implements Factory {
   private final Provider contextProvider;

   private final Provider flagsProvider;

   private final Provider notificationHelperProvider;

   private final Provider uiEventLoggerProvider;

   /**
    * Feeds the ImageCapture that performs every bitmap capture.
    */
   private final Provider imageProcessorProvider;

   private final Provider executorProvider;

   private final Provider activityManagerProvider;

   private final Provider smartActionsProvider;

   private final Provider userManagerProvider;

   /**
    * Feeds the DisplayInfo the controller uses to request assist content for a task.
    */
   private final Provider actionControllerProvider;

   /**
    * Feeds the ItemCounter whose getItemCount() the controller uses as the target display ID.
    */
   private final Provider settingsProvider;

   /**
    * Feeds the ScreenshotThumbnailWindow that the controller hands finished screenshot data to.
    */
   private final Provider dataManagerProvider;

   /**
    * Parameter order here, in create() and in provide() must stay the same; the providers are raw,
    * so a swap compiles and fails only when get() casts.
    */
   public ScreenshotControllerFactory(Provider contextProvider, Provider flagsProvider
     , Provider notificationHelperProvider, Provider uiEventLoggerProvider
     , Provider imageProcessorProvider, Provider executorProvider, Provider activityManagerProvider
     , Provider smartActionsProvider, Provider userManagerProvider
     , Provider actionControllerProvider, Provider settingsProvider
     , Provider dataManagerProvider) {

     this.contextProvider = contextProvider;
     this.flagsProvider = flagsProvider;
     this.notificationHelperProvider = notificationHelperProvider;
     this.uiEventLoggerProvider = uiEventLoggerProvider;
     this.imageProcessorProvider = imageProcessorProvider;
     this.executorProvider = executorProvider;
     this.activityManagerProvider = activityManagerProvider;
     this.smartActionsProvider = smartActionsProvider;
     this.userManagerProvider = userManagerProvider;
     this.actionControllerProvider = actionControllerProvider;
     this.settingsProvider = settingsProvider;
     this.dataManagerProvider = dataManagerProvider;
 }

   public static ScreenshotControllerFactory create(Provider contextProvider, Provider flagsProvider, Provider notificationHelperProvider, Provider uiEventLoggerProvider, Provider imageProcessorProvider, Provider executorProvider, Provider activityManagerProvider, Provider smartActionsProvider, Provider userManagerProvider, Provider actionControllerProvider, Provider settingsProvider, Provider dataManagerProvider) {
     return new ScreenshotControllerFactory(contextProvider, flagsProvider, notificationHelperProvider, uiEventLoggerProvider, imageProcessorProvider, executorProvider, activityManagerProvider, smartActionsProvider, userManagerProvider, actionControllerProvider, settingsProvider, dataManagerProvider);
   }

   /**
    * Only forwards to the controller constructor, which does the real work, including looking up
    * the target display.
    */
   public static ScreenshotController provide(Context context, FeatureFlags featureFlags
     , ScreenshotNotificationManager notificationHelper, UiEventLogger uiEventLogger
     , ImageCapture imageProcessor, Executor executor, ActivityManager activityManager
     , ScreenshotNotificationSmartActionsProvider smartActionsProvider, UserManager userManager
     , DisplayInfo actionController, ItemCounter settingsProvider
     , ScreenshotThumbnailWindow dataManager) {

     return new ScreenshotController(context, featureFlags, notificationHelper, uiEventLogger, imageProcessor, executor, activityManager, smartActionsProvider, userManager, actionController, settingsProvider, dataManager);
   }

   @Override
   public ScreenshotController get() {
     // Each provider is called once per get(), in declaration order, and its result is cast to the
     // type provide() expects; a mis-wired provider fails here with a ClassCastException.
     return provide((Context)this.contextProvider.get()
       , (FeatureFlags)this.flagsProvider.get()
       , (ScreenshotNotificationManager)this.notificationHelperProvider.get()
       , (UiEventLogger)this.uiEventLoggerProvider.get()
       , (ImageCapture)this.imageProcessorProvider.get()
       , (Executor)this.executorProvider.get()
       , (ActivityManager)this.activityManagerProvider.get()
       , (ScreenshotNotificationSmartActionsProvider)this.smartActionsProvider.get()
       , (UserManager)this.userManagerProvider.get()
       , (DisplayInfo)this.actionControllerProvider.get(), (ItemCounter)this.settingsProvider.get()
       , (ScreenshotThumbnailWindow)this.dataManagerProvider.get());
   }
 }
