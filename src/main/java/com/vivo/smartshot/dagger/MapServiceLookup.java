/*
 * Resolves a service by class name. The name is loaded as a Class, which is then used as the key
 * into the injected map, and the matching provider is asked for an instance.
 */
package com.vivo.smartshot.dagger;

import android.app.Service;

import java.util.Map;

import javax.inject.Provider;

public class MapServiceLookup implements ServiceLookup {

  private final Map<Class<?>, Provider<Service>> mServices;

  MapServiceLookup(Map<Class<?>, Provider<Service>> services) {
    mServices = services;
  }

  private Object instantiateService(String className,
      Map<Class<?>, Provider<Service>> services) {
    try {
      // A name that cannot be loaded ends in the catch and returns null.
      Class<?> cls = Class.forName(className);
      Provider<Service> provider = services.get(cls);
      // A loaded class with no map entry also returns null; otherwise the provider decides whether
      // a new service is made.
      return provider == null ? null : provider.get();
    } catch (ClassNotFoundException ex) {
      return null;
    }
  }

  @Override
  public Service createService(String className) {
    return (Service) instantiateService(className, mServices);
  }
}
