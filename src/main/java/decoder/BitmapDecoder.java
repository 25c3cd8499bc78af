package decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Decodes regions of one image, so tall images can be shown tile by tile.
 */
public interface BitmapDecoder {
    /** Opens the image; regions can be decoded afterwards. */
    void init(Context context, Uri uri) throws IOException;

    /** Opens the image like init and returns its size. */
    Point readSize(Context context, Uri uri) throws FileNotFoundException;

    boolean isReady();

    /** Decodes the region of the image, scaled down by sampleSize; null if it can't. */
    Bitmap decodeRegion(Rect rect, int sampleSize);

    void recycle();
}
