/*
 * Tracks the display the app treats as current and derives a mode from it: 2 for display 4096, 1
 * for any other. It starts from the focused display when display 4096 and the multi-display
 * service are both available, and from the default display otherwise. The metric and size getters
 * all read whichever display displayId names at call time. Once registerFocusListener has run,
 * each focus change updates displayId and mode, then posts a delayed message to a main-looper
 * handler. That handler exits scroll shot, stops recording or refreshes the preview if that work
 * is still active, with ScreenSwitchState skip flags cleared before each post and after each
 * handling.
 */
package com.vivo.smartshot.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.multidisplay.MultiDisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.content.VivoContext;
import com.vivo.smartshot.rennebex.view.UnexpectedEventManager;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.ui.preview.PreviewState;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import rennebex.RenneBexState;

public class MultiWindowManager {
    private static final String TAG = "VivoMultiWindowManager";
    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile MultiWindowManager instance = null;
    private Context context;
    /**
     * Display that every getter reads; the focus listener replaces it whenever focus moves.
     */
    private int displayId;
    private int displayMode;
    /**
     * Pixel size of the inner screen on foldables; it stays 0 until updateInnerScreenSize finds a
     * matching display, and the getters substitute fallbacks while it is 0.
     */
    private int innerScreenWidth = 0;
    private int innerScreenHeight = 0;
    private ScreenSwitchHandler handler;

    private DisplayManager displayManager;
    private MultiDisplayManager multiDisplayManager;
    private boolean displayChanged = false;

