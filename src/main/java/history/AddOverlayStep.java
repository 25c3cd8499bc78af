package history;

import app.editor.overlay.Overlay;
import playback.state.Activatable;

/**
 * A copy of an overlay was added: undo removes the copy, redo adds it again.
 */
public class AddOverlayStep implements Activatable {
    private final Overlay source;
    private final Overlay overlay;
    private boolean active;

    public AddOverlayStep(Overlay source, Overlay overlay, boolean active) {
        this.source = source;
        this.overlay = overlay;
        this.active = active;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }
}
