/*
 * Dagger factory for RequestProcessor: create() stores four providers and get() combines their
 * current values through provide(), which can also be called directly with ready objects.
 */
package com.vivo.smartshot.screenshot;

import com.vivo.smartshot.flags.FeatureFlags;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

 /**
  * Each get() resolves the image capture, the content provider, the flags and the CoroutineScope scope, and
  * builds a new RequestProcessor.
  */
 public final class RequestProcessorFactory implements Factory {
   private final Provider storeProvider;

   private final Provider serviceProvider;

   private final Provider flagsProvider;

   private final Provider scopeProvider;

   public RequestProcessorFactory(Provider storeProvider, Provider serviceProvider, Provider flagsProvider, Provider scopeProvider) {
     this.storeProvider = storeProvider;
     this.serviceProvider = serviceProvider;
     this.flagsProvider = flagsProvider;
     this.scopeProvider = scopeProvider;
   }

   public static RequestProcessorFactory create(Provider storeProvider
     , Provider serviceProvider, Provider flagsProvider
     , Provider scopeProvider) {

     return new RequestProcessorFactory(storeProvider, serviceProvider, flagsProvider, scopeProvider);
   }

   /**
    * Argument order matches the RequestProcessor constructor; the store provider feeds
    * ImageCapture and the service provider feeds DisplayContentProvider, so renaming should keep
    * that pairing.
    */
   public static RequestProcessor provide(ImageCapture store, DisplayContentProvider service, FeatureFlags flags, CoroutineScope scope) {
     return new RequestProcessor(store, service, flags, scope);
   }

   @Override
   public RequestProcessor get() {
     // Providers are resolved in constructor order; because Provider is raw, a mis-wired provider
     // shows up as a ClassCastException here rather than at compile time.
     return provide((ImageCapture)this.storeProvider.get()
       , (DisplayContentProvider)this.serviceProvider.get()
       , (FeatureFlags)this.flagsProvider.get()
       , (CoroutineScope)this.scopeProvider.get());
   }
 }
