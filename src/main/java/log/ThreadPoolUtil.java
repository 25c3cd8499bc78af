/*
 * Hands back the given executor if it is live, or a new one otherwise; callers must keep the
 * returned value, since the argument they passed is not changed.
 */
package log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ThreadPoolUtil {
    private static final String TAG = "ThreadPoolUtil";
    /**
     * Read once at class load; the fixed pool size is this plus one, so 8 processors give 9
     * threads.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    public static ExecutorService getFixedThreadPool(ExecutorService executorService) {
        // A shut-down executor is replaced too; null is returned only when the processor count is
        // not positive.
        if (executorService == null || executorService.isShutdown()) {
            if (CPU_COUNT <= 0) {
                FensaBexLog.debug(TAG, "getFixedThreadPool: Initializing thread pool failed due to wrong cpu count!");
                return null;
            } else {
                executorService = Executors.newFixedThreadPool(CPU_COUNT + 1);
                FensaBexLog.debug(TAG, "getFixedThreadPool: Initialize thread pool succeeded!, CPU_COUNT = " + CPU_COUNT);
            }
        }
        return executorService;
    }

    public static ExecutorService getSingleThreadPool(ExecutorService executorService) {
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
            FensaBexLog.debug(TAG, "getSingleThreadPool: Initialize thread pool succeeded!");
        }
        return executorService;
    }
}
