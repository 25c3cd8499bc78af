/*
 * Base contract for a screenshot display: initialize it, register capture and save listeners, set
 * the keyguard manager, start capture, reset, clear, and query its display and whether it was
 * removed.
 */
package screenshot.ui;

import android.app.KeyguardManager;
import android.view.Display;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface DisplayController {

    void init();

    /**
     * Listeners are Kotlin no-argument functions returning Unit.
     */
    void addOnCaptureListener(Function0<Unit> listener);

    void addOnSaveListener(Function0<Unit> listener);

    void setKeyguardManager(KeyguardManager manager);

    Display getDisplay();

    void startCapture();

    void reset();

    boolean isRemoved();

    void clear();

}
