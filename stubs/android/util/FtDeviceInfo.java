// Stand-in for android.util.FtDeviceInfo, the vendor framework's device-info query (absent from android-all).
// This host is a plain phone without an ear (notch) cut-out. Only the members the code calls are here;
// getDeviceType and getEarHeight are also reached through reflection by name (DeviceUtils, FensaBexUtil, FensaBexApp).
package android.util;

import android.content.Context;

public final class FtDeviceInfo {
    private FtDeviceInfo() {
    }

    public static String getDeviceType() {
        return "phone";
    }

    public static int getEarHeight(Context context) {
        return 0;
    }
}
