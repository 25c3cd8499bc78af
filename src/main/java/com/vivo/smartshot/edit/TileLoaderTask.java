/*
 * Uses AsyncTask to decode one region of an image in the background and passes the result to a
 * callback on the main thread. The decoder and the callback are both held through soft references,
 * so either may be gone by the time it is needed. If the decoder is gone, the decode returns null;
 * if the callback is gone, the delivery is only logged. When the task is cancelled, any decoded
 * bitmap is recycled instead of being delivered.
 */
package com.vivo.smartshot.edit;

import android.graphics.Bitmap;

import com.vivo.smartshot.utils.LogUtils2;

import java.lang.ref.SoftReference;
import java.util.function.Consumer;

import decoder.BitmapDecoder;

public class TileLoaderTask extends android.os.AsyncTask<TileRequest, Void, TileRequest> {
    private final SoftReference<BitmapDecoder> decoderRef;
    private final SoftReference<Consumer<TileRequest>> consumerRef;

    public TileLoaderTask(BitmapDecoder decoder, Consumer<TileRequest> consumer) {
        decoderRef = new SoftReference<>(decoder);
        consumerRef = new SoftReference<>(consumer);
    }

    protected TileRequest decodeTile(TileRequest... tiles) {
        if (isCancelled()) {
            return null;
        }
        BitmapDecoder decoder = decoderRef.get();
        if(decoder == null) {
            LogUtils2.warn("TileLoaderTask","The decoder has been recycled!");
            return null;
        }
        // Only the first request is decoded, and any further requests passed to execute are
        // ignored.
        TileRequest tile = tiles[0];
        Bitmap bitmap = decoder.decodeRegion(tile.decodeRect, tile.sampleSize);
        // Checked again after the slow decode so that a cancelled task frees the new bitmap at
        // once.
        if (isCancelled()) {
            if (bitmap != null) bitmap.recycle();
            return null;
        }
        tile.bitmap = bitmap;
        return tile;
    }

    protected void recycleTile(TileRequest tile) {
        if (tile != null) {
            tile.loading = false;
            if (tile.bitmap != null) {
                tile.bitmap.recycle();
                tile.bitmap = null;
            }
        }
    }

    protected void deliverTile(TileRequest tile) {
        if (tile != null) {
            tile.loading = false;
        }

        Consumer<TileRequest> consumer = consumerRef.get();
        if(consumer != null) {
            consumer.accept(tile);
        } else {
            LogUtils2.warn("TileLoaderTask","The consumer has been recycled!");
        }
    }

    @Override
    protected TileRequest doInBackground(TileRequest... tileRequests) {
        return decodeTile(tileRequests);
    }


    @Override
    protected void onCancelled(TileRequest tile) {
        recycleTile(tile);
    }

    @Override
    protected void onPostExecute(TileRequest tile) {
        deliverTile(tile);
    }

}
