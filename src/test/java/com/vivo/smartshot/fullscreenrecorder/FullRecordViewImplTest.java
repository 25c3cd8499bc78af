/*
 * Tests drive FullRecordViewImpl through the shadow of the application's window manager, which
 * lists every window the view adds. Each setUp backdates the recording, starts a fresh view and
 * idles the main looper. The helpers find windows by a child id or by type, dispatch
 * single-pointer touches and render a view into a bitmap to read a pixel. The tests then act only
 * through touches and taps, and check window visibility, layout params, settings values, a local
 * broadcast and drawn pixels. tearDown releases the view after each test.
 */
package com.vivo.smartshot.fullscreenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import app.screenrecord2.ScreenRecorderManager;

import com.vivo.smartshot.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import testing.Finger;

/**
 * The floating panel and painting on the screen while a full-screen recording runs, as the
 * recording service drives them (FullRecordViewImpl): the panel shows the running timer, can be
 * dragged and stops the recording; the pen opens the painting overlay where a drag draws a stroke
 * that undo, redo and clear act on; pausing freezes the panel's timer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullRecordViewImplTest {
    private Application app;
    private WindowManager windowManager;
    /**
     * Built anew in each setUp and released in tearDown, so no test sees another test's view.
     */
    private FullRecordViewImpl recordView;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow of this window manager is what windows() reads the added views from.
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The recording has run for five seconds.
        ScreenRecorderManager.getInstance().setPausedDuration(SystemClock.elapsedRealtime() - 5_000);
        // The view gets its context through a supplier, which here always yields the test
        // application.
        recordView = new FullRecordViewImpl(() -> app);
        recordView.start();
        // Runs whatever start posted to the main looper, so the tests can find its windows.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        recordView.release();
    }

    /**
     * Copies the shadow's list, so callers iterate a snapshot even if windows are added or removed
     * meanwhile.
     */
    private List<View> windows() {
        ShadowWindowManagerImpl shadow = Shadow.extract(windowManager);
        return new ArrayList<>(shadow.getViews());
    }

    /**
     * Returns the first added window whose hierarchy holds childId, or null. The tests find the
     * panel by record_chronometer and the paint tools by paint_undo.
     */
    private View window(int childId) {
        for (View view : windows()) {
            if (view.findViewById(childId) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Fails instead of returning null, so a missing overlay gives a clear message rather than a
     * NullPointerException later.
     */
    private PaintingView paintingView() {
        for (View view : windows()) {
            if (view instanceof PaintingView) {
                return (PaintingView) view;
            }
        }
        throw new AssertionError("no painting window");
    }

    /**
     * Coordinates are relative to the view that receives the event. downTime is 0 and metaState is
     * 0, and the event is recycled once dispatch returns.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Draws into a fixed 320x470 bitmap, so any checked point, such as (125,110), must lie inside
     * it. A new ARGB_8888 bitmap starts transparent, so a pixel the view leaves undrawn reads
     * Color.TRANSPARENT.
     */
    private int pixelOf(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void panelShowsRunningTimerMovesWhenDraggedAndStops() {
        View panel = window(R.id.record_chronometer);
        assertNotNull("panel window", panel);
        Chronometer timer = panel.findViewById(R.id.record_chronometer);
        // Timer text is mm:ss, so five seconds of recording shows as 00:05.
        assertEquals("00:05", timer.getText().toString());
        // The painting overlay is already added at start but stays hidden until the pen is tapped.
        assertEquals(View.GONE, paintingView().getVisibility());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) panel.getLayoutParams();
        int startX = params.x;
        int startY = params.y;
        // The drag moves the finger by (-60,-80). The assertion only needs either coordinate of
        // the window to change.
        touch(panel, MotionEvent.ACTION_DOWN, 10, 10);
        touch(panel, MotionEvent.ACTION_MOVE, 10 - 60, 10 - 80);
        touch(panel, MotionEvent.ACTION_UP, 10 - 60, 10 - 80);
        params = (WindowManager.LayoutParams) panel.getLayoutParams();
        assertTrue("moved", params.x != startX || params.y != startY);

        List<Intent> stops = new ArrayList<>();
        // Stop requests are sent as local broadcasts, so the receiver registers with
        // LocalBroadcastManager rather than the context.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stops.add(intent);
            }
        }, new IntentFilter("vivo.action.STOP_SCREEN_RECORD_INTERNAL"));
        Finger.tap(panel.findViewById(R.id.record_stop));
        // LocalBroadcastManager delivers through the main looper, so the receiver only runs once
        // the looper idles.
        ShadowLooper.idleMainLooper();
        assertEquals(1, stops.size());
    }

    @Test
    public void penDrawsStrokesThatUndoRedoAndClearActOn() {
        Finger.tap(window(R.id.record_chronometer).findViewById(R.id.record_pen));
        ShadowLooper.idleMainLooper();

        PaintingView painting = paintingView();
        assertEquals(View.VISIBLE, painting.getVisibility());
        // The painting window spans the full width, so strokes can be drawn anywhere on the
        // screen.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, painting.getLayoutParams().width);
        // The default 0 means a key that was never written fails the check.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "record_writting_panel_show", 0));
        View tools = window(R.id.paint_undo);
        assertNotNull("paint panel", tools);
        // Undo stays disabled until a stroke exists.
        assertFalse(tools.findViewById(R.id.paint_undo).isEnabled());

        // The stroke runs from (100,100) through (150,120) to (200,140). Its first segment has
        // midpoint (125,110), the pixel sampled below.
        touch(painting, MotionEvent.ACTION_DOWN, 100, 100);
        touch(painting, MotionEvent.ACTION_MOVE, 150, 120);
        touch(painting, MotionEvent.ACTION_MOVE, 200, 140);
        touch(painting, MotionEvent.ACTION_UP, 200, 140);
        int pen = painting.getColor();
        assertEquals(pen, pixelOf(painting, 125, 110));
        assertTrue(tools.findViewById(R.id.paint_undo).isEnabled());

        // After undo the sampled pixel no longer has the pen colour, and redo becomes available.
        Finger.tap(tools.findViewById(R.id.paint_undo));
        assertNotEquals(pen, pixelOf(painting, 125, 110));
        assertTrue(tools.findViewById(R.id.paint_redo).isEnabled());

        Finger.tap(tools.findViewById(R.id.paint_redo));
        assertEquals(pen, pixelOf(painting, 125, 110));

        // Clear leaves the sampled pixel fully transparent, not just without the pen colour.
        Finger.tap(tools.findViewById(R.id.paint_clear));
        assertEquals(Color.TRANSPARENT, pixelOf(painting, 125, 110));

        Finger.tap(tools.findViewById(R.id.paint_close));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, painting.getVisibility());
        // The default here is 1, so reading 0 proves closing wrote the key back to 0.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "record_writting_panel_show", 1));
    }

    @Test
    public void pausingFreezesThePanelTimer() {
        // Pausing at 7000 ms freezes the timer at 00:07. Three more seconds of looper time would
        // move a running timer past it.
        recordView.setPausedTime(7_000);
        Chronometer timer = window(R.id.record_chronometer).findViewById(R.id.record_chronometer);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("00:07", timer.getText().toString());
        // While paused, the pause button's content description reads the start-record text.
        assertEquals(app.getString(R.string.tts_start_record),
                window(R.id.record_pause).findViewById(R.id.record_pause).getContentDescription());
    }
}
