/*
 * Runs a floating overlay menu as a lazily created singleton. show() adds a FloatShotMenuWindow to
 * the WindowManager at a position that depends on orientation and fades and scales it in over 267
 * ms. It also attaches a FloatingRecordWindow that moves the menu and registers a fillet listener
 * that restyles the menu background. updateMenuState turns global scrolling, capture, RenneBex and
 * recording flags into the selected state of five buttons. hideWithCallback animates the menu out,
 * removes the view when the animation ends or is cancelled, unregisters the listener and clears
 * the singleton, so the next getInstance builds a fresh manager.
 */
package app.shot.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;

import com.vivo.framework.themeicon.ThemeIconManager;
import com.vivo.smartshot.listener.TalkBackListener;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.ui.widget.FloatShotMenuWindow;
import com.vivo.smartshot.utils.ContextHelper;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.SimpleAnimatorUtil;

import app.config.DeviceConfig2;

import floating.FloatingRecordWindow;

import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

import rennebex.RenneBexState;

import vivo.app.themeicon.SystemFilletListener;

public class FloatShotMenuManager {
    private static volatile FloatShotMenuManager instance;

    /**
     * Static listener shared by every manager; show registers it, hideWithCallback unregisters it,
     * and a fillet value of -1 is ignored.
     */
    private static SystemFilletListener filletListener = new SystemFilletListener() {
        @Override
        public void onSystemFilletChanged(int sysFillet, int ignored) {
            if (sysFillet == -1) {
                return;
            }

            instance.applyFillet(sysFillet);
        }
    };

