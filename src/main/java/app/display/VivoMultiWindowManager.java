/*
 * Picks the display the app works with and reports its size and bounds. The constructor fixes the
 * display id once: the multi-display service's focused display when display 4096 exists, otherwise
 * the default display. Later calls look that display up by id and fall back to the default display
 * for sizing. On display 4096 they prefer a letterbox rectangle read through reflection. One
 * instance, built with the first context passed, is shared.
 */
package app.display;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.multidisplay.MultiDisplayManager;
import android.view.Display;
import android.view.WindowManager;

import com.vivo.content.VivoContext;

import java.lang.reflect.Method;

import log.FensaBexLog;

public class VivoMultiWindowManager {
    private static volatile VivoMultiWindowManager instance;

    private final MultiDisplayManager multiDisplayManager;
    private final DisplayManager displayManager;

    private int windowMode;
    /**
     * Fixed at construction; isSecondaryDisplay and every display lookup below use this value.
     */
    private final int displayId;
    private boolean initialized = false;

    private VivoMultiWindowManager(Context context) {
        int id;
        Context applicationContext = context.getApplicationContext();
        WindowManager wm = (WindowManager) applicationContext.getSystemService("window");
        multiDisplayManager = (MultiDisplayManager) applicationContext.getSystemService(VivoContext.MULTI_DISPLAY_SERVICE);
        displayManager = (DisplayManager) applicationContext.getSystemService("display");
        Display display = displayManager.getDisplay(4096);
        FensaBexLog.debug("VivoMultiWindowManager", "secondary display: " + display);

        // Display 4096 counts only when it exists and the multi-display service was obtained.
        // Otherwise the WindowManager's default display is used, or 0 when that service is missing
        // too.
        if (isDisplayAvailable(display)) {
            id = multiDisplayManager.getFocusedDisplayId();
        } else if (wm != null) {
            id = wm.getDefaultDisplay().getDisplayId();
        } else {
            id = 0;
        }
        displayId = id;
        FensaBexLog.debug("VivoMultiWindowManager", "displayId: " + displayId);

        // Must run after displayId is set, because the mode is derived from it: 2 for display
        // 4096, 1 otherwise.
        updateWindowMode();
    }

    public static VivoMultiWindowManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VivoMultiWindowManager.class) {
                if (instance == null) {
                    instance = new VivoMultiWindowManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Fills the rectangle through a non-public Display method; if the method is missing or the
     * call fails, the empty rectangle is returned.
     */
    private Rect getLetterBox() {
        Rect rect = new Rect();
        try {
            Method methodGetDisplayLetterBox = Display.class.getDeclaredMethod("getDisplayLetterBox", Rect.class);
            methodGetDisplayLetterBox.setAccessible(true);
            methodGetDisplayLetterBox.invoke(getDisplay(), rect);
        } catch (Exception e) {
            FensaBexLog.debug("VivoMultiWindowManager", "hasToolBar exception, e = " + e);
        }
        FensaBexLog.debug("VivoMultiWindowManager", "hasToolBar: letterbox is " + rect.flattenToString());
        return rect;
    }

    private boolean isDisplayAvailable(Display display) {
        return display != null && multiDisplayManager != null;
    }

    private void updateWindowMode() {
        this.windowMode = isSecondaryDisplay() ? 2 : 1;
    }

    public int getDisplayId3() {
        return displayId;
    }

    public Rect getWindowBounds() {
        Rect rect = getLetterBox();
        // The letterbox is used only on display 4096 and only when non-empty. Otherwise the bounds
        // cover the full real size from the origin; for example, a 1080 by 2400 display gives (0,
        // 0, 1080, 2400).
        if (!isSecondaryDisplay() || rect.isEmpty()) {
            Point point = getRealSize3();
            return new Rect(0, 0, point.x, point.y);
        }
        return rect;
    }

    public Display getDisplay() {
        return displayManager.getDisplay(displayId);
    }

    /**
     * Falls back to the default display when the stored id no longer resolves to a display.
     */
    public Point getRealSize3() {
        Point point = new Point();
        Display display = getDisplay();
        if (display == null) {
            display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        }
        display.getRealSize(point);
        return point;
    }

    public boolean isSecondaryDisplay() {
        return getDisplayId3() == 4096;
    }
}
