/*
 * Builds the frame source for spring animators on top of the Choreographer, which calls back once
 * per display frame. On each frame the listener receives the milliseconds elapsed since the
 * previous frame, or since start for the first frame.
 */
package app.animation.spring;

import android.os.SystemClock;
import android.view.Choreographer;

abstract class FrameTickers {

    public static FrameTicker createTicker() {
        return ChoreographerTicker.create();
    }


    private static class ChoreographerTicker extends FrameTicker {

        public static ChoreographerTicker create() {
            final Choreographer choreographer = Choreographer.getInstance();
            return new ChoreographerTicker(choreographer);
        }

        private final Choreographer choreographer;
        private final Choreographer.FrameCallback frameCallback;

        private boolean running;
        private long lastFrameTime;

        public ChoreographerTicker(final Choreographer choreographer) {
            this.choreographer = choreographer;
            this.frameCallback = new Choreographer.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {
                    // A Choreographer callback fires only once, so each frame posts itself again;
                    // a false running flag ends that chain after stop.
                    if (running && listener != null) {
                        // Elapsed time comes from uptime millis, not frameTimeNanos: a start at
                        // 1000 ms and a frame at 1016 ms gives onFrame(16).
                        final long currentTime = SystemClock.uptimeMillis();
                        listener.onFrame(currentTime - lastFrameTime);
                        lastFrameTime = currentTime;
                        choreographer.postFrameCallback(frameCallback);
                    }
                }
            };
        }

        @Override
        public void start() {
            if (running) {
                return;
            }

            running = true;
            // Sets the baseline for the first delta; removing before posting keeps at most one
            // callback queued.
            lastFrameTime = SystemClock.uptimeMillis();
            choreographer.removeFrameCallback(frameCallback);
            choreographer.postFrameCallback(frameCallback);
        }

        @Override
        public void stop() {
            running = false;
            choreographer.removeFrameCallback(frameCallback);
        }

    }
}
