package log;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;

import floatwindow.SystemPropertiesHelper;

/**
 * @Description: SmartPPi Util class
 */
public abstract class SmartPPiUtil {

    private static boolean enabled = false;

    /**
     * scale bitmap
     *
     * @param srcBitmap bitmap
     * @param toWidth   result width
     * @return scaled bitmap
     */
    public static Bitmap scaleBitmap(Bitmap srcBitmap, int toWidth) {
        // The source width must be nonzero and the derived height at least 1, or the scaling
        // throws.
        if (srcBitmap == null) {
            return null;
        }
        // Keeps the aspect ratio with truncating integer division. For example, 1080x2400 scaled
        // to width 540 gives 540*2400/1080 = 1200.
        int toHeight = toWidth * srcBitmap.getHeight() / srcBitmap.getWidth();
        return Bitmap.createScaledBitmap(srcBitmap, toWidth, toHeight, true);
    }

    /**
     * whether the device stitches against a fixed 2400-row screen height; off unless a device
     * needs it
     *
     * @return true if the fixed height applies
     */
    public static boolean isSpecialFlag() {
        return false;
    }

    /**
     * whether smartPPi is enabled
     *
     * @return true if enabled
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * whether pkg in ppiList
     * @param pkg pkg
     * @param ppiList list
     * @return true if is in list
     */
    public static boolean isInList(String pkg, ArrayList ppiList) {
        // Elements are cast to String, so a non-String element throws ClassCastException. Null
        // elements are skipped, and matching is exact and case-sensitive.
        if (ppiList == null || pkg == null) {
            return false;
        }
        for (int i = 0 ; i < ppiList.size(); i++) {
            if (ppiList.get(i) == null) {
                continue;
            }
            if (((String) ppiList.get(i)).equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * whether smartPPi is supported
     *
     * @return true if supported
     */
    public static boolean isSupportSmartPPi() {
        // The default 2 covers an unset property, which counts as unsupported; only 1 enables.
        return SystemPropertiesHelper.getInt("persist.sys.support.smartppi", 2) == 1;
    }

    public static boolean isUseSmartPPi(Context context) {
        // Only the value "1" counts. The default "0" and an empty value both give false.
        String proName = SystemPropertiesHelper.get("persist.sys.smartppi.select", "0");
        if (!TextUtils.isEmpty(proName)) {
            return proName.equals("1");
        }
        return false;
    }

    /**
     * init SmartPPi if supported
     */
    public static void init(Context context, String pkg, ArrayList ppiList){
        boolean isSupportSmartPPi = isSupportSmartPPi();
        boolean isUseSmartPPi = isUseSmartPPi(context);
        boolean isSmartPPiApplication = isInList(pkg, ppiList);
        FensaBexLog.debug("SmartPPiUtil", "isSupportSmartPPi:" + isSupportSmartPPi + " isUseSmartPPi:" + isUseSmartPPi +
                " isSmartPPiApplication:" + isSmartPPiApplication);
        // All three conditions must hold. The flag keeps its value until init runs again.
        enabled = isSupportSmartPPi && isUseSmartPPi && isSmartPPiApplication;
    }
}
