package app.graphics;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.editor.overlay.MosaicItem;
import app.editor.overlay.ScalablePath;

/**
 * Bitmap helpers of the mosaic brushes: asset textures, pixelation, colour sampling from the
 * source image and the geometry of the colour brush.
 */
public final class BitmapLoader {
    /** Edge of a pixel block, in dp of an image shown across the whole screen width. */
    private static final float PIXEL_BLOCK_DP = 12f;

    private BitmapLoader() {
    }

    /** Decodes an image from the app's assets, or returns null if it can't be read. */
    public static Bitmap decodeAsset(AssetManager assets, String path) {
        try (InputStream in = assets.open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Replaces each block x block square of the mutable bitmap by the average colour of its
     * pixels, in place.
     */
    public static void pixelate(Bitmap bitmap, int block) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (block <= 1 || width <= 0 || height <= 0) {
            return;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int top = 0; top < height; top += block) {
            int bottom = Math.min(top + block, height);
            for (int left = 0; left < width; left += block) {
                int right = Math.min(left + block, width);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int c = pixels[y * width + x];
                        a += c >>> 24;
                        r += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                    }
                }
                int n = (bottom - top) * (right - left);
                int avg = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * width + x] = avg;
                    }
                }
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Block size for an image of the given size: PIXEL_BLOCK_DP on screen when the image is shown
     * as wide as the display, at least 2 pixels.
     */
    public static int getPixelSize(Context context, int width, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        if (screenWidth <= 0) {
            screenWidth = width;
        }
        return Math.max(2, Math.round(PIXEL_BLOCK_DP * metrics.density * width / screenWidth));
    }

    /** Maps a touch point of the view into image coordinates. */
    public static PointF mapTouchPoint(float x, float y, Matrix showMatrix) {
        Matrix inverse = new Matrix();
        showMatrix.invert(inverse);
        float[] pts = {x, y};
        inverse.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    /**
     * The colour of the source under an image point; bitmapScale is the image width over the
     * bitmap width (a long shot's bitmap may be smaller than the image). Null outside the bitmap.
     */
    public static Integer pickColor(PointF point, Bitmap bitmap, Matrix showMatrix, float bitmapScale) {
        float scale = bitmapScale == 0f ? 1f : bitmapScale;
        return colorAt(bitmap, (int) (point.x / scale), (int) (point.y / scale));
    }

    /** The colour of the source at an image point of a smart-mosaic region. */
    public static Integer pickSmartColor(PointF point, Bitmap bitmap, Matrix showMatrix) {
        return colorAt(bitmap, (int) point.x, (int) point.y);
    }

    private static Integer colorAt(Bitmap bitmap, int x, int y) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getConfig() == Bitmap.Config.HARDWARE) {
            return null;
        }
        if (x < 0 || y < 0 || x >= bitmap.getWidth() || y >= bitmap.getHeight()) {
            return null;
        }
        return bitmap.getPixel(x, y) & 0xFFFFFF;
    }

    /** A copy of the stroke's points, kept by the committed item. */
    public static List<PointF> toPointList(List<PointF> points) {
        List<PointF> copy = new ArrayList<>(points.size());
        for (PointF p : points) {
            copy.add(new PointF(p.x, p.y));
        }
        return copy;
    }

    public static List<Integer> toColorList(List<Integer> colors) {
        return new ArrayList<>(colors);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    /** Direction in degrees from (fromX, fromY) to (toX, toY). */
    public static double computeDegree(float toX, float toY, float fromX, float fromY) {
        return Math.toDegrees(Math.atan2(toY - fromY, toX - fromX));
    }

    /** Whether the stack holds the item that switches the smart mosaic of this style off. */
    public static boolean containsMosaic(List<ScalablePath> operations, String mosaicName) {
        for (ScalablePath op : operations) {
            if (op instanceof MosaicItem && ((MosaicItem) op).isClearSmartMosaic()
                    && mosaicName.equals(((MosaicItem) op).type)) {
                return true;
            }
        }
        return false;
    }
}
