package app.draverio;

/**
 * One more one-second window of the same base size as BoostRateLimiter and QueryRateLimiter.
 */
public final class ThrottleGate extends RateLimiter {

    public ThrottleGate() {
        super(maxSize);
    }

    public static final int maxSize = Math.max(DraveRioSdk.AppConfig.CORE_POOLED_SIZE, CpuInfo.cpuCount);
}
