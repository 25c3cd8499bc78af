package com.vivo.smartshot.rennebex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.ServiceManager;
import android.view.Choreographer;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;

import com.vivo.imageprocess.codec.ImageCodecEngine;
import com.vivo.smartshot.R;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import executor.ThreadPoolManager;
import rennebex.RenneBexState;
import shadows.FakeMediaProvider;
import shadows.FakeScreen;
import shadows.FakeScrollService;
import shadows.ShadowScreenCaptureListener;
import shadows.ShadowScreenshotHardwareBuffer;
import shadows.ShadowVendorServiceManager;
import testing.Finger;

/**
 * A long screenshot as the scroll-shot button starts it: the service opens the long-shot overlay
 * over the app, whose page the system scroll service (FakeScrollService) scrolls; Cancel, or the
 * screen going off, ends the session without saving and removes the overlay.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w100dp-h200dp-mdpi",
        shadows = {ShadowScreenCaptureListener.class, ShadowScreenshotHardwareBuffer.class,
                ShadowVendorServiceManager.class})
public class RennebexServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FakeScrollService scroller;
    private Bitmap page;
    private ServiceController<RennebexService> service;
    /**
     * The host's display: each 16 ms frame draws the overlay, as the screen would. The draw runs
     * BitmapView.computeScroll (the preview's auto-scroll) and marks the views drawn, so their next
     * invalidate waits for a frame; the preview's UPDATE_SCROLL loop then runs once per frame.
     */
    private final Choreographer.FrameCallback display = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            View overlay = overlay();
            if (overlay != null && overlay.getWidth() > 0 && overlay.getHeight() > 0) {
                overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(),
                        Bitmap.Config.ARGB_8888)));
            }
            Choreographer.getInstance().postFrameCallback(this);
        }
    };

    @Before
    public void setUp() {
        // Process singletons outlive each test's app: the last click time and an open preview.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.vivo.smartshot.utils.ClickFilter.class, "lastClickTime", 0L);
        org.robolectric.util.ReflectionHelpers.setField(com.vivo.smartshot.utils.PreviewManager.getInstance(), "thumbnail", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.vivo.smartshot.manager.VivoStorageManager.class,
                "externalStoragePath", android.os.Environment.getExternalStorageDirectory().getAbsolutePath());
        prefs.PrefsReset.reset();
        // The long shot runs only in a system app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        page = Bitmap.createBitmap(100, 600, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                page.setPixel(x, y, pagePixel(x, y));
            }
        }
        scroller = FakeScrollService.install(page, 200, 120);
        // The vendor display service lists no app with smart PPI.
        ServiceManager.addService("vivo_gfx_display_service", new Binder());
        // Frames come due every 16 ms of the looper's clock, not at once.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Choreographer.getInstance().postFrameCallback(display);
    }

    @After
    public void tearDown() throws InterruptedException {
        // The host destroys the service. The display is then released on its single-thread
        // executor, which stops watching system events on RxJava's single thread; both end first.
        if (service != null) {
            service.destroy();
            try {
                ThreadPoolManager.getInstance().getExecutor().submit(() -> { }).get(5, TimeUnit.SECONDS);
            } catch (ExecutionException | TimeoutException e) {
                throw new AssertionError(e);
            }
        }
        CountDownLatch watchingStopped = new CountDownLatch(1);
        Schedulers.single().scheduleDirect(watchingStopped::countDown);
        watchingStopped.await(5, TimeUnit.SECONDS);
        FakeScrollService.uninstall();
        FakeScreen.show(null);
        RenneBexState.inProgress = false;
        RenneBexState.saving = false;
        ShadowVendorServiceManager.reset();
    }

    @Test
    public void startOpensTheOverlayAndScrollsTheApp() {
        start();

        View overlay = overlay();
        assertNotNull("long-shot overlay shown", overlay);
        assertTrue(RenneBexState.inProgress);
        waitUntil(() -> scroller.scrollCount() > 0);
    }

    @Test
    public void cancelEndsTheSessionWithoutSaving() {
        start();
        View overlay = overlay();
        assertNotNull(overlay);

        Finger.tap(overlay.findViewById(R.id.button_cancel));
        runMainLooper(300);

        assertFalse(RenneBexState.inProgress);
        waitUntil(() -> overlay() == null);
        // The session also stops the floating menu's service; the long-shot service is stopped too.
        Intent stopped = shadowOf(app).getNextStoppedService();
        while (stopped != null && stopped.getComponent() == null) {
            stopped = shadowOf(app).getNextStoppedService();
        }
        assertNotNull(stopped);
        assertEquals(RennebexService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void screenOffEndsTheSession() {
        start();
        assertNotNull(overlay());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        runMainLooper(300);

        waitUntil(() -> overlay() == null);
        assertFalse(RenneBexState.inProgress);
    }

    @Test
    public void saveWritesThePageItselfAsALongShot() throws Exception {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        start();
        // 600 rows through a 200-row screen, 120 at a time: 4 scrolls reach the bottom, the 5th
        // finds it; the preview then scrolls on to its end, as the person waits to see it.
        waitUntil(() -> scroller.scrollCount() >= 5);
        runMainLooper(8000);

        Finger.tap(overlay().findViewById(R.id.button_save));
        waitUntil(() -> savedRows() > 0 && !RenneBexState.saving);

        ContentResolver resolver = app.getContentResolver();
        Bitmap saved;
        try (Cursor row = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            long id = row.getLong(row.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
            try (InputStream in = resolver.openInputStream(
                    Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(id)))) {
                saved = BitmapFactory.decodeStream(in);
            }
        }
        assertNotNull("saved image decodes", saved);
        assertEquals(100, saved.getWidth());
        assertEquals(600, saved.getHeight());
        // The saved JPEG is the page's own JPEG: same rows in the same order, none cut or repeated.
        byte[] pageJpeg = ImageCodecEngine.saveImageToJpegMem(page, 0, page.getHeight(), 90);
        Bitmap expected = BitmapFactory.decodeByteArray(pageJpeg, 0, pageJpeg.length);
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                assertEquals("pixel " + x + "," + y, expected.getPixel(x, y), saved.getPixel(x, y));
            }
        }
    }

    private int savedRows() {
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return rows.getCount();
        }
    }

    private void start() {
        service = Robolectric.buildService(RennebexService.class, new Intent(app, RennebexService.class))
                .create().startCommand(0, 1);
        runMainLooper(300);
        waitUntil(() -> overlay() != null && overlay().getVisibility() == View.VISIBLE);
    }

    private View overlay() {
        ShadowWindowManagerImpl shadow = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View view : shadow.getViews()) {
            if (view.getLayoutParams() instanceof WindowManager.LayoutParams
                    && "RennebexDisplay".contentEquals(((WindowManager.LayoutParams) view.getLayoutParams()).getTitle())) {
                return view;
            }
        }
        return null;
    }

    /** The session works on its own threads; the main looper runs frame by frame while waiting. */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            runMainLooper(16);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("condition not reached in 5 s");
    }
    /**
     * Runs the main looper for the given time, 16 ms at a time, as a device does between frames.
     * While the preview auto-scrolls, its UPDATE_SCROLL message reposts itself at once, so the
     * looper is never idle; each step therefore runs what is due now, at most 100 tasks, and then
     * moves the clock on to the next frame (idleFor would never return).
     */
    private static void runMainLooper(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 16) {
            for (int i = 0; i < 100 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    /** Each row of the page differs clearly from every other, as lines of text do. */
    private static int pagePixel(int x, int y) {
        int row = (int) (((y + 1) * 2654435761L) >>> 7);
        return Color.rgb(row & 0xFF, (row >> 8) & 0xFF, ((row >> 16) + x * 4) & 0xFF);
    }
}
