// Stand-in for com.vivo.aisdk.cv.CVFrame, the vendor AI SDK's image-recognition client (bound to a vendor
// service that can't be had here). bindService/unbindService do nothing. smartMosaic answers its callback
// at once in the service's JSON form ({"mosaicResults":{"mosaic":[{"keyid":..,"rects":[{"rect":[x,y,..]}]}]}})
// with the regions that whoever plays the service in a run has set through setSmartMosaicRegions; by
// default it finds none. Only the members the code calls are here (SmartMosaicHelper,
// ScreenShotEditActivity), plus that setter.
package com.vivo.aisdk.cv;

import android.graphics.Bitmap;

import com.vivo.aisdk.model.ApiStat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CVFrame {
    private static final int CODE_OK = 200;
    private static final List<int[]> regions = new ArrayList<>();

    public static void bindService() {
    }

    public static void unbindService() {
    }

    /** The private-data regions the service reports from now on: polygons as flat x,y pairs. */
    public static synchronized void setSmartMosaicRegions(int[]... polygons) {
        regions.clear();
        regions.addAll(Arrays.asList(polygons));
    }

    public void smartMosaic(Bitmap bitmap, ResultCallback callback, Object options, long timeoutMillis,
            Map<String, Object> params) {
        StringBuilder json = new StringBuilder("{\"mosaicResults\":{\"mosaic\":[");
        synchronized (CVFrame.class) {
            for (int i = 0; i < regions.size(); i++) {
                json.append(i == 0 ? "" : ",").append("{\"keyid\":").append(i)
                        .append(",\"rects\":[{\"rect\":").append(Arrays.toString(regions.get(i)).replace(" ", ""))
                        .append("}]}");
            }
        }
        json.append("]}}");
        callback.onResult(CODE_OK, "ok", 0, new ApiStat(), new Object[]{json.toString()});
    }

    public interface ResultCallback {
        void onResult(int code, String message, int id, ApiStat apiStat, Object[] results);
    }
}
