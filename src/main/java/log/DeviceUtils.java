/*
 * Static device queries: a device type string from a reflective call, a screen class from the
 * display's aspect ratio, and checks of the type held in RenneBexState.
 */
package log;

import android.content.Context;
import android.graphics.Point;
import android.util.FtDeviceInfo;

import rennebex.RenneBexState;
import app.display.VivoMultiWindowManager;

public abstract class DeviceUtils {
    private static final String TAG = "DeviceUtils";

    public static String getDeviceType() {
        try {
            return (String) FtDeviceInfo.class.getDeclaredMethod("getDeviceType").invoke(null);
        } catch (NoSuchMethodError | Exception e) {
            FensaBexLog.error(TAG, "getDeviceType: " + e);
        }
        return "";
    }

    public static int getScreenType(Context context) {
        Point point = VivoMultiWindowManager.getInstance(context).getRealSize3();
        float f9;
        // The ratio is long side over short side, so orientation does not matter: 2400x1080 gives
        // 2.22 and returns 2, while 2000x1600 gives 1.25 and returns 3.
        if (point.y > point.x) {
            f9 = point.y * 1.0f / point.x;
        } else {
            f9 = point.x * 1.0f / point.y;
        }
        return f9 < 1.67f ? 3 : 2;
    }

    public static boolean isFoldable() {
        return "foldable".equals(RenneBexState.deviceType);
    }

    public static boolean isPhone() {
        return "phone".equals(RenneBexState.deviceType);
    }

    public static boolean isTablet() {
        return "tablet".equals(RenneBexState.deviceType);
    }
}
