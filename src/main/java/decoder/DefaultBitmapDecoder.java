/*
 * Opens the image as a stream from the content resolver, builds one BitmapRegionDecoder from it,
 * and serves later tile requests from that decoder until recycle drops it. init, isReady,
 * decodeRegion and recycle lock this instance, so a recycle cannot run in the middle of a decode.
 */
package decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * BitmapDecoder over the platform BitmapRegionDecoder, reading the image through the content
 * resolver.
 */
public class DefaultBitmapDecoder implements BitmapDecoder {
    private final Bitmap.Config config;
    private BitmapRegionDecoder regionDecoder;

    /** config: the pixel format of decoded regions; null for ARGB_8888. */
    public DefaultBitmapDecoder(Bitmap.Config config) {
        this.config = config == null ? Bitmap.Config.ARGB_8888 : config;
    }

    @Override
    public synchronized void init(Context context, Uri uri) throws IOException {
        // The stream is closed when the block exits, whether newInstance returns or throws.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // openInputStream can return null; reporting that as FileNotFoundException lets
            // readSize pass it on unchanged.
            if (in == null) {
                throw new FileNotFoundException("Can't open " + uri);
            }
            regionDecoder = BitmapRegionDecoder.newInstance(in);
        }
    }

    @Override
    public Point readSize(Context context, Uri uri) throws FileNotFoundException {
        try {
            // This replaces the current decoder, so later decodeRegion calls read from this uri.
            init(context, uri);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new FileNotFoundException("Can't decode " + uri + ": " + e.getMessage());
        }
        return new Point(regionDecoder.getWidth(), regionDecoder.getHeight());
    }

    @Override
    public synchronized boolean isReady() {
        return regionDecoder != null && !regionDecoder.isRecycled();
    }

    @Override
    public synchronized Bitmap decodeRegion(Rect rect, int sampleSize) {
        if (!isReady()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Zero or negative values mean full resolution; with 4, a 1000x800 rect decodes to
        // 250x200.
        options.inSampleSize = Math.max(1, sampleSize);
        options.inPreferredConfig = config;
        return regionDecoder.decodeRegion(rect, options);
    }

    @Override
    public synchronized void recycle() {
        if (regionDecoder != null) {
            regionDecoder.recycle();
            // Clearing the field makes isReady false, so decodeRegion returns null until init runs
            // again.
            regionDecoder = null;
        }
    }
}
