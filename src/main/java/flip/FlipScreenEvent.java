package flip;

/**
 * Flip-screen state change; saveRequested asks the scroll shot to save.
 * STATE_NORMAL (1) is the state a scroll shot starts with.
 */
public class FlipScreenEvent {
    public static final int STATE_FLIP_OPEN = 0;
    public static final int STATE_NORMAL = 1;

    private final int flipState;
    private final boolean saveRequested;

    public FlipScreenEvent(int flipState, boolean saveRequested) {
        this.flipState = flipState;
        this.saveRequested = saveRequested;
    }

    public static boolean isFlipOpen(int flipState) {
        return flipState == STATE_FLIP_OPEN;
    }

    public int getFlipState() {
        return flipState;
    }

    public boolean isSaveRequested() {
        return saveRequested;
    }
}
