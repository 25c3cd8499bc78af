/*
 * Contract for panels that can be made visible or hidden on demand.
 */
package com.vivo.smartshot.edit.view;

public interface ShowHideable {
    void show();

    void hide();
}
