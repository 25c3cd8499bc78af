// Stand-in for com.vivo.common.VivoCollectData, the vendor data-collection client (absent from android-all).
// There is no collection service on this host: each record it is given is written to android.util.Log
// under the tag "VivoCollectData", and no collection switch is on. Only the members the code calls are here.
package com.vivo.common;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public final class VivoCollectData {
    private static VivoCollectData instance;

    private VivoCollectData() {
    }

    public static synchronized VivoCollectData getInstance(Context context) {
        if (instance == null) {
            instance = new VivoCollectData();
        }
        return instance;
    }

    public void writeData(String eventId, String eventLabel, long startTime, long endTime, long duration,
            int type, HashMap params) {
        Log.i("VivoCollectData", "writeData " + eventId + " " + eventLabel + " " + startTime + " " + endTime
                + " " + duration + " " + type + " " + params);
    }

    public boolean getControlInfo(String key) {
        return false;
    }
}
