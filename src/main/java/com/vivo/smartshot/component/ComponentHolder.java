package com.vivo.smartshot.component;

import android.content.Context;

import com.vivo.smartshot.ShotComponent;
import com.vivo.smartshot.SmartShotAppComponentFactoryBase;
import com.vivo.smartshot.dagger.DaggerReferenceGlobalRootComponent;
import com.vivo.smartshot.dagger.FensaBexAppComponent;
import com.vivo.smartshot.dagger.GlobalRootComponent;

/**
 * Builds the component graph once the Application has a context, and injects the factory that
 * created the Application so it can create services through the graph.
 */
public class ComponentHolder {
    private final SmartShotAppComponentFactoryBase factory;

    public ComponentHolder(SmartShotAppComponentFactoryBase factory) {
        this.factory = factory;
    }

    public ShotComponent onContextAvailable(Context context) {
        GlobalRootComponent rootComponent = DaggerReferenceGlobalRootComponent.builder()
                .setContext(context)
                .setInstrumentationTest(false)
                .build();
        FensaBexAppComponent fensaBexComponent = rootComponent.getSysUIComponent().build();
        fensaBexComponent.inject(factory);
        return new ShotComponent(fensaBexComponent);
    }
}
