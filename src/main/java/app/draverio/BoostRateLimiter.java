/*
 * Rate limiter allowing max(5, cpuCount) calls per one-second window; 8 CPUs give 8.
 */
package app.draverio;

public final class BoostRateLimiter extends RateLimiter {

    public BoostRateLimiter() {
        super(maxSize);
    }

    public static final int maxSize = Math.max(DraveRioSdk.AppConfig.CORE_POOLED_SIZE, CpuInfo.cpuCount);
}
