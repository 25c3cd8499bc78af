/*
 * Single shared background thread. The constructor starts a HandlerThread and binds handler to its
 * looper; getLooper waits until that looper exists.
 */
package app.draverio;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class SdkWorker {

    public final Handler handler;

    public static volatile SdkWorker instance;

    public SdkWorker() {
        HandlerThread bizThread = new HandlerThread("DraveRioSDKThread");
        bizThread.start();
        Looper looper = bizThread.getLooper();
        handler = new Handler(looper);
    }
}
