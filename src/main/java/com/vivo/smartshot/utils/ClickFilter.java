package com.vivo.smartshot.utils;

import android.os.SystemClock;

/**
 * Drops repeated clicks: a click within the window after the last accepted one is "fast".
 */
public final class ClickFilter {
    private static final long DEFAULT_WINDOW_MS = 500L;
    private static long lastClickTime;

    private ClickFilter() {
    }

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_WINDOW_MS);
    }

    public static synchronized boolean isFastClick(long windowMs) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < windowMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
