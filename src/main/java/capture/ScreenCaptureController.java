/*
 * Turns a crop rectangle into ScreenCapture arguments and hands them to WindowFlagUtils to grab a
 * Bitmap of a display. captureScreen chains both steps, passing true for the not-capture-blackout
 * option.
 */
package capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;
import android.window.ScreenCapture;

import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.MultiWindowManager;

import app.config.DeviceConfig2;
import floatwindow.WindowFlagUtils;

import java.lang.reflect.Method;

public abstract class ScreenCaptureController {
    public static Bitmap captureBitmap(IWindowManager windowManagerService, int displayId, ScreenCapture.CaptureArgs captureArgs, String[] excludeLayerNames) {
        // The Bitmap comes straight from WindowFlagUtils, with no scaling or copying in this
        // method.
        Bitmap screenshot = WindowFlagUtils.takeScreenshot(windowManagerService, displayId, captureArgs, excludeLayerNames);
        return screenshot;
    }

    public static ScreenCapture.CaptureArgs buildCaptureArgs(Rect rect, boolean notCaptureBlackout) {
        // Secure and protected layers are switched off before any hidden option is tried, so these
        // settings hold even if the reflection below fails.
        ScreenCapture.CaptureArgs.Builder builder = new ScreenCapture.CaptureArgs.Builder().setSourceCrop(rect).setCaptureSecureLayers(false).setAllowProtected(false);
        try {
            // Hidden builder options are only reachable through reflection
            Method setNotCaptureBlackout = ScreenCapture.CaptureArgs.Builder.class.getDeclaredMethod("setNotCaptureBlackout", Boolean.TYPE);
            setNotCaptureBlackout.setAccessible(true);
            setNotCaptureBlackout.invoke(builder, notCaptureBlackout);

            // Layer Z bounds are set across the whole int range so that no layer is cut off by
            // depth, and only when DeviceConfig2.currentPackage equals the checked literal.
            if (DeviceConfig2.currentPackage.equals("fastshot")) {
                ScreenCapture.CaptureArgs.Builder.class.getMethod("setMinLayerZ", Integer.TYPE).invoke(builder, Integer.MIN_VALUE);
                ScreenCapture.CaptureArgs.Builder.class.getMethod("setMaxLayerZ", Integer.TYPE).invoke(builder, Integer.MAX_VALUE);
            }
        } catch (Exception e) {
            // A reflection failure lands here and skips the rest of the block, yet the builder is
            // still built with its public settings.
            LogUtils2.logError("ScreenCaptureController", "setNotCaptureBlackout error: " + e);
        }
        return builder.build();
    }

    public static Bitmap captureScreen(Context context, Rect rect, int displayId, boolean checkLayers, String[] layerNames, boolean z, int maxLayers, String str) {
        ScreenCapture.CaptureArgs captureArgs = buildCaptureArgs(rect, true);
        // The target display is looked up through MultiWindowManager for this context on each
        // call.
        return captureBitmap(WindowManagerGlobal.getWindowManagerService(), MultiWindowManager.getInstance(context).getDisplayId2(), captureArgs, layerNames);
    }
}
