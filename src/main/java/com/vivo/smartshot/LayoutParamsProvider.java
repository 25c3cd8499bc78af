package com.vivo.smartshot;

import android.graphics.PixelFormat;
import android.view.WindowManager;

/**
 * Window parameters for the app's full-screen overlays (the measuring view, the area-shot tip):
 * an application overlay over the whole screen, cutout area included, that takes no focus.
 * Each call returns new parameters, so a caller's changes do not reach other windows.
 */
public final class LayoutParamsProvider {
    private static final LayoutParamsProvider INSTANCE = new LayoutParamsProvider();

    private LayoutParamsProvider() {
    }

    public static LayoutParamsProvider getInstance() {
        return INSTANCE;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        return params;
    }
}
