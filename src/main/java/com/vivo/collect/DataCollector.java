package com.vivo.collect;

import android.content.Context;

import app.analytics.FensaBexEvent;
import app.analytics.VdcDataWriter;

import java.util.HashMap;

/**
 * The older collection entry: report() sends one event built from the current DataCollectParams
 * slots, under the id and label held in EVENT_ID and EVENT_LABEL, with every other slot that has a
 * value. The slots keep their values afterwards.
 */
public class DataCollector {

    private static DataCollector instance;

    private final Context context;

    /**
     * The first caller's context is kept; later contexts are ignored.
     */
    public static synchronized DataCollector getInstance(Context context) {
        if (instance == null) {
            instance = new DataCollector(context.getApplicationContext());
        }
        return instance;
    }

    private DataCollector(Context context) {
        this.context = context;
    }

    public void report() {
        FensaBexEvent event = new FensaBexEvent(DataCollectParams.EVENT_ID.getValue(),
                DataCollectParams.EVENT_LABEL.getValue());
        HashMap<String, String> extras = new HashMap<>();
        for (DataCollectParams param : DataCollectParams.values()) {
            if (param == DataCollectParams.EVENT_ID || param == DataCollectParams.EVENT_LABEL) {
                continue;
            }
            // Several slots share one key ("way", "at_app"); the one that has a value wins.
            String value = param.getValue();
            if (value != null && !value.isEmpty()) {
                extras.put(param.getName(), value);
            }
        }
        event.setExtras(extras);
        VdcDataWriter.getInstance(context).writeEvent(event);
    }

    /**
     * The same as report().
     */
    public void upload() {
        report();
    }
}
