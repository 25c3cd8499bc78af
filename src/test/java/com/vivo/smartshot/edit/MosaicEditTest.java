/*
 * Exercises the mosaic tab of the edit screen on a 300 by 400 image of alternating eight-pixel
 * black and white columns, so any brush that mixes, samples or replaces pixels shows up as a
 * change from the source. setUp opens the screen, switches to the mosaic tab and leaves no
 * smart-mosaic regions reported. Each test then picks an item through tapMosaicItem or
 * chooseStyle, paints with EditScreen.strokeAtRow or runs smart mosaic, and reads the result back
 * from createOutputBitmap. Background tasks run inline on the caller, so settling the looper is
 * enough to see finished work.
 */
package com.vivo.smartshot.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.vgearseekbar.VProgressSeekbarCompat;
import com.vivo.aisdk.cv.CVFrame;
import com.vivo.smartshot.R;
import com.vivo.smartshot.edit.view.BottomTabMosaicView;
import com.vivo.smartshot.editor.Mosaic;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import testing.Finger;

/**
 * The mosaic tab: each of the ten styles painted along a stroke, and smart mosaic over the regions
 * the AI service reports.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MosaicEditTest {
    private static final int WIDTH = 300;
    private static final int HEIGHT = 400;
    /**
     * The image row every stroke runs along; 200 sits midway down the 400-pixel image, far from
     * row 20, which is used to check untouched pixels.
     */
    private static final int ROW = 200;

    private final Application app = RuntimeEnvironment.getApplication();
    private Bitmap source;
    private ScreenShotEditActivity activity;
    private BaseEditView view;

    /** Columns eight pixels wide, black and white in turn. */
    private static Bitmap stripes(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            // Column x is black when x / 8 is even: x = 87 gives 10, so it is black, and x = 88
            // gives 11, so it is white, which is the stripe boundary the pixel style check relies
            // on.
            int color = (x / 8) % 2 == 0 ? Color.BLACK : Color.WHITE;
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, color);
            }
        }
        return bitmap;
    }

    @Before
    public void setUp() throws Exception {
        prefs.PrefsReset.reset();
        // AsyncTask work runs directly on the thread that starts it, so results are ready once the
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Called with no regions, so a smart-mosaic run finds nothing unless a test reports
        // regions first; whenNothingIsFoundTheFailureToastShows depends on this.
        CVFrame.setSmartMosaicRegions();
        source = stripes(WIDTH, HEIGHT);
        File file = EditScreen.screenshotFile("Screenshot_20240101_130000.png", source);
        activity = EditScreen.open(file, "normal");
        view = EditScreen.editView(activity);
        Finger.tap(activity.findViewById(R.id.tab_mosaic));
        EditScreen.settle();
    }

    @After
    public void tearDown() {
        EditScreen.closeAll();
        ShadowPausedAsyncTask.reset();
    }

    /** Taps an item of the mosaic list (0 smart mosaic, 1 its icon, then the ten styles). */
    private void tapMosaicItem(int position) {
        RecyclerView list = activity.findViewById(R.id.mosaic_edit).findViewById(R.id.rv_tool_items);
        // The list may not have laid the item out yet; scrolling and idling the main looper makes
        // a view holder exist for the position, otherwise findViewHolderForAdapterPosition returns
        // null.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position + " is shown", holder);
        Finger.tap(holder.itemView.findViewById(R.id.ivEditBottom));
        EditScreen.settle();
    }

    private void chooseStyle(Mosaic style) {
        for (int i = 0; i < BottomTabMosaicView.mosaics.length; i++) {
            if (BottomTabMosaicView.mosaics[i] == style) {
                // Offsets by two because positions 0 and 1 hold smart mosaic and its icon, so the
                // style at mosaics[0] is list item 2.
                tapMosaicItem(i + 2);
                return;
            }
        }
        throw new AssertionError(style + " is not offered");
    }

    private Bitmap output() {
        return view.createOutputBitmap();
    }

    private static boolean close(int a, int b, int tolerance) {
        // True when each of red, green and blue differs by at most tolerance, with alpha ignored;
        // for example 0xFF808080 against 0xFF8A7A80 differs by 10, 6 and 0, so it passes at 12.
        return Math.abs(Color.red(a) - Color.red(b)) <= tolerance
                && Math.abs(Color.green(a) - Color.green(b)) <= tolerance
                && Math.abs(Color.blue(a) - Color.blue(b)) <= tolerance;
    }

    /** Strokes at ROW, checks the style's look there, that far rows are untouched, and undo. */
    private void strokeAndCheck(Mosaic style, Bitmap texture) {
        chooseStyle(style);
        EditScreen.strokeAtRow(view, ROW);
        Bitmap out = output();
        // Row 20 is 180 rows above the stroke, so any change there means the brush spread well
        // beyond its width.
        assertTrue(style + " far from the stroke nothing changes",
                out.getPixel(WIDTH / 2, 20) == source.getPixel(WIDTH / 2, 20));
        int changed = 0;
        // Only the middle 100 columns of the stroke are sampled, and more than ten changed pixels
        // count as painted, so columns where a style happens to reproduce the source do not fail
        // it.
        for (int x = 100; x < 200; x++) {
            if (out.getPixel(x, ROW) != source.getPixel(x, ROW)) {
                changed++;
            }
        }
        assertTrue(style + " changes the stroke", changed > 10);
        switch (style) {
            case Grey: {
                int pixel = out.getPixel(150, ROW);
                // A red channel strictly between 40 and 215 can only come from blending the black
                // and white columns, since the source holds only 0 and 255.
                assertTrue("grey is blurred: " + Integer.toHexString(pixel),
                        Color.red(pixel) > 40 && Color.red(pixel) < 215);
                break;
            }
            case Pixel:
                // 87 (black) and 88 (white) are one block after pixelation
                assertNotEquals(source.getPixel(87, ROW), source.getPixel(88, ROW));
                assertEquals(out.getPixel(87, ROW), out.getPixel(88, ROW));
                break;
            case EraseColor:
                // the brush paints colours sampled from the black and white image
                for (int x = 100; x < 200; x++) {
                    int pixel = out.getPixel(x, ROW);
                    // Red and blue within 8 of each other mean a grey sample rather than a tinted
                    // colour, which is all a black-and-white source can give.
                    assertTrue("sampled grey at " + x, Math.abs(Color.red(pixel) - Color.blue(pixel)) < 8);
                }
                break;
            default: {
                int matches = 0;
                for (int x = 100; x < 200; x++) {
                    // The texture is tiled from the image origin: x wraps by its width and ROW by
                    // its height, so on a 64-pixel-wide texture column 150 reads texture column
                    // 22. More than 80 of the 100 pixels within 12 per channel count as painted.
                    int expected = texture.getPixel(x % texture.getWidth(), ROW % texture.getHeight());
                    if (close(out.getPixel(x, ROW), expected, 12)) {
                        matches++;
                    }
                }
                assertTrue(style + " paints its texture: " + matches, matches > 80);
            }
        }
        // One undo must remove the whole stroke, checked at the stroke's centre pixel.
        Finger.tap(activity.findViewById(R.id.undo));
        ShadowLooper.idleMainLooper();
        assertEquals(style + " undo takes it back", source.getPixel(150, ROW), output().getPixel(150, ROW));
    }

    private Bitmap textureOf(Mosaic style) throws Exception {
        // Diamond and Starlight textures come from the assets; every other style takes its brush
        // resource, and a style whose getBrushResId is -1 yields null. The texture is read only in
        // strokeAndCheck's default branch.
        switch (style) {
            case Diamond:
                try (InputStream in = app.getAssets().open("mosaic/mosaic_diamond.jpg")) {
                    return BitmapFactory.decodeStream(in);
                }
            case Starlight:
                try (InputStream in = app.getAssets().open("mosaic/mosaic_starlight.jpg")) {
                    return BitmapFactory.decodeStream(in);
                }
            default:
                return style.getBrushResId() == -1 ? null
                        : BitmapFactory.decodeResource(app.getResources(), style.getBrushResId());
        }
    }

    @Test
    public void everyStylePaintsAlongTheStrokeOnlyAndUndoRemovesIt() throws Exception {
        // All styles run one after another in the same session; each ends with an undo, so every
        // style starts on the unedited image.
        for (Mosaic style : BottomTabMosaicView.mosaics) {
            strokeAndCheck(style, textureOf(style));
        }
    }

    @Test
    public void theStrengthSliderSetsTheBrushWidth() {
        chooseStyle(Mosaic.Grey);
        VProgressSeekbarCompat slider = activity.findViewById(R.id.mosaic_edit).findViewById(R.id.seekBar);
        // Progress 8 gives a brush that must change the stroke's centre but not pixel (150, 220);
        // progress 80, applied before a second stroke on the same row, must reach that pixel.
        slider.setProgress(8);
        ShadowLooper.idleMainLooper();
        EditScreen.strokeAtRow(view, ROW);
        Bitmap narrow = output();
        assertNotEquals(source.getPixel(150, ROW), narrow.getPixel(150, ROW));
        assertEquals("a narrow brush leaves rows 20 px away alone",
                source.getPixel(150, ROW + 20), narrow.getPixel(150, ROW + 20));

        slider.setProgress(80);
        ShadowLooper.idleMainLooper();
        EditScreen.strokeAtRow(view, ROW);
        assertNotEquals("a wide brush reaches them", source.getPixel(150, ROW + 20), output().getPixel(150, ROW + 20));
    }

    @Test
    public void smartMosaicCoversTheReportedRegionAndASecondTapRemovesIt() {
        // Eight numbers read as four x, y corners: a rectangle from (40, 40) to (140, 100). Pixel
        // (90, 70) lies inside it and (200, 300) well outside.
        CVFrame.setSmartMosaicRegions(new int[]{40, 40, 140, 40, 140, 100, 40, 100});
        tapMosaicItem(0);
        // One second of looper time passes before the toast and the output are read, so timed
        // steps of the smart mosaic have finished.
        EditScreen.idleFor(1, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.intelligent_mosaic_succeeded), ShadowToast.getTextOfLatestToast());
        Bitmap covered = output();
        assertNotEquals("inside the region", source.getPixel(90, 70), covered.getPixel(90, 70));
        assertEquals("outside the region", source.getPixel(200, 300), covered.getPixel(200, 300));
        assertTrue(view.getMosaicPresenter().canRemoveLast());

        // Tapping smart mosaic again while its result is in place takes it away, restoring the
        // source pixel and leaving nothing to remove.
        tapMosaicItem(0);
        EditScreen.idleFor(1, TimeUnit.SECONDS);
        assertEquals(source.getPixel(90, 70), output().getPixel(90, 70));
        assertFalse(view.getMosaicPresenter().canRemoveLast());
    }

    @Test
    public void smartMosaicWithTheEraseColourBrushCoversARegionAtTheImageTop() {
        chooseStyle(Mosaic.EraseColor);
        // The region starts at the image's top edge, y = 0, and reaches y = 200; row 100 is its
        // middle, and at least 11 of the 100 columns from 40 to 139 must differ from the source
        // there.
        CVFrame.setSmartMosaicRegions(new int[]{40, 0, 140, 0, 140, 200, 40, 200});
        tapMosaicItem(0);
        EditScreen.idleFor(1, TimeUnit.SECONDS);
        Bitmap covered = output();
        int changed = 0;
        for (int x = 40; x < 140; x++) {
            if (covered.getPixel(x, 100) != source.getPixel(x, 100)) {
                changed++;
            }
        }
        assertTrue("the middle of the region is covered: " + changed, changed > 10);
    }

    @Test
    public void whenNothingIsFoundTheFailureToastShows() {
        // No regions are reported (see setUp), so the run ends with the failure toast and records
        // no edit.
        tapMosaicItem(0);
        EditScreen.idleFor(1, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.intelligent_mosaic_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(view.hasEdits());
    }

    @Test
    public void aTooTallImageIsRefused() throws Exception {
        // A 60 by 6100 image opened as a longshot; the height toast must already be showing right
        // after the tap, with no extra idle time, and no edit is recorded.
        File tall = EditScreen.screenshotFile("Screenshot_20240101_140000.png", stripes(60, 6100));
        activity = EditScreen.open(tall, "longshot");
        view = EditScreen.editView(activity);
        Finger.tap(activity.findViewById(R.id.tab_mosaic));
        EditScreen.settle();
        CVFrame.setSmartMosaicRegions(new int[]{0, 0, 10, 0, 10, 10, 0, 10});
        tapMosaicItem(0);
        assertEquals(app.getString(R.string.intelligent_mosaic_height_max), ShadowToast.getTextOfLatestToast());
        assertFalse(view.hasEdits());
    }
}
