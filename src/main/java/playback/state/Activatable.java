package playback.state;

/**
 * Edit steps whose active flag can be toggled after creation.
 */
public interface Activatable extends EditStep {

    /**
     * Returns true if this activatable is active.
     */
    boolean isActive();

    /**
     * Sets the active value for this activatable.
     */
    void setActive(boolean active);

}
