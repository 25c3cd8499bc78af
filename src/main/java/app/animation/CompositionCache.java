package app.animation;

import androidx.collection.LruCache;

import com.airbnb.lottie.h_2;

public class CompositionCache {
    private static final CompositionCache instance = new CompositionCache();
    /**
     * Holds at most 20 entries, evicting the least recently used.
     */
    private final LruCache cache = new LruCache<>(20);

    CompositionCache() {
    }

    public static CompositionCache getInstance() {
        return instance;
    }

    /**
     * LruCache rejects null keys, so a null key is never looked up or stored.
     */
    public h_2 get(String cacheKey) {
        if (cacheKey == null) {
            return null;
        }
        return (h_2) this.cache.get(cacheKey);
    }

    public void put(String cacheKey, h_2 composition) {
        if (cacheKey == null) {
            return;
        }
        this.cache.put(cacheKey, composition);
    }
}
