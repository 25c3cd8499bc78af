/*
 * Carries one analytics record: an id and a label, optional start, end and duration times, a
 * numeric type that defaults to 1, and a lazily created map of extra key/value pairs. Reporters
 * fill the extras through setExtras, and VdcDataWriter reads every field through the getters when
 * it hands the record on.
 */
package app.analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FensaBexEvent {

    private String eventId;

    private String eventLabel;

    private long startTime;

    private long endTime;

    private long duration;

    /**
     * Kept by the two-argument constructor; the three- and six-argument constructors replace it
     * with their own value.
     */
    private int type = 1;

    private HashMap extras = null;

    public FensaBexEvent(String eventId, String eventLabel) {
        this.eventId = eventId;
        this.eventLabel = eventLabel;
    }

    public FensaBexEvent(String eventId, String eventLabel, int type) {
        this.eventId = eventId;
        this.eventLabel = eventLabel;
        this.type = type;
    }

    public FensaBexEvent(String eventId, String eventLabel, long startTime, long endTime, long duration, int type) {
        this(eventId, eventLabel, type);
        this.eventId = eventId;
        this.eventLabel = eventLabel;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.type = type;
    }

    public long getDuration() {
        return this.duration;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public String getEventId() {
        return this.eventId;
    }

    public String getEventLabel() {
        return this.eventLabel;
    }

    /**
     * Creates an empty map on first use when none is set, so callers never get null; after
     * setExtras(null) the next call creates a fresh empty map.
     */
    public HashMap getExtras() {
        if (this.extras == null)
            this.extras = new HashMap();
        return this.extras;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public int getType() {
        return this.type;
    }

    public void setExtras(HashMap extras) {
        this.extras = extras;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Keys and values are cast to String, so a map holding other types throws
        // ClassCastException here. An absent or empty map yields an empty string.
        if (this.extras != null && this.extras.size() != 0)
            for (Map.Entry entry : (Set<Map.Entry>) this.extras.entrySet())
                stringBuilder.append((String)entry.getKey() + " = " + (String)entry.getValue() + "; ");
        return stringBuilder.toString();
    }
}
