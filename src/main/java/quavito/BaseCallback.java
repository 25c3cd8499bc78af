package quavito;

/**
 * Hooks every area-shot engine callback has; an engine that has nothing to say about them leaves
 * them empty.
 */
public interface BaseCallback {
    /** The engine's animation or selection has started. */
    default void onStart() {
    }

    /** The engine could not load what it draws with (a pattern bitmap). */
    default void onLoadFailed() {
    }
}
