/*
 * Lazily creates and hands out two shared executors: a fixed pool of processorCount + 1 threads
 * and a single-thread pool. Either one is re-created if it has been shut down. After shutdownAll,
 * the next getter call builds a new one.
 */
package com.vivo.smartshot.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPoolUtils {
    private static ExecutorService sFixedThreadPool = null;
    private static ExecutorService sSingleThreadPool = null;

    public static ExecutorService getFixedThreadPool() {
        if (sFixedThreadPool == null || sFixedThreadPool.isShutdown()) {
            int processorCount = ScreenshotConstants.processorCount;
            int corePoolSize = processorCount + 1;
            // Core and maximum size are equal and the queue is unbounded, so extra tasks wait in
            // the queue and no threads are added. With 8 processors the pool has 9 threads.
            sFixedThreadPool = new ThreadPoolExecutor(corePoolSize, corePoolSize, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
            LogUtils2.debugTag("ThreadPoolUtil", "getFixedThreadPool: Initialize thread pool succeeded!, CPU_COUNT = " + processorCount);
        }
        return sFixedThreadPool;
    }

    public static ExecutorService getSingleThreadPool() {
        if (sSingleThreadPool == null || sSingleThreadPool.isShutdown()) {
            sSingleThreadPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
            LogUtils2.debugTag("ThreadPoolUtil", "getSingleThreadPool: Initialize thread pool succeeded!");
        }
        return sSingleThreadPool;
    }

    public static void shutdownAll() {
        if (sSingleThreadPool != null && !sSingleThreadPool.isShutdown()) {
            sSingleThreadPool.shutdown();
            LogUtils2.debugTag("ThreadPoolUtil", "mSingleThreadPool: Shutdown thread pool succeeded!");
        }
        if (sFixedThreadPool != null && !sFixedThreadPool.isShutdown()) {
            // shutdown lets queued tasks finish but rejects new submissions.
            sFixedThreadPool.shutdown();
            LogUtils2.debugTag("ThreadPoolUtil", "mFixedThreadPool: Shutdown thread pool succeeded!");
        }
    }
}
