package com.vivo.smartshot.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;


import com.vivo.smartshot.R;
import com.vivo.smartshot.ui.MainActivity;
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
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import shadows.FakeScreen;
import shadows.ShadowScreenCaptureListener;
import shadows.ShadowScreenshotHardwareBuffer;

/**
 * The floating shot menu: MainActivity (the launcher icon) starts MainFloatWindowService with the
 * action vivo.action.ACTION_FLOAT_MAIN_WINDOW; the service shows the menu over other apps with an
 * ongoing notification, and each menu button (or another app's command intent) starts its job.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowScreenCaptureListener.class, ShadowScreenshotHardwareBuffer.class})
public class MainFloatWindowServiceCaptureTest {
    private static final String MENU_ACTION = "vivo.action.ACTION_FLOAT_MAIN_WINDOW";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<MainFloatWindowService>> started = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 400 MB free on the shared storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        // The device's primary storage volume, which Robolectric's StorageManager lacks.
        ShadowStorageManager storage = shadowOf(app.getSystemService(StorageManager.class));
        if (storage.getVolumeList().length == 0) {
            storage.addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
                    "Internal storage", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                    .setIsPrimary(true).setIsEmulated(true).build());
        }
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        Bitmap screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLUE);
        FakeScreen.show(screen);
        // The recording privacy statement was agreed to earlier.
        FensaBexUtil.setPrivacyDialogShown(app, 1);
    }

    @After
    public void tearDown() {
        for (ServiceController<MainFloatWindowService> controller : started) {
            controller.destroy();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps the launcher icon and starts the service that MainActivity asks for. */
    private MainFloatWindowService launchFromTheIcon() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, launcher).create();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("MainActivity starts the menu", intent);
        return start(intent);
    }

    /** A command intent as other apps send it (action_intent plus the sender's package). */
    private MainFloatWindowService command(String action, String sender, Intent extras) {
        Intent intent = new Intent(MENU_ACTION).setPackage(app.getPackageName())
                .putExtra("action_intent", action).putExtra("send_package_name_intent", sender);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return start(intent);
    }

    private MainFloatWindowService start(Intent intent) {
        assertEquals(MENU_ACTION, intent.getAction());
        ResolveInfo target = app.getPackageManager().resolveService(intent, 0);
        assertNotNull("the manifest declares the menu service for " + MENU_ACTION, target);
        assertEquals(MainFloatWindowService.class.getName(), target.serviceInfo.name);
        ServiceController<MainFloatWindowService> controller =
                Robolectric.buildService(MainFloatWindowService.class, intent).create().startCommand(0, 1);
        started.add(controller);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return controller.get();
    }

    private List<View> windows() {
        ShadowWindowManagerImpl shadow = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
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
        return (FloatShotMenuWindow) window("FensaBexMainFloatView");
    }

    private void tap(int id) {
        View button = menu().findViewById(id);
        assertTrue(button.isShown());
        button.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private void assertMenuStopped() {
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull("the menu service is stopped", stopped);
        assertEquals(MENU_ACTION, stopped.getAction());
    }

    @Test
    public void areaShotButton_closesTheMenuAndOpensTheAreaShotScreen() {
        launchFromTheIcon();

        tap(R.id.rect_shot_text);

        assertMenuStopped();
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
        Intent at = new Intent().putExtra("coordinate", new float[] {metrics.heightPixels / 2f});

        command("launch_area_shot_tip", "com.vivo.upslide", at);
        assertNotNull("tip overlay", window("TITLE_AREA_RECT_TIP_VIEW"));

        command("remove_area_shot_tip", "com.vivo.upslide", null);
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
