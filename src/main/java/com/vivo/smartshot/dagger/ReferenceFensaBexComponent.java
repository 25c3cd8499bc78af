package com.vivo.smartshot.dagger;

/**
 * Adds nothing to FensaBexAppComponent; DaggerReferenceGlobalRootComponent builds its
 * implementation.
 */
public interface ReferenceFensaBexComponent extends FensaBexAppComponent{

    /**
     * Factory for building a {@link ReferenceFensaBexComponent}.
     */
    interface Builder extends FensaBexAppComponent.Builder {
    }
}
