package concurrency;

import android.os.Looper;

import dagger.internal.Factory;

/**
 * Provides the main looper; the main handler and Dependency are built on it.
 */
public final class ActivityLifecycleHelper implements Factory<Looper> {

    private abstract static class InstanceHolder {
        private static final ActivityLifecycleHelper INSTANCE = new ActivityLifecycleHelper();
    }

    public static ActivityLifecycleHelper create() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public Looper get() {
        return Looper.getMainLooper();
    }
}
