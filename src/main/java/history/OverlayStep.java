package history;

import android.graphics.Matrix;

import app.editor.overlay.Overlay;
import playback.state.Activatable;

/**
 * A shape or text was restyled, moved, scaled or rotated. previous holds the content it had
 * before; swap exchanges the overlay's content with it, so undo puts the earlier one back and redo
 * the edited one, while the overlay itself stays in the stack.
 */
public class OverlayStep implements Activatable {
    private final Overlay overlay;
    private Overlay previous;
    private boolean active;

    public OverlayStep(Overlay overlay, Overlay previous) {
        this.overlay = overlay;
        this.previous = previous;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public void swap(Matrix matrix) {
        Overlay current = overlay.duplicate();
        overlay.copyFrom(previous, matrix);
        overlay.setDegree(previous.getDegree());
        previous = current;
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
