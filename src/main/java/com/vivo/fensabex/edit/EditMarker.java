package com.vivo.fensabex.edit;

/**
 * A marker interface.
 */
public interface EditMarker {
}
