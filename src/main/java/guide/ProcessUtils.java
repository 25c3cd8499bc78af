package guide;

/**
 * Callback that a guide dialog runs once it has been closed (by a button, cancel, or the home and
 * recents keys). ShotDialogGuideActivity passes its finish method.
 */
public interface ProcessUtils {
    void onDismiss();
}
