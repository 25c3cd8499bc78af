// Stand-in for the vendor framework's VivoAppHoverModeManager (com.vivo.framework.hovermode), which
// knows whether the hover-mode (half-folded) app view is showing. Plain Android has no hover mode,
// so it is never visible here.
package com.vivo.framework.hovermode;

public class VivoAppHoverModeManager {
    private static final VivoAppHoverModeManager INSTANCE = new VivoAppHoverModeManager();

    public static VivoAppHoverModeManager getInstance() {
        return INSTANCE;
    }

    public boolean isVisible() {
        return false;
    }
}
