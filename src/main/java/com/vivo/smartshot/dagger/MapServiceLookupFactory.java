/*
 * Supplies a MapServiceLookup built from the map its provider returns. get() reads the map and
 * wraps it in a new lookup on each call, and the root graph caches the result with DoubleCheck.
 */
package com.vivo.smartshot.dagger;

import android.app.Service;

import java.util.Map;

import javax.inject.Provider;

public final class MapServiceLookupFactory implements dagger.internal.Factory<MapServiceLookup> {

  private final Provider<Map<Class<?>, Provider<Service>>> provider;

  public MapServiceLookupFactory(
      Provider<Map<Class<?>, Provider<Service>>> provider) {
    this.provider = provider;
  }

  @Override
  public MapServiceLookup get() {
    return newMapServiceLookup(provider.get());
  }

  public static MapServiceLookupFactory create(
      Provider<Map<Class<?>, Provider<Service>>> provider) {
    return new MapServiceLookupFactory(provider);
  }

  public static MapServiceLookup newMapServiceLookup(
      Map<Class<?>, Provider<Service>> services) {
    // The map's values stay providers, so no service is created at this point.
    return new MapServiceLookup(services);
  }
}
