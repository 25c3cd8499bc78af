/*
 * Rate limiter for priority requests, sized max(5, cpuCount), that also validates a set request in
 * three steps. It checks the stored permission, then the parameter ranges, then whether that
 * permission allows the level.
 */
package app.draverio;

import android.util.Log;

import permission.TaskTypes;

public final class ProcessPriorityLimiter extends RateLimiter {

    public ProcessPriorityLimiter() {
        super(maxSize);
    }

    public static final int maxSize = Math.max(DraveRioSdk.AppConfig.CORE_POOLED_SIZE, CpuInfo.cpuCount);

    /**
     * Permission is checked first, so a caller with code 0 or 1 gets that code back even with bad
     * arguments. A timeout of 0 or 10001 gives -2. Code 3 with level 5 gives NO_PERMISSION,
     * because 3 allows only level 7, and code 4 with level 7 is refused. Code 2, or any other code
     * above 1, passes every level from 1 to 7.
     */
    public final int checkProcessPriority(
            int timeout,
            int level
    ) {
        // 校验permissionCode
        int permissionCode = PermissionStore.getInstance().getPermissionCode(
                TaskTypes.PROCESS_PRIORITY
        );
        if (permissionCode <= 1) {
            String tag = SdkLog.buildTag("ProcessPriorityFunction");
            String msg = StringUtils.joinStrings(
                    "setProcessPriority failed!!!",
                    "permissionCode:", permissionCode
            );
            Log.w(tag, msg);
            return permissionCode;
        }

        // 校验参数
        boolean arg1 = timeout > 0 && DraveRioSdk.SpeedInfo.MAX_TIMEOUT >= timeout;
        boolean arg2 = level >= DraveRioSdk.SpeedInfo.MIN_PRIORITY && DraveRioSdk.SpeedInfo.MAX_PRIORITY >= level;
        if (!arg1 || !arg2) {
            String tag = SdkLog.buildTag("ProcessPriorityFunction");
            String msg = StringUtils.joinStrings(
                    "param err",
                    " timeout:", timeout,
                    " level:", level
            );
            Log.w(tag, msg);
            return DraveRioSdk.UNKNOWN_ERROR;
        }

        // 校验权限范围
        boolean arg3 = permissionCode == DraveRioSdk.MainInfo.PRIORITY_1 && level != DraveRioSdk.SpeedInfo.MAX_PRIORITY;
        boolean arg4 = permissionCode == DraveRioSdk.MainInfo.PRIORITY_2 && level == DraveRioSdk.SpeedInfo.MAX_PRIORITY;
        if (arg3 || arg4) {
            String tag = SdkLog.buildTag("ProcessPriorityFunction");
            String msg = StringUtils.joinStrings(
                    "don't have permission to set process priority.",
                    " level:", level
            );
            Log.w(tag, msg);
            return DraveRioSdk.NO_PERMISSION;
        }
        return DraveRioSdk.REQUEST_SUCCESS;
    }
}
