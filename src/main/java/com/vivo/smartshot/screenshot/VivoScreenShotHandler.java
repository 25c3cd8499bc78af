/*
 * Gives screenshot code one lazily created background Handler backed by a single HandlerThread.
 */
package com.vivo.smartshot.screenshot;

import android.os.Handler;
import android.os.HandlerThread;

import com.vivo.smartshot.utils.LogUtils2;

public abstract class VivoScreenShotHandler {
    private static HandlerThread handlerThread;
    private static Handler handler;
    private static int threadCount;

    /**
     * Synchronized, so concurrent first callers share one thread and one handler. The first thread
     * is named "VivoScreenShotHandlerThread_0" and runs at priority 10, which is
     * Thread.MAX_PRIORITY. Later calls return the cached handler.
     */
    public static synchronized Handler getHandler() {
        if (handlerThread == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("VivoScreenShotHandlerThread_");
            sb.append(threadCount);
            String threadName = sb.toString();
            handlerThread = new HandlerThread(threadName);
            LogUtils2.info("VivoScreenShotHandlerThread", "create VivoScreenShotHandlerThread = " + threadName);
            handlerThread.setPriority(10);
            handlerThread.start();
            threadCount++;
        }
        if (handler == null) {
            handler = new Handler(handlerThread.getLooper());
            LogUtils2.info("VivoScreenShotHandlerThread", "getHandler: sHandler = " + handler.hashCode());
        }
        return handler;
    }
}
