package testing;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import com.vivo.smartshot.utils.ThreadPoolUtils;

/** Waits for the app's own threads: its looper work, its worker pool. */
public final class Wait {
    private Wait() {
    }

    /**
     * Lets the main looper's clock run on by clockStepMs between real 10 ms pauses until done
     * holds, failing after timeoutMs of real time.
     */
    public static void until(String what, long timeoutMs, long clockStepMs, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(clockStepMs, TimeUnit.MILLISECONDS);
            sleep(10);
        }
    }

    /** Waits, up to 2 s, until the app's fixed pool has run every task given to it. */
    public static void forFixedPool() {
        forPool(ThreadPoolUtils.getFixedThreadPool());
    }

    /** Waits, up to 2 s, until the given pool (if there is one yet) has run every task given to it. */
    public static void forPool(ExecutorService executor) {
        if (!(executor instanceof ThreadPoolExecutor)) {
            return;
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        for (int i = 0; i < 400 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
            sleep(5);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
