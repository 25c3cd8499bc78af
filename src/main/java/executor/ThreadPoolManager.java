/*
 * Process-wide singleton holding one ExecutorService, which stays null until refreshExecutor runs;
 * that method passes the current executor to ThreadPoolUtil to get the next one.
 */
package executor;

import log.ThreadPoolUtil;

import java.util.concurrent.ExecutorService;

public class ThreadPoolManager {
    private ExecutorService executor;

    /**
     * Defers creating the instance until getInstance first runs.
     */
    private static abstract class InstanceHolder {
        private static final ThreadPoolManager instance = new ThreadPoolManager();
    }

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return InstanceHolder.instance;
    }

    public void refreshExecutor() {
        this.executor = ThreadPoolUtil.getSingleThreadPool(this.executor);
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
