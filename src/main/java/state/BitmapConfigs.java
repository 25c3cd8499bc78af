package state;

import android.graphics.Bitmap;

/** Pixel formats of the long-shot bitmaps: full quality for the stitched image, a lighter one for previews. */
public class BitmapConfigs {
    public static final Bitmap.Config fullConfig = Bitmap.Config.ARGB_8888;
    public static final Bitmap.Config previewConfig = Bitmap.Config.RGB_565;
}
