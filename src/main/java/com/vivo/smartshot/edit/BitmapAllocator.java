/*
 * Creates a bitmap of the given size by delegating to ConfigBitmapAllocator, which reuses the
 * source bitmap's config and color space.
 */
package com.vivo.smartshot.edit;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public abstract class BitmapAllocator {
    /**
     * 基于给定的bitmap创建一个新的bitmap
     * 目前主要是为了把旧的bitmap携带的颜色空间迁移到新的bitmap
     */
    public static Bitmap createBitmap(int width, int height, @Nullable Bitmap srcBitmap) {
        return ConfigBitmapAllocator.createBitmap(width, height, srcBitmap);
    }
}
