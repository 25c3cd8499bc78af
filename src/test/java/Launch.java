/*
 * Runs under Robolectric as the app's host. It marks shared storage as mounted with free space,
 * lets the already created Application finish its posted work, and resolves the launcher activity
 * through the package manager. It then drives that activity through its lifecycle. Next it drains
 * the queue of started services, creating and starting each one, and finally prints the windows,
 * running services, notifications and toasts. The main looper is idled after each stage, so work
 * posted during one stage shows up before the next is reported.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README: mvn -B test -Dtest=Launch). Robolectric is the host: it creates the
 * Application from the manifest through its appComponentFactory, as a device does. This class does
 * the rest of the host's part: it delivers the launcher intent to the activity that the manifest
 * names for it, runs the services that the activity starts, and prints what the program then shows
 * (windows, running services, notifications, toasts).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Every printed line goes through here with the same prefix, so the program's output can be
     * picked out from the runner's own logging.
     */
    private static void show(String line) {
        System.out.println("[Launch] " + line);
    }

    @Test
    public void start() throws Exception {
        // Code that checks Environment.getExternalStorageState sees shared storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The device's shared storage: its primary volume and free space, which Robolectric lacks.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "Internal storage",
                        UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        // StatFs on the external storage directory then reports 100,000 blocks total, free and
        // available, instead of zero.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        Application app = RuntimeEnvironment.getApplication();
        // Runs whatever the Application posted to the main looper while it was created, before its
        // creation is reported.
        ShadowLooper.idleMainLooper();
        show("application " + app.getClass().getName() + " created by "
                + app.mLoadedApk.getAppFactory().getClass().getName());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Returns null when no activity in this package declares MAIN with the LAUNCHER category.
        ResolveInfo home = app.getPackageManager().resolveActivity(launcher, 0);
        if (home == null) {
            show("the manifest names no launcher activity");
            return;
        }
        // An explicit component, so the activity built below is exactly the resolved class.
        launcher.setClassName(app, home.activityInfo.name);
        show("tap on the launcher icon: " + launcher);
        // Only onCreate runs here; the rest of the lifecycle depends on whether the activity
        // finished.
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(
                Class.forName(home.activityInfo.name).asSubclass(Activity.class), launcher).create();
        // An activity that finishes in onCreate never gets a window, as on a device.
        if (!activity.get().isFinishing()) {
            // visible() attaches the decor view to the window manager, which puts the activity in
            // the window list printed below.
            activity.start().postCreate(null).resume().visible();
        }
        ShadowLooper.idleMainLooper();
        show("activity " + home.activityInfo.name + (activity.get().isFinishing() ? " finished" : " is showing"));

        List<Service> running = new ArrayList<>();
        Intent started;
        // Each call removes the next intent passed to startService. A service built inside the
        // loop may start further services, and those are picked up too, until the queue is empty.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo target = app.getPackageManager().resolveService(started, 0);
            if (target == null) {
                show("started " + started + ", but no service in the manifest handles it");
                // An intent no service resolves is still taken off the queue, so the loop moves
                // on.
                continue;
            }
            show("starting service " + target.serviceInfo.name + " for " + started);
            // Creates the service and delivers onStartCommand with flags 0 and start id 1.
            Service service = Robolectric.buildService(
                    Class.forName(target.serviceInfo.name).asSubclass(Service.class), started)
                    .create().startCommand(0, 1).get();
            ShadowLooper.idleMainLooper();
            running.add(service);
        }

        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Lists every view added through the window manager: the activity's decor view and any
        // window a service added.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        show(windows.size() + " window(s) on screen");
        for (View view : windows) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Only WindowManager.LayoutParams carries a title; any other params print an empty
            // title.
            String title = params instanceof WindowManager.LayoutParams
                    ? String.valueOf(((WindowManager.LayoutParams) params).getTitle()) : "";
            show("  window \"" + title + "\" " + view.getClass().getName()
                    + " " + view.getWidth() + "x" + view.getHeight());
        }
        show(running.size() + " service(s) running");
        for (Service service : running) {
            // Null unless the service called startForeground.
            Notification foreground = shadowOf(service).getLastForegroundNotification();
            show("  service " + service.getClass().getName()
                    + (foreground != null ? ", in the foreground" : ""));
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            show("  notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // The count covers every toast shown during the whole run.
        if (ShadowToast.shownToastCount() > 0) {
            show(ShadowToast.shownToastCount() + " toast(s), the last: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
