/*
 * Dagger factory that builds a new MessageContainerController on every get() from a
 * ScreenshotHelper, a ScreenshotListenerQuery and FeatureFlags, each pulled from its provider at
 * call time. create() and the constructor only store the providers; nothing is resolved until
 * get().
 */
package com.vivo.smartshot.screenshot;

import com.vivo.smartshot.flags.FeatureFlags;

import dagger.internal.Factory;

import javax.inject.Provider;

 public final class MessageContainerControllerFactory implements Factory {
   private final Provider helperProvider;

   private final Provider containerProvider;

   private final Provider flagsProvider;

   public MessageContainerControllerFactory(Provider helperProvider, Provider containerProvider, Provider flagsProvider) {
     this.helperProvider = helperProvider;
     this.containerProvider = containerProvider;
     this.flagsProvider = flagsProvider;
   }

   public static MessageContainerControllerFactory create(Provider helperProvider
     , Provider containerProvider, Provider flagsProvider) {

     return new MessageContainerControllerFactory(helperProvider, containerProvider, flagsProvider);
   }

   public static MessageContainerController provide(ScreenshotHelper helper, ScreenshotListenerQuery container, FeatureFlags flags) {
     return new MessageContainerController(helper, container, flags);
   }

   @Override
   public MessageContainerController get() {
     // The providers are raw, so the casts are checked only at runtime; a provider wired in the
     // wrong position fails here with a ClassCastException.
     return provide((ScreenshotHelper)this.helperProvider.get()
       , (ScreenshotListenerQuery)this.containerProvider.get()
       , (FeatureFlags)this.flagsProvider.get());
   }
 }
