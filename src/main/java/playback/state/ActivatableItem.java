/*
 * Pairs a fixed ScalablePath target with an active flag that starts at the given value and can be
 * toggled later through setActive.
 */
package playback.state;

import app.editor.overlay.ScalablePath;

public final class ActivatableItem implements Activatable {
    private final ScalablePath target;
    private boolean active;

    public ActivatableItem(ScalablePath target, boolean active) {
        this.target = target;
        this.active = active;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    public final ScalablePath getTarget() {
        return this.target;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }
}
