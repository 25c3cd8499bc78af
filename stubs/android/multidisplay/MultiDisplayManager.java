// Stand-in for android.multidisplay.MultiDisplayManager, the vendor framework's multi-display service
// client (absent from android-all). Context.getSystemService(VivoContext.MULTI_DISPLAY_SERVICE) gives none
// on this host. An instance reports the default display as focused; there is no display service to change
// focus, so listeners are kept but never called. Only the members the code calls are here.
package android.multidisplay;

import android.view.Display;

import java.util.concurrent.CopyOnWriteArrayList;

public class MultiDisplayManager {
    private final CopyOnWriteArrayList<FocusDisplayListener> listeners = new CopyOnWriteArrayList<>();

    public int getFocusedDisplayId() {
        return Display.DEFAULT_DISPLAY;
    }

    public void registerFocusDisplayListener(FocusDisplayListener listener) {
        listeners.add(listener);
    }

    public interface FocusDisplayListener {
        void onFocusDisplayChanged(int displayId);
    }
}
