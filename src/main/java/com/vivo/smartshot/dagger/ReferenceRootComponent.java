/*
 * Root component type that adds nothing to GlobalRootComponent; its nested builder only narrows
 * the builder type.
 */
package com.vivo.smartshot.dagger;

public interface ReferenceRootComponent extends GlobalRootComponent{

    /**
     * Builder for a ReferenceRootComponent.
     */
    interface Builder extends GlobalRootComponent.Builder {
    }

}
