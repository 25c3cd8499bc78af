package com.vivo.smartshot.rennebex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Binder;
import android.os.Looper;
import android.os.ServiceManager;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;

import com.vivo.smartshot.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import rennebex.RenneBexState;
import shadows.FakeScreen;
import shadows.FakeScrollService;
import shadows.ShadowScreenCaptureListener;
import shadows.ShadowScreenshotHardwareBuffer;
import shadows.ShadowVendorServiceManager;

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

    @Before
    public void setUp() {
        // The long shot runs only in a system app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        Bitmap page = Bitmap.createBitmap(100, 600, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                page.setPixel(x, y, pagePixel(x, y));
            }
        }
        scroller = FakeScrollService.install(page, 200, 120);
        // The vendor display service lists no app with smart PPI.
        ServiceManager.addService("vivo_gfx_display_service", new Binder());
    }

    @After
    public void tearDown() {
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

        overlay.findViewById(R.id.button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertFalse(RenneBexState.inProgress);
        waitUntil(() -> overlay() == null);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(RennebexService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void screenOffEndsTheSession() {
        start();
        assertNotNull(overlay());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        waitUntil(() -> overlay() == null);
        assertFalse(RenneBexState.inProgress);
    }

    private void start() {
        Robolectric.buildService(RennebexService.class, new Intent(app, RennebexService.class))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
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

    /** The session works on its own threads; the main looper is drained while waiting. */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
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
    /** Each row of the page differs clearly from every other, as lines of text do. */
    private static int pagePixel(int x, int y) {
        int row = (int) (((y + 1) * 2654435761L) >>> 7);
        return Color.rgb(row & 0xFF, (row >> 8) & 0xFF, ((row >> 16) + x * 4) & 0xFF);
    }
}
