/*
 * Captures a display into a Bitmap through hidden framework APIs reached by reflection.
 * captureDisplay goes from the Display's physical address to a display token and calls
 * SurfaceControl.captureDisplay. captureDisplayExcludeLayers first builds capture args with
 * buildCaptureArgs, then calls the window manager's captureDisplayExcludeLayers, or its plain
 * captureDisplay when that method is absent, and reads the result from a synchronous listener.
 * Failures are logged and turn into a null result instead of an exception.
 */
package log;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.Display;
import android.view.DisplayAddress;
import android.view.IWindowManager;
import android.view.SurfaceControl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ScreenCaptureUtils {
    private static final String TAG = "MethodUtils";

    /**
     * build capture args
     * @param rect source crop
     * @return CaptureArgs, or null on failure
     */
    public static Object buildCaptureArgs(Rect rect) {
        Object bulid;
        try {
            // Each reflective lookup here throws if the builder class or method is absent; such
            // errors land in the catch below and give null.
            Class<?> builderClass = Class.forName("android.window.ScreenCapture$CaptureArgs$Builder");
            Method sourceCrop = builderClass.getDeclaredMethod("setSourceCrop", Rect.class);
            Method captureSecureLayers = builderClass.getDeclaredMethod("setCaptureSecureLayers", boolean.class);
            Method allowProtected = builderClass.getDeclaredMethod("setAllowProtected", boolean.class);
            // Class.newInstance needs an accessible no-argument constructor on the builder.
            Object builder = builderClass.newInstance();
            sourceCrop.invoke(builder, rect);
            // Secure layers and protected content are both turned off in the args.
            captureSecureLayers.invoke(builder, false);
            allowProtected.invoke(builder, false);
            // A vendor addition to the builder; a stock framework builds the args without it.
            try {
                Method setNotCaptureBlackout = builderClass.getDeclaredMethod("setNotCaptureBlackout", boolean.class);
                setNotCaptureBlackout.invoke(builder, true);
            } catch (NoSuchMethodException e) {
                FensaBexLog.warn(TAG, "buildCaptureArgs without setNotCaptureBlackout: " + e);
            }
            // build is called only after every setter has run, so the args carry the crop and all
            // flags.
            bulid = builderClass.getDeclaredMethod("build").invoke(builder);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException |
                 InvocationTargetException e) {
            FensaBexLog.warn(TAG, "error while buildCaptureArgs: " + e);
            bulid = null;
        }
        return bulid;
    }

    /**
     * capture display excluding other layers
     *
     * @param display to capture
     * @param source  capture bounds, only its size is used
     * @param layers  excluded layers
     * @return capture bitmap
     */
    public static Bitmap captureDisplay(Display display, Rect source, String[] layers) {
        Bitmap bitmap = null;
        DisplayAddress physicalDisplayAddress = null;
        try {
            Method getAddress = Display.class.getMethod("getAddress");
            getAddress.setAccessible(true);
            // getAddress is looked up as a public method; on failure the address stays null and
            // the instanceof check below rejects it.
            physicalDisplayAddress = (DisplayAddress) getAddress.invoke(display);
        } catch (Exception e) {
            FensaBexLog.error(TAG, "getAddress error: " + e);
        }
        // instanceof is false for null as well as for non-physical addresses, so both cases log
        // and return null.
        if (!(physicalDisplayAddress instanceof DisplayAddress.Physical)) {
            FensaBexLog.error(TAG, "Skipping Screenshot - Default display does not have a physical address: " + display);
        } else {
            // Only the source size reaches the capture call; its left and top are not used, so
            // Rect(100, 100, 1180, 2500) captures 1080 by 2400.
            int width = source.width();
            int height = source.height();
            try {
                Method getPhysicalDisplayId = DisplayAddress.Physical.class.getDeclaredMethod("getPhysicalDisplayId");
                getPhysicalDisplayId.setAccessible(true);
                long physicalDisplayId = (long) getPhysicalDisplayId.invoke((DisplayAddress.Physical) physicalDisplayAddress);
                Method getPhysicalDisplayToken = SurfaceControl.class.getMethod("getPhysicalDisplayToken", long.class);
                getPhysicalDisplayToken.setAccessible(true);
                // The token method is static, hence the null receiver; the id is the long unboxed
                // from the previous call's result.
                final IBinder displayToken = (IBinder) getPhysicalDisplayToken.invoke(null, physicalDisplayId);
                Method captureDisplay = SurfaceControl.class.getDeclaredMethod("captureDisplay",
                        IBinder.class, int.class, int.class, String[].class, boolean.class, boolean.class);
                captureDisplay.setAccessible(true);
                bitmap = (Bitmap) captureDisplay.invoke(null, displayToken, width, height, layers, false, true);
            } catch (Exception e) {
                FensaBexLog.error(TAG, "error in screenshot: "+ e);
            }
        }
        return bitmap;
    }

    /**
     * capture display excluding layers for android 14
     *
     * @param windowManager system windowManager
     * @param layers excluded layers
     * @return capture bitmap
     */
    public static Bitmap captureDisplayExcludeLayers(
            IWindowManager windowManager, int displayId, Rect source, String[] layers) {
        // builder is whatever buildCaptureArgs returned, including null after a failure there, and
        // is passed on unchanged.
        Object builder = buildCaptureArgs(source);
        Bitmap bitmap = null;
        try {
            Class<?> ScreenCaptureClass = Class.forName("android.window.ScreenCapture");
            Method createSyncCaptureListener =
                    ScreenCaptureClass.getDeclaredMethod("createSyncCaptureListener");
            createSyncCaptureListener.setAccessible(true);
            // createSyncCaptureListener is static, so invoke takes a null receiver; the listener
            // it returns goes to the capture call and is later read through getBuffer.
            Object captureListener = createSyncCaptureListener.invoke(null);
            Method captureDisplay;
            // excludes records which signature was found, so the invoke below passes four or three
            // arguments to match it.
            boolean excludes = true;
            try {
                captureDisplay = IWindowManager.class.getMethod("captureDisplayExcludeLayers",
                        int.class,
                        Class.forName("android.window.ScreenCapture$CaptureArgs"),
                        Class.forName("android.window.ScreenCapture$ScreenCaptureListener"),
                        String[].class
                );
            } catch (NoSuchMethodException e) {
                // A stock window manager (no vendor exclusion): capture the display with all layers.
                FensaBexLog.warn(TAG, "captureDisplayExcludeLayers missing, using captureDisplay: " + e);
                // If this fallback lookup also fails, the NoSuchMethodException reaches the outer
                // catch and the method returns null.
                captureDisplay = IWindowManager.class.getMethod("captureDisplay", int.class,
                        Class.forName("android.window.ScreenCapture$CaptureArgs"),
                        Class.forName("android.window.ScreenCapture$ScreenCaptureListener"));
                excludes = false;
            }
            captureDisplay.setAccessible(true);

            Class SynchronousScreenCaptureListenerClass =
                    Class.forName("android.window.ScreenCapture$SynchronousScreenCaptureListener");
            Method getBuffer = SynchronousScreenCaptureListenerClass.getDeclaredMethod("getBuffer");
            getBuffer.setAccessible(true);
            if (excludes) {
                captureDisplay.invoke(windowManager, displayId, builder, captureListener, layers);
            } else {
                captureDisplay.invoke(windowManager, displayId, builder, captureListener);
            }
            Object hardwareBuffer = getBuffer.invoke(captureListener);
            if (hardwareBuffer == null) {
                // A null buffer returns null at once, without a log line.
                return null;
            }
            // asBitmap is looked up on the hardware buffer class by name and called on the buffer
            // that getBuffer returned.
            Method asBitmap = Class.forName("android.window.ScreenCapture$ScreenshotHardwareBuffer").getMethod("asBitmap");
            bitmap = (Bitmap) asBitmap.invoke(hardwareBuffer);
        } catch (Exception ex) {
            FensaBexLog.warn(TAG, "screenShot for Android14 error: " + ex);
        }
        return bitmap;
    }
}
