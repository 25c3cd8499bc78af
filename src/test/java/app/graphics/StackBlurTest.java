package app.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StackBlurTest {

    /** Left half black, right half white: the edge between columns 9 and 10. */
    private static Bitmap sharpEdge() {
        Bitmap bitmap = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 20; x++) {
                bitmap.setPixel(x, y, x < 10 ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void blurSoftensTheEdgeOnlyWithinTheRadius() {
        Bitmap source = sharpEdge();
        Bitmap blurred = StackBlur.blur(source, 2, false);

        // far from the edge nothing changes
        assertEquals(Color.BLACK, blurred.getPixel(0, 1));
        assertEquals(Color.WHITE, blurred.getPixel(19, 1));
        // next to the edge the grey steps up from dark to light
        int left = Color.red(blurred.getPixel(9, 1));
        int right = Color.red(blurred.getPixel(10, 1));
        assertTrue("left of the edge turns grey: " + left, left > 0 && left < 128);
        assertTrue("right of the edge turns grey: " + right, right > 128 && right < 255);
        assertEquals(Color.red(blurred.getPixel(9, 1)), Color.green(blurred.getPixel(9, 1)));
        // alpha is kept, and the source stays sharp without reuseBitmap
        assertEquals(255, Color.alpha(blurred.getPixel(9, 1)));
        assertEquals(Color.BLACK, source.getPixel(9, 1));
    }

    @Test
    public void reuseBitmapBlursInPlaceAndRadiusBelowOneGivesNull() {
        Bitmap source = sharpEdge();
        assertEquals(source, StackBlur.blur(source, 1, true));
        assertTrue(Color.red(source.getPixel(9, 0)) > 0);
        assertNull(StackBlur.blur(sharpEdge(), 0, false));
    }
}
