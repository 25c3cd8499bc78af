/*
 * Mutable record of one recording: its state, the output URI holder, the time range, and two flags
 * for the XSpace case. Only the constructor sets the state, since it has no setter; the other
 * fields start null or false and are filled in through setters.
 */
package app.recorder2;

import com.vivo.smartshot.screenrecorder.RecordingState;

public class RecordingSession {
    private UriHolder2 uriHolder;
    /**
     * The only constructor overwrites this initial value.
     */
    private RecordingState state = RecordingState.RECORDING_UNSTATED;
    private TimeRange timeRange;
    private boolean inXSpace;
    private boolean startedInXSpace;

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

    public boolean isInXSpace() {
        return this.inXSpace;
    }

    public boolean isStartedInXSpace() {
        return this.startedInXSpace;
    }

    public void setUriHolder(UriHolder2 uriHolder) {
        this.uriHolder = uriHolder;
    }

    public void setInXSpace(boolean inXSpace) {
        this.inXSpace = inXSpace;
    }

    public void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public void setStartedInXSpace(boolean startedInXSpace) {
        this.startedInXSpace = startedInXSpace;
    }
}