    private MultiWindowManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
        WindowManager manager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        multiDisplayManager = (MultiDisplayManager) this.context.getSystemService(VivoContext.MULTI_DISPLAY_SERVICE);
        displayManager = (DisplayManager) this.context.getSystemService(Context.DISPLAY_SERVICE);
        // Display 4096 is looked up only to decide whether the multi-display service can be asked
        // for the focused display.
        Display display = displayManager.getDisplay(4096);
        LogUtils2.debug(TAG, "secondary display: " + display);
        // Example: with no display 4096, a WindowManager present and the default display at id 0,
        // displayId becomes 0 and updateDisplayMode below sets mode 1.
        displayId = isDisplayAvailable(display)? multiDisplayManager.getFocusedDisplayId():(manager == null? Display.DEFAULT_DISPLAY: manager.getDefaultDisplay().getDisplayId());
        LogUtils2.debug(TAG, "displayId: " + displayId);
        // Must follow the displayId assignment because the mode is derived from it.
        updateDisplayMode();
        handler = new ScreenSwitchHandler(this.context, Looper.getMainLooper());
        if (FensaBexUtil.isFoldable()) {
            updateInnerScreenSize(this.context);
        }
    }

    /**
     * Get inner screen size for fold device
     */
    private void updateInnerScreenSize(Context context) {
        // Measures only while either dimension is still 0, so once both are known later calls do
        // nothing.
        if (context != null && (innerScreenHeight == 0 || innerScreenWidth == 0)) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager == null) {
                LogUtils2.error(TAG, "getScreenWidth: displayManager is null");
                return;
            }
            int dislayId;
            // The category string requests disabled displays as well as active ones.
            Display[] displays = displayManager.getDisplays("android.hardware.display.category.ALL_INCLUDING_DISABLED");
            try {
                for (Display display : displays) {
                    dislayId = display.getDisplayId();
                    // Reads DisplayInfo.uniqueId through reflection; any failure here, including a
                    // null uniqueId, ends the whole loop in the catch below and leaves the sizes
                    // as they were.
                    Field FlagField = Display.class.getDeclaredField("mDisplayInfo");
                    FlagField.setAccessible(true);
                    Object obj = FlagField.get(display);
                    Class<?> clz = Class.forName("android.view.DisplayInfo");
                    FlagField = clz.getDeclaredField("uniqueId");
                    FlagField.setAccessible(true);
                    String uniqueId = (String) FlagField.get(obj);
                    if (uniqueId.startsWith("local:")) {
                        // Only local displays whose id does not start with local:secondary are
                        // measured; if several qualify, the last one in the array sets the size.
                        if (!uniqueId.startsWith("local:secondary")) {
                            DisplayMetrics dm = new DisplayMetrics();
                            displayManager.getDisplay(dislayId).getRealMetrics(dm);
                            int displayWidth = dm.widthPixels;
                            int displayHeight = dm.heightPixels;
                            innerScreenWidth = displayWidth;
                            innerScreenHeight = displayHeight;
                        }
                        LogUtils2.debug(TAG, "getFoldInnerScreenSize dislayId: " + dislayId + ", displayWidth  x displayHeight = 0 x 0");
                    }
                }
            } catch (Exception exception) {
                LogUtils2.error(TAG, "isFolderState Exception:" + exception.getMessage());
            }
        } else {
            LogUtils2.error(TAG, "getFoldInnerScreenSize: mInnerScreenWidth= " + innerScreenWidth + ", mInnerScreenHeight=" + innerScreenHeight);
        }
    }

    public static MultiWindowManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MultiWindowManager.class) {
                if (instance == null) {
                    instance = new MultiWindowManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the current display's letterbox rectangle as filled by getDisplayLetterBox through
     * reflection; when that call fails the rectangle stays empty, which isLetterBoxed reads as not
     * letterboxed.
     */
    private Rect hasToolBar() {
        Rect letterBox = new Rect();
        Method method;
        try {
            method = Display.class.getDeclaredMethod("getDisplayLetterBox", Rect.class);
            method.setAccessible(true);
            method.invoke(getDisplay(), letterBox);
        } catch (Exception e) {
            LogUtils2.debug(TAG, "hasToolBar exception, e = " + e);
        }
        LogUtils2.debug(TAG, "hasToolBar: letterbox is " + letterBox.flattenToString());
        return letterBox;
    }

    /**
     * True only when the display exists and the multi-display service was obtained, so callers can
     * use multiDisplayManager afterwards.
     */
    private boolean isDisplayAvailable(Display view) {
        return view != null && multiDisplayManager != null;
    }

    private void updateDisplayMode() {
        displayMode = isSecondaryDisplay() ? 2 : 1;
    }

    public int getDisplayId2() {
        return displayId;
    }

    public Display getDisplay() {
        return displayManager.getDisplay(displayId);
    }

    /**
     * Returns 2160 while no inner height has been measured; the width getter below uses 1916 the
     * same way.
     */
    public float getInnerScreenHeight() {
        return (innerScreenHeight == 0) ? 2160F : innerScreenHeight;
    }

    public float getInnerScreenWidth() {
        return (innerScreenWidth == 0) ? 1916F : innerScreenWidth;
    }

    public DisplayMetrics getMetrics2() {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay().getMetrics(metrics);
        return metrics;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public DisplayMetrics getRealMetrics2() {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * getScreenSize delegates here, so screen size means the real size of the current display, not
     * of the default one.
     */
    public Point getRealSize2() {
        Point point = new Point();
        getDisplay().getRealSize(point);
        return point;
    }

    public Point getScreenSize() { return getRealSize2(); }

    /**
     * All three must hold: display 4096 exists, it is the current display, and it reports a
     * non-empty letterbox; the reflective call runs last, only when the cheaper checks pass.
     */
    public boolean isLetterBoxed() {
        return isSecondaryDisplayPresent() && isSecondaryDisplay() && !hasToolBar().isEmpty();
    }

    public boolean isSecondaryDisplay() {
        return getDisplayId2() == 4096;
    }

    public boolean isSecondaryDisplayPresent() {
        return isDisplayAvailable(displayManager.getDisplay(4096));
    }

    /**
     * Each call registers a new listener; the callback updates displayId and mode first, so any
     * message handled later sees the new display.
     */
    public void registerFocusListener() {
        multiDisplayManager.registerFocusDisplayListener(new MultiDisplayManager.FocusDisplayListener() {
            @Override
            public void onFocusDisplayChanged(int newDisplayId) {
                LogUtils2.debug(TAG, "Display id changed from " + displayId + " to " + newDisplayId);
                displayChanged = true;
                displayId = newDisplayId;
                updateDisplayMode();
                // Clearing the skip flag before posting means a skip set during an earlier switch
                // cannot suppress this one; removing pending messages first debounces, so several
                // focus changes within 800 ms lead to one handling.
                if (RenneBexState.inProgress) {
                    LogUtils2.debug(TAG, "send message for scroll shot.");
                    ScreenSwitchState.setSkipRenneBexSwitch(false);
                    handler.removeMessages(1197);
                    handler.sendEmptyMessageDelayed(1197, 800L);
                }
                if (FensaBexApp.getInstance().isOnRecording()) {
                    LogUtils2.debug(TAG, "send message for screen record.");
                    ScreenSwitchState.setSkipRecordSwitch(false);
                    handler.removeMessages(1199);
                    handler.sendEmptyMessageDelayed(1199, 800L);
                }
                // Any preview state other than NONE gets a delayed refresh through the same
                // debounced pattern.
                if (PreviewManager.getInstance().getState() != PreviewState.NONE) {
                    handler.removeMessages(1200);
                    handler.sendEmptyMessageDelayed(1200, 800L);
                }
            }
        });
    }

    /**
     * Registers only when display 4096 exists, which also guarantees multiDisplayManager is
     * non-null.
     */
    public void refreshFocusListener() {
        if (isSecondaryDisplayPresent()) {
            registerFocusListener();
        }
    }

    /**
     * Static and holding the context through a WeakReference, so pending messages do not keep the
     * context alive; each case rechecks its condition because state may change during the 800 ms
     * delay.
     */
    private static class ScreenSwitchHandler extends Handler {
        private WeakReference contextRef;

        ScreenSwitchHandler(Context context, Looper looper) {
            super(looper);
            contextRef = new WeakReference(context);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtils2.debug(TAG, "msg.what is " + msg.what);
            Context context = (Context) contextRef.get();
            switch (msg.what) {
                case 1197:
                    LogUtils2.debug(TAG, "run screen switch runnable. isSkipRenneBexSwitch:" + ScreenSwitchState.isSkipRenneBexSwitch());
                    // Exits scroll shot by a local broadcast aimed at the UnexpectedEventReceiver
                    // class, and shows the toast only if the context is still reachable; the skip
                    // flag is cleared either way.
                    if (RenneBexState.inProgress && !ScreenSwitchState.isSkipRenneBexSwitch()) {
                        LogUtils2.debug(TAG, "run screen switch work for scroll shot.");
                        Intent intent = new Intent(context, UnexpectedEventManager.UnexpectedEventReceiver.class);
                        intent.setAction("com.vivo.smartshot.action.EXIT_SCROLL_SHOT");
                        LocalBroadcastManager.getInstance(FensaBexApp.getInstance()).sendBroadcast(intent);
                        if (context != null) {
                            Toast.makeText(context, context.getString(2131689577), Toast.LENGTH_SHORT).show();
                        }
                    }
                    ScreenSwitchState.setSkipRenneBexSwitch(false);
                    break;
                case 1199:
                    LogUtils2.debug(TAG, "run screen switch runnable. isSkipRecordSwitch: " + ScreenSwitchState.isSkipRecordSwitch());
                    // The floating main window is stopped for every message of this code, even
                    // when recording is skipped or already over.
                    FensaBexApp.getInstance().stopFloatMainWindow();
                    if (context != null && FensaBexApp.getInstance().isOnRecording() && !ScreenSwitchState.isSkipRecordSwitch()) {
                        LogUtils2.debug(TAG, "run screen switch work for screen record.");
                        FensaBexUtil.stopRecording(context);
                    }
                    ScreenSwitchState.setSkipRecordSwitch(false);
                    break;
                // Nothing in this class posts this code; handling it only logs and clears the
                // window-shot skip flag.
                case 1198:
                    LogUtils2.debug(TAG, "run screen switch runnable. isSkipWindowShotSwitch:" + ScreenSwitchState.isSkipWindowShotSwitch());
                    ScreenSwitchState.setSkipWindowShotSwitch(false);
                    break;
                // Refreshes the preview; codes without a case pass through the switch with no
                // effect.
                case 1200:
                    PreviewManager.getInstance().refresh();
                    break;
            }
        }
    }
}
