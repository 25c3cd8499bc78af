package com.vivo.smartshot;

import android.app.AppComponentFactory;
import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.vivo.smartshot.component.ComponentHolder;
import com.vivo.smartshot.component.ComponentListener;
import com.vivo.smartshot.dagger.ServiceLookup;

/**
 * The manifest's appComponentFactory. It hands the Application a ComponentHolder, which builds the
 * component graph in Application.onCreate and injects the ServiceLookup back into this factory;
 * services listed in that lookup are then created by the graph, all others by the default path.
 */
public class SmartShotAppComponentFactoryBase extends AppComponentFactory {

    /**
     * Set by SmartShotInjector when the Application's component is built.
     */
    ServiceLookup serviceLookup;

    @Override
    public Application instantiateApplication(ClassLoader cl, String className)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Application app = super.instantiateApplication(cl, className);
        ((ComponentListener) app).setComponentHolder(new ComponentHolder(this));
        return app;
    }

    @Override
    public Service instantiateService(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Service service = serviceLookup.createService(className);
        if (service != null) {
            return service;
        }
        return super.instantiateService(cl, className, intent);
    }
}
