/*
 * Public entry point. init hands the Application to SdkDelegate, and each request method first
 * checks that the SDK state is SDK_INITIALIZED, returning the state code otherwise. Permission
 * lookups use the shared PermissionStore cache and fill it from the service on a miss. Setting and
 * cancelling priority share one ProcessPriorityLimiter window and serialize on its class lock
 * before calling ServiceProxy.sendRequest. Results are either the service's reply or one of the
 * local codes declared here.
 */
package app.draverio;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;

import limiter.SessionLimiter;

import permission.TaskTypes;

public class DraveRioSdk {

    static final int REQUEST_SUCCESS = 0;

    static final int NO_PERMISSION = 1;

    static final int UNKNOWN_ERROR = -2;

    // 服务端请求操作码
    static final int REQ_GET_PERM = 1;

    /**
     * REQ_SET_PP is sent by setProcessPriority and REQ_CL_PP by cancelProcessPriority, each as the
     * second int of the transaction.
     */
    static final int REQ_SET_PP = 2;

    static final int REQ_CL_PP = 3;

    private final ThrottleGate throttleGate = new ThrottleGate();
    private final ThrottleCounter throttleCounter = new ThrottleCounter();
    private final SessionLimiter sessionLimiter = new SessionLimiter();
    private final BoostRateLimiter boostLimiter = new BoostRateLimiter();
    private final ProcessPriorityLimiter priorityLimiter = new ProcessPriorityLimiter();
    private final ResetRateLimiter resetLimiter = new ResetRateLimiter();
    private final QueryRateLimiter queryLimiter = new QueryRateLimiter();
    private final BurstRateLimiter burstLimiter = new BurstRateLimiter();
    private final CallbackLimiter callbackLimiter = new CallbackLimiter();
    private final WideRateLimiter wideLimiter = new WideRateLimiter();

    public static DraveRioSdk getInstance() {
        return SdkHolder.instance;
    }

    /**
     * When the SDK is not initialized, returns the state code, e.g. 3001 before init. A rejected
     * rate check returns 3005 without taking the lock. A permission code of 1 or less is logged
     * and returned as is. Otherwise an empty Bundle, which sendRequest fills with common info, is
     * sent as REQ_CL_PP and the service's reply is returned.
     */
    public int cancelProcessPriority() {
        SdkDelegate delegate = SdkDelegate.getInstance();
        int code = delegate.getState();

        if (code == DraveRioSdk.AppInfo.SDK_INITIALIZED) {
            int rstCode = priorityLimiter.tryAcquire();
            if (rstCode != DraveRioSdk.REQUEST_SUCCESS) {
                return rstCode;
            }
            // 不支持并发
            synchronized (ProcessPriorityLimiter.class) {
                PermissionStore permissionStore = PermissionStore.getInstance();
                rstCode = permissionStore.getPermissionCode(
                        TaskTypes.PROCESS_PRIORITY
                );
                if (rstCode <= 1) {
                    String tag = SdkLog.buildTag("ProcessPriorityFunction");
                    String msg = StringUtils.joinStrings(
                            "cancelProcessPriority failed!!!",
                            "permissionCode:", rstCode
                    );
                    Log.w(tag, msg);
                } else {
                    int requestCode = TaskTypes.PROCESS_PRIORITY;
                    int opCode = DraveRioSdk.REQ_CL_PP;
                    Bundle bundle = new Bundle();
                    ServiceProxy instance = ServiceProxy.getInstance();
                    rstCode = instance.sendRequest(requestCode, opCode, bundle);
                }
                return rstCode;
            }
        }
        return code;
    }

    /**
     * Only posts initialization. The result arrives later through callback, on handler, or on the
     * SDK worker thread when handler is null.
     */
    public void init(
            Application application,
            Handler handler,
            ResultCallback callback
    ) {
        SdkDelegate.getInstance().init(application, handler, callback);
    }

