/*
 * Drives a full-screen screenshot through TakeScreenshotService the way the system helper does: a
 * Messenger message carrying a ScreenshotRequest. It then inspects the thumbnail overlay the
 * service attaches to the window manager. setUp fills FakeScreen with a display-sized bitmap and
 * registers FakeMediaProvider and the needed settings. takeScreenshot sends the request and pumps
 * loopers until replyHandler has collected a reply. savedUri picks the saved image's uri from
 * those replies, and thumbnailWindow finds the overlay by its title. Tests then move the main
 * looper's clock with idleFor to play animations and timeouts, and read the activity the app
 * starts.
 */
package com.vivo.smartshot.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.internal.util.ScreenshotRequest;
import com.vivo.smartshot.R;
import com.vivo.smartshot.thumbnail.ThumbnailView;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import shadows.FakeMediaProvider;
import shadows.FakeScreen;
import shadows.ShadowScreenCaptureListener;
import shadows.ShadowScreenCapturePolicy;
import shadows.ShadowScreenshotHardwareBuffer;
import shadows.ShadowShutterSoundPool;
import testing.Finger;

/**
 * After a full-screen screenshot the thumbnail floats in a corner of the screen: a tap opens the
 * edit screen with the saved image, a swipe down dismisses it, and left alone it goes away. A shot
 * of a split screen or floating window offers its parts in a selector; the chosen part opens.
 *
 * Waits for: TakeScreenshotService, ScreenshotThumbnailWindow and FensaBexUtil in the build, and the app
 * start (FensaBexApp as the manifest's Application; FensaBexUtil reads settings through it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowScreenCaptureListener.class, ShadowScreenshotHardwareBuffer.class,
        ShadowScreenCapturePolicy.class, ShadowShutterSoundPool.class})
public class ScreenshotThumbnailTest {
    // Sent as the request's source; only takeScreenshot uses it.
    private static final int SOURCE_KEY = 1;
    // Compared with each attached window's LayoutParams title to pick out the thumbnail.
    private static final String THUMBNAIL_TITLE = "ThumbnailFloatingWindow";

    private Application app;
    private Bitmap screen;
    // Copies of every message sent back to replyTo, in arrival order; takeScreenshot stops pumping
    // once this holds one.
    private final List<Message> replies = new ArrayList<>();
    // Loopers that already existed before this test began; takeScreenshot never idles these.
    private final Set<Looper> earlierLoopers = new HashSet<>();
    // The copy is needed because the looper recycles the original message after dispatch.
    // Returning true marks the message handled.
    private final Handler replyHandler = new Handler(Looper.getMainLooper(), msg -> {
        replies.add(Message.obtain(msg));
        return true;
    });

    @Before
    public void setUp() {
        // Taken first, before anything in this test can create a looper.
        earlierLoopers.addAll(ShadowLooper.getAllLoopers());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // AsyncTask work runs inline on the posting thread. The override is static, so tearDown
        // resets it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The privacy statement was already agreed to, so a tap opens the editor directly.
        Settings.System.putInt(app.getContentResolver(), "privacy_authorize_dialog_show", 1);
        // A set-up device: the thumbnail stays parked in its corner rather than dropping away.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Settings.Secure.putInt(app.getContentResolver(), "user_setup_complete", 1);

        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so the fake screen has the size of a full-display
        // capture.
        app.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY).getRealMetrics(metrics);
        screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        // A solid fill, so any region of the shot decodes to a known colour.
        screen.eraseColor(Color.rgb(32, 80, 192));
        FakeScreen.show(screen);
    }

    @After
    public void tearDown() {
        // Clears the static executor override and the shadow's shared sound pools so they don't
        // carry into later tests.
        ShadowPausedAsyncTask.reset();
        ShadowShutterSoundPool.resetPools();
    }

    @Test
    public void tappingTheThumbnailOpensTheEditScreenWithTheSavedImage() throws Exception {
        takeScreenshot();
        // Fails here if the service sent no uri reply.
        Uri saved = savedUri();

        View window = thumbnailWindow();
        assertNotNull("thumbnail window shown", window);
        ThumbnailView thumbnail = window.findViewById(R.id.screenshot_thumbnail);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        // A non-null drawable shows the shot was set on the thumbnail.
        assertNotNull("thumbnail shows the shot", thumbnail.getDrawable());

        // The entry animation ends and the thumbnail parks in its corner.
        idleFor(1000);
        Finger.tap(thumbnail);
        idleFor(100);

        // The first activity the app started after the tap.
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertNotNull("edit screen started", edit);
        assertEquals("com.vivo.smartshot.edit.ScreenShotEditActivity", edit.getComponent().getClassName());
        // The editor must get the very uri the service reported.
        assertEquals(saved, edit.getData());
        assertEquals("screenshot", edit.getStringExtra("screenShotType"));
        assertNotNull("transition binder passed", edit.getExtras().getBinder("key-transition-binder"));
    }

    @Test
    public void swipingTheThumbnailDownDismissesIt() throws Exception {
        takeScreenshot();
        idleFor(1000);
        View window = thumbnailWindow();
        ThumbnailView thumbnail = window.findViewById(R.id.screenshot_thumbnail);

        swipeDown(thumbnail);
        idleFor(500);

        // The window is gone from the window manager, or its view has lost its parent.
        assertNull("thumbnail window removed", thumbnailWindow());
        // A swipe must not count as a tap.
        assertNull("no editor started", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void thumbnailLeftAloneGoesAwayAfterItsTimeout() throws Exception {
        takeScreenshot();
        idleFor(1000);
        assertNotNull(thumbnailWindow());

        // Parked at the latest by now, it stays 3 s (no TalkBack) before it goes away.
        idleFor(1500);
        // 2.5 s after the shot the window must still be there.
        assertNotNull("still shown before the timeout", thumbnailWindow());

        // By now 14.5 s have passed, well past the timeout.
        idleFor(12000);
        assertNull("removed after the timeout", thumbnailWindow());
    }

    @Test
    public void withTheFloatingThumbnailSwitchedOffTheShotOnlyDropsAway() throws Exception {
        // With this switch at 0, the thumbnail never parks.
        Settings.System.putInt(app.getContentResolver(), "vivo_screen_shot_floating_window_switch", 0);

        takeScreenshot();
        assertNotNull("the shot is shown", thumbnailWindow());

        // The drop animation (under 1.5 s) ends by removing the window; nothing parks.
        idleFor(2000);
        assertNull(thumbnailWindow());
    }

    @Test
    public void floatingWindowShotShowsTheSelectorAndTheChosenPartOpens() throws Exception {
        // A small floating window (left 40, right 240, top 100, bottom 400) shows red pixels.
        Settings.System.putString(app.getContentResolver(), "floating_window_info", "1/x/40/240/100/400");
        // Clipping limits drawColor to 40..240 by 100..400, a 200 by 300 red block on the blue
        // fill.
        Canvas canvas = new Canvas(screen);
        canvas.clipRect(40, 100, 240, 400);
        canvas.drawColor(Color.RED);

        takeScreenshot();
        Uri whole = savedUri();
        idleFor(1000);

        View window = thumbnailWindow();
        assertNotNull("thumbnail window shown", window);
        View selector = window.findViewById(R.id.ssv_shot_selector);
        assertEquals("selector offers the parts", View.VISIBLE, selector.getVisibility());
        // The size and red centre checked below expect this choice to be the floating window's
        // region.
        Finger.tap(selector.findViewById(R.id.shot_target_right));
        ThumbnailView thumbnail = window.findViewById(R.id.screenshot_thumbnail);
        Finger.tap(thumbnail);
        idleFor(100);

        Intent edit = shadowOf(app).getNextStartedActivity();
        assertNotNull("edit screen started", edit);
        assertEquals("com.vivo.smartshot.edit.ScreenShotEditActivity", edit.getComponent().getClassName());
        // The editor must get a separately saved part, with its own uri.
        assertTrue("a part, not the whole shot", !whole.equals(edit.getData()));
        Bitmap part;
        try (InputStream in = app.getContentResolver().openInputStream(edit.getData())) {
            part = BitmapFactory.decodeStream(in);
        }
        assertEquals(200, part.getWidth());
        assertEquals(300, part.getHeight());
        // (100,150) is the centre of the 200 by 300 part.
        assertEquals(Color.RED, part.getPixel(100, 150));
    }

    @Test
    public void aDragOfTheThumbnailThatEndsUndroppedShowsItAgain() throws Exception {
        takeScreenshot();
        idleFor(1000);
        View window = thumbnailWindow();
        View footer = window.findViewById(R.id.screenshot_footer);
        ThumbnailView thumbnail = window.findViewById(R.id.screenshot_thumbnail);

        // The started event carries a description with an image mime type.
        ClipDescription description = new ClipDescription("screenshot", new String[]{"image/*"});
        footer.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, 0, 0, 0, 0, 0, null,
                description, null, null, null, false));
        assertEquals("hidden while dragged", View.INVISIBLE, thumbnail.getVisibility());
        // As on a device, the ended event carries no clip description.
        footer.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_ENDED, 0, 0, 0, 0, 0, null,
                null, null, null, null, false));
        // Time for the thumbnail to be shown again after the drag ends.
        idleFor(300);

        assertEquals("shown again", View.VISIBLE, thumbnail.getVisibility());
    }

    // --- helpers -------------------------------------------------------------------------------

    private void takeScreenshot() throws Exception {
        Intent intent = new Intent().setComponent(new ComponentName(app, TakeScreenshotService.class));
        // onBind is called on the created service directly, and its binder is wrapped in a
        // Messenger below; no real bind takes place.
        IBinder service = Robolectric.buildService(TakeScreenshotService.class, intent).create().get().onBind(intent);
        // Message what 0 carries the full-screen request as its obj.
        Message msg = Message.obtain(null, 0,
                new ScreenshotRequest.Builder(WindowManager.TAKE_SCREENSHOT_FULLSCREEN, SOURCE_KEY).build());
        // Replies from the service reach replyHandler on the main looper, which fills replies.
        msg.replyTo = new Messenger(replyHandler);
        new Messenger(service).send(msg);
        // The request processor reads the display's tasks on Dispatchers.IO (real threads): drain
        // until the saved image is reported, for at most a few seconds. Loopers of earlier tests
        // are left alone (a busy one never answers idle()).
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // Each round idles the main looper and every newer live looper five times, then idles the
        // main looper once more. Rounds repeat until a reply arrives or 10 s pass, pausing 5 ms
        // between them so the IO threads can progress.
        do {
            for (int i = 0; i < 5; i++) {
                ShadowLooper.idleMainLooper();
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    // Skips the main looper (already idled), loopers from earlier tests and
                    // loopers whose thread has ended.
                    if (looper != Looper.getMainLooper() && !earlierLoopers.contains(looper) && looper.getThread().isAlive()) {
                        shadowOf(looper).idle();
                    }
                }
            }
            ShadowLooper.idleMainLooper();
        } while (replies.isEmpty() && System.nanoTime() < end && sleep5());
    }

    // Always returns true. The loop condition evaluates it last, so it only pauses while replies
    // is empty and time remains.
    private static boolean sleep5() throws InterruptedException {
        Thread.sleep(5);
        return true;
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock on by millis and runs everything that comes due, including
        // delayed messages, so animations and timeouts pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Uri savedUri() {
        for (Message reply : replies) {
            // Only the uri reply counts; any other replies are skipped.
            if (reply.what == com.android.internal.util.ScreenshotHelper.SCREENSHOT_MSG_URI) {
                assertNotNull("saved image uri", reply.obj);
                return (Uri) reply.obj;
            }
        }
        // The message lists every reply received, for diagnosis.
        throw new AssertionError("no uri reply in " + replies);
    }

    /** The overlay window titled as the thumbnail, if one is attached. */
    private View thumbnailWindow() {
        WindowManager windowManager = app.getSystemService(WindowManager.class);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.getLayoutParams() instanceof WindowManager.LayoutParams
                    && THUMBNAIL_TITLE.contentEquals(((WindowManager.LayoutParams) view.getLayoutParams()).getTitle())
                    && view.getParent() != null) {
                return view;
            }
        }
        return null;
    }

    private static void swipeDown(View view) {
        long down = SystemClock.uptimeMillis();
        int[] at = new int[2];
        // Screen coordinates, so x and y below are the view's centre on screen.
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // 100 dp in pixels; at density 1.0 this is 100 px, reached in two moves of 50 then 100.
        float step = 100f * view.getResources().getDisplayMetrics().density;
        // All four events share one down time; their event times are 0, 50, 100 and 120 ms after
        // it.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, y + step / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x, y + step, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, y + step, 0));
    }
}
