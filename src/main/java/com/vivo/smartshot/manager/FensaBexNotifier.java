/*
 * Creates Android notification channels for the app and hands back Notification.Builder objects
 * bound to them. Callers get the single shared instance through getInstance, which holds the
 * application context and the system NotificationManager. createBuilder and createDefaultBuilder
 * add a channel only when none with that id exists. createBuilderForChannel deletes any existing
 * channel of that id and recreates it silent, then lowers its importance through a reflectively
 * looked-up updateNotificationChannel method.
 */
package com.vivo.smartshot.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.vivo.smartshot.R;
import com.vivo.smartshot.utils.LogUtils2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FensaBexNotifier {

    /**
     * Shared instance; the constructor also assigns it, so it is set as soon as construction
     * completes.
     */
    private static volatile FensaBexNotifier instance = null;
    private final Context context;
    private final NotificationManager notificationManager;
    /**
     * Cached reflective handle, looked up on the first createBuilderForChannel call that recreates
     * a channel and reused after that.
     */
    private Method updateChannelMethod;

    private FensaBexNotifier(Context context) {
        FensaBexNotifier.instance = this;
        this.context = context.getApplicationContext();
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        // A null sound and null audio attributes make every channel created here silent.
        channel.setSound(null, null);
        return channel;
    }

    public static FensaBexNotifier getInstance(Context context) {
        LogUtils2.debug("FensaBexNotificationManager", "notificationManager: " + instance);
        if (instance == null) {
            instance = new FensaBexNotifier(context.getApplicationContext());
        }
        return instance;
    }

    public Notification.Builder createDefaultBuilder() {
        // Importance 3 is NotificationManager.IMPORTANCE_DEFAULT, and the channel name comes from
        // the app_name string resource.
        return this.createBuilder("FensaBexFunc", context.getString(R.string.app_name), 3);
    }

    public Notification.Builder createBuilderForChannel(String channelId) {
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        LogUtils2.warn("FensaBexNotificationManager", "Notification channel111 = " + channel);
        if (channel != null) {
            try {
                // Deleting first lets the channel be recreated below with this method's settings;
                // if deletion throws SecurityException, the old channel stays, the lookup below
                // finds it, and recreation is skipped.
                notificationManager.deleteNotificationChannel(channelId);
            } catch (SecurityException e) {
                LogUtils2.warn("FensaBexNotificationManager", "SecurityException is = " + e.getMessage());
            }
        }
        NotificationChannel channel2 = notificationManager.getNotificationChannel(channelId);
        LogUtils2.warn("FensaBexNotificationManager", "Notification channel222 = " + channel2);
        if (channel2 == null) {
            // Registered at importance 2 (IMPORTANCE_LOW); the local object is then set to 0
            // (IMPORTANCE_NONE) and passed to the reflective update below together with the
            // package uid.
            NotificationChannel channel3 = createChannel(channelId, "quickshot", 2);
            notificationManager.createNotificationChannel(channel3);
            channel3.setImportance(0);

            // Push the lowered importance through the hidden system method
            try {
                if (updateChannelMethod == null) {
                    updateChannelMethod = (notificationManager.getClass()).getMethod("updateNotificationChannel", String.class, int.class, NotificationChannel.class);
            }
                // The update method takes a package name, a uid and a channel, so this package's
                // uid is read from PackageManager.
                ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.vivo.smartshot", 0);
                updateChannelMethod.invoke(notificationManager, "com.vivo.smartshot", info.uid, channel3);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | PackageManager.NameNotFoundException e) {
                // Lookup or invocation failures are only logged; the builder is still returned for
                // the channel as it was created.
                LogUtils2.error("FensaBexNotificationManager", "Notification createNotificationBuilder exception = " + e.getMessage());
            }
        }

        Notification.Builder builder = new Notification.Builder(context, channelId);
        return builder;
    }

    public Notification.Builder createBuilder(String channelId, String channelName, int importance) {
        // Existing channels are left untouched, so a different name or importance passed later has
        // no effect on a channel that already exists.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = createChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(channel);
        }
        return new Notification.Builder(context, channelId);
    }


}
