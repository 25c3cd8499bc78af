/*
 * Rate limiter sized at five times max(5, cpuCount), e.g. 40 on 8 CPUs, that also owns a
 * CallbackBinder. The static callbacks table is what CallbackBinder reads by id under the
 * CallbackLimiter.class lock.
 */
package app.draverio;

import android.util.SparseArray;

public final class CallbackLimiter extends RateLimiter {

    public CallbackLimiter() {
        super(maxSize);
    }

    public static final SparseArray callbacks = new SparseArray<>();

    public final CallbackBinder callbackBinder = new CallbackBinder();

    public static final int maxSize = Math.max(DraveRioSdk.AppConfig.CORE_POOLED_SIZE, CpuInfo.cpuCount) * 5;
}
