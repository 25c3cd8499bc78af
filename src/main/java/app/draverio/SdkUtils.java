/*
 * Builds the common fields each service request carries, and maps result and state codes to log
 * text.
 */
package app.draverio;

import android.os.Bundle;

public class SdkUtils {

    /**
     * Mutates the caller's Bundle. sdkVersion comes from the manifest meta-data key
     * draverio_sdk_version and is reread while the cached value is -1, so a missing key is looked
     * up on each call. The package name is added only when isWill is false, which is what
     * ServiceProxy.sendRequest passes.
     */
    public static void putCommonInfo(
            Bundle bundle,
            boolean isWill
    ) {
        bundle.putBoolean("isWill", isWill);

        if (AppInfo.sdkVersion == -1) {
            String packageName = AppInfo.getPackageName();
            Bundle metaData = AppInfo.getMetadata(packageName);
            if (metaData != null) {
                AppInfo.sdkVersion = metaData.getInt("draverio_sdk_version", -1);
            }
        }
        bundle.putInt("sdkVersion", AppInfo.sdkVersion);
        bundle.putLong("appVersion", AppInfo.getAppVersionCode());

        if (!isWill) {
            String packageName = AppInfo.getPackageName();
            bundle.putString("pkgName", packageName);
        }
    }

    /**
     * Codes 3000 to 3005 come from the DraveRioSdk constants. Any unlisted code gives "Unknown
     * reason!!!".
     */
    public static String getErrorMessage(int code) {
        // -2, 0 and 1 line up with UNKNOWN_ERROR, REQUEST_SUCCESS and NO_PERMISSION, and -1 lines
        // up with MainInfo.SYSTEM_UNSUPPORTED. Code 2 has no named constant in DraveRioSdk.
        switch (code) {

            case -2:
                return "Request failed!!!";

            case -1:
                return "System unsupported!!!";

            case 0:
                return "Success.";

            case 1:
                return "No permission!!!";

            case 2:
                return "Have all permission.";

            case DraveRioSdk.AppInfo.SDK_INITIALIZING:
                return "DraveRio SDK is initializing.";

            case DraveRioSdk.AppInfo.SDK_NO_INIT:
                return "DraveRio SDK are no init!!!";

            case DraveRioSdk.AppInfo.SDK_INITIALIZED:
                return "DraveRio SDK was initialized.";

            case DraveRioSdk.AppInfo.SDK_FAILED:
                return "DraveRio SDK init failed!!!";

            case DraveRioSdk.AppInfo.APPLICATION_NULL:
                return "Application is null!!!";

            case DraveRioSdk.SpeedInfo.TOO_FAST_TO_REQUEST:
                return "Too fast to request!!!";

            default:
                return "Unknown reason!!!";
        }
    }

    private SdkUtils() {
    }
}
