/*
 * Callback receiving a new rotation value as an int.
 */
package com.vivo.smartshot.listener;

public interface RotationListener {
    void onRotationChanged(int rotation);
}
