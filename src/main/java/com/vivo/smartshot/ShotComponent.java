package com.vivo.smartshot;

import com.vivo.smartshot.dagger.FensaBexAppComponent;

/**
 * What ComponentHolder returns once the graph is built: the app component of the root.
 */
public final class ShotComponent {
    private final FensaBexAppComponent fensaBexComponent;

    public ShotComponent(FensaBexAppComponent fensaBexComponent) {
        this.fensaBexComponent = fensaBexComponent;
    }

    public FensaBexAppComponent getFensaBexComponent() {
        return fensaBexComponent;
    }
}
