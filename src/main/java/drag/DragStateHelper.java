/*
 * Turns each PreviewDragEventModel in the store into a map of count, duration, type and the
 * store's screen status, and hands it to EventReporter under one event id; an empty store reports
 * nothing.
 */
package drag;

import java.util.HashMap;

import app.analytics.EventReporter;
import app.capture.PreviewDragEventStore;
import com.vivo.smartshot.model.PreviewDragEventModel;

/**
 * Reports the drags collected for one thumbnail, one event per drag with the screen status.
 */
public class DragStateHelper {
    private static final String EVENT_ID = "A346|10026";

    public void reportDragEvents(PreviewDragEventStore store) {
        for (PreviewDragEventModel event : store.getEvents()) {
            // Capacity 4 matches the four keys put below.
            HashMap<String, String> params = new HashMap<>(4);
            params.put("drag_count", String.valueOf(event.getCount()));
            params.put("drag_duration", String.valueOf(event.getDuration()));
            params.put("drag_type", event.getType());
            params.put("screen_status", String.valueOf(store.getScreenStatus()));
            EventReporter.reportEvent(EVENT_ID, params);
        }
    }
}
