package com.vivo.smartshot.dagger;

import android.app.Service;

/**
 * Basic interface for context component resolver.
 */
public interface ServiceLookup {
    /**
     * Request a new {@link Service} to be constructed by the component.
     */
    Service createService(String className);
}
