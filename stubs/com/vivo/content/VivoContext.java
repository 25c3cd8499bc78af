// Stand-in for com.vivo.content.VivoContext, the vendor framework's system-service names (absent from
// android-all). Only the member the code uses is here.
package com.vivo.content;

public final class VivoContext {
    /** Name of the vendor multi-display service for Context.getSystemService. */
    public static final String MULTI_DISPLAY_SERVICE = "multidisplay";

    private VivoContext() {
    }
}
