/*
 * Drives MainFloatWindowService under Robolectric the way MainActivity and other apps' command
 * intents start it. setUp fakes mounted shared storage with free space, a primary storage volume
 * and a full-screen blue frame from FakeScreen, and marks the privacy statement agreed; single
 * tests later switch storage to removed or the frame to null. Every start goes through start(),
 * which checks that the manifest maps the menu action to this service, runs create and one start
 * command, and keeps the controller so tearDown destroys it. Windows are found by layout title in
 * the WindowManager shadow. Outcomes are read from Robolectric's records of started and stopped
 * services, started activities, toasts and the foreground notification.
 */
package com.vivo.smartshot.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.smartshot.R;
import com.vivo.smartshot.rennebex.view.RennebexService;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.ui.MainActivity;
import com.vivo.smartshot.ui.ToastView;
import com.vivo.smartshot.settings.RecordGuideActivity;
import com.vivo.smartshot.arearecorder.AreaRecordMainService;
import com.vivo.smartshot.ui.widget.FloatShotMenuWindow;
import com.vivo.smartshot.utils.FensaBexUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import shadows.FakeScreen;
import shadows.ShadowScreenCaptureListener;
import shadows.ShadowScreenshotHardwareBuffer;
import testing.Finger;

/**
 * The floating shot menu: MainActivity (the launcher icon) starts MainFloatWindowService with the
 * action vivo.action.ACTION_FLOAT_MAIN_WINDOW; the service shows the menu over other apps with an
 * ongoing notification, and each menu button (or another app's command intent) starts its job.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowScreenCaptureListener.class, ShadowScreenshotHardwareBuffer.class})
public class MainFloatWindowServiceTest {
    // Used both by MainActivity's start and by command intents. start() rejects any other action,
    // and assertMenuStopped matches stopped intents against it.
    private static final String MENU_ACTION = "vivo.action.ACTION_FLOAT_MAIN_WINDOW";

    private final Application app = RuntimeEnvironment.getApplication();
    // Held in start order. The drag test removes the first entry and destroys it itself, so
    // tearDown does not destroy it a second time.
    private final List<ServiceController<MainFloatWindowService>> started = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 400 MB free on the shared storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        // The device's primary storage volume, which Robolectric's StorageManager lacks.
        ShadowStorageManager storage = shadowOf(app.getSystemService(StorageManager.class));
        // Added only while the list is empty, so the primary volume is not added twice.
        if (storage.getVolumeList().length == 0) {
            storage.addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
                    "Internal storage", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                    .setIsPrimary(true).setIsEmulated(true).build());
        }
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // Sized to the display metrics so the fake capture covers the whole screen. Tests that
        // pass null to FakeScreen.show instead get the path for a screen that can't be captured.
        Bitmap screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLUE);
        FakeScreen.show(screen);
        // The recording privacy statement was agreed to earlier.
        FensaBexUtil.setPrivacyDialogShown(app, 1);
    }

    @After
    public void tearDown() {
        // Destroying each service takes its windows and foreground state down before the next
        // test.
        for (ServiceController<MainFloatWindowService> controller : started) {
            controller.destroy();
        }
        // A feedback app's redirect waits for the long shot it starts, which no test here runs.
        FensaBexUtil.isRedirectRenneBex = false;
        // A second of looper time runs work the destroyed services posted with a delay, so none of
        // it reaches the next test.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps the launcher icon and starts the service that MainActivity asks for. */
    private MainFloatWindowService launchFromTheIcon() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        // create() alone must be enough for MainActivity to have asked for the service, since
        // nothing later runs its start or resume.
        Robolectric.buildActivity(MainActivity.class, launcher).create();
        ShadowLooper.idleMainLooper();
        // This pops the launch's intent from Robolectric's queue, so later getNextStartedService
        // calls in a test see only services started after the menu came up.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("MainActivity starts the menu", intent);
        // Robolectric only records the request; start() runs the service itself.
        return start(intent);
    }

    /** A command intent as other apps send it (action_intent plus the sender's package). */
    private MainFloatWindowService command(String action, String sender, Intent extras) {
        // The package limits resolution to this app. action_intent selects the command and
        // send_package_name_intent names the caller.
        Intent intent = new Intent(MENU_ACTION).setPackage(app.getPackageName())
                .putExtra("action_intent", action).putExtra("send_package_name_intent", sender);
        if (extras != null) {
            // Merged on top, for example the tip's coordinate or the folder for a redirected long
            // shot.
            intent.putExtras(extras);
        }
        return start(intent);
    }

    private MainFloatWindowService start(Intent intent) {
        assertEquals(MENU_ACTION, intent.getAction());
        // Resolving through the manifest shows that an intent with this action and package reaches
        // this service, as it would for another app.
        ResolveInfo target = app.getPackageManager().resolveService(intent, 0);
        assertNotNull("the manifest declares the menu service for " + MENU_ACTION, target);
        assertEquals(MainFloatWindowService.class.getName(), target.serviceInfo.name);
        ServiceController<MainFloatWindowService> controller =
                Robolectric.buildService(MainFloatWindowService.class, intent).create().startCommand(0, 1);
        started.add(controller);
        // Half a second of looper time runs work the service posts with short delays, before the
        // test looks at windows.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return controller.get();
    }

    private List<View> windows() {
        ShadowWindowManagerImpl shadow = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // A copy, so windows added or removed later do not change a list a caller is walking.
        return new ArrayList<>(shadow.getViews());
    }

    private View window(String title) {
        for (View view : windows()) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof WindowManager.LayoutParams
                    && title.contentEquals(((WindowManager.LayoutParams) params).getTitle())) {
                return view;
            }
        }
        return null;
    }

    private FloatShotMenuWindow menu() {
        // Throws ClassCastException if a view that is not a FloatShotMenuWindow carries this
        // title.
        return (FloatShotMenuWindow) window("FensaBexMainFloatView");
    }

    private void tap(int id) {
        View button = menu().findViewById(id);
        // isShown needs the button and all its ancestors visible and attached, so a hidden button
        // fails here instead of taking a tap that does nothing.
        assertTrue(button.isShown());
        Finger.tap(button);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private void assertMenuStopped() {
        // Robolectric records intents passed to stopService, so this proves the menu was stopped
        // with its own action. The command tests use isStoppedBySelf instead, which tracks
        // stopSelf.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull("the menu service is stopped", stopped);
        assertEquals(MENU_ACTION, stopped.getAction());
    }

    private static void touch(View view, int action, long time, float x, float y) {
        // Down time 0, event time as given, meta state 0; with no offset applied, x and y are also
        // the raw coordinates. The drag test spaces these times to shape the gesture.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the pool once it has been dispatched.
        event.recycle();
    }

    @Test
    public void launcherIcon_showsTheMenuOverOtherAppsWithAnOngoingNotification() {
        MainFloatWindowService service = launchFromTheIcon();

        FloatShotMenuWindow menu = menu();
        assertNotNull("menu window", menu);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) menu.getLayoutParams()).type);
        assertEquals(1f, menu.getAlpha(), 0.01f);
        assertEquals("Screenshot", ((TextView) menu.findViewById(R.id.screen_shot_text)).getText().toString());
        assertEquals("Long screenshot", ((TextView) menu.findViewById(R.id.scroll_shot_text)).getText().toString());
        assertEquals("Area screenshot", ((TextView) menu.findViewById(R.id.rect_shot_text)).getText().toString());
        assertEquals("Screen record", ((TextView) menu.findViewById(R.id.screen_record_text)).getText().toString());
        assertEquals("Area record", ((TextView) menu.findViewById(R.id.area_record_text)).getText().toString());
        assertTrue(menu.findViewById(R.id.iv_close).isShown());

        // The service went to the foreground with notification id 10000.
        assertEquals(10000, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.smart_shot_running),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A tap on the notification is sent to the app as vivo.action.STATUS_BAR_CLICK.
        assertTrue(shadowOf(notification.contentIntent).isBroadcast());
        assertEquals("vivo.action.STATUS_BAR_CLICK", shadowOf(notification.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void draggingTheMenu_movesItAndTheNextMenuOpensThere() {
        launchFromTheIcon();
        FloatShotMenuWindow menu = menu();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) menu.getLayoutParams();
        int x0 = params.x;
        int y0 = params.y;
        long t = SystemClock.uptimeMillis();
        // The finger goes from (x0+20, y0+20) to (x0, y0+120), a move of (-20, +100), so the
        // window should end at (x0-20, y0+100) within 2 pixels.
        touch(menu, MotionEvent.ACTION_DOWN, t, x0 + 20, y0 + 20);
        touch(menu, MotionEvent.ACTION_MOVE, t + 50, x0 + 10, y0 + 70);
        touch(menu, MotionEvent.ACTION_MOVE, t + 100, x0, y0 + 120);
        // The finger rests before it lifts, so the menu does not slide on.
        touch(menu, MotionEvent.ACTION_MOVE, t + 900, x0, y0 + 120);
        touch(menu, MotionEvent.ACTION_UP, t + 950, x0, y0 + 120);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        params = (WindowManager.LayoutParams) menu.getLayoutParams();
        assertEquals(x0 - 20, params.x, 2);
        assertEquals(y0 + 100, params.y, 2);

        // Removed from started so tearDown does not destroy this service again; its menu window
        // goes with it.
        started.remove(0).destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull("the menu is gone with its service", menu());
        // A fresh service opens the menu at the dragged spot, so the position must outlive the
        // destroyed service.
        launchFromTheIcon();

        WindowManager.LayoutParams reopened = (WindowManager.LayoutParams) menu().getLayoutParams();
        assertEquals(x0 - 20, reopened.x, 2);
        assertEquals(y0 + 100, reopened.y, 2);
    }

    @Test
    public void closeButton_stopsTheMenu() {
        launchFromTheIcon();

        tap(R.id.iv_close);

        assertMenuStopped();
    }

    @Test
    public void screenshotButton_closesTheMenuAndAsksTheSystemForAScreenshot() {
        List<Message> requests = new ArrayList<>();
        // Receives what the app sends to the screenshot service bound below. Each message is
        // copied with Message.obtain because the original is recycled once handleMessage returns.
        Messenger system = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                requests.add(Message.obtain(msg));
            }
        });
        // The framework's configured screenshot service component; binding to it yields this
        // messenger's binder.
        ComponentName screenshotService = ComponentName.unflattenFromString(
                app.getString(com.android.internal.R.string.config_screenshotServiceComponent));
        shadowOf(app).setComponentNameAndServiceForBindService(screenshotService, system.getBinder());
        launchFromTheIcon();

        tap(R.id.screen_shot_text);

        assertMenuStopped();
        // Exactly one request reached the screenshot service.
        assertEquals(1, requests.size());
    }

    @Test
    public void scrollShotButton_startsTheLongScreenshot() {
        launchFromTheIcon();

        tap(R.id.scroll_shot_text);

        // The launch's own intent was already taken in launchFromTheIcon, so this is the one the
        // tap started.
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(RennebexService.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void stopScreenRecordCommand_sendsTheInternalStopBroadcastWithoutAMenu() {
        List<Intent> received = new ArrayList<>();
        // LocalBroadcastManager delivers within the process on the main looper, so the idle in
        // start() delivers the broadcast before the count is checked.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("vivo.action.STOP_SCREEN_RECORD_INTERNAL"));

        MainFloatWindowService service = command("stop_screen_record", "com.vivo.upslide", null);

        assertEquals(1, received.size());
        assertNull(menu());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void launchScrollShotCommand_startsTheLongScreenshotIntoTheCallersFolder() {
        // Extras merged by command(), naming the folder the long shot should save into.
        Intent extras = new Intent().putExtra("redirect_scroll_shot_intent", "/sdcard/Feedback");

        command("launch_scroll_shot", "com.bbk.iqoo.feedback", extras);

        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(RennebexService.class.getName(), next.getComponent().getClassName());
        // These statics outlive the test, which is why tearDown clears the redirect flag.
        assertTrue(FensaBexUtil.isRedirectRenneBex);
        assertEquals("/sdcard/Feedback", FensaBexUtil.redirectRenneBexPath);
        assertNull(menu());
    }

    @Test
    public void withoutStorage_menuButtonsShowTheStorageToast() {
        launchFromTheIcon();
        // Removed only after the menu is up, so starting succeeded and only the button's own check
        // sees no storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        tap(R.id.screen_shot_text);

        assertEquals(app.getString(R.string.shot_storage_available_text), ShadowToast.getTextOfLatestToast());
        // Nothing was stopped: the menu stays up for another try.
        assertNull(shadowOf(app).getNextStoppedService());
        assertNotNull(menu());
    }

    @Test
    public void withoutStorage_closeStillStopsTheMenu() {
        launchFromTheIcon();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        // Close skips the storage check that the shot buttons make.
        tap(R.id.iv_close);

        assertMenuStopped();
    }

    @Test
    public void startWithoutStorage_showsTheNoStorageToastAndStops() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        // A start with neither the launcher's path nor command extras, so storage is checked
        // before any menu exists.
        MainFloatWindowService service = start(new Intent(MENU_ACTION).setPackage(app.getPackageName()));

        assertEquals(app.getString(R.string.screenshot_nosdcard), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(menu());
    }

    @Test
    public void areaShotCommandOnAScreenThatCantBeCaptured_showsTheControlToast() {
        // A null frame means the screen can't be captured.
        FakeScreen.show(null);

        MainFloatWindowService service = command("launch_area_shot", "com.vivo.upslide", null);

        assertEquals(app.getString(R.string.control_level_not_screenshot), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The area shot screen was not opened.
        assertNull(window("QuaviToHomeView"));
    }

    @Test
    public void screenRecordButtonOnAScreenThatCantBeCaptured_saysSoAndClosesTheMenu() {
        FakeScreen.show(null);
        launchFromTheIcon();

        tap(R.id.screen_record_text);

        assertEquals(app.getString(R.string.screen_recorder_cannot_record), ShadowToast.getTextOfLatestToast());
        assertMenuStopped();
        // The record guide was not opened either.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void screenRecordCommandFromTheGameCenterWhileRecording_showsTheConflictToastOnly() {
        // Marks a recording in progress on the app singleton.
        FensaBexApp.getInstance().setOnRecording(true);

        command("launch_screen_record", "com.vivo.gamecube", null);

        // The toast window borrows SystemUI's toast layout for its text, which this host lacks;
        // the window itself is shown.
        boolean toast = false;
        for (View view : windows()) {
            // |= keeps the flag true once any ToastView is found.
            toast |= view instanceof ToastView;
        }
        assertTrue("conflict toast", toast);
        // Neither the record guide nor any service was started.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(menu());
    }

    @Test
    public void areaShotButton_closesTheMenuAndOpensTheAreaShotScreen() {
        launchFromTheIcon();

        tap(R.id.rect_shot_text);

        assertMenuStopped();
        // The area shot screen is the window titled QuaviToHomeView.
        assertNotNull("area shot screen", window("QuaviToHomeView"));
    }

    @Test
    public void screenRecordButton_removesTheMenuAndOpensTheRecordGuide() {
        launchFromTheIcon();

        tap(R.id.screen_record_text);

        assertNull("menu removed", menu());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordGuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void areaRecordButton_removesTheMenuAndStartsTheAreaRecorder() {
        launchFromTheIcon();

        tap(R.id.area_record_text);

        assertNull("menu removed", menu());
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(AreaRecordMainService.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launchAreaRecordCommand_startsTheAreaRecorder() {
        command("launch_area_record", "com.vivo.upslide", null);

        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(AreaRecordMainService.class.getName(), next.getComponent().getClassName());
        assertNull(menu());
    }

    @Test
    public void areaShotTipCommands_showAndRemoveTheTipOverlay() {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // A one-element array holding the vertical middle of the screen.
        Intent at = new Intent().putExtra("coordinate", new float[] {metrics.heightPixels / 2f});

        command("launch_area_shot_tip", "com.vivo.upslide", at);
        assertNotNull("tip overlay", window("TITLE_AREA_RECT_TIP_VIEW"));

        // A second service instance; tearDown destroys both controllers.
        command("remove_area_shot_tip", "com.vivo.upslide", null);
        // A full second of looper time lets the removal finish before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull("tip overlay removed", window("TITLE_AREA_RECT_TIP_VIEW"));
    }

    @Test
    public void launchRectShotCommand_opensTheAreaShotScreenWithoutAMenu() {
        command("launch_rect_shot", "com.vivo.upslide", null);

        assertNotNull("area shot screen", window("QuaviToHomeView"));
        assertNull(menu());
    }

    @Test
    public void launchScreenRecordCommand_opensTheRecordGuide() {
        command("launch_screen_record", "com.vivo.upslide", null);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordGuideActivity.class.getName(), next.getComponent().getClassName());
        assertNull(menu());
    }
}