    /**
     * A stored 0 counts as a miss, since SparseIntArray.get returns 0 for absent keys. Only
     * replies of 1 or more are cached, so a -2 failure is retried on the next call. Example: the
     * first call for a supported type asks the service, gets 3 and caches it; the next call
     * returns 3 with no transaction. Unsupported types give UNKNOWN_ERROR (-2).
     */
    public int checkPermission(int taskType) {
        SdkDelegate delegate = SdkDelegate.getInstance();
        int code = delegate.getState();

        if (code == DraveRioSdk.AppInfo.SDK_INITIALIZED) {
            if (TaskTypes.SUPPORTED_TYPES.contains(taskType)) {
                synchronized (PermissionStore.class) {
                    SparseIntArray priorities = PermissionStore.priorities;
                    int permission = priorities.get(taskType);
                    if (permission == 0) {
                        ServiceProxy instance = ServiceProxy.getInstance();
                        permission = instance.sendRequest(taskType, DraveRioSdk.REQ_GET_PERM, new Bundle());
                        if (permission >= 1) {
                            priorities.put(taskType, permission);
                        }
                    }
                    return permission;
                }
            }
            code = DraveRioSdk.UNKNOWN_ERROR;
        }
        return code;
    }

    /**
     * Same gating as cancelProcessPriority, then checkProcessPriority validates permission,
     * timeout and level. Only on REQUEST_SUCCESS is a REQ_SET_PP request sent, with both values in
     * the Bundle.
     */
    public int setProcessPriority(
            int timeout,
            int level
    ) {
        SdkDelegate delegate = SdkDelegate.getInstance();
        int code = delegate.getState();

        if (code == DraveRioSdk.AppInfo.SDK_INITIALIZED) {
            int rstCode = priorityLimiter.tryAcquire();
            if (rstCode != DraveRioSdk.REQUEST_SUCCESS) {
                return rstCode;
            }
            ProcessPriorityLimiter limiter = priorityLimiter;
            // 不支持并发
            synchronized (ProcessPriorityLimiter.class) {
                rstCode = limiter.checkProcessPriority(timeout, level);
                if (rstCode == DraveRioSdk.REQUEST_SUCCESS) {
                    int permission = TaskTypes.PROCESS_PRIORITY;
                    int opCode = DraveRioSdk.REQ_SET_PP;
                    Bundle bundle = new Bundle();
                    bundle.putInt("timeout", timeout);
                    bundle.putInt("level", level);
                    ServiceProxy instance = ServiceProxy.getInstance();
                    rstCode = instance.sendRequest(permission, opCode, bundle);
                }
                return rstCode;
            }
        }
        return code;
    }

    // SDK初始化状态码
    static final class AppInfo {

        /**
         * The request methods return these unchanged when the state is not SDK_INITIALIZED, e.g.
         * 3000 while init is still running.
         */
        static final int SDK_INITIALIZING = 3000;

        static final int SDK_NO_INIT = 3001;

        static final int SDK_INITIALIZED = 3002;

        static final int SDK_FAILED = 3003;

        static final int APPLICATION_NULL = 3004;
    }

    /**
     * CORE_POOLED_SIZE is the floor for every limiter: Math.max(5, cpuCount) keeps capacity at 5
     * even when the CPU count is -1 or small.
     */
    static final class AppConfig {

        // 限流队列的最小容量基数
        static final int CORE_POOLED_SIZE = 5;
    }

    /**
     * PermissionStore treats task codes from 1000 to 1999 inclusive as a system range that stays 0
     * when uncached. Codes 3 and 4 restrict which levels ProcessPriorityLimiter accepts.
     */
    class MainInfo {

        static final int SYS_PERMISSION_MIN = 1000;

        static final int SYS_PERMISSION_MAX = 1999;

        // 用于判断设备是否支持VBOOST
        static final int SYSTEM_UNSUPPORTED = -1;

        // 权限码3：仅允许设置最大优先级
        static final int PRIORITY_1 = 3;

        // 权限码4：不允许设置最大优先级
        static final int PRIORITY_2 = 4;
    }

    /**
     * ProcessPriorityLimiter requires a timeout of 1 to 10000 and a level of 1 to 7.
     * TOO_FAST_TO_REQUEST (3005) is RateLimiter's rejection code and continues the 3000-range
     * state codes.
     */
    class SpeedInfo {

        // 设置进程优先级的最大超时
        static final int MAX_TIMEOUT = 10000;

        // 设置进程优先级的最小级别
        static final int MIN_PRIORITY = 1;

        // 最大优先级
        static final int MAX_PRIORITY = 7;

        // 请求过于频繁
        static final int TOO_FAST_TO_REQUEST = 3005;
    }

    DraveRioSdk() {
    }
}
