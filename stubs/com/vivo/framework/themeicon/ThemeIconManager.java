// Stand-in for com.vivo.framework.themeicon.ThemeIconManager, the vendor framework's theme service client
// (absent from android-all). This host has no vendor theme service: the fillet level is the standard
// level 1 (the one the code draws at its base corner radius) and never changes, so registered listeners are
// kept but never called; there is no system colour wheel. Only the members the code calls are here.
package com.vivo.framework.themeicon;

import java.util.concurrent.CopyOnWriteArrayList;

import vivo.app.themeicon.SystemFilletListener;

public class ThemeIconManager {
    private static final int STANDARD_FILLET_LEVEL = 1;
    private static final ThemeIconManager INSTANCE = new ThemeIconManager();

    private final CopyOnWriteArrayList<SystemFilletListener> filletListeners = new CopyOnWriteArrayList<>();

    private ThemeIconManager() {
    }

    public static ThemeIconManager getInstance() {
        return INSTANCE;
    }

    public int getSystemFilletLevel() {
        return STANDARD_FILLET_LEVEL;
    }

    public int[] getSystemColorWheelIntArray() {
        return null;
    }

    public void registerSystemFilletChangeListener(SystemFilletListener listener) {
        if (listener != null) {
            filletListeners.addIfAbsent(listener);
        }
    }

    public void unregisterSystemFilletChangeListener(SystemFilletListener listener) {
        filletListeners.remove(listener);
    }
}
