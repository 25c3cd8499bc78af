/*
 * Rate limiter allowing seven times max(5, cpuCount) calls per second; 4 CPUs give 35.
 */
package app.draverio;

public final class WideRateLimiter extends RateLimiter {

    public WideRateLimiter() {
        super(maxSize);
    }

    public static final int maxSize = Math.max(DraveRioSdk.AppConfig.CORE_POOLED_SIZE, CpuInfo.cpuCount) * 7;
}
