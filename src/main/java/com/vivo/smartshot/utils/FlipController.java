package com.vivo.smartshot.utils;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.view.Display;

import org.greenrobot.eventbus.EventBus;

import flip.FlipScreenEvent;

/**
 * Follows the cover (outer) screen of a flip phone, started by FensaBexApp on flip devices only.
 * Flip mode means the phone is folded: the main display is off while another display is on, so
 * the small cover screen is in use. isActive is true while the controller runs. Each change of
 * flip mode posts a FlipScreenEvent (STATE_NORMAL when folded, STATE_FLIP_OPEN when opened).
 */
public class FlipController implements DisplayManager.DisplayListener {
    private static final String TAG = "FlipController";

    public static volatile boolean isFlipMode;
    public static volatile boolean isActive;

    private final DisplayManager displayManager;

    public FlipController(Context context) {
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    public void start(Handler handler) {
        isActive = true;
        isFlipMode = readFlipMode();
        displayManager.registerDisplayListener(this, handler);
        LogUtils2.info(TAG, "start: isFlipMode=" + isFlipMode);
    }

    public void stop() {
        displayManager.unregisterDisplayListener(this);
        isActive = false;
    }

    private boolean readFlipMode() {
        Display main = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        if (main == null || main.getState() != Display.STATE_OFF) {
            return false;
        }
        for (Display display : displayManager.getDisplays()) {
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY && display.getState() == Display.STATE_ON) {
                return true;
            }
        }
        return false;
    }

    private void update() {
        boolean flipMode = readFlipMode();
        if (flipMode != isFlipMode) {
            isFlipMode = flipMode;
            LogUtils2.info(TAG, "flip mode changed: " + flipMode);
            EventBus.getDefault().post(new FlipScreenEvent(
                    flipMode ? FlipScreenEvent.STATE_NORMAL : FlipScreenEvent.STATE_FLIP_OPEN, false));
        }
    }

    @Override
    public void onDisplayAdded(int displayId) {
        update();
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        update();
    }

    @Override
    public void onDisplayChanged(int displayId) {
        update();
    }
}
