package com.vivo.smartshot.event;

import com.vivo.smartshot.screenrecorder.RecordingState;

/**
 * Carries a new recording state on the EventBus.
 */
public class RecordingStateEvent {
    private final RecordingState state;

    public RecordingStateEvent(RecordingState state) {
        this.state = state;
    }

    public RecordingState getState() {
        return state;
    }
}
