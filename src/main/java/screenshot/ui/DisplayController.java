package screenshot.ui;

import android.app.KeyguardManager;
import android.view.Display;

import function.ScreenshotListener;

/**
 * Base display contract; capture and save listeners are registered through separate methods.
 */
public interface DisplayController {

    void init();

    void addOnCaptureListener(ScreenshotListener listener);

    void addOnSaveListener(ScreenshotListener listener);

    void setKeyguardManager(KeyguardManager manager);

    Display getDisplay();

    void startCapture();

    void reset();

    boolean isKeyguardLocked();

    void clear();

}
