/*
 * Static reflection helpers for system window work: OR-ing private or vendor flags into
 * WindowManager.LayoutParams, reading and showing sensor-privacy state, collapsing the status bar,
 * and capturing a display while leaving named layers out. Each helper resolves its field or method
 * by name at call time and catches its exceptions, logging them and returning the input unchanged,
 * false, 0 or null. The only mutable shared state is sensorPrivacyManagerClass, set by
 * getMicrophoneSensorId and read by showSensorUseDialog, so the former must run first.
 */
package floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Pair;
import android.view.IWindowManager;
import android.view.WindowManager;
import android.window.ScreenCapture;

import com.torviria.widget.components.progress.VProgressBar;
import com.vivo.smartshot.utils.LogUtils2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class WindowFlagUtils {

    /**
     * Resolved once at class load from a static LayoutParams constant; if that constant is absent
     * the value is 0, so the OR in setVivoHomeKeyFlag adds nothing.
     */
    private static final int homeKeyFlag = getStaticFlagValue("VIVO_FLAG_HOMEKEY_DISPATCHED");

    /**
     * Stays null until getMicrophoneSensorId has loaded the class.
     */
    private static Class sensorPrivacyManagerClass;
    public static String[] emptyWindowNames = new String[0];

    /**
     * The window name lists share a common base, which is windowNames. This one adds
     * FensaBexMainFloatView, shadeWindowNames adds NotificationShade, and floatingBallWindowNames
     * adds FloatingBallContent and FloatingBallExpandedView.
     */
    public static String[] fensaBexWindowNames = {
            "AONGestureGuide",
            "FloatingBallEdgeView",
            "FloatingBallIdleView",
            "FloatingBallDragView",
            "favorite-nailball",
            "com.vivo.camera.action",
            "screen_record_menu",
            "LightEffectView",
            "VirtualLight#0",
            "ScreenshotAnimation",
            "ThumbnailFloatingWindow",
            "FensaBexMainFloatView",
            "FreeFormMinimizeView",
            "com.vivo.ai.copilot.FloatButtonWindow",
            "com.vivo.ai.copilot.FloatButtonFilmView",
            "GameModeSlideTipView",
            "ShotSelectorTipPopupWindow"
    };

    /**
     * These arrays are public and non-final, so a reassignment or element write by any caller
     * changes what every later reader sees.
     */
    public static String[] shadeWindowNames = {
            "AONGestureGuide",
            "FloatingBallEdgeView",
            "FloatingBallIdleView",
            "FloatingBallDragView",
            "favorite-nailball",
            "com.vivo.camera.action",
            "screen_record_menu",
            "LightEffectView",
            "VirtualLight#0",
            "ScreenshotAnimation",
            "ThumbnailFloatingWindow",
            "NotificationShade",
            "FreeFormMinimizeView",
            "com.vivo.ai.copilot.FloatButtonWindow",
            "com.vivo.ai.copilot.FloatButtonFilmView",
            "GameModeSlideTipView",
            "ShotSelectorTipPopupWindow"
    };

    public static String[] floatingBallWindowNames = {
            "AONGestureGuide",
            "FloatingBallEdgeView",
            "FloatingBallIdleView",
            "FloatingBallDragView",
            "FloatingBallContent",
            "FloatingBallExpandedView",
            "favorite-nailball",
            "com.vivo.camera.action",
            "screen_record_menu",
            "LightEffectView",
            "VirtualLight#0",
            "ScreenshotAnimation",
            "ThumbnailFloatingWindow",
            "FreeFormMinimizeView",
            "com.vivo.ai.copilot.FloatButtonWindow",
            "com.vivo.ai.copilot.FloatButtonFilmView",
            "GameModeSlideTipView",
            "ShotSelectorTipPopupWindow",
    };

    public static String[] windowNames = {
            "AONGestureGuide",
            "FloatingBallEdgeView",
            "FloatingBallIdleView",
            "FloatingBallDragView",
            "favorite-nailball",
            "com.vivo.camera.action",
            "screen_record_menu",
            "LightEffectView",
            "VirtualLight#0",
            "ScreenshotAnimation",
            "ThumbnailFloatingWindow",
            "FreeFormMinimizeView",
            "com.vivo.ai.copilot.FloatButtonWindow",
            "com.vivo.ai.copilot.FloatButtonFilmView",
            "GameModeSlideTipView",
            "ShotSelectorTipPopupWindow"
    };

    /**
     * SDK_INT above 33 (API 34 and later) takes the vendor flags field path with homeKeyFlag; API
     * 33 and below OR in the private flag constant named here.
     */
    public static WindowManager.LayoutParams addHomeKeyDispatchedFlag(WindowManager.LayoutParams layoutParams) {
        if (Build.VERSION.SDK_INT > 33) {
            return setVivoHomeKeyFlag(layoutParams);
        }
        return addPrivateFlag(layoutParams, "PRIVATE_FLAG_HOMEKEY_DISPATCHED");
    }

    public static WindowManager.LayoutParams addNoMoveAnimationFlag(WindowManager.LayoutParams layoutParams) {
        return addPrivateFlag(layoutParams, "PRIVATE_FLAG_NO_MOVE_ANIMATION");
    }

    /**
     * Takes two reflective steps: read the public static int constant named str, then OR it into
     * privateFlags. A value of -1 marks a failed lookup, and p comes back untouched. For example,
     * constant 0x40 with privateFlags 0x8 gives 0x48, and bits already set stay set. The same
     * object is changed in place and returned.
     */
    private static WindowManager.LayoutParams addPrivateFlag(WindowManager.LayoutParams p, String str) {
        Field field;
        int i = -1;
        try {
            field = WindowManager.LayoutParams.class.getField(str);
            // For a static field, getInt ignores the object passed, so passing the Field itself
            // works.
            i = field.getInt(field);
        } catch (Exception e) {
            LogUtils2.d("MethodUtils", "getPrivateFlag error: " + e);
        }
        if (i == -1){
            return p;
        }
        try {
            field = WindowManager.LayoutParams.class.getField("privateFlags");
            field.setAccessible(true);
            // A null p makes field.get throw NullPointerException, which is logged, and null is
            // returned.
            field.set(p, i | ((Integer) field.get(p)));
        } catch (NullPointerException e2) {
            LogUtils2.d("MethodUtils", "addPrivateFlag error: " + e2);
        } catch (NoSuchFieldException e3) {
            LogUtils2.d("MethodUtils", "addPrivateFlag error: " + e3);
        } catch (IllegalAccessException e4) {
            LogUtils2.d("MethodUtils", "addPrivateFlag error: " + e4);
        }
        return p;
    }

    public static WindowManager.LayoutParams addRoundedCornersOverlayFlag(WindowManager.LayoutParams layoutParams) {
        return addPrivateFlag(layoutParams, "PRIVATE_FLAG_IS_ROUNDED_CORNERS_OVERLAY");
    }

    public static WindowManager.LayoutParams addTrustedOverlayFlag(WindowManager.LayoutParams layoutParams) {
        return addPrivateFlag(layoutParams, "PRIVATE_FLAG_TRUSTED_OVERLAY");
    }

    /**
     * Uses the same OR-in-place pattern on a flags field of the params' runtime class; if that
     * field is missing, the error is logged and the params come back unchanged.
     */
    public static WindowManager.LayoutParams setVivoHomeKeyFlag(WindowManager.LayoutParams layoutParams) {
        try {
            Field field = layoutParams.getClass().getField("vivoFLags");
            field.setAccessible(true);
            field.setInt(layoutParams, field.getInt(layoutParams) | homeKeyFlag);
        } catch (Exception e) {
            LogUtils2.d("MethodUtils", "setHomeKeyDispatchedFlag exception: " + e);
        }
        return layoutParams;
    }

    /**
     * Returns 0 rather than -1 on failure, so a missing constant adds no bits when ORed in.
     */
    private static int getStaticFlagValue(String str) {
        try {
            Field field = WindowManager.LayoutParams.class.getField(str);
            field.setAccessible(true);
            return field.getInt(null);
        } catch (Exception e) {
            LogUtils2.d("MethodUtils", "getStaticField exception: " + e);
            return 0;
        }
    }

    /**
     * Stores SensorPrivacyManager's class in the shared static as a side effect, then scans the
     * nested Sensors class for a field named MICROPHONE and reads its static value. The result is
     * 0 when a class or the field is absent; the static stays set even if only the Sensors lookup
     * fails.
     */
    public static int getMicrophoneSensorId() {
        int micSensorId = 0;
        Class sensorsClass;
        try {
            sensorPrivacyManagerClass = Class.forName("android.hardware.SensorPrivacyManager");
            sensorsClass = Class.forName("android.hardware.SensorPrivacyManager$Sensors");

            for (Field field : sensorsClass.getDeclaredFields()) {
                if ("MICROPHONE".equals(field.getName())) {
                    micSensorId = (int) field.get(sensorsClass);
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils2.i("invokeSensorPrivacyManager: e=" + e);
        }
        return micSensorId;
    }

    /**
     * Creates a fresh permission-manager instance through its no-arg constructor and calls the
     * method by reflection; any failure yields false, so an absent service reads as privacy
     * disabled.
     */
    public static boolean isSensorPrivacyEnabled(int sensorPrivacy, String pkgName) {
        Class clazz;
        boolean result = false;
        try {
            clazz = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
            Method method = clazz.getMethod("isStealthModeSensorPrivacyEnabled", Integer.TYPE, String.class);
            Object vivoPermissionManager = clazz.newInstance();
            result = (boolean) method.invoke(vivoPermissionManager, sensorPrivacy, pkgName);
        } catch (Exception e) {
            LogUtils2.j("MethodUtils", "isStealthModeSensorPrivacyEnabled: e=" + e);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static void collapseStatusBarPanels(Context context) {
        Field field;
        Object statusBarManager;
        try {
            // STATUS_BAR_SERVICE is read by reflection; get ignores its argument for a static
            // field.
            field = Context.class.getField("STATUS_BAR_SERVICE");
            statusBarManager = context.getSystemService((String) field.get(Context.class));
            // If no status bar service is returned, the call does nothing.
            if (statusBarManager != null) {
                @SuppressLint("PrivateApi") Class statusBarManagerClass = Class.forName("android.app.StatusBarManager");
                @SuppressLint("PrivateApi") Method collapsePanelsMethod = statusBarManagerClass.getMethod("collapsePanels");
                collapsePanelsMethod.invoke(statusBarManager);
            }
        } catch (Exception e) {
            LogUtils2.j("MethodUtils", "IStatusBarService: recoverStatusBar: " + e);
        }
    }

    /**
     * Captures displayId into a hardware buffer and converts it to a Bitmap.
     * createSyncCaptureListener yields either a listener that holds the buffer itself or a Pair of
     * listener and ScreenshotSync, and each branch below handles one form.
     * captureDisplayExcludeLayers with excludeLayers is preferred; otherwise captureDisplay runs
     * and excludeLayers is ignored. Any failure or a null buffer returns null.
     */
    @SuppressWarnings({"unchecked", "JavaReflectionMemberAccess"})
    @SuppressLint("BlockedPrivateApi")
    public static Bitmap takeScreenshot(IWindowManager wm, int displayId,
                                        ScreenCapture.CaptureArgs args, String[] excludeLayers) {
        Bitmap screenShotBitmap = null;
        try {
            Method createSyncCaptureListener = ScreenCapture.class.getDeclaredMethod("createSyncCaptureListener");
            createSyncCaptureListener.setAccessible(true);
            Object listener = createSyncCaptureListener.invoke(null);
            Method captureDisplayExcludeLayersWaitBitmapMethod;
            // Records which signature was found, so each invoke below passes the matching argument
            // count.
            boolean excludes = true;
            try {
                captureDisplayExcludeLayersWaitBitmapMethod = IWindowManager.class.getMethod("captureDisplayExcludeLayers", int.class,
                        ScreenCapture.CaptureArgs.class, ScreenCapture.ScreenCaptureListener.class, String[].class);
            } catch (NoSuchMethodException e) {
                // A stock window manager (no vendor exclusion): capture the display with all layers.
                LogUtils2.j("MethodUtils", "captureDisplayExcludeLayers missing, using captureDisplay: " + e);
                captureDisplayExcludeLayersWaitBitmapMethod = IWindowManager.class.getMethod("captureDisplay", int.class,
                        ScreenCapture.CaptureArgs.class, ScreenCapture.ScreenCaptureListener.class);
                excludes = false;
            }
            captureDisplayExcludeLayersWaitBitmapMethod.setAccessible(true);
            Object syncScreenCaptureObject;
            if (listener instanceof ScreenCapture.ScreenCaptureListener) {
                Method getBuffer = Class.forName("android.window.ScreenCapture$SynchronousScreenCaptureListener").getDeclaredMethod("getBuffer", new Class[0]);
                getBuffer.setAccessible(true);
                if (excludes) {
                    captureDisplayExcludeLayersWaitBitmapMethod.invoke(wm, displayId, args, listener, excludeLayers);
                } else {
                    captureDisplayExcludeLayersWaitBitmapMethod.invoke(wm, displayId, args, listener);
                }
                // getBuffer is called only after the capture request, on the same listener the
                // window manager was given.
                syncScreenCaptureObject = getBuffer.invoke(listener, new Object[0]);
                ScreenCapture.ScreenshotHardwareBuffer buffer = (ScreenCapture.ScreenshotHardwareBuffer) syncScreenCaptureObject;
                if (buffer != null) {
                    screenShotBitmap = buffer.asBitmap();
                }
            } else if (listener instanceof Pair) {
                if (excludes) {
                    captureDisplayExcludeLayersWaitBitmapMethod.invoke(wm, displayId, args, ((Pair)listener).first, excludeLayers);
                } else {
                    captureDisplayExcludeLayersWaitBitmapMethod.invoke(wm, displayId, args, ((Pair)listener).first);
                }
                // Pair.first is the listener handed to the window manager; second is the
                // ScreenshotSync whose get returns the buffer.
                Object syncObject = ((Pair)listener).second;
                syncScreenCaptureObject = Class.forName("android.window.ScreenCapture$ScreenshotSync").getDeclaredMethod("get").
                        invoke(syncObject);
                ScreenCapture.ScreenshotHardwareBuffer buffer = (ScreenCapture.ScreenshotHardwareBuffer) syncScreenCaptureObject;
                if (buffer != null) {
                    screenShotBitmap = buffer.asBitmap();
                }
            }
        } catch (Exception e) {
            LogUtils2.j("MethodUtils", "screenshotForAndroid U error: " + e);
        }
        return screenShotBitmap;
    }

    /**
     * Overwrites privateFlags with flags and discards any existing bits, unlike addPrivateFlag,
     * which ORs.
     */
    public static void setPrivateFlags(WindowManager.LayoutParams params, int flags) {
        Class mLayoutParamsClass = WindowManager.LayoutParams.class;
        try {
            Field privateFlags = mLayoutParamsClass.getField("privateFlags");
            privateFlags.setInt(params, flags);
        } catch (Exception e) {
            LogUtils2.d("MethodUtils", "WindowManager.LayoutParams: privateFlags: " + e);
        }
    }

    public static void setProgressBarVigourStyle(VProgressBar progressBar) {
        try {
            Class clazz = progressBar.getClass();
            // getDeclaredMethod finds only methods declared on the exact runtime class, not
            // inherited ones; otherwise the exception is only logged.
            Method method = clazz.getDeclaredMethod("setVigourStyle", new Class[]{Boolean.TYPE});
            method.invoke(progressBar, new Object[]{Boolean.TRUE});
        } catch (Exception e) {
            LogUtils2.d("MethodUtils", e.toString());
        }
    }

    /**
     * Depends on getMicrophoneSensorId having set sensorPrivacyManagerClass. When it is null, a
     * warning is logged, the method lookup then throws NullPointerException, the catch logs it,
     * and no dialog is shown.
     */
    public static void showSensorUseDialog(int sensor, Context context) {
        LogUtils2.b("MethodUtils", "showSensorUseDialog, mSensorPrivacyManager=" + sensorPrivacyManagerClass
                + ", sensor=" + sensor);
        if (sensorPrivacyManagerClass == null) {
            LogUtils2.j("MethodUtils", "mSensorPrivacyManager is null.");
        }
        try {
            @SuppressLint("PrivateApi")
            Method method = sensorPrivacyManagerClass.getDeclaredMethod("showSensorUseDialog", int.class);
            method.setAccessible(true);
            // getSystemService(Class) supplies the manager instance the method is invoked on.
            method.invoke(context.getSystemService(sensorPrivacyManagerClass), sensor);
        } catch (Exception e) {
            LogUtils2.j("MethodUtils", "showSensorUseDialog: " + e);
        }
    }

}
