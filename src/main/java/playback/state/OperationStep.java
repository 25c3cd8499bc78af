package playback.state;

import app.editor.overlay.ScalablePath;

/**
 * An operation added to the overlay stack: undo removes it, redo adds it again.
 */
public class OperationStep implements EditStep {
    private final ScalablePath overlay;

    public OperationStep(ScalablePath overlay) {
        this.overlay = overlay;
    }

    public ScalablePath getOverlay() {
        return overlay;
    }
}
