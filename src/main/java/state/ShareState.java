package state;

/**
 * Whether a share sheet started by the app is still open; cleared when the system reports that the
 * share is done.
 */
public final class ShareState {
    public static volatile boolean sharing;

    private ShareState() {
    }
}
