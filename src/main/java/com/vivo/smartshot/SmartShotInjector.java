/*
 * Stores the graph's ServiceLookup in the factory's field, after which instantiateService can look
 * services up in it.
 */
package com.vivo.smartshot;

import com.vivo.smartshot.dagger.ServiceLookup;

/**
 * Members injector of SmartShotAppComponentFactoryBase.
 */
public final class SmartShotInjector {

    private SmartShotInjector() {
    }

    public static void inject(SmartShotAppComponentFactoryBase instance, ServiceLookup serviceLookup) {
        instance.serviceLookup = serviceLookup;
    }
}
