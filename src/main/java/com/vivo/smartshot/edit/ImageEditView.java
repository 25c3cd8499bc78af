/*
 * Shows one full-resolution image in the edit view. When a decoder is set, a single tile covering
 * the whole image is decoded in the background. Its bitmap becomes the image, the decoder is
 * recycled, and the image goes to setBitmap once the view has a positive size. The rendered flag
 * stops later size changes from loading it again, and release clears that flag.
 */
package com.vivo.smartshot.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import decoder.BitmapDecoder;

public class ImageEditView extends BaseEditView {
    /**
     * Set once the image has been passed to setBitmap; until release it blocks repeat loads from
     * onSizeChanged.
     */
    private boolean rendered;

    public ImageEditView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ImageEditView(Context context) {
        super(context);
    }

    private void onTileLoaded(BitmapDecoder decoder, TileRequest tile) {
        setImage(tile.bitmap);
        loadImageIfReady(getWidth(), getHeight());
        decoder.recycle();
    }
    private void loadImageIfReady(int width, int height) {
        Bitmap image = getImage();
        // The tile or the layout may arrive first, and whichever comes second does the load. The
        // width and height only gate the load; the image is sized with screenShotWidth and
        // screenShotHeight.
        if (image == null || width <= 0 || height <= 0) return;
        rendered = true;
        setBitmap(image, screenShotWidth, screenShotHeight);
    }

    /**
     * Load image related information.
     */
    @Override
    public void onDecoderSet(BitmapDecoder decoder, int width, int height) {
        super.onDecoderSet(decoder, width, height);
        TileRequest tile = new TileRequest();
        tile.sampleSize = 1; // Do not sample down.
        tile.decodeRect = new Rect(0, 0, width, height);
        new TileLoaderTask(decoder, t -> this.onTileLoaded(decoder, t)).execute(tile);
    }

    @Override
    protected void drawLayerGroup(int layer, Canvas canvas) {
        drawLayerAt(layer, canvas);
    }

    @Override
    public void drawBackground(Canvas canvas) {
        canvas.drawBitmap(getImage(), this.matrix, this.paint);
    }

    @Override
    public boolean isAnimating() {
        return false;
    }

    @Override
    public Bitmap getSource() {
        Bitmap image = getImage();
        return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (rendered) {
            return;
        }
        loadImageIfReady(w, h);
    }

    @Override
    public void release() {
        super.release();
        rendered = false;
    }
}
