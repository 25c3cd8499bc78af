package com.vivo.smartshot.screenrecorder;

/**
 * These codes run in order from -1 (not started) to 9 (aborted), with each in-between state placed
 * between its neighbours.
 */
public enum RecordingState {
    RECORDING_UNSTATED(-1),
    RECORDING_PREPARED(0),
    RECORDING_STARTED(1),
    RECORDING_PAUSING(2),
    RECORDING_PAUSED(3),
    RECORDING_RESUMING(4),
    RECORDING_RESUMED(5),
    RECORDING_STOPPING(6),
    RECORDING_STOPPED(7),
    RECORDING_FINISHED(8),
    RECORDING_ABORT(9);

    private int value;

    RecordingState(int value) {
        this.value = value;
    }
}
