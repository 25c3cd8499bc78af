// Host stand-in (tests only) for the audio service behind SoundPool. A device decodes a loaded
// sound file and then calls the pool's load listener; Robolectric never does. This shadow answers
// every path load as a successful one on the main looper, and keeps the pools so a test can ask
// whether any of them played a path.
package shadows;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class ShadowShutterSoundPool extends ShadowSoundPool {
    private static final List<ShadowShutterSoundPool> pools = new ArrayList<>();

    @Override
    @Implementation
    protected int load(String path, int priority) {
        int id = super.load(path, priority);
        synchronized (pools) {
            if (!pools.contains(this)) {
                pools.add(this);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> notifyPathLoaded(path, true));
        return id;
    }

    /** Whether any pool played the sound loaded from this path. */
    public static boolean anyPathPlayed(String path) {
        synchronized (pools) {
            for (ShadowShutterSoundPool pool : pools) {
                if (pool.wasPathPlayed(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Resetter
    public static void resetPools() {
        synchronized (pools) {
            pools.clear();
        }
    }
}
