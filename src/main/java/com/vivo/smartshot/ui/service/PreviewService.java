/*
 * Keeps a preview service alive and asks PreviewManager to refresh when the orientation changes
 * or, on foldables, when the screen aspect type changes. onCreate records the starting values,
 * sets the static DeviceConfig2.isFoldable flag that onDestroy clears, and goes to the foreground
 * only on low-memory devices. Start commands do nothing else.
 */
package com.vivo.smartshot.ui.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.vivo.smartshot.R;
import com.vivo.smartshot.manager.FensaBexNotifier;
import com.vivo.smartshot.utils.PreviewManager;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.LogUtils2;

import app.config.DeviceConfig2;

import app.capture.NoticeParam;

/**
 * 产品预览功能
 */
public class PreviewService extends Service {

    private static final String TAG = "PreviewService";
    /**
     * Orientation last seen; onCreate sets its first value.
     */
    private int lastOrientation;
    /**
     * Holds the value from getScreenAspectType, and is set only on foldables.
     */
    private int displayWidth;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils2.d(TAG, "onBind: ");
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 折叠屏的处理
        if (FensaBexUtil.isFoldable()) {
            int newDisplaySize = FensaBexUtil.getScreenAspectType(this);
            // The aspect and orientation checks are independent, so a change in both calls refresh
            // twice.
            if (displayWidth != newDisplaySize) {
                displayWidth = newDisplaySize;
                PreviewManager.getInstance().refresh();
            }
        }
        // 不同方向的处理
        if (lastOrientation != newConfig.orientation) {
            lastOrientation = newConfig.orientation;
            PreviewManager.getInstance().refresh();
        }
    }

    @Override
    public void onCreate() {
        LogUtils2.d(TAG, "onCreate: ");
        super.onCreate();
        // The service moves to the foreground only on low-memory devices.
        if (FensaBexUtil.isLowMemoryDevice(this)) {
            showForegroundNotification(this);
        }
        DeviceConfig2.isFoldable = true;
        if (FensaBexUtil.isFoldable()) {
            displayWidth = FensaBexUtil.getScreenAspectType(this);
        }
        lastOrientation = getResources().getConfiguration().orientation;
    }

    @Override
    public void onDestroy() {
        LogUtils2.d(TAG, "onDestroy: ");
        super.onDestroy();
        DeviceConfig2.isFoldable = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils2.d(TAG, "onStartCommand: ");
        // Nothing is handled per start; START_NOT_STICKY means the system does not recreate the
        // service after killing it.
        return Service.START_NOT_STICKY;
    }

    /**
     * 设置前台服务
     *
     * @param context 上下文
     */
    private void showForegroundNotification(Context context) {
        LogUtils2.d(TAG, "enableForeground: show notification.");
        // The notification is posted under its own id, separate from the 10000 used by the main
        // floating window service.
        final int NOTIFICATION_ID = 10007;
        NoticeParam param = new NoticeParam(10000,
                context.getString(R.string.product_preview_tip), " ", null,
                R.drawable.control_level_screen_shot_fast_shot, "ticker");
        param.setSummaryIcon(R.drawable.control_level_screen_shot_icon);
        Intent intent = new Intent("vivo.action.STATUS_BAR_CLICK");
        intent.setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder notificationBuilder = FensaBexNotifier.getInstance(context).createDefaultBuilder()
                .setSmallIcon(param.getIcon())
                .setExtras(param.getBundle())
                .setContentTitle(param.getTitle())
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setContentIntent(pendingIntent);
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }

}
