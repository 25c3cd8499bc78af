package screenshot.ui;

import android.graphics.Rect;

import com.vivo.smartshot.screenshot.ScreenshotData;

/**
 * Adds readiness, callback, bounds and UI-thread posting to the editor controller contract.
 */
public interface ScreenshotHost extends EditorController {

    boolean isReady();

    void setCallback(ScreenshotData listener);

    ScreenshotData getCallback();

    void postOnUi(Runnable runnable);

    void setInteractive(boolean interactive);

    void setBounds(Rect rect);

}
