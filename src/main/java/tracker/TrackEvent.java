/*
 * The constructor fixes module, version, level and type; everything else is optional and set
 * afterwards. The setters form alias groups that each write one slot: the event id, the sub event
 * id, or the indexed params, so a later call of any alias overwrites an earlier one.
 */
package tracker;

import android.util.SparseArray;

import app.analytics.EventReporter;

import java.util.HashMap;

/**
 * One fault report: module 10034 with an event code ("10034_25"), a sub code ("10034_25_1") and
 * numbered text parameters (0 is "epm_needlog" when a log is wanted, 1 the description).
 * report() hands it to EventReporter under the event code; each setter returns this for chaining.
 */
public class TrackEvent {

    private final int moduleId;

    private final String version;

    private final int level;

    private final int type;

    private String packageName;

    private String processName;

    private String eventId;

    private String subEventId;

    /**
     * Keyed by the caller's index; putting the same index twice keeps only the last value.
     */
    private final SparseArray<String> params = new SparseArray<>();

    public TrackEvent(int moduleId, String version, int level, int type) {
        this.moduleId = moduleId;
        this.version = version;
        this.level = level;
        this.type = type;
    }

    public TrackEvent setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public TrackEvent setProcessName(String processName) {
        this.processName = processName;
        return this;
    }

    public TrackEvent setEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public TrackEvent setEventCode(String eventCode) {
        return setEventId(eventCode);
    }

    public TrackEvent setInterfaceId(String interfaceId) {
        return setEventId(interfaceId);
    }

    public TrackEvent setFunctionId(String functionId) {
        return setEventId(functionId);
    }

    public TrackEvent setSubEventId(String subEventId) {
        this.subEventId = subEventId;
        return this;
    }

    public TrackEvent setErrorCode(String errorCode) {
        return setSubEventId(errorCode);
    }

    public TrackEvent setSubId(String subId) {
        return setSubEventId(subId);
    }

    public TrackEvent putParam(int index, String value) {
        params.put(index, value);
        return this;
    }

    public TrackEvent addParam(int index, String value) {
        return putParam(index, value);
    }

    public TrackEvent putExtra(int index, String value) {
        return putParam(index, value);
    }

    public TrackEvent setResult(int index, String value) {
        return putParam(index, value);
    }

    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("module", String.valueOf(moduleId));
        data.put("ver", version);
        data.put("level", String.valueOf(level));
        data.put("type", String.valueOf(type));
        // Unset package, process and sub event are put in as null values, which HashMap allows.
        data.put("pkg", packageName);
        data.put("process", processName);
        data.put("sub_event", subEventId);
        // SparseArray iterates in ascending key order, so params 0 and 1 become keys "param0" and
        // "param1"; these never collide with the fixed keys above.
        for (int i = 0; i < params.size(); i++) {
            data.put("param" + params.keyAt(i), params.valueAt(i));
        }
        // An event id that was never set is passed as null.
        EventReporter.report(eventId, data);
    }

    /**
     * Same as report; each call builds a new map and reports again, so calling both reports the
     * event twice.
     */
    public void send() {
        report();
    }
}
