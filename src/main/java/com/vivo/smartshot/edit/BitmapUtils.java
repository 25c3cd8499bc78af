/*
 * Turns drawable resources into bitmaps and scales bitmaps for the editor. Bitmap drawables give
 * back their own bitmap, while vector and gradient drawables are drawn onto a new ARGB_8888 bitmap
 * at their intrinsic size. Scaling draws through a scaled canvas onto a bitmap from
 * BitmapAllocator, so the result keeps the source's config.
 */
package com.vivo.smartshot.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.vivo.smartshot.utils.NightModeManager;

public abstract class BitmapUtils {
    /**
     * drawable转化为Bitmap
     *
     * @return 对应的资源的位图
     */
    public static Bitmap loadBitmap(Context context, @DrawableRes int resId) {
        return loadBitmapWithOption(context, resId, false);
    }

    public static Bitmap loadBitmapWithOption(Context context, @DrawableRes int resId, boolean hasNightMode) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if(drawable instanceof BitmapDrawable) {
            // The drawable's bitmap is returned as is, so it is shared with the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        } else if(drawable instanceof VectorDrawable ||
        drawable instanceof GradientDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if(hasNightMode) {
                NightModeManager.resetNightMode(canvas);
            }
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        // Any other drawable type yields null.
        return null;
    }


    /**
     * 缩放 Bitmap
     *
     * @param bitmap bitmap
     * @param scale  缩放比例
     * @return 新的 Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale, boolean destroySrc) {
        // A scale of 1 or 0 returns the input unchanged; 0 would otherwise shrink the result to
        // the 2-pixel floor.
        if(scale == 1f || scale == 0) {
            return bitmap;
        }
        // Rounds the scaled size, then clears the low two bits to get a multiple of 4, with 2 as
        // the floor. Example: width 1001 at scale 0.5 rounds to 501, which becomes 500; width 5 at
        // 0.5 gives 3, then 0, then 2.
        int dstWidth = Math.max(2, Math.round(bitmap.getWidth() * scale) >> 2 << 2);
        int dstHeight = Math.max(2, Math.round(bitmap.getHeight() * scale) >> 2 << 2);
        // When snapping lands back on the original size, the input is returned and is not
        // recycled, even if destroySrc is true.
        if((dstWidth != bitmap.getWidth())
                || (dstHeight != bitmap.getHeight())) {
            Bitmap ret = BitmapAllocator.createBitmap(dstWidth,
                    dstHeight, bitmap);
            Canvas canvas = new Canvas(ret);
            NightModeManager.resetNightMode(canvas);
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, 0, 0,
                    new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
            if (destroySrc) {
                bitmap.recycle();
            }
            return ret;
        }
        return bitmap;
    }
}
