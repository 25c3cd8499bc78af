/*
 * Runs per-thread frame callbacks off Choreographer vsync posts. addCallback registers a callback
 * with an optional start delay and posts a frame when the list was empty. Each posted frame goes
 * from ChoreographerScheduler to FrameRunner to dispatchFrame, which calls every live, due
 * callback and then posts again while any entries remain. Removal nulls a slot instead of
 * shrinking the list, and those nulls are compacted only after a dispatch pass.
 */
package animation;

import android.os.SystemClock;
import android.view.Choreographer;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

class AnimationScheduler {
    /**
     * Slots may hold null after removeCallback until the next dispatch compacts them, and those
     * nulls still count toward size().
     */
    final ArrayList callbacks = new ArrayList<>();
    /**
     * Uptime in milliseconds of the most recent frame, read by FrameRunner itself rather than
     * taken from the Choreographer timestamp.
     */
    long lastFrameTime = 0;
    /**
     * Holds one scheduler per thread, because Choreographer.getInstance is bound to the calling
     * thread's Looper and must be called on a Looper thread.
     */
    public static final ThreadLocal threadLocalInstance = new ThreadLocal<>();
    private boolean hasNullCallbacks = false;
    private FrameScheduler scheduler;
    /**
     * Maps a callback to the uptime before which it must not run; callbacks added without a delay
     * have no entry.
     */
    private final SimpleArrayMap dueTimes = new SimpleArrayMap<>();
    private final FrameRunner frameRunner = new FrameRunner();

    private void removeNullCallbacks() {
        if (!this.hasNullCallbacks) {
            return;
        }
        // Walks backward so that removing index i does not shift the lower indices still to be
        // visited.
        for (int i = this.callbacks.size() - 1; i >= 0; i--) {
            if (this.callbacks.get(i) == null) {
                this.callbacks.remove(i);
            }
        }
        this.hasNullCallbacks = false;
    }

    public static AnimationScheduler getInstance() {
        ThreadLocal threadLocal = threadLocalInstance;
        if (threadLocal.get() == null) {
            threadLocal.set(new AnimationScheduler());
        }
        return (AnimationScheduler) threadLocal.get();
    }

    /**
     * The due time must be strictly earlier than the frame time. Added at uptime 1000 with delay
     * 50, it is due at 1050: a frame at 1050 skips it, a frame at 1066 runs it and drops the
     * entry.
     */
    private boolean isDue(AnimationFrameCallback callback, long time) {
        Long dueTime = (Long) this.dueTimes.get(callback);
        if (dueTime == null) {
            return true;
        }
        if (dueTime < time) {
            this.dueTimes.remove(callback);
            return true;
        }
        return false;
    }

    public void addCallback(AnimationFrameCallback callback, long delay) {
        // Posts only when the list is empty, since otherwise the running loop already has a frame
        // pending.
        if (this.callbacks.size() == 0) {
            getScheduler().schedule();
        }
        // A duplicate add keeps a single entry but still resets the delay below.
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
        if (delay > 0) {
            this.dueTimes.put(callback, Long.valueOf(SystemClock.uptimeMillis() + delay));
        }
    }

    void dispatchFrame(long frameTime) {
        long time = SystemClock.uptimeMillis();
        // size() is read on each pass, so callbacks added during a frame run in the same pass.
        // Nulled slots are skipped, and the boolean from doAnimationFrame is ignored.
        for (int i = 0; i < this.callbacks.size(); i++) {
            AnimationFrameCallback callback = (AnimationFrameCallback) this.callbacks.get(i);
            if (callback != null && isDue(callback, time)) {
                callback.doAnimationFrame(frameTime);
            }
        }
        removeNullCallbacks();
    }

    FrameScheduler getScheduler() {
        if (this.scheduler == null) {
            this.scheduler = new ChoreographerScheduler(this.frameRunner);
        }
        return this.scheduler;
    }

    public void removeCallback(AnimationFrameCallback callback) {
        this.dueTimes.remove(callback);
        int id = this.callbacks.indexOf(callback);
        if (id >= 0) {
            // Nulling instead of removing keeps indices stable when this is called from inside a
            // callback during dispatchFrame's loop.
            this.callbacks.set(id, null);
            this.hasNullCallbacks = true;
        }
    }

    interface AnimationFrameCallback {
        boolean doAnimationFrame(long frameTime);
    }

    class FrameRunner {
        void runFrame() {
            AnimationScheduler.this.lastFrameTime = SystemClock.uptimeMillis();
            AnimationScheduler.this.dispatchFrame(AnimationScheduler.this.lastFrameTime);
            // The loop continues while any slot remains; once compaction empties the list no frame
            // is posted, and the next addCallback restarts it.
            if (AnimationScheduler.this.callbacks.size() > 0) {
                AnimationScheduler.this.getScheduler().schedule();
            }
        }
    }

    abstract static class FrameScheduler {
        final FrameRunner frameRunner;

        FrameScheduler(FrameRunner runner) {
            this.frameRunner = runner;
        }

        abstract void schedule();
    }

    private static class ChoreographerScheduler extends FrameScheduler {
        private final Choreographer choreographer = Choreographer.getInstance();

        private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                // frameTimeNanos is ignored; runFrame reads its own uptime.
                ChoreographerScheduler.this.frameRunner.runFrame();
            }
        };

        ChoreographerScheduler(FrameRunner runner) {
            super(runner);
        }

        @Override
        void schedule() {
            this.choreographer.postFrameCallback(this.frameCallback);
        }
    }

}
