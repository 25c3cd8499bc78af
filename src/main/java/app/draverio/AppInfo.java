/*
 * Resolves and caches the host app's package name and long version code, and reads its manifest
 * meta-data, all through the Application that SdkDelegate stores during init. Until that
 * Application exists, each lookup gives its empty result and nothing is cached, so later calls try
 * again. The empty results are a null name, a version code of -1 and a null Bundle. sdkVersion is
 * filled in by SdkUtils.putCommonInfo. This class is separate from the nested DraveRioSdk.AppInfo,
 * which holds state codes.
 */
package app.draverio;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class AppInfo {

    public static int sdkVersion = -1;

    public static long appVersionCode = -1;

    public static String packageName;

    /**
     * Resolves the package name first through getPackageName. A failed lookup is logged and leaves
     * -1, so the next call retries instead of caching the failure.
     */
    public static long getAppVersionCode() {
        if (appVersionCode == -1) {
            String packageName = getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                Application app = SdkDelegate.getInstance().getApp();
                Context context = app != null ? app.getBaseContext() : null;
                if (context != null) {
                    try {
                        PackageManager packageManager = context.getApplicationContext().getPackageManager();
                        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                        if (packageInfo != null) {
                            appVersionCode = packageInfo.getLongVersionCode();
                        }
                    } catch (Exception e) {
                        SdkLog.logError("AppUtils", "getVersionCode err!!!");
                    }
                }
            }
        }
        return appVersionCode;
    }

    /**
     * Not cached: each call queries PackageManager with GET_META_DATA. Returns null for an empty
     * name, no Application, a failed lookup, or a manifest with no meta-data.
     */
    static Bundle getMetadata(String packageName) {
        Bundle bundle = null;
        if (!TextUtils.isEmpty(packageName)) {
            Application app = SdkDelegate.getInstance().getApp();
            Context context = app != null ? app.getBaseContext() : null;
            if (context != null) {
                try {
                    PackageManager packageManager = context.getApplicationContext().getPackageManager();
                    int flags = PackageManager.GET_META_DATA;
                    ApplicationInfo info = packageManager.getApplicationInfo(packageName, flags);
                    bundle = info.metaData;
                } catch (Exception e) {
                    SdkLog.logError("AppUtils", "getMetaData err!!!");
                }
            }
        }
        return bundle;
    }

    /**
     * Cached once non-empty. Before init, getApp() is null, so this returns the still-empty field.
     */
    static String getPackageName() {
        if (TextUtils.isEmpty(packageName)) {
            Application app = SdkDelegate.getInstance().getApp();
            Context context = app != null ? app.getBaseContext() : null;
            if (context != null) {
                packageName = context.getApplicationContext().getPackageName();
            }
        }
        return packageName;
    }

    private AppInfo() {
    }
}
