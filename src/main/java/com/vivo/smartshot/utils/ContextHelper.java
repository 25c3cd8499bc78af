package com.vivo.smartshot.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

/**
 * Keeps the application context (set once in FensaBexApp.onCreate) and applies the setting that
 * every overlay window of the app shares: it extends into the display cutout, so overlays line up
 * with the captured screen.
 */
public final class ContextHelper {
    private static final String TAG = "ContextHelper";
    private static Context appContext;

    private ContextHelper() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void applyLayoutParams(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }

    public static void applyLayoutParams(Context context, WindowManager.LayoutParams params) {
        applyLayoutParams(params);
    }

    public static WindowManager.LayoutParams adjustLayoutParams(WindowManager.LayoutParams params) {
        applyLayoutParams(params);
        return params;
    }

    public static WindowManager.LayoutParams adjustLayoutParams(Context context,
            WindowManager.LayoutParams params) {
        applyLayoutParams(context, params);
        return params;
    }

    /**
     * Decodes a bitmap resource; other drawables (vectors, shapes) are drawn at their intrinsic
     * size. Returns null when the resource can't be loaded. A null context means the application
     * context.
     */
    public static Bitmap getBitmap(Context context, int resId) {
        if (context == null) {
            context = appContext;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            Drawable drawable = context.getDrawable(resId);
            if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                return null;
            }
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (RuntimeException e) {
            LogUtils2.error(TAG, "getBitmap " + resId + ": " + e);
            return null;
        }
    }
}
