/*
 * Drives the screenshot service through the same binder-and-Messenger exchange the framework uses,
 * then checks the saved media row and file, the shutter sound, the reply messages, toasts and
 * notifications. setUp paints a two-colour bitmap the size of the default display and shows it on
 * FakeScreen, routes the media authority to FakeMediaProvider and makes AsyncTask work run inline.
 * Each test binds a fresh service, sends at most one ScreenshotRequest, and uses drainUntil to
 * pump the main and background loopers until replies or saved rows appear. replies keeps every
 * message sent back, in order, and the helpers read the URI and completion codes from it.
 */
package com.vivo.smartshot.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;


import com.android.internal.util.ScreenshotRequest;
import com.vivo.smartshot.R;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import shadows.FakeMediaProvider;
import shadows.FakeScreen;
import shadows.ShadowScreenCaptureListener;
import shadows.ShadowScreenCapturePolicy;
import shadows.ShadowScreenshotHardwareBuffer;
import shadows.ShadowShutterSoundPool;

/**
 * The system asks TakeScreenshotService for a screenshot the way the framework's ScreenshotHelper
 * does: it binds the service and sends a Message holding a ScreenshotRequest, with a Messenger to
 * reply to. The screen shows known pixels (FakeScreen); the media store keeps rows and files
 * (FakeMediaProvider).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowScreenCaptureListener.class, ShadowScreenshotHardwareBuffer.class,
        ShadowScreenCapturePolicy.class, ShadowShutterSoundPool.class})
public class TakeScreenshotServiceTest {
    // TOP_COLOR fills the upper half and BOTTOM_COLOR the lower half, so a saved image that is
    // flipped, cropped or offset fails the colour checks at quarter and three-quarter height.
    private static final int TOP_COLOR = Color.rgb(32, 80, 192);
    private static final int BOTTOM_COLOR = Color.rgb(224, 64, 32);
    // The tests match this path against the paths played through any ShadowShutterSoundPool.
    private static final String SHUTTER_PATH = "/system/media/audio/ui/Screenshot.ogg";
    /** Source of a screenshot taken with the keys. */
    private static final int SOURCE_KEY = 1;

    private Application app;
    // The bitmap shown on the fake screen; assertSavedScreen compares the saved image's size and
    // sampled colours against it.
    private Bitmap screen;
    // Each reply is copied with Message.obtain(msg) because the Looper recycles the original once
    // handleMessage returns.
    private final List<Message> replies = new ArrayList<>();
    // Loopers that existed before this test's setUp; drainBackground skips them.
    private final Set<Looper> earlierLoopers = new HashSet<>();
    // Runs on the main looper, so replies only grows while drain() idles the main looper.
    private final Handler replyHandler = new Handler(Looper.getMainLooper(), msg -> {
        replies.add(Message.obtain(msg));
        return true;
    });

    @Before
    public void setUp() {
        // Taken before this test creates anything, so only loopers made later, by this test's
        // service, are drained.
        earlierLoopers.addAll(ShadowLooper.getAllLoopers());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        // Every MediaStore query or insert in these tests, by the service or by the helpers,
        // reaches FakeMediaProvider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // AsyncTask work runs synchronously on the calling thread, so the drain loops need not
        // wait on the AsyncTask pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        DisplayMetrics metrics = new DisplayMetrics();
        app.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY).getRealMetrics(metrics);
        // The bitmap has the default display's real size, so the saved image must have exactly
        // these dimensions.
        screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        screen.eraseColor(TOP_COLOR);
        // Rows from heightPixels / 2 downward are repainted; for an odd height such as 2401, rows
        // 1200 to 2400 get BOTTOM_COLOR, so the lower part is one row taller.
        for (int y = metrics.heightPixels / 2; y < metrics.heightPixels; y++) {
            for (int x = 0; x < metrics.widthPixels; x++) {
                screen.setPixel(x, y, BOTTOM_COLOR);
            }
        }
        FakeScreen.show(screen);
    }

    @After
    public void tearDown() {
        // Puts back the normal AsyncTask executor after the inline override from setUp.
        ShadowPausedAsyncTask.reset();
        // Robolectric resets only its own shadows; the pools of an earlier test would still count.
        ShadowShutterSoundPool.resetPools();
    }

    @Test
    public void screenshotRequestSavesTheScreenPlaysTheShutterAndReplies() throws Exception {
        sendRequest(bindService(), new ScreenshotRequest.Builder(WindowManager.TAKE_SCREENSHOT_FULLSCREEN, SOURCE_KEY).build());
        // Waits only for the first reply, the URI message; the completion message comes later.
        drainUntil(() -> !replies.isEmpty());

        Uri uri = savedUri();
        assertSavedScreen(uri);
        assertTrue("the shutter sounds", ShadowShutterSoundPool.anyPathPlayed(SHUTTER_PATH));

        // The thumbnail goes away by itself, then the request is complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        drain();
        assertEquals(ScreenshotHelperConstants.COMPLETE, replies.get(replies.size() - 1).what);
    }

    @Test
    public void shutterStaysSilentWhenTheSoundSettingIsOff() throws Exception {
        // With this system setting at 0 the image must still be saved; only the sound is expected
        // to be skipped.
        Settings.System.putInt(app.getContentResolver(), "screenshot_sounds_enabled", 0);

        sendRequest(bindService(), new ScreenshotRequest.Builder(WindowManager.TAKE_SCREENSHOT_FULLSCREEN, SOURCE_KEY).build());
        drainUntil(() -> !replies.isEmpty());

        assertSavedScreen(savedUri());
        assertFalse(ShadowShutterSoundPool.anyPathPlayed(SHUTTER_PATH));
    }

    @Test
    public void menuScreenshotButtonSavesTheSameScreen() throws Exception {
        // The framework's ScreenshotHelper binds the component the system names for screenshots.
        ComponentName systemScreenshotService = ComponentName.unflattenFromString(
                app.getString(com.android.internal.R.string.config_screenshotServiceComponent));
        // Any bindService for the system-named screenshot component now receives this test's
        // freshly created service binder.
        shadowOf(app).setComponentNameAndServiceForBindService(systemScreenshotService, bindService());

        // This path does not go through sendRequest, so replies stays empty and the wait is on
        // media rows instead.
        new ScreenshotTaker().onDone(app);
        drainUntil(() -> savedRows() > 0);

        // The floating menu closes first.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull("menu service stopped", stopped);
        assertEquals("vivo.action.ACTION_FLOAT_MAIN_WINDOW", stopped.getAction());

        ContentResolver resolver = app.getContentResolver();
        // Exactly one row is expected: the menu path saves a single image.
        try (Cursor rows = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            long id = rows.getLong(rows.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
            assertSavedScreen(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(id)));
        }
    }

    @Test
    public void captureWithoutPixelsShowsTheFailureToastAndReportsAnError() throws Exception {
        // With no pixels shown, the capture yields no image.
        FakeScreen.show(null);

        sendRequest(bindService(), new ScreenshotRequest.Builder(WindowManager.TAKE_SCREENSHOT_FULLSCREEN, SOURCE_KEY).build());
        // Waits for two replies: on failure the service sends a URI message without a URI, then
        // COMPLETE.
        drainUntil(() -> replies.size() >= 2);

        assertEquals(app.getString(R.string.screenshot_capture_failed), ShadowToast.getTextOfLatestToast());
        assertErrorReply();
        assertNoImageSaved();
    }

    @Test
    public void captureDisabledByPolicyShowsTheErrorNotification() throws Exception {
        // Capture is disabled by policy for an admin component, so the service must not even
        // capture, which captureCount of 0 checks.
        app.getSystemService(DevicePolicyManager.class).setScreenCaptureDisabled(new ComponentName(app, "Admin"), true);

        sendRequest(bindService(), new ScreenshotRequest.Builder(WindowManager.TAKE_SCREENSHOT_FULLSCREEN, SOURCE_KEY).build());
        drainUntil(() -> replies.size() >= 2);

        assertErrorReply();
        Notification error = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertNotNull("error notification posted", error);
        assertEquals(app.getString(R.string.screenshot_blocked_by_admin),
                error.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0, FakeScreen.captureCount());
        assertNoImageSaved();
    }

    // --- helpers -------------------------------------------------------------------------------

    /** Binds the service as the system does and returns its binder. */
    private IBinder bindService() {
        Intent intent = new Intent().setComponent(new ComponentName(app, TakeScreenshotService.class));
        ServiceController<TakeScreenshotService> controller = Robolectric.buildService(TakeScreenshotService.class, intent).create();
        // Each call builds and creates a new service instance and calls onBind directly, so the
        // returned binder belongs to that instance.
        return controller.get().onBind(intent);
    }

    private void sendRequest(IBinder service, ScreenshotRequest request) throws Exception {
        // The request travels in obj and the reply Messenger in replyTo; the service answers
        // through replyTo, so its replies land in replyHandler.
        Message msg = Message.obtain(null, 0, request);
        msg.replyTo = new Messenger(replyHandler);
        new Messenger(service).send(msg);
    }

    /**
     * Runs the main looper and the background loopers this test's app made until both are idle.
     * Loopers left over from earlier tests in the same JVM are not touched: one whose thread is busy
     * in a long task never answers idle(), and the drain would wait on it forever.
     */
    private void drain() {
        // Five rounds let work passed back and forth between the main and background loopers
        // settle; the last main idle delivers replies posted by the final background pass.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            drainBackground();
        }
        ShadowLooper.idleMainLooper();
    }

    private void drainBackground() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only loopers created after setUp, off the main thread and with a thread still alive,
            // are idled.
            if (looper != Looper.getMainLooper() && !earlierLoopers.contains(looper) && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    /**
     * The request processor reads the display's tasks on Dispatchers.IO (real threads), so drains
     * until the job reached the given point, for at most a few seconds.
     */
    private void drainUntil(BooleanSupplier reached) throws InterruptedException {
        // Ten-second cap; if the condition never holds the loop simply stops and the test's own
        // assertions report the failure.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // One drain before the first check, so a condition already met after that pass ends
        // without any sleep.
        drain();
        while (!reached.getAsBoolean() && System.nanoTime() < end) {
            // The short sleep gives the real IO threads time to finish before the next drain.
            Thread.sleep(5);
            drain();
        }
    }

    private int savedRows() {
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return rows.getCount();
        }
    }

    private Uri savedUri() {
        // The first URI reply is taken, and its obj must be present, so an error reply with a null
        // obj fails here.
        for (Message reply : replies) {
            if (reply.what == ScreenshotHelperConstants.URI) {
                assertNotNull("saved image uri", reply.obj);
                return (Uri) reply.obj;
            }
        }
        throw new AssertionError("no uri reply in " + replies);
    }

    private void assertSavedScreen(Uri uri) throws Exception {
        ContentResolver resolver = app.getContentResolver();
        try (Cursor row = resolver.query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            String name = row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            // The name must be Screenshot_, four digits, underscore, four digits, underscore, six
            // digits, then .jpg.
            assertTrue(name, name.matches("Screenshot_\\d{4}_\\d{4}_\\d{6}\\.jpg"));
            assertTrue(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)).endsWith("Screenshots"));
            // IS_PENDING 0 means the row was published after its file was written.
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_PENDING)));
        }
        Bitmap saved;
        try (InputStream in = resolver.openInputStream(uri)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertNotNull("saved image decodes", saved);
        assertEquals(screen.getWidth(), saved.getWidth());
        assertEquals(screen.getHeight(), saved.getHeight());
        // The sample points sit in the middle of each half, away from the boundary where JPEG
        // blends the two colours.
        assertClose(TOP_COLOR, saved.getPixel(screen.getWidth() / 2, screen.getHeight() / 4));
        assertClose(BOTTOM_COLOR, saved.getPixel(screen.getWidth() / 2, screen.getHeight() * 3 / 4));
    }

    /** JPEG keeps a flat colour within a few steps per channel. */
    private static void assertClose(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // The tolerance is 8 per channel; for example, an expected red of 32 accepts any red from
        // 24 to 40.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 8);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) <= 8);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8);
    }

    private void assertErrorReply() {
        // Exactly two replies are allowed: URI with a null obj, then COMPLETE; any extra message
        // fails.
        assertEquals(2, replies.size());
        assertEquals(ScreenshotHelperConstants.URI, replies.get(0).what);
        assertNull(replies.get(0).obj);
        assertEquals(ScreenshotHelperConstants.COMPLETE, replies.get(1).what);
    }

    private void assertNoImageSaved() {
        assertEquals(0, savedRows());
    }

    /** The reply codes of the framework's ScreenshotHelper. */
    private static final class ScreenshotHelperConstants {
        static final int URI = com.android.internal.util.ScreenshotHelper.SCREENSHOT_MSG_URI;
        static final int COMPLETE = com.android.internal.util.ScreenshotHelper.SCREENSHOT_MSG_PROCESS_COMPLETE;
    }
}
