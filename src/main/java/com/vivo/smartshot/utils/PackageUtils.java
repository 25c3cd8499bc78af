/*
 * Looks up readable app labels through PackageManager. getAppLabel returns a package's label, or
 * an empty string when the package is not found. getProcessLabels parses a pid string and finds
 * the running process with that pid. It returns a flat list of process name followed by label,
 * turning to ProcessNameMap when the process name is not an installed package.
 */
package com.vivo.smartshot.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.screenrecord2.ProcessNameMap;

public abstract class PackageUtils {

    public static String getAppLabel(Context context, String packageName) {
        String label = "";
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            CharSequence labelValue = pm.getApplicationLabel(info);
            if (labelValue != null) {
                label = labelValue.toString();
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            LogUtils2.warnTag("PkgUtils", "nnfe: " + packageName);
            label = "";
        }
        return label;
    }

    public static ArrayList getProcessLabels(Context context, String pidStr) {
        ArrayList labels = new ArrayList();
        if (TextUtils.isEmpty(pidStr)) {
            return labels;
        }
        int pid = 0;
        try {
            // Accepts "pid=1234" or "1234"; any other text that does not parse yields the empty
            // list.
            pid = Integer.parseInt(pidStr.replace("pid=", ""));
        } catch (NumberFormatException e) {
            LogUtils2.warnTag("PkgUtils", "Error found: " + e.toString());
            return labels;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
        if (activityManager != null) {
            appProcesses = activityManager.getRunningAppProcesses();
        }
        if (appProcesses == null) {
            return labels;
        }

        PackageManager pm = context.getPackageManager();
        for (ActivityManager.RunningAppProcessInfo ai : appProcesses) {
            if (ai.pid != pid) {
                continue;
            }
            try {
                ApplicationInfo info = pm.getApplicationInfo(ai.processName, PackageManager.GET_META_DATA);
                CharSequence labelValue = pm.getApplicationLabel(info);
                if (labelValue == null) {
                    // A null label stops the scan and returns whatever has been added so far.
                    break;
                }
                // For "system", the pair stored is the name mapped in ProcessNameMap and the label
                // looked up for that name, not the raw process label.
                if ("system".equals(ai.processName)) {
                    String processName = ProcessNameMap.mProcessNames.get(ai.processName);
                    labels.add(processName);
                    labels.add(getAppLabel(context, processName));
                } else {
                    labels.add(ai.processName);
                    labels.add(labelValue.toString());
                }
                continue;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils2.warnTag("PkgUtils", "nnfe: " + ai.processName);
                // A process name that is not a package is retried under its mapped name. Unmapped
                // names are skipped and the scan goes on.
                String processName = ProcessNameMap.mProcessNames.get(ai.processName);
                if (processName == null) {
                    continue;
                }
                try {
                    ApplicationInfo info = pm.getApplicationInfo(processName, PackageManager.GET_META_DATA);
                    CharSequence labelValue = pm.getApplicationLabel(info);
                    if (labelValue == null) {
                        break;
                    }
                    labels.add(processName);
                    labels.add(labelValue.toString());
                    continue;
                } catch (PackageManager.NameNotFoundException e2) {
                    LogUtils2.warnTag("PkgUtils", "e: " + processName);
                }
            }
            // Reached only when the lookup under the mapped name also fails; the scan stops there.
            break;
        }
        return labels;
    }
}