    private final Context context;
    private final WindowManager windowManager;
    /**
     * One cubic easing curve shared by the enter and exit animations so both move with the same
     * feel.
     */
    private final PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.3f, 1);
    /**
     * End and cancel run the same teardown: hide and remove the view at once if it is still
     * attached, drop the reference and clear removing. show() can create a new window only after
     * this has run, because it returns early while menuWindow is set.
     */
    private final AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animator) {
            if (menuWindow != null && menuWindow.isAttachedToWindow()) {
                menuWindow.setVisibility(View.GONE);
                windowManager.removeViewImmediate(menuWindow);
            }
            menuWindow = null;
            removing = false;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (menuWindow != null && menuWindow.isAttachedToWindow()) {
                menuWindow.setVisibility(View.GONE);
                windowManager.removeViewImmediate(menuWindow);
            }
            menuWindow = null;
            removing = false;
        }
    };
    private AnimatorSet endAnimator;
    /**
     * Set at the start of a hide, then cleared by the exit animation's listener or by the 267 ms
     * timer in onDelayDone, whichever runs first.
     */
    private boolean removing;
    private FloatingRecordWindow slideHelper;
    private FloatShotMenuWindow menuWindow;

    private FloatShotMenuManager(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * These setters map features to button slots: save is first, long shot second, scroll third,
     * edit fourth and share fifth. Each one does nothing when no menu is showing.
     */
    private void setShareEnabled(boolean enabled) {
        if (this.menuWindow != null) {
            this.menuWindow.setFifthButtonSelected(enabled);
        }
    }

    private void setEditEnabled(boolean enabled) {
        if (this.menuWindow != null) {
            this.menuWindow.setFourthButtonSelected(enabled);
        }
    }

    private void setScrollEnabled(boolean enabled) {
        if (this.menuWindow != null) {
            this.menuWindow.setThirdButtonSelected(enabled);
        }
    }

    private void setSaveEnabled(boolean enabled) {
        if (this.menuWindow != null) {
            this.menuWindow.setFirstButtonSelected(enabled);
        }
    }

    private void setLongShotEnabled(boolean enabled) {
        if (this.menuWindow != null) {
            this.menuWindow.setSecondButtonSelected(enabled);
        }
    }

    /**
     * Posted from show, so it runs after the window is attached. The safe-area reset needs both
     * the window and the slide helper, while the button state is refreshed in every case.
     */
    private void refreshMenu() {
        FloatingRecordWindow waterslideAnimCallbackHelper = this.slideHelper;
        FloatShotMenuWindow menuWindow = this.menuWindow;
        if (menuWindow != null && waterslideAnimCallbackHelper != null) {
            menuWindow.resetAnimSafeArea(waterslideAnimCallbackHelper);
            menuWindow.requestFocusIfTalkback();
        }
        updateMenuState();
    }

    /**
     * Double-checked locking on the volatile field. The context is only used when an instance is
     * built, and later calls ignore theirs until a hide clears instance.
     */
    public static FloatShotMenuManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatShotMenuManager.class) {
                if (instance == null) {
                    instance = new FloatShotMenuManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Needs menuWindow to be set already; show calls it only after assigning the window. An
     * undefined orientation falls back to (0, 0).
     */
    private Point getMenuPosition() {
        int orientation = this.context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return this.menuWindow.getPortraitLocation();
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return this.menuWindow.getLandscapeLocation();
        } else {
            return new Point();
        }
    }

    /**
     * The emitted value is ignored. This is the fallback reset of removing once the exit duration
     * has passed, and it also runs when no window was there to animate.
     */
    private void onDelayDone(Integer aLong) {
        removing = false;
    }

    private void applyFillet(int fillet) {
        menuWindow.applyMenuBackground(fillet);
    }

    /**
     * Does nothing while a window exists, and that includes the time an exit animation is still
     * playing.
     */
    public void show() {
        if (this.menuWindow != null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Not focusable and not touch-modal, so key input and touches outside the menu go to the
        // app underneath. The two layout flags let x and y place the menu anywhere on the screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        // With START|TOP gravity, x and y are offsets from the top-left corner.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;
        ContextHelper.applyLayoutParams(layoutParams);
        layoutParams.setTitle("FensaBexMainFloatView");
        FloatShotMenuWindow menuWindow = new FloatShotMenuWindow(context);
        this.menuWindow = menuWindow;
        // Starts transparent at 80% scale to match the first values of the enter animation.
        menuWindow.setAlpha(0.0f);
        menuWindow.setScaleX(0.8f);
        menuWindow.setScaleY(0.8f);
        menuWindow.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // Measuring with UNSPECIFIED gives the natural size before the view is added. That size
        // feeds the layout params, the animation pivot and the slide helper's bounds.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        menuWindow.measure(measureSpec, measureSpec);
        int width = menuWindow.getMeasuredWidth();
        int height = menuWindow.getMeasuredHeight();
        Point position = getMenuPosition();
        layoutParams.x = position.x;
        layoutParams.y = position.y;
        layoutParams.width = width;
        layoutParams.height = height;
        menuWindow.setLayoutParams(layoutParams);
        windowManager.addView(menuWindow, layoutParams);
        LogUtils2.log("SuperShotMenuManager", "mLayoutParams: " + layoutParams.toString());
        SimpleAnimatorUtil util = SimpleAnimatorUtil.INSTANCE;
        // Each animator pivots at the centre: a 400x120 menu scales around (200, 60) from 0.8 to
        // 1.0 while alpha goes from 0 to 1, all over 267 ms.
        util.playAnimators(util.createAnimator(menuWindow, width / 2f, height / 2f, "scaleX", interpolator, 267, 0.8f, 1.0f),
                util.createAnimator(this.menuWindow, width / 2f, height / 2f, "scaleY", interpolator, 267, 0.8f, 1.0f),
                util.createAnimator(this.menuWindow, width / 2f, height / 2f, "alpha", interpolator, 267, 0.0f, 1.0f)).start();
        menuWindow.animateAlpha(267, 0.0f, 1.0f, interpolator);
        // The slide helper gets the measured size and forwards each move to menuWindow.moveTo.
        this.slideHelper = new FloatingRecordWindow(context, windowManager, width, height);
        slideHelper.setMoveCallback(menuWindow::moveTo).setMode(0);
        menuWindow.setWaterSlideAnimCallbackHelper(slideHelper);
        menuWindow.post(this::refreshMenu);
        ThemeIconManager.getInstance().registerSystemFilletChangeListener(filletListener);
        if (TalkBackListener.Companion.isTalkBackEnabled()) {
            menuWindow.announceForAccessibility(FensaBexApp.getInstance().getString(2131689822));
        }
    }

    public void setMenuMode(int orientation) {
        FloatShotMenuWindow menuWindow = this.menuWindow;
        if (menuWindow != null) {
            menuWindow.changeOrientation(orientation);
        }
    }

    public boolean isShowing() {
        return this.menuWindow != null;
    }

    /**
     * Worked cases: while recording with no other flag set, save, edit and long shot are selected
     * while scroll and share are not. While isScrolling is set, only save stays selected.
     */
    public void updateMenuState() {
        boolean isFullScrolling = DeviceConfig2.isScrolling;
        boolean isLongCaptureEnabled = DeviceConfig2.isCaptureEnabled;
        boolean isRenneBexInProgress = RenneBexState.inProgress;
        setSaveEnabled(true);
        setScrollEnabled(!isFullScrolling && !FensaBexApp.getInstance().isOnRecording());
        setEditEnabled(!(isLongCaptureEnabled || isFullScrolling || isRenneBexInProgress));
        setLongShotEnabled(!(isLongCaptureEnabled || isFullScrolling || isRenneBexInProgress));
        setShareEnabled(!(isLongCaptureEnabled || isFullScrolling || isRenneBexInProgress || FensaBexApp.getInstance().isOnRecording()));
    }

    public void dismiss() {
        hideWithCallback(null);
    }

    /**
     * The slide helper is stopped before the guards, so repeated calls still stop it. If a hide is
     * already under way the call returns without running endRunnable. If no window exists, nothing
     * animates and endRunnable never runs.
     */
    public void hideWithCallback(Runnable endRunnable) {
        LogUtils2.log("SuperShotMenuManager", "mIsEndAnimRunning: " + removing);
        FloatingRecordWindow waterslideAnimCallbackHelper = slideHelper;
        if (waterslideAnimCallbackHelper != null) {
            waterslideAnimCallbackHelper.stop();
        }
        if (removing) {
            return;
        }
        AnimatorSet animatorSet = endAnimator;
        if (animatorSet != null && animatorSet.isRunning()) {
            return;
        }
        removing = true;
        LogUtils2.log("SuperShotMenuManager", "removeView menu window is" + (menuWindow == null ? "" : " not") + " null");
        ViewGroup menuWindow = this.menuWindow;
        if (menuWindow != null) {
            float width = menuWindow.getWidth() / 2.0f;
            float height = menuWindow.getHeight() / 2.0f;
            SimpleAnimatorUtil util = SimpleAnimatorUtil.INSTANCE;
            endAnimator = util.playAnimators(util.createAnimator(this.menuWindow, width, height, "scaleX",
                    interpolator, 267, 1.0f, 0.8f), util.createAnimator(this.menuWindow, width, height,
                            "scaleY", interpolator, 267, 1.0f, 0.8f), util.createAnimator(this.menuWindow, width, height, "alpha", interpolator, 267, 1.0f, 0.0f));
            // The shared teardown listener is added before the caller's end runnable, and
            // endRunnable is hooked only to onAnimationEnd.
            endAnimator.addListener(animatorListener);
            if (endRunnable != null) {
                endAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        endRunnable.run();
                    }
                });
            }
            this.menuWindow.animateAlpha(267, 1.0f, 0.0f, interpolator);
            endAnimator.start();
        }
        // delay runs onDelayDone on RxJava's computation scheduler by default, not on the thread
        // that called this method.
        Observable.just(1).delay(267, TimeUnit.MILLISECONDS).subscribe(this::onDelayDone);
        ThemeIconManager.getInstance().unregisterSystemFilletChangeListener(filletListener);
        // Clearing the singleton makes the next getInstance build a new manager, while this object
        // goes on to finish its own exit animation.
        instance = null;
    }
}
