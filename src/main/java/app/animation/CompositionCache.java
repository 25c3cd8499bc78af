/*
 * Shares one process-wide least-recently-used cache of up to twenty Lottie compositions, keyed by
 * string, through getInstance.
 */
package app.animation;

import androidx.collection.LruCache;

import com.airbnb.lottie.LottieComposition;

public class CompositionCache {
    private static final CompositionCache instance = new CompositionCache();
    private final LruCache cache = new LruCache<>(20);

    CompositionCache() {
    }

    public static CompositionCache getInstance() {
        return instance;
    }

    public LottieComposition get(String cacheKey) {
        // A null key returns null here instead of reaching LruCache, which rejects null keys; put
        // likewise ignores them.
        if (cacheKey == null) {
            return null;
        }
        return (LottieComposition) this.cache.get(cacheKey);
    }

    public void put(String cacheKey, LottieComposition composition) {
        if (cacheKey == null) {
            return;
        }
        this.cache.put(cacheKey, composition);
    }
}
