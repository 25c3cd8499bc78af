package com.vivo.smartshot.edit;

/**
 * A marker interface.
 */
public interface EditMarker {
}
