/*
 * Passes RateLimiter the larger of five and the CPU count: 8 CPUs give 8, and 4 give 5.
 */
package app.executors;

import app.draverio.CpuInfo;
import app.draverio.RateLimiter;

public class ThreadPool extends RateLimiter {

    public static final int poolSize = Math.max(5, CpuInfo.cpuCount);

    public ThreadPool() {
        super(poolSize);
    }
}
