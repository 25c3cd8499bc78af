/*
 * Checks, under Robolectric, how FensaBexNotifier's builders register channels with the test
 * application's NotificationManager. The default builder targets channel FensaBexFunc, named after
 * the app, at default importance and without sound. createBuilder leaves a channel it already made
 * with its first name and importance. createBuilderForChannel renames an existing channel to
 * quickshot and leaves it without sound. Each test reads the channel back from the manager after
 * building, and the notifier singleton is cleared first so it binds to the current application.
 */
package com.vivo.smartshot.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.vivo.smartshot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Notification builders of the app: each channel they make is silent.
 */
@RunWith(RobolectricTestRunner.class)
public class FensaBexNotifierTest {

    /**
     * Robolectric gives each test a fresh Application; the notifier and the manager below both
     * come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notificationManager;

    @Before
    public void freshNotifier() throws Exception {
        // The notifier is process-wide; each test gets one bound to its own application.
        Field instance = FensaBexNotifier.class.getDeclaredField("instance");
        // The static field is private; reflection has to open it before it can be written.
        instance.setAccessible(true);
        // A static field takes a null target. Clearing it makes the next getInstance create a
        // notifier for this test's app, not reuse one bound to an earlier test's Application.
        instance.set(null, null);
        // Taken from the same app, so the assertions read the channels the notifier registered for
        // this test.
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void defaultBuilderPostsOnTheSilentAppChannel() {
        Notification notification = FensaBexNotifier.getInstance(app).createDefaultBuilder()
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle("Recording")
                .build();
        notificationManager.notify(10004, notification);

        assertEquals("FensaBexFunc", notification.getChannelId());
        // The channel is read back from the manager, not from the notification, so this checks
        // what was actually registered.
        NotificationChannel channel = notificationManager.getNotificationChannel("FensaBexFunc");
        assertNotNull(channel);
        assertEquals(app.getString(R.string.app_name), channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        // getSound is null when the channel carries no sound, which is what silent means in these
        // tests.
        assertNull("no sound", channel.getSound());
    }

    @Test
    public void anExistingChannelKeepsItsFirstSettings() {
        FensaBexNotifier notifier = FensaBexNotifier.getInstance(app);
        notifier.createBuilder("shots", "Shots", NotificationManager.IMPORTANCE_LOW);
        // Same id, but another name and importance: the assertions below show the channel keeps
        // its first settings while this builder still posts to it.
        Notification.Builder builder = notifier.createBuilder("shots", "Other name", NotificationManager.IMPORTANCE_HIGH);

        NotificationChannel channel = notificationManager.getNotificationChannel("shots");
        assertEquals("Shots", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertEquals("shots", builder.build().getChannelId());
    }

    @Test
    public void builderForChannelRebuildsItAsASilentQuickshotChannel() {
        FensaBexNotifier notifier = FensaBexNotifier.getInstance(app);
        // Made first under the name Record at high importance, so the test shows
        // createBuilderForChannel reworking this existing channel.
        notifier.createBuilder("record", "Record", NotificationManager.IMPORTANCE_HIGH);

        Notification notification = notifier.createBuilderForChannel("record")
                .setSmallIcon(android.R.drawable.stat_notify_more).build();

        NotificationChannel channel = notificationManager.getNotificationChannel("record");
        assertEquals("record", notification.getChannelId());
        // The name set at creation was Record; after createBuilderForChannel it reads quickshot.
        assertEquals("quickshot", channel.getName().toString());
        assertNull("no sound", channel.getSound());
    }
}
