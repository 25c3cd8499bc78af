/*
 * Sliding one-second window limiter. tryAcquire drops stale timestamps from the head of a bounded
 * queue, records the current time, and allows the call while the queue holds at most maxCount
 * entries. Subclasses only choose maxCount.
 */
package app.draverio;

import android.os.SystemClock;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class RateLimiter {

    public final int maxCount;
    public final long windowNanos = TimeUnit.MILLISECONDS.toNanos(1000);
    public final LinkedBlockingQueue timestamps;

    public RateLimiter(int maxSize) {
        this.maxCount = maxSize;
        // Capacity is five times maxCount, so rejected calls keep being recorded up to that bound;
        // maxCount 8 gives room for 40.
        this.timestamps = new LinkedBlockingQueue<>(maxSize * 5);
    }

    public final int tryAcquire() {
        long now = SystemClock.elapsedRealtimeNanos();
        while (!timestamps.isEmpty()) {
            // 获取时间戳
            Long timestamp = (Long) timestamps.peek();
            if (timestamp != null) {
                long diff = now - timestamp;
                // The head is kept only if it lies within the last second and not in the future.
                // The scan stops at the first head still inside the window.
                if (diff <= windowNanos && diff >= 0) {
                    break;
                }
            }
            timestamps.poll();
        }

        // Rejected calls are recorded too, so a caller retrying in a loop keeps the window full.
        // At capacity, add throws and the failure is ignored, but the size check still rejects.
        // Example: with maxCount 5, a sixth call within one second makes the size 6 and returns
        // 3005.
        try {
            // 添加元素
            timestamps.add(now);
        } catch (Exception e) {
        }

        // 如果元素数量不超标，返回允许请求
        if (timestamps.size() <= maxCount) {
            return DraveRioSdk.REQUEST_SUCCESS;
        }

        // 请求过于频繁
        return DraveRioSdk.SpeedInfo.TOO_FAST_TO_REQUEST;
    }
}
