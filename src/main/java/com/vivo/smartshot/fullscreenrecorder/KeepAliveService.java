package com.vivo.smartshot.fullscreenrecorder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started with a recording so the process counts as running a service and is not reclaimed while
 * the recording is written. It does no work of its own.
 */
public class KeepAliveService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
