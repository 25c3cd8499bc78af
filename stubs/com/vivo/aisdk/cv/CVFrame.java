// Stand-in for com.vivo.aisdk.cv.CVFrame, the vendor AI SDK's image-recognition client (bound to a vendor
// service that can't be had here). bindService/unbindService do nothing; smartMosaic finds nothing and
// answers its callback at once with code 503 and no results. Only the members the code calls are here
// (SmartMosaicHelper, ScreenShotEditActivity).
package com.vivo.aisdk.cv;

import android.graphics.Bitmap;

import com.vivo.aisdk.model.ApiStat;

import java.util.Map;

public class CVFrame {
    private static final int CODE_SERVICE_UNAVAILABLE = 503;

    public static void bindService() {
    }

    public static void unbindService() {
    }

    public void smartMosaic(Bitmap bitmap, ResultCallback callback, Object options, long timeoutMillis,
            Map<String, Object> params) {
        callback.onResult(CODE_SERVICE_UNAVAILABLE, "AI service not available", 0, null, null);
    }

    public interface ResultCallback {
        void onResult(int code, String message, int id, ApiStat apiStat, Object[] results);
    }
}
