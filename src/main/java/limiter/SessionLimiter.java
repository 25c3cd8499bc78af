package limiter;

import app.draverio.CpuInfo;
import app.draverio.RateLimiter;

/**
 * A one-second window of the DraveRio SDK's base size: max(5, CPU count), 5 being
 * DraveRioSdk.AppConfig.CORE_POOLED_SIZE, which is package-private there.
 */
public final class SessionLimiter extends RateLimiter {

    public SessionLimiter() {
        super(maxSize);
    }

    public static final int maxSize = Math.max(5, CpuInfo.cpuCount);
}
