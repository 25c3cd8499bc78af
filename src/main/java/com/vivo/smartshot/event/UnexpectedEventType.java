package com.vivo.smartshot.event;

/**
 * Kinds of events.UnexpectedEvent.
 */
public enum UnexpectedEventType {
    INCALL_COMMING
}
