/*
 * Mutable pair of start and end times, both 0 until set; no ordering between them is enforced.
 */
package app.recorder2;

public class TimeRange {
    private long startTime;
    private long endTime;

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
