/*
 * Runs the whole area-shot flow under Robolectric with native graphics. AreaShotter.start opens a
 * QuaviToHomeView window over a gradient screen handed to FakeScreen, and touches and taps drive
 * it. Saving goes through a FakeMediaProvider registered for MediaStore, so the test can read the
 * last image back and compare its pixels. setUp clears process-wide state (bus channels, preview
 * thumbnail, prefs, click-filter time, share flag) and runs IO work on the trampoline scheduler so
 * saves happen inline. Time moves only when idle advances the main looper, so each step idles long
 * enough for posted work to finish.
 */
package com.vivo.smartshot.quavito.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.vivo.smartshot.R;
import com.vivo.smartshot.manager.VivoStorageManager;

import app.flags.FeatureFlags;
import bus.LiveDataBus;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.InputStream;
import java.time.Duration;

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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import quavito.AreaShotter;
import shadows.FakeMediaProvider;
import shadows.FakeScreen;
import shadows.ShadowScreenCaptureListener;
import shadows.ShadowScreenshotHardwareBuffer;
import testing.Finger;

/**
 * The area-shot screen as AreaShotter opens it over the captured screen, driven as a user does: a
 * rectangle given by the swipe command is saved exactly; a pattern shape placed, resized and moved
 * is saved in that shape; in every mode the bottom bar's undo, redo, share, edit and cancel work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowScreenCaptureListener.class, ShadowScreenshotHardwareBuffer.class, AreaModesTest.ShadowDupOs.class})
public class AreaModesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Bitmap screen;

    @Before
    public void setUp() {
        // Trampoline runs IO-scheduled work on the calling thread, so a save finishes during the
        // looper idle that triggers it rather than on another thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The bus and the preview are process singletons: on a device one area shot ends before the next,
        // here earlier tests leave their views' observers and windows behind.
        ReflectionHelpers.<java.util.Map<?, ?>>getField(LiveDataBus.getInstance(), "channels").clear();
        ReflectionHelpers.setField(com.vivo.smartshot.utils.PreviewManager.getInstance(), "thumbnail", null);
        // Media inserts and queries go to FakeMediaProvider under the MediaStore authority;
        // lastSavedImage and decode both read from it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // StatFs for the external directory reports 100,000 blocks total, free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        // Sets the storage manager's static path to Robolectric's external directory, the same
        // path the StatFs entry above covers.
        ReflectionHelpers.setStaticField(VivoStorageManager.class, "externalStoragePath",
                Environment.getExternalStorageDirectory().getAbsolutePath());
        // The privacy notice was agreed to before, as on a device in use.
        Settings.System.putInt(app.getContentResolver(), "privacy_authorize_dialog_show", 1);
        // The click filter and the share flag are static; the test clock starts over each test.
        prefs.PrefsReset.reset();
        ReflectionHelpers.setStaticField(com.vivo.smartshot.utils.ClickFilter.class, "lastClickTime", 0L);
        FeatureFlags.enabled = false;
        // A device has the system share chooser.
        android.content.pm.ResolveInfo chooser = new android.content.pm.ResolveInfo();
        chooser.activityInfo = new android.content.pm.ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
        // A resolver entry for ACTION_CHOOSER gives the share button's chooser intent a matching
        // activity, which getNextStartedActivity then returns.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        // The screen bitmap takes the display's real size, so the view's coordinates map onto it
        // at the scale the screen itself uses.
        app.getSystemService(WindowManager.class).getDefaultDisplay().getRealMetrics(metrics);
        screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                // Each channel depends on position, so a pixel read back from the saved image
                // shows where on the screen it came from. The masks keep every value in 0..255 on
                // screens wider or taller than 255 pixels.
                screen.setPixel(x, y, Color.rgb(x & 0xFF, y & 0xFF, (x / 2 + y / 3) & 0xFF));
            }
        }
        FakeScreen.show(screen);
    }

    @After
    public void tearDown() {
        // Clears the captured screen so a later test does not open over this one's image.
        FakeScreen.show(null);
        RxJavaPlugins.reset();
        ShadowStatFs.reset();
        ReflectionHelpers.setStaticField(com.vivo.smartshot.utils.ClickFilter.class, "lastClickTime", 0L);
        FeatureFlags.enabled = false;
    }

    @Test
    public void rectangleGivenBySwipeIsSavedExactly() throws Exception {
        // Mode 2 with a rect opens with that selection already made, as the swipe command does.
        // The rect is 120-20 = 100 wide and 190-40 = 150 high.
        QuaviToHomeView home = open(new Rect(20, 40, 120, 190));
        // redo_view is the save button in these tests; 1000 ms of looper time lets the save reach
        // the provider.
        click(home, R.id.redo_view);
        idle(1000);

        Bitmap saved = lastSavedImage();
        // The rectangle goes through the view's scale and back, so an edge may move by a pixel.
        assertTrue(saved.getWidth() + " wide", Math.abs(saved.getWidth() - 100) <= 1);
        assertTrue(saved.getHeight() + " high", Math.abs(saved.getHeight() - 150) <= 1);
        // Saved (50, 75) is the crop's middle. Adding the rect's origin (20, 40) gives screen (70,
        // 115).
        assertSimilar(screen.getPixel(70, 115), saved.getPixel(50, 75));
        // Saved (5, 5) plus the origin (20, 40) is screen (25, 45), close to the crop's corner, so
        // it checks for an offset as well.
        assertSimilar(screen.getPixel(25, 45), saved.getPixel(5, 5));
    }

    @Test
    public void patternShapePlacedResizedAndMovedIsSavedInThatShape() throws Exception {
        QuaviToHomeView home = open(null);
        // Posting 1 on TAG_PATTERN_CLICK switches to the pattern mode; the 600 ms idle lets the
        // screen change over.
        LiveDataBus.getInstance().getChannel("TAG_PATTERN_CLICK").postValue(1);
        idle(600);
        View pattern = home.findViewById(R.id.main_area_pattern);
        // s converts view pixels to screen pixels. For example, a 1080-wide screen shown in a
        // 540-wide pattern view gives s = 2.
        float s = 1f * screen.getWidth() / pattern.getWidth();

        drag(pattern, 20, 30, 80, 90);       // placed: 60 x 60
        drag(pattern, 80, 90, 100, 110);     // resized by its corner: 80 x 80
        drag(pattern, 60, 70, 90, 80);       // moved right 30, down 10: (50,40)-(130,120)
        click(home, R.id.redo_view);
        idle(1000);

        Bitmap saved = lastSavedImage();
        // The 80 x 80 shape in view units becomes about 80 * s screen pixels; 2 pixels of slack
        // cover rounding through the scale.
        assertTrue(saved.getWidth() + " wide", Math.abs(saved.getWidth() - 80 * s) <= 2);
        assertTrue(saved.getHeight() + " high", Math.abs(saved.getHeight() - 80 * s) <= 2);
        int cx = saved.getWidth() / 2;
        int cy = saved.getHeight() / 2;
        // The shape spans (50,40)-(130,120), so its centre (90, 80) scaled by s is the screen
        // pixel expected at the saved image's middle.
        assertSimilar(screen.getPixel((int) (90 * s), (int) (80 * s)), saved.getPixel(cx, cy));
        // Where the shape is clear the screen is not taken.
        Bitmap shape = BitmapFactory.decodeResource(app.getResources(), R.drawable.pattern_nanchuang);
        // Checks first that the drawable's corner is clear, so the next assertion tests masking
        // and not an opaque shape.
        assertEquals(0, Color.alpha(shape.getPixel(0, 0)));
        assertEquals(0, Color.alpha(saved.getPixel(0, 0)));
    }

    @Test
    public void everyModeUndoesRedoesSharesAndEdits() throws Exception {
        // Modes 1, 8 and 9 use the pattern, lasso and daub views as select drives them. Each pass
        // opens a fresh screen, because the edit step at its end closes the screen.
        for (int mode : new int[] {1, 8, 9}) {
            QuaviToHomeView home = open(new Rect(20, 40, 220, 290));
            LiveDataBus.getInstance().getChannel("TAG_PATTERN_CLICK").postValue(mode);
            idle(600);
            select(home, mode);
            View save = home.findViewById(R.id.redo_view);
            // The save button is enabled only while a selection exists, so its state serves as the
            // undo and redo check.
            assertTrue("mode " + mode + " has a selection", save.isEnabled());

            click(home, R.id.undo_button);
            assertFalse("mode " + mode + " undone", save.isEnabled());
            click(home, R.id.redo_button);
            assertTrue("mode " + mode + " redone", save.isEnabled());

            click(home, R.id.share_button);
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertNotNull("mode " + mode + " shares", chooser);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the share intent in EXTRA_INTENT; that intent's EXTRA_STREAM is
            // the uri of the image being shared.
            android.net.Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
            Bitmap image = decode(shared);
            // Smaller than the screen on both sides shows the shared image is the crop, not the
            // full capture.
            assertTrue("mode " + mode + " shares the selection", image.getWidth() < screen.getWidth() && image.getHeight() < screen.getHeight());
            // Turned off before the edit step, so editing starts with the flag as setUp leaves it.
            FeatureFlags.enabled = false;

            // undo_view opens the editor: the started intent carries a data uri, and the area
            // screen's window is gone afterwards.
            click(home, R.id.undo_view);
            Intent edit = shadowOf(app).getNextStartedActivity();
            assertNotNull("mode " + mode + " edits", edit);
            assertNotNull(edit.getData());
            assertNull("mode " + mode + " closed for the editor", homeView());
        }
    }

    @Test
    public void cancelClosesTheScreen() {
        QuaviToHomeView home = open(new Rect(20, 40, 220, 290));
        // back_button cancels; the checks below expect the window gone and no activity started.
        click(home, R.id.back_button);
        idle(1000);

        assertNull(homeView());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The host's Os.dup answers null, so the EXIF step of a save (ExifInterface dups the file)
     * fails and no uri comes back; on a device the copy is a second handle to the same file.
     */
    @org.robolectric.annotation.Implements(android.system.Os.class)
    public static class ShadowDupOs {
        @org.robolectric.annotation.Implementation
        protected static java.io.FileDescriptor dup(java.io.FileDescriptor fd) throws Exception {
            // Reads the descriptor's private int field fd and opens the /proc/self/fd entry for
            // it, which gives a new descriptor on the same file, opened for reading by
            // FileInputStream.
            return new java.io.FileInputStream("/proc/self/fd/" + ReflectionHelpers.<Integer>getField(fd, "fd")).getFD();
        }
    }

    // Mode 2 with a rect starts with that rectangle selected; a null rect leaves the shotter's own
    // starting mode. The 600 ms idle lets the window appear before it is looked up.
    private QuaviToHomeView open(Rect rect) {
        AreaShotter shotter = new AreaShotter();
        if (rect != null) {
            shotter.setMode(2);
            shotter.setRect(rect);
        }
        shotter.start(app);
        idle(600);
        QuaviToHomeView home = homeView();
        assertNotNull(home);
        return home;
    }

    /** Draws a selection in the mode: the pattern starts with the given rectangle. */
    private static void select(QuaviToHomeView home, int mode) {
        // Mode 8 draws a square loop from (40,40) round to (40,44), ending near its start so the
        // lasso closes. Mode 9 smears a horizontal stroke, and any other mode keeps what open
        // gave.
        if (mode == 8) {
            View lasso = home.findViewById(R.id.main_area_lasso);
            long t = SystemClock.uptimeMillis();
            float[][] square = {{40, 40}, {100, 40}, {160, 40}, {160, 100}, {160, 160}, {100, 160}, {40, 160}, {40, 100}, {40, 44}};
            lasso.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
            for (float[] p : square) {
                // Each move moves the event time on by 16 ms, so the points arrive in order with
                // growing times.
                lasso.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, p[0], p[1], 0));
            }
            lasso.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 40, 44, 0));
        } else if (mode == 9) {
            drag(home.findViewById(R.id.main_area_daub), 60, 100, 140, 100);
        }
        idle(300);
    }

    private static void click(QuaviToHomeView home, int id) {
        // The 1000 ms idle after each tap lets posted work, such as a save or a close, finish
        // before the next step reads state.
        Finger.tap(home.findViewById(id));
        idle(1000);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due; SystemClock in the
        // gestures reads this same clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Sends down, a move to the midpoint, a move to the end, then up, 16 ms apart; the 100 ms idle
    // lets the view act on the finished gesture.
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 48, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(100);
    }

    /** The saved file may be lossy: each channel within a few levels. */
    private static void assertSimilar(int expected, int actual) {
        // d is the largest difference among red, green and blue; alpha is not compared.
        int d = Math.max(Math.abs(Color.red(expected) - Color.red(actual)),
                Math.max(Math.abs(Color.green(expected) - Color.green(actual)),
                        Math.abs(Color.blue(expected) - Color.blue(actual))));
        // A tolerance of 8 levels per channel allows for lossy encoding; the hex values in the
        // message show both colours.
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), d <= 8);
    }

    private QuaviToHomeView homeView() {
        ShadowWindowManagerImpl shadow = Shadow.extract(app.getSystemService(WindowManager.class));
        // The home view is looked for among the window manager's views; null means the area screen
        // has closed.
        for (View view : shadow.getViews()) {
            if (view instanceof QuaviToHomeView) {
                return (QuaviToHomeView) view;
            }
        }
        return null;
    }

    private Bitmap lastSavedImage() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, null, null, null)) {
            assertNotNull(cursor);
            // The last row the provider returns is taken as the newest save; an empty result fails
            // with the message above.
            assertTrue("an image was saved", cursor.moveToLast());
            return decode(android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
        }
    }

    private Bitmap decode(android.net.Uri uri) throws Exception {
        // Saved and shared images are both read through the content resolver, so they come from
        // the fake provider's files.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
