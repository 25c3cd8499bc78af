/*
 * Opens a 200 by 1800 shot of twelve grey bands as a long screenshot, then tests the long-shot
 * view, the zoom toggle with its viewfinder, two-finger scrolling, clipping with undo, and the
 * JPEG save. setUp writes the file to the screenshot folder and opens it through EditScreen.open,
 * which tracks the controller so tearDown can close it. The tests read results by rendering views
 * to bitmaps. stripRows finds where the viewfinder paints the shot, bandsDrawn turns grey levels
 * back into band indexes, and windowBottom finds the viewfinder's white window frame. Drag
 * positions are derived from those rendered rows.
 */
package com.vivo.smartshot.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.smartshot.R;
import com.vivo.smartshot.editor.view.ViewfinderView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import testing.Finger;

/**
 * A long screenshot (taller than the screen) in the edit screen: the long-shot view, the zoom
 * button and its viewfinder with the clip handles and the window, and the JPEG it saves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LongShotEditTest {
    /**
     * At 1800 rows the shot is far taller than the 640dp screen. 1800 / 150 gives the twelve
     * bands.
     */
    private static final int WIDTH = 200;
    private static final int HEIGHT = 1800;

    private final Application app = RuntimeEnvironment.getApplication();
    private File screenshot;
    private ScreenShotEditActivity activity;
    private LongShotEditView view;

    /** Twelve bands 150 rows high, each a different grey, so every part of the shot can be told apart. */
    private static Bitmap bands() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < HEIGHT; y++) {
            // The band index times 20 sets the grey. Rows 0 to 149 are grey 0, rows 150 to 299 are
            // grey 20, and so on up to rows 1650 to 1799 at grey 220, so a red value divided by 20
            // recovers the band.
            int v = (y / 150) * 20;
            for (int x = 0; x < WIDTH; x++) {
                bitmap.setPixel(x, y, Color.rgb(v, v, v));
            }
        }
        return bitmap;
    }

    @Before
    public void setUp() throws Exception {
        prefs.PrefsReset.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The save test lists this folder and excludes this file's name to find the newly saved
        // file.
        screenshot = EditScreen.screenshotFile("Screenshot_20240101_160000.jpg", bands());
        activity = EditScreen.open(screenshot, "longshot");
        view = (LongShotEditView) EditScreen.editView(activity);
    }

    @After
    public void tearDown() {
        EditScreen.closeAll();
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Taps zoom, settles, lets a second pass and settles again. This way the mode switch finishes
     * and tiles loaded on the pools are posted before the viewfinder is returned.
     */
    private ViewfinderView openViewfinder() {
        Finger.tap(activity.findViewById(R.id.img_zoom_correlated));
        EditScreen.settle();
        EditScreen.idleFor(1, TimeUnit.SECONDS);
        EditScreen.settle();
        return activity.findViewById(R.id.viewfinder);
    }

    /** What the view draws. */
    private static Bitmap drawn(View view) {
        // Renders the view at its laid-out size. createBitmap throws on a zero width or height, so
        // the view must already be laid out.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }

    /** The rows of the viewfinder where the shot is drawn, found in what it shows. */
    private static int[] stripRows(Bitmap shown) {
        // Scans the middle column from top to bottom and counts any pixel with non-zero alpha as
        // shot. The result is first row and last row plus one; for example, shot on rows 40 to 599
        // gives {40, 600}.
        int x = shown.getWidth() / 2;
        int top = -1;
        int bottom = -1;
        for (int y = 0; y < shown.getHeight(); y++) {
            if (Color.alpha(shown.getPixel(x, y)) != 0) {
                if (top < 0) {
                    top = y;
                }
                bottom = y;
            }
        }
        assertTrue("the shot is shown in the viewfinder", top >= 0);
        return new int[]{top, bottom + 1};
    }

    @Test
    public void aTallShotOpensInTheLongShotViewWithTheZoomButton() {
        assertNotNull("the shot is shown", view.getImage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_zoom_correlated).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewfinder).getVisibility());
        // the whole shot fits the view height in the normal mode
        RectF shown = view.getShowScreenShot();
        assertTrue(shown.height() <= view.getHeight());
    }

    @Test
    public void zoomShowsTheViewfinderWhoseWindowScrollsTheView() {
        ViewfinderView viewfinder = openViewfinder();
        assertEquals(12, view.getViewMode());
        assertEquals(View.VISIBLE, viewfinder.getVisibility());
        RectF before = new RectF(view.getVisibleRect());
        assertTrue("zoomed in, only part of the shot is visible", before.height() < HEIGHT);

        int[] strip = stripRows(drawn(viewfinder));
        // Maps the visible centre proportionally onto the strip. With the strip at rows 40 to 600
        // and the centre at image row 450 of 1800, windowY is 40 + 560 × 0.25 = 180.
        float windowY = strip[0] + (strip[1] - strip[0]) * (before.centerY() / HEIGHT);
        float x = viewfinder.getWidth() / 2f;
        // Drags the window down a quarter of the strip's height, which should move the view to a
        // later part of the shot.
        EditScreen.drag(viewfinder, x, windowY, x, windowY + (strip[1] - strip[0]) / 4f);
        EditScreen.settle();
        assertTrue("the view scrolled down the shot", view.getVisibleRect().top > before.top);

        // Tapping zoom again switches the view mode back and hides the viewfinder.
        Finger.tap(activity.findViewById(R.id.img_zoom_correlated));
        EditScreen.idleFor(1, TimeUnit.SECONDS);
        assertEquals(11, view.getViewMode());
        assertEquals(View.GONE, viewfinder.getVisibility());
    }

    @Test
    public void twoFingersDraggedUpThePictureScrollTheZoomedShot() {
        ViewfinderView viewfinder = openViewfinder();
        RectF before = new RectF(view.getVisibleRect());
        int[] shownBefore = bandsDrawn(view);
        int windowBefore = windowBottom(viewfinder);
        // the tiles for the zoomed view load before the drag
        EditScreen.settle();
        // on the picture beside the viewfinder's strip (which is centred), through the window
        int[] at = new int[2];
        // The gesture is dispatched to the decor view, so its coordinates are taken in window
        // space from the long-shot view's location.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 4f;
        float y = at[1] + view.getHeight() / 2f;
        // The fingers are 30 either side of x, and their middle moves from 40 below the centre to
        // 40 above it. Moving up the screen should scroll down the shot.
        EditScreen.twoFingers(activity.getWindow().getDecorView(), x, y + 40, y - 40, 30, 30);
        EditScreen.settle();
        assertTrue("the view scrolled down the shot", view.getVisibleRect().top > before.top);
        int[] shownAfter = bandsDrawn(view);
        assertTrue("later bands are drawn", shownAfter[shownAfter.length / 2] > shownBefore[shownBefore.length / 2]);
        // Band indexes must never fall down the view, so no part of the shot is drawn out of order
        // after the scroll.
        for (int i = 1; i < shownAfter.length; i++) {
            assertTrue("bands drawn in the shot's order", shownAfter[i] >= shownAfter[i - 1]);
        }
        assertTrue("the viewfinder's window follows", windowBottom(viewfinder) > windowBefore);
    }

    /** The band index drawn on each row of the view, down the middle of the picture. */
    private static int[] bandsDrawn(LongShotEditView view) {
        Bitmap shown = drawn(view);
        int x = (int) view.getShowScreenShot().centerX();
        int[] bands = new int[shown.getHeight()];
        for (int y = 0; y < bands.length; y++) {
            // Red over 20, rounded, gives the band index; for example, grey 140 reads as band 7.
            // The column used is the picture's centre in view coordinates.
            bands[y] = Math.round(Color.red(shown.getPixel(x, y)) / 20f);
        }
        return bands;
    }

    /** The lowest row of the viewfinder's window frame (white), above the strip's bottom handle. */
    private static int windowBottom(ViewfinderView viewfinder) {
        Bitmap shown = drawn(viewfinder);
        int[] strip = stripRows(shown);
        // Skips a handle ceil(4 × density) rows high at each end of the strip; at density 2 that
        // is 8 rows.
        int handle = (int) Math.ceil(4 * viewfinder.getResources().getDisplayMetrics().density);
        // Scans upward from just above the bottom handle and returns the first pure white pixel in
        // the middle column.
        for (int y = strip[1] - 1 - handle; y > strip[0] + handle; y--) {
            if (shown.getPixel(shown.getWidth() / 2, y) == Color.WHITE) {
                return y;
            }
        }
        throw new AssertionError("the viewfinder draws its window");
    }

    @Test
    public void draggingTheViewfinderClipCropsTheShotAndUndoRestoresIt() {
        ViewfinderView viewfinder = openViewfinder();
        int[] strip = stripRows(drawn(viewfinder));
        float x = viewfinder.getWidth() / 2f;
        // Drags the top edge down a quarter and the bottom edge up a quarter, keeping about the
        // middle half, rows 450 to 1350 of 1800.
        float quarter = (strip[1] - strip[0]) / 4f;
        EditScreen.drag(viewfinder, x, strip[0], x, strip[0] + quarter);
        EditScreen.drag(viewfinder, x, strip[1], x, strip[1] - quarter);
        EditScreen.settle();

        Bitmap cropped = view.createOutputBitmap();
        assertEquals(WIDTH, cropped.getWidth());
        // 900 rows are expected, with 30 rows of slack for rounding between viewfinder rows and
        // image rows.
        assertEquals(HEIGHT / 2, cropped.getHeight(), 30);
        // the first rows kept are the quarter mark's band
        assertEquals(Color.red(bands().getPixel(50, HEIGHT / 4 + 20)), Color.red(cropped.getPixel(50, 20)), 2);

        // Two undos, one per clip drag, bring back all 1800 rows.
        Finger.tap(activity.findViewById(R.id.undo));
        Finger.tap(activity.findViewById(R.id.undo));
        EditScreen.idleFor(1, TimeUnit.SECONDS);
        assertEquals(HEIGHT, view.createOutputBitmap().getHeight());
    }

    @Test
    public void aCroppedLongShotSavesAsAJpegOfTheClippedSize() throws Exception {
        ViewfinderView viewfinder = openViewfinder();
        int[] strip = stripRows(drawn(viewfinder));
        float x = viewfinder.getWidth() / 2f;
        // Drags only the top edge down half the strip, which keeps about rows 900 to 1800.
        EditScreen.drag(viewfinder, x, strip[0], x, strip[0] + (strip[1] - strip[0]) / 2f);
        EditScreen.settle();
        File dir = screenshot.getParentFile();

        // The idle second clears the half-second window in which the screen ignores a click after
        // the last one.
        EditScreen.idleFor(1, TimeUnit.SECONDS);
        Finger.tap(activity.findViewById(R.id.img_save));
        EditScreen.settle();

        // Any JPEG other than the source counts as the save, and exactly one must appear.
        File[] saved = dir.listFiles((d, name) -> name.endsWith(".jpg") && !name.equals(screenshot.getName()));
        assertNotNull(saved);
        assertEquals(1, saved.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, giving size and mime type without decoding
        // pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), size);
        assertEquals("image/jpeg", size.outMimeType);
        assertEquals(WIDTH, size.outWidth);
        assertEquals(HEIGHT / 2, size.outHeight, 30);
        // The first insert the resolver shadow recorded must target the images collection and
        // carry a JPEG mime type.
        ShadowContentResolver.InsertStatement insert =
                shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("image/jpeg", insert.getContentValues().getAsString("mime_type"));
        assertNotEquals(0, saved[0].length());
        assertTrue(activity.isFinishing());
    }
}
