package rennebex;

import android.content.Context;
import android.graphics.Point;

import com.vivo.smartshotsdk.rennebex.global.ScrollPurpose;

import log.DeviceUtils;

/**
 * Process-wide state of the one long (scrolling) screenshot session. ScrollDisplay fills it when
 * a session starts; the requester, stitcher, commander and views read it.
 */
public class RenneBexState {
    /** Right-side scene of ScreenWindowParam when the screen is not split. */
    public static final String DEFAULT_PACKAGE = "";
    public static final String DEFAULT_ACTIVITY = "";

    public static Context context;
    public static Context appContext;
    public static Point screenSize;
    public static int densityDpi;
    /** A scroll shot is running: set on start, cleared on exit. */
    public static boolean inProgress;
    /** The stitched image is being saved; scroll results are dropped meanwhile. */
    public static boolean saving;
    public static boolean landscape;
    public static boolean reachedEnd;
    public static boolean isHighRes;
    public static boolean naviBarHidden;
    public static boolean filterPlayerApp;
    /** Height of the draggable top bar of the preview, in view pixels. */
    public static float topBarHeight;
    public static float dimenOffset;
    /** Preview width over the stitched canvas width, set by BitmapView on draw. */
    public static float scale;
    public static float previewScale = 1f;
    public static float previewTopOffset;
    public static String topPackage;
    public static String topActivity;
    /** "phone", "foldable" or "tablet", from the device-info query. */
    public static String deviceType = DeviceUtils.getDeviceType();
    public static ScrollPurpose scrollPurpose = ScrollPurpose.NONE;
}
