/*
 * Measures the usable window size. show() attaches an empty View through WindowManager and
 * registers a pre-draw listener. The first pre-draw pass that finds the view attached stores the
 * shot and full sizes in GlobalShotWindowManager. It then removes the listener and the view and
 * sends message 1125 to the caller's Handler. hide() only detaches the view.
 */
package com.vivo.smartshot.utils;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.vivo.smartshot.LayoutParamsProvider;

public class MeasureViewManager {
    private Context context;
    private View view;
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            LogUtils2.debugTag("MeasureViewManager", "measure window size");
            // If the view is not yet attached, nothing is recorded and the listener stays
            // registered for the next pass.
            if (view != null && view.isAttachedToWindow()) {
                int windowHeight = view.getMeasuredHeight();
                int windowWidth = view.getMeasuredWidth();
                int fullWindowHeight = windowHeight;
                int fullWindowWidth = windowWidth;
                DisplayMetrics metrics = MultiWindowManager.getInstance(context).getRealMetrics2();
                // When the status is 0, the navigation bar height is added: to the width in
                // landscape, to the height otherwise. The sum is capped at the real display size
                // unless letterboxed. Example: portrait height 2200 plus a bar of 120 gives 2320,
                // which a real height of 2300 caps to 2300.
                if (FensaBexUtil.getNavigationBarStatus(context) == 0) {
                    if (FensaBexUtil.isLandscape(context)) {
                        fullWindowWidth = windowWidth + FensaBexUtil.getNavigationBarHeight(context);
                        if (fullWindowWidth > metrics.widthPixels && !MultiWindowManager.getInstance(context).isLetterBoxed()) {
                            fullWindowWidth = metrics.widthPixels;
                        }
                    } else {
                        fullWindowHeight = windowHeight + FensaBexUtil.getNavigationBarHeight(context);
                        if (fullWindowHeight > metrics.heightPixels && !MultiWindowManager.getInstance(context).isLetterBoxed()) {
                            fullWindowHeight = metrics.heightPixels;
                        }
                    }
                }
                LogUtils2.debugTag("MeasureViewManager", "windowHeight:" + windowHeight + ", windowWidth:" + windowWidth + ", fullWindowHeight:" + fullWindowHeight + ", fullWindowWidth:" + fullWindowWidth);
                GlobalShotWindowManager.getInstance().setShotWindowHeight(windowHeight);
                GlobalShotWindowManager.getInstance().setShotWindowWidth(windowWidth);
                GlobalShotWindowManager.getInstance().setFullWindowHeight(fullWindowHeight);
                GlobalShotWindowManager.getInstance().setFullWindowWidth(fullWindowWidth);
                view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                windowManager.removeView(view);
                // Removing any pending 1125 before sending leaves one such message queued instead
                // of several.
                handler.removeMessages(1125);
                handler.sendEmptyMessage(1125);
            }
            // Returning false cancels this draw pass; the view is only ever measured.
            return false;
        }
    };
    private WindowManager windowManager;
    private Handler handler;

    public MeasureViewManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void show() {
        if (view == null) {
            view = new View(context);
        }
        if (!view.isAttachedToWindow()) {
            windowManager.addView(view, LayoutParamsProvider.getInstance().getLayoutParams());
        }
        // Added on every show(); the listener removes itself once it has measured.
        view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public View getView() {
        return view;
    }

    public Handler getHandler() {
        return handler;
    }

    public void hide() {
        if (view != null && view.isAttachedToWindow()) {
            windowManager.removeView(view);
        }
    }
}
