package app.recorder2;

import com.vivo.smartshot.screenrecorder.RecordingState;

/**
 * State is fixed at construction and has no setter; the Uri holder and time range stay null until
 * set, and both flags start false.
 */
public class RecordingSession {
    private UriHolder2 uriHolder;
    /**
     * Overwritten by the constructor, so this default never survives.
     */
    private RecordingState state = RecordingState.RECORDING_UNSTATED;
    private TimeRange timeRange;
    private boolean audioEnabled;
    private boolean cameraEnabled;

    public RecordingSession(RecordingState initialState) {
        this.state = initialState;
    }

    public UriHolder2 getUriHolder() {
        return this.uriHolder;
    }

    public RecordingState getState() {
        return this.state;
    }

    public TimeRange getTimeRange() {
        return this.timeRange;
    }

    public boolean isAudioEnabled() {
        return this.audioEnabled;
    }

    public boolean isCameraEnabled() {
        return this.cameraEnabled;
    }

    public void setUriHolder(UriHolder2 uriHolder) {
        this.uriHolder = uriHolder;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }
}
