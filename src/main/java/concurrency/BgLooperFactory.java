package concurrency;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import dagger.internal.Factory;

/**
 * Starts a background HandlerThread on every get() and returns its looper; the component keeps
 * the first one.
 */
public final class BgLooperFactory implements Factory<Looper> {

    private abstract static class InstanceHolder {
        private static final BgLooperFactory INSTANCE = new BgLooperFactory();
    }

    public static BgLooperFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static Looper provideBgLooper() {
        HandlerThread thread = new HandlerThread("SmartShotBg", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        return thread.getLooper();
    }

    @Override
    public Looper get() {
        return provideBgLooper();
    }
}
