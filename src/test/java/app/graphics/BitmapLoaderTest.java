/*
 * Checks three BitmapLoader rules. pixelate gives each block of a bitmap a single averaged colour.
 * pickColor maps a touch back through the display matrix and a scale factor to the source pixel
 * under it. containsMosaic looks for an item of a given style among the mosaic items.
 */
package app.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import app.drawing.model.MosaicData;
import app.editor.overlay.MosaicItem;
import app.editor.overlay.ScalablePath;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the pixel and colour-brush mosaics rest on: block pixelation, colour sampling under a
 * touch, and the smart-mosaic switch-off item.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {

    @Test
    public void pixelateMakesEachBlockOneAverageColour() {
        // With a block size of 4, the 8x4 bitmap splits into two 4x4 blocks, each holding 8 black
        // and 8 white pixels.
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 8; x++) {
                // columns alternate black and white, so every 4x4 block averages to grey
                bitmap.setPixel(x, y, x % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        BitmapLoader.pixelate(bitmap, 4);
        int grey = bitmap.getPixel(0, 0);
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 8; x++) {
                assertEquals("pixel " + x + "," + y, grey, bitmap.getPixel(x, y));
            }
        }
        // The red channel averages to 2040/16 = 127.5, and the assertion expects 127, so the
        // fraction is dropped.
        assertEquals(127, Color.red(grey));
        assertEquals(0xFF, Color.alpha(grey));
    }

    @Test
    public void pickColorReadsTheSourceUnderTheTouch() {
        Bitmap source = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        source.setPixel(5, 6, Color.RED);
        Matrix shown = new Matrix();
        shown.postScale(2f, 2f);
        shown.postTranslate(100f, 50f);

        // The inverse of scale 2 then shift (100, 50) gives (111 - 100) / 2 = 5.5 and (63 - 50) /
        // 2 = 6.5.
        PointF imagePoint = BitmapLoader.mapTouchPoint(111f, 63f, shown);
        assertEquals(5.5f, imagePoint.x, 0.001f);
        assertEquals(6.5f, imagePoint.y, 0.001f);
        // The point (5.5, 6.5) falls in pixel (5, 6), the red one. The result holds RGB only, so
        // the alpha byte is not part of it.
        assertEquals(Integer.valueOf(0xFF0000), BitmapLoader.pickColor(imagePoint, source, shown, 1f));
        assertNull("outside the image nothing is sampled",
                BitmapLoader.pickColor(new PointF(-1f, 3f), source, shown, 1f));
        // a long shot's bitmap may be half the image width
        assertEquals(Integer.valueOf(0xFF0000), BitmapLoader.pickColor(new PointF(11f, 13f), source, shown, 2f));
    }

    @Test
    public void theSwitchOffItemIsFoundOnlyForItsStyle() {
        MosaicItem clear = new MosaicItem(new MosaicData(1f, 10f, "Grey", new Path(), null, null, true, 0f, true));
        MosaicItem stroke = new MosaicItem(new MosaicData(1f, 10f, "Pixel", new Path(), null, null, false, 0f, false));
        List<ScalablePath> ops = List.of(stroke, clear);
        // The two items differ in style and in their two boolean arguments. Only the "Grey" item
        // is reported, even though a "Pixel" item is also in the list.
        assertTrue(BitmapLoader.containsMosaic(ops, "Grey"));
        assertFalse(BitmapLoader.containsMosaic(ops, "Pixel"));
    }
}
