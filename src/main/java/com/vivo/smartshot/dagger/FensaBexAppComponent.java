package com.vivo.smartshot.dagger;

import com.vivo.smartshot.Dependency;
import com.vivo.smartshot.SmartShotAppComponentFactoryBase;

/**
 * Component for the FensaBex app.
 */
public interface FensaBexAppComponent {

    /**
     * Creates a Dependency.
     */
    Dependency createDependency();

    /**
     * Does nothing unless overridden; ReferenceFensaBexComponentImpl keeps this default.
     */
    default void init() {}

    /**
     * Builder for {@link FensaBexAppComponent}.
     */
    interface Builder {

        /**
         * In the reference builder, each call makes a new component with its own providers.
         */
        FensaBexAppComponent build();
    }

    /**
     * Member injections into the supplied argument.
     */
    void inject(SmartShotAppComponentFactoryBase factory);

}
