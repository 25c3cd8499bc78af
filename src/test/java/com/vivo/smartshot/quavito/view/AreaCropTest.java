package com.vivo.smartshot.quavito.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.Observer;
import org.robolectric.RuntimeEnvironment;

import bus.LiveDataBus;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The crop rules of the area shot, through the mode views a user draws on: a rectangle keeps
 * exactly the screen inside it; a closed lasso keeps the inside and leaves the outside
 * transparent; a daub keeps what was smeared over. Each view posts its result for saving on
 * TAG_GET_SAVE_BITMAP when the save command arrives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AreaCropTest {
    private static final int SIZE = 200;
    private final Context context = RuntimeEnvironment.getApplication();
    private Bitmap screen;
    private Bitmap saved;
    private final Observer<Bitmap> saveObserver = bitmap -> saved = bitmap;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The bus and the preview are process singletons: on a device one area shot ends before the next,
        // here earlier tests leave their views' observers and windows behind.
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getField(bus.LiveDataBus.getInstance(), "channels").clear();
        org.robolectric.util.ReflectionHelpers.setField(com.vivo.smartshot.utils.PreviewManager.getInstance(), "thumbnail", null);
        screen = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                screen.setPixel(x, y, Color.rgb(x, y, (x + y) & 0xFF));
            }
        }
        LiveDataBus.getInstance().getChannelOf("TAG_GET_SAVE_BITMAP", Bitmap.class).observeForever(saveObserver);
    }

    @After
    public void tearDown() {
        LiveDataBus.getInstance().getChannelOf("TAG_GET_SAVE_BITMAP", Bitmap.class).removeObserver(saveObserver);
        RxJavaPlugins.reset();
    }

    @Test
    public void rectangleKeepsExactlyTheScreenInsideIt() {
        PatternShotView view = new PatternShotView(context, null);
        view.init(context);
        view.setUpdateMessage((rect, enable) -> { });
        view.setScreenBitmap(screen);
        view.setPatternBitmap(0);
        layout(view);

        drag(view, 40, 50, 140, 170);
        LiveDataBus.getInstance().getChannel("TAG_PATTERN_SAVE").postValue("patternshot");
        ShadowLooper.idleMainLooper();

        assertNotNull(saved);
        assertEquals(100, saved.getWidth());
        assertEquals(120, saved.getHeight());
        for (int y = 0; y < saved.getHeight(); y += 7) {
            for (int x = 0; x < saved.getWidth(); x += 7) {
                assertEquals(screen.getPixel(40 + x, 50 + y), saved.getPixel(x, y));
            }
        }
    }

    @Test
    public void closedLassoKeepsTheInsideOnly() {
        LassoShotView view = new LassoShotView(context, null);
        view.setSourceBitmap(screen);
        layout(view);

        long t = SystemClock.uptimeMillis();
        float[][] square = {{40, 40}, {100, 40}, {160, 40}, {160, 100}, {160, 160}, {100, 160}, {40, 160}, {40, 100}, {40, 44}};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        for (float[] p : square) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, p[0], p[1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 40, 44, 0));
        ShadowLooper.idleMainLooper();
        LiveDataBus.getInstance().getChannel("TAG_LASSO_SAVE").postValue("lassoshot");
        ShadowLooper.idleMainLooper();

        assertNotNull(saved);
        int cx = saved.getWidth() / 2;
        int cy = saved.getHeight() / 2;
        // The crop box is the stroke's bounds grown by a few pixels; its middle is the screen's middle.
        assertEquals(screen.getPixel(100, 100), saved.getPixel(cx, cy));
        assertEquals(0, Color.alpha(saved.getPixel(0, 0)));
    }

    @Test
    public void daubKeepsWhatWasSmearedOver() {
        DaubShotView view = new DaubShotView(context, null);
        view.initWithBitmap(screen);
        layout(view);

        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_MOVE, 140, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 48, MotionEvent.ACTION_UP, 140, 100, 0));
        // A frame is drawn, as the screen would.
        view.draw(new Canvas(Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888)));
        LiveDataBus.getInstance().getChannel("TAG_DAUB_SAVE").postValue("daubshot");
        ShadowLooper.idleMainLooper();

        assertNotNull(saved);
        int cx = saved.getWidth() / 2;
        int cy = saved.getHeight() / 2;
        assertEquals(screen.getPixel(100, 100), saved.getPixel(cx, cy));
        // Above the stroke's round end at its start the screen is not taken.
        assertEquals(0, Color.alpha(saved.getPixel(0, 0)));
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, SIZE, SIZE);
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 48, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
