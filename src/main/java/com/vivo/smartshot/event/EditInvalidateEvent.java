package com.vivo.smartshot.event;

/**
 * Type 1: the thumbnail enter animation started (data = its elapsedRealtime start);
 * type 2: it finished.
 */
public class EditInvalidateEvent {
    public int type;
    public Long data;

    public EditInvalidateEvent(int type) {
        this.type = type;
    }
}
