/*
 * Checks whether the on-device Tips app (package com.vivo.Tips) can show help guides, and reads
 * its version. helpGuideSupport tries up to three probes in order and stops at the first that
 * succeeds: an optional class-presence check, the installed app's manifest meta-data, then the
 * version of the APK bundled on the system partition. Each probe turns lookup failures into false
 * or -1 rather than throwing.
 */
package com.vivo.tipshelper.util.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.tipshelper.annotation.NonNull;
import com.vivo.tipshelper.device.DeviceUtils;

/**
 * Tips能力检测工具类
 */

public final class TipsUtils {
    private static final String TAG = "TipsUtils";
    /**
     * Manifest meta-data keys read from the Tips app; on a pad only the pad key is read, otherwise
     * only the phone key.
     */
    private static final String META_TIPS_SUPPORT = "tips_help_guide_sdk_support";
    private static final String META_TIPS_SUPPORT_PAD = "tips_help_guide_sdk_support_pad";

    /**
     * 获取Tips应用的VersionCode，异常返回-1
     */
    public static int getTipsVersionCode(@NonNull Context context) {
        // Any failure, including the package not being installed, yields -1, so callers can
        // compare against a minimum version without a separate existence check.
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.vivo.Tips", 256);
            return packageInfo.versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Tips是否支持帮助手册
     *
     * @param executeJarCheck 是否需要执行jar检测
     * @return true:支持 false:不支持
     */
    public static boolean helpGuideSupport(Context context, boolean executeJarCheck, int targetVersionCode) {
        // A later probe runs only if the earlier ones returned false; the jar probe is skipped
        // entirely when executeJarCheck is false.
        if (executeJarCheck && jarCheck()) {
            return true;
        }
        if (tipsHelpGuideSupport(context)) {
            return true;
        }
        if (tipsHelpGuideSupportInstall(context)) {
            return true;
        }
        return false;
    }

    public static boolean isOverseas() {
        // TextUtils.equals treats a null property as unequal, so an unset property counts as not
        // overseas.
        return TextUtils.equals("yes", ReflectUtil.getSystemProperties("ro.vivo.product.overseas"));
    }

    /**
     * 检测工程依赖Tips SDK所需的jar包是否存在
     *
     * @return true:存在 false:不存在
     */
    private static boolean jarCheck() {
        try {
            // Class.forName throws ClassNotFoundException when the web view class is absent, which
            // is the only failure caught here.
            Class commonWebView = Class.forName("com.vivo.ic.webview.CommonWebView");
            int versionCode = com.google.gson.Gson.y;
            return true;
        } catch (ClassNotFoundException e) {
            SLog.i(TAG, "CommonWebView or Gson not found.");
            return false;
        }
    }

    /**
     * 检测Tips是否存在
     *
     * @return true:存在（不包含海外） false:不存在
     */
    public static boolean tipsExist(@NonNull Context context) {
        // Overseas devices report no Tips without querying the package manager.
        if(isOverseas()) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo("com.vivo.Tips", 0);
            return applicationInfo != null;
        } catch (Exception e) {
            SLog.e(TAG, e);
        }
        return false;
    }


    /**
     * 检测Tips Meta数据是否支持帮助手册
     * @return true:支持 false:不支持
     */
    public static boolean tipsHelpGuideSupport(Context context) {
        try {
            int flag = PackageManager.GET_META_DATA;
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.vivo.Tips", flag);
            if (info.metaData == null) {
                return false;
            }
            // A missing key defaults to false, just as a missing meta-data bundle does above.
            if (DeviceUtils.isPad()) {
                return info.metaData.getBoolean(META_TIPS_SUPPORT_PAD, false);
            }
            return info.metaData.getBoolean(META_TIPS_SUPPORT, false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 本地未升级的 Tips 是否支持帮助手册
     * @return true:支持 false:不支持
     */
    public static boolean tipsHelpGuideSupportInstall(Context context) {
        boolean isHelpGuideSupport = false;
        try {
            // getPackageArchiveInfo returns null for a missing or unparsable file; the resulting
            // exception on versionCode is swallowed and false is returned. Example: a pad archive
            // with versionCode 2099999 gives false, a phone archive with 11700 gives true.
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo("/system/custom/app/VivoTips/VivoTips.apk", 1);
            if (DeviceUtils.isPad()) {
                if (packageInfo.versionCode >= 2100000) {
                    return true;
                }
            } else if (packageInfo.versionCode >= 11700) {
                return true;
            }
        } catch (Exception e) {
        }
        return isHelpGuideSupport;
    }


}
