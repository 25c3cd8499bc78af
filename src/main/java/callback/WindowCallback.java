package callback;

/**
 * Receives the window position a FloatingRecordWindow drag or slide wants: the top-left corner in
 * screen pixels and the drag state (FloatingRecordWindow.STATE_*).
 */
public interface WindowCallback {
    void onPositionChanged(int x, int y, int state);
}
