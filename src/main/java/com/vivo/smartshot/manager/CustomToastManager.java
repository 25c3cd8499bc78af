/*
 * Replaces any toast it is tracking with a new overlay window, added straight through
 * WindowManager, that shows a ToastView with the given text. Each public entry point clears the
 * tracked toasts first. showToastWithType then builds params from one template, sets the window
 * type and the optional rounded-corners flag, and addToastView attaches the view. A listener
 * removes the window three seconds after it attaches and untracks it on detach.
 */
package com.vivo.smartshot.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.vivo.smartshot.ui.ToastView;
import log.FensaBexLog;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.NightModeManager;

import floatwindow.WindowFlagUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomToastManager {
    private static volatile CustomToastManager instance;
    private final Context appContext;
    private final WindowManager windowManager;
    /**
     * Views added by addToastView and not yet detached; the detach listener and clearToasts remove
     * entries.
     */
    private final List toastViews = new ArrayList<>();

    private CustomToastManager(Context context) {
        // Keeping the application context means the singleton holds no reference to the caller's
        // activity or service.
        appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService("window");
    }

    private void clearToasts() {
        // iterate over a copy, since the list is changed while the views are removed
        for (View view : new ArrayList<View>((List<View>) toastViews)) {
            // A view with no parent is no longer in a window, so it is only dropped from the list.
            if (view.getParent() == null) {
                FensaBexLog.debug("CustomToastManager2", "clearToastsWarning: view's parent is null");
            } else {
                windowManager.removeViewImmediate(view);
            }
            toastViews.remove(view);
        }
    }

    public static CustomToastManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CustomToastManager.class) {
                if (instance == null) {
                    instance = new CustomToastManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Base params shared by every toast: a transparent window that can't be touched or focused,
     * lays out in screen space, may draw into the display cutout, and is marked as a trusted
     * overlay. The type set here is overwritten by showToastWithType.
     */
    private LayoutParams createToastParams() {
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.type = 2038;
        layoutParams.flags = LayoutParams.FLAG_HARDWARE_ACCELERATED | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = -1;
        layoutParams.height = -1;
        layoutParams.alpha = 1.0F;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = 49;
        layoutParams.windowAnimations = 2131755602;
        layoutParams.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        WindowFlagUtils.addTrustedOverlayFlag(layoutParams);
        return layoutParams;
    }

    private void addToastView(String text, LayoutParams layoutParams) {
        ToastView toastView = new ToastView(appContext);
        NightModeManager.getInstance().clearViewNightMode(toastView);
        toastView.setToastText(text);
        toastView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            // Pending removal for this view, kept so detach can cancel it when the view leaves
            // early, for example through clearToasts.
            private Runnable dismissRunnable;

            @Override
            public void onViewAttachedToWindow(View view) {
                // The three-second timer starts when the view attaches, not when addView is
                // called.
                dismissRunnable = () -> removeToastView(view);
                view.postDelayed(dismissRunnable, 3000L);
            }

            private void removeToastView(View view) {
                if (view.getParent() == null) {
                    FensaBexLog.debug("CustomToastManager2", "onViewAttachedToWindowWarning: view's parent is null");
                } else {
                    windowManager.removeViewImmediate(view);
                }
                dismissRunnable = null;
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // Runs however the view leaves its window, so the entry leaves toastViews whether
                // the timer, clearToasts or anything else removed it, and any pending timer is
                // cancelled.
                toastViews.remove(view);
                if (dismissRunnable != null) {
                    view.removeCallbacks(dismissRunnable);
                    dismissRunnable = null;
                }
            }
        });
        // If addView throws, the view is never added to toastViews.
        windowManager.addView(toastView, layoutParams);
        toastViews.add(toastView);
        if (FensaBexUtil.isTalkBackEnabled(appContext)) {
            toastView.announceForAccessibility(text);
        }
    }

    private void showToastWithType(String text, boolean showShadow, int type) {
        LayoutParams layoutParams = createToastParams();
        layoutParams.type = type;
        if (showShadow) {
            WindowFlagUtils.addRoundedCornersOverlayFlag(layoutParams);
        }
        addToastView(text, layoutParams);
    }

    /**
     * Same as makeText except for the window type value.
     */
    public void makeDragText(String text) {
        FensaBexLog.debug("CustomToastManager2", "makeDragText: " + text);
        clearToasts();
        showToastWithType(text, false, 2016);
    }

    public void makeTextFromResId(int resId) {
        makeText(appContext.getResources().getString(resId));
    }

    public void makeText(String text) {
        FensaBexLog.debug("CustomToastManager2", "makeText: " + text);
        clearToasts();
        showToastWithType(text, false, 2038);
    }

    public void showFromResId(int resId) {
        show(appContext.getResources().getString(resId));
    }

    /**
     * Differs from makeText only by adding the rounded-corners overlay flag.
     */
    public void show(String text) {
        FensaBexLog.debug("CustomToastManager2", "show: " + text);
        clearToasts();
        showToastWithType(text, true, 2038);
    }
}
