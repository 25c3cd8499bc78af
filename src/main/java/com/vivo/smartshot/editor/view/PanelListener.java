/*
 * Callbacks a panel uses to report that it opened or closed.
 */
package com.vivo.smartshot.editor.view;

public interface PanelListener {

    void onOpen();

    void onClose();
}
