package share;

/**
 * Routes the results of a share started from an area shot (and night-mode changes while that
 * screen is open) to the screen's controller. The area-shot screen sets itself as controller while
 * it is open and clears it when it closes; without a controller the results are dropped.
 */
public final class ShareResultHandler {

    /**
     * The open area-shot screen.
     */
    public interface Controller {
        void onShareSuccess();

        void onNightModeChanged();
    }

    private static final ShareResultHandler INSTANCE = new ShareResultHandler();

    private volatile Controller controller;

    private ShareResultHandler() {
    }

    public static ShareResultHandler getInstance() {
        return INSTANCE;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    public Controller getController() {
        return controller;
    }

    /**
     * The share sheet reported that the image was sent.
     */
    public void onShareSuccess() {
        Controller current = controller;
        if (current != null) {
            current.onShareSuccess();
        }
    }
}
