/*
 * Creates a bitmap with a live source bitmap's config and color space, and falls back to ARGB_8888
 * when the source is null or recycled, or reports no config.
 */
package com.vivo.smartshot.edit;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public abstract class ConfigBitmapAllocator {
    /**
     * 基于给定的bitmap创建一个新的bitmap，目前的实现是为了让新的bitmap的config与给定的bitmap一致
     * 如果bitmap不合法，就直接创建一个ARGB888的bitmap
     */
    public static Bitmap createBitmap( int width, int height, @Nullable Bitmap srcBitmap) {
        if(srcBitmap != null && !srcBitmap.isRecycled()) {
            Bitmap.Config config = srcBitmap.getConfig();
            config = config == null ? Bitmap.Config.ARGB_8888 : config;
            // The true argument gives the new bitmap an alpha channel.
            return Bitmap.createBitmap(width, height, config, true, srcBitmap.getColorSpace());

        } else {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
