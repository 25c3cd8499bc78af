package com.vivo.smartshot.utils;

import android.os.Looper;

/**
 * Asserts on which thread a piece of work runs.
 */
public final class ThreadChecker {

    private ThreadChecker() {
    }

    /**
     * Throws unless called on the main thread (the screenshot flow runs there).
     */
    public static void check() {
        if (!Looper.getMainLooper().isCurrentThread()) {
            throw new IllegalStateException("called off the main thread: " + Thread.currentThread().getName());
        }
    }

    /**
     * Throws when called on the main thread (display events are handled on a background handler).
     */
    public static void checkThread() {
        if (Looper.getMainLooper().isCurrentThread()) {
            throw new IllegalStateException("called on the main thread");
        }
    }
}
