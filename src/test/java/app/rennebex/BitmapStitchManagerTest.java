/*
 * Builds a tall synthetic page, cuts screen-high frames out of it at given scroll offsets, and
 * feeds them to the singleton BitmapStitchManager. A BitmapSource starts from the first frame as
 * cover and last cropper. Each oldCropAndUpdate call then takes the next frame with a ScrollParam
 * built from a reported-scroll bundle. The result is compared pixel for pixel with the page rows.
 * setUp fills process-wide static RenneBexState fields, and tearDown clears inProgress so later
 * tests in the same process don't see a shot still running.
 */
package app.rennebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;

import app.scroll.BitmapSource;
import app.scroll.ScrollParam;

import com.vivo.smartshotsdk.rennebex.global.ScrollFeedback;
import com.vivo.smartshotsdk.rennebex.model.ScreenWindowParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import rennebex.RenneBexState;

/**
 * The stitching rule of the long screenshot: a tall page is seen through a screen-high window;
 * after the page has scrolled, the new frame overlaps the last one, and the stitched image must
 * be the page itself, row for row, with no seam and no repeated rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapStitchManagerTest {
    private static final int WIDTH = 40;
    private static final int SCREEN = 600;
    /**
     * The 1300-row page covers the deepest frame used: frameAt(600) spans page rows 600 to 1199.
     */
    private static final int PAGE = 1300;

    private Bitmap page;

    @Before
    public void setUp() {
        RenneBexState.inProgress = true;
        RenneBexState.saving = false;
        RenneBexState.screenSize = new Point(WIDTH, SCREEN);
        RenneBexState.topPackage = "com.example.reader";
        RenneBexState.topActivity = "com.example.reader.PageActivity";
        page = Bitmap.createBitmap(WIDTH, PAGE, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < PAGE; y++) {
            for (int x = 0; x < WIDTH; x++) {
                page.setPixel(x, y, pagePixel(x, y));
            }
        }
    }

    @After
    public void tearDown() {
        RenneBexState.inProgress = false;
    }

    @Test
    public void twoOverlappingFramesStitchIntoThePage() {
        BitmapSource source = new BitmapSource(new Point(WIDTH, SCREEN));
        Bitmap first = frameAt(0);
        source.setCover(first, 0);
        // The last cropper is a separate mutable copy of the first frame, covering rows 0 to 600.
        source.setLastCropper(first.copy(Bitmap.Config.ARGB_8888, true), 0, 0, SCREEN);
        // The page scrolled by 300 rows and the app reports its end.
        ScrollParam param = ScrollParam.fromBundle(scrolled(300, true));
        // The stitcher is a shared instance, so each test configures it again before use.
        BitmapStitchManager stitcher = BitmapStitchManager.getInstance();
        stitcher.configure(false, false, false, true, 1, new ScreenWindowParam());

        ScrollFeedback feedback = stitcher.oldCropAndUpdate(source, frameAt(300), param, param.getViewRect());

        assertEquals(ScrollFeedback.SUCCESS, feedback);
        // 600 + 300 = 900: only the 300 new rows of the second frame (page rows 600 to 899) are
        // appended.
        assertEquals(SCREEN + 300, source.getTotalHeight());
        assertRowsArePage(source.stitchBitmap(0, source.getTotalHeight()), SCREEN + 300);
    }

    @Test
    public void eachScrollAddsOnlyTheNewRows() {
        BitmapSource source = new BitmapSource(new Point(WIDTH, SCREEN));
        Bitmap first = frameAt(0);
        source.setCover(first, 0);
        source.setLastCropper(first.copy(Bitmap.Config.ARGB_8888, true), 0, 0, SCREEN);
        BitmapStitchManager stitcher = BitmapStitchManager.getInstance();
        stitcher.configure(false, false, false, true, 1, new ScreenWindowParam());

        ScrollParam second = ScrollParam.fromBundle(scrolled(300, false));
        assertEquals(ScrollFeedback.SUCCESS, stitcher.oldCropAndUpdate(source, frameAt(300), second, second.getViewRect()));
        ScrollParam third = ScrollParam.fromBundle(scrolled(300, true));
        assertEquals(ScrollFeedback.SUCCESS, stitcher.oldCropAndUpdate(source, frameAt(600), third, third.getViewRect()));

        // 600 + 300 + 300 = 1200 rows: each scroll appends its own 300 rows and nothing twice.
        assertEquals(SCREEN + 600, source.getTotalHeight());
        assertRowsArePage(source.stitchBitmap(0, source.getTotalHeight()), SCREEN + 600);
    }

    private Bitmap frameAt(int top) {
        // The copy gives every frame its own mutable ARGB_8888 pixels, apart from the page bitmap.
        return Bitmap.createBitmap(page, 0, top, WIDTH, SCREEN).copy(Bitmap.Config.ARGB_8888, true);
    }

    /** The bundle the system scroll service reports after a scroll of the full-screen list. */
    private static Bundle scrolled(int distance, boolean atEnd) {
        // deltaDis and moveDis both carry the distance. The view rect spans the whole 40x600
        // screen, so the full frame counts as the scrolled view.
        Bundle bundle = new Bundle();
        bundle.putInt("deltaDis", distance);
        bundle.putInt("moveDis", distance);
        bundle.putInt("ViewLeft", 0);
        bundle.putInt("ViewTop", 0);
        bundle.putInt("ViewRight", WIDTH);
        bundle.putInt("ViewBottom", SCREEN);
        bundle.putBoolean("isEnd", atEnd);
        return bundle;
    }

    private void assertRowsArePage(Bitmap stitched, int rows) {
        // The stitched bitmap may be taller than expected. Only its first rows are compared.
        assertTrue(stitched.getHeight() >= rows);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // Rows differ from one another, so exact equality per pixel fails on a seam, a
                // shifted row or a repeated row.
                if (stitched.getPixel(x, y) != page.getPixel(x, y)) {
                    throw new AssertionError("row " + y + " differs from the page at x " + x);
                }
            }
        }
    }
    /** Each row of the page differs clearly from every other, as lines of text do. */
    private static int pagePixel(int x, int y) {
        // The row index is multiplied by a large constant and shifted, which spreads neighbouring
        // rows to unlike colours.
        int row = (int) (((y + 1) * 2654435761L) >>> 7);
        // Adding x * 4 to the blue channel makes the columns differ too, so a sideways shift would
        // also fail the comparison.
        return Color.rgb(row & 0xFF, (row >> 8) & 0xFF, ((row >> 16) + x * 4) & 0xFF);
    }
}
