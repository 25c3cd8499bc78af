/*
 * Callback with no arguments for a single triggered action.
 */
package com.vivo.smartshot.listener;

public interface ActionCallback {
    void onAction();
}
