/*
 * A floating screen-recording control that the caller adds to the WindowManager. It shows stop and
 * pause buttons, an elapsed-time Chronometer, and can be dragged around as a whole window. Touch
 * down cancels the pending fade, move drags the window, and release calls updateMenuPosition,
 * which snaps it back inside the screen, keeps it clear of the virtual button and saves its
 * position as "x/y" in prefs. hideRunnable fades the buttons to 0.3 alpha 2.8 s after construction
 * or after each release. The caller must hand over the window's params through setLayoutParam
 * before touches arrive, because dragging and snapping write into them.
 */
package com.vivo.smartshot.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.smartshot.R;
import prefs.FensaBexPrefs;
import com.vivo.smartshot.util.DeviceUtils;
import com.vivo.smartshot.utils.MultiWindowManager;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.util.VirtualButtonHelper;
import com.vivo.smartshot.util.ViewHelper;
import com.vivo.smartshot.screenrecorder.RecordManager;
import com.vivo.smartshot.screenrecorder.RecordingState;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.virtualbutton.service.MutexModel;

public class RecordMenuWindow extends RelativeLayout {
    private final String TAG = "RecordMenuWindow";
    /**
     * The no-argument Handler binds to the looper of the thread that loads the class. Being
     * static, every instance shares this queue, but removeCallbacks only targets this instance's
     * own hideRunnable.
     */
    private static final Handler uiHandler = new Handler();
    private ObjectAnimator alphaAnimator;
    private Context context;
    private RelativeLayout menuContainer;
    private int menuWidth;
    private RelativeLayout.LayoutParams menuLayoutParams;
    /**
     * Stays -1 until DeviceUtils.getEdgeState is read on touch down, or in updateMenuPosition when
     * not moving and leftInset is non-zero.
     */
    private int edgeState = -1;
    /**
     * The largest of display width, left inset and top inset, used only by the landscape clamp in
     * updateMenuPosition.
     */
    private int maxX;
    private TextView pauseButton;
    private TextView stopButton;
    private WindowManager windowManager;
    private Point screenSize;
    private float touchDownX;
    private float touchDownY;
    private Chronometer recordTimer;
    private WindowManager.LayoutParams layoutParams;
    private ValueAnimator positionAnimator;
    /**
     * Set on RECORDING_PAUSED and cleared on resume, or once onWindowVisibilityChanged has handled
     * a visible window.
     */
    private boolean paused = false;

    private int displayWidth;
    private int topInset;
    private int leftInset;

    private RelativeLayout popupView;

    public RecordMenuWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public RecordMenuWindow(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public RecordMenuWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        topInset = FensaBexApp.getTopInset();
        displayWidth = DeviceUtils.getDisplayWidth(context);
        leftInset = FensaBexApp.getLeftInset();
        // For example, width 1080, left inset 80 and top inset 100 give 1080.
        maxX = Math.max(displayWidth, leftInset);
        if (maxX < topInset) {
            maxX = topInset;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Because inflate is given a non-null root, it attaches the layout to this view and
        // returns the root, so popupView is this view itself.
        popupView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.stoprecord_popuwindow, this);
        ViewHelper.applyStyle(popupView);
        menuContainer = (RelativeLayout) findViewById(R.id.rl_record_menu_container);
        // hideRunnable is a field initializer, so it is already set when the constructor body runs
        // initView.
        uiHandler.postDelayed(hideRunnable, 2800);
        stopButton = (TextView) findViewById(R.id.textview_stop);
        pauseButton = (TextView) findViewById(R.id.textview_pause);
        // One listener handles both buttons.
        RecordControlClickListener listener = new RecordControlClickListener(context);
        stopButton.setOnClickListener(listener);
        pauseButton.setOnClickListener(listener);
        pauseButton.setBackground(getResources().getDrawable(R.drawable.selector_pause_record_tv, null));
        recordTimer = (Chronometer) findViewById(R.id.record_time);
        recordTimer.setFormat(context.getString(R.string.recording_time));
        // This is only the initial size; updateMenuPosition re-reads it from MultiWindowManager
        // each time.
        screenSize = FloatingShotView.getInstance(context).getScreenSize();
    }

    public void setLayoutParam(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void stopTimer() {
        if (null != recordTimer) {
            recordTimer.stop();
        }
    }

    public void hideMenu() {
        if (null != popupView && popupView.getVisibility() == View.VISIBLE) {
            popupView.setVisibility(View.GONE);
        }
    }

    public void showMenu() {
        if (null != popupView && popupView.getVisibility() == View.GONE) {
            popupView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The correction is a negative offset that shifts the dragged x only on devices that need
        // it.
        int correction = DeviceUtils.needsTouchCorrection(context) ? -DeviceUtils.getTouchCorrection(context) : 0;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the finger's offset inside the view, so the dragged window keeps the
                // grab point under the finger.
                touchDownX = motionEvent.getX();
                touchDownY = motionEvent.getY();
                downPoint.x = motionEvent.getRawX();
                downPoint.y = motionEvent.getRawY();
                edgeState = DeviceUtils.getEdgeState(context);
                uiHandler.removeCallbacks(hideRunnable);
                if (null != menuContainer) {
                    menuLayoutParams = (RelativeLayout.LayoutParams) menuContainer.getLayoutParams();
                    menuWidth = menuContainer.getWidth();
                    // Opacity is restored to 1.0 over 100 ms only when the container is at exactly
                    // 0.3, that is, after a fade has finished.
                    if (menuContainer.getAlpha() == 0.3f) {
                        animateAlpha(menuContainer, 0.3f, 1.0f, 100L);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                updateMenuPosition(true);
                uiHandler.removeCallbacks(hideRunnable);
                uiHandler.postDelayed(hideRunnable, 2800);
                break;
            case MotionEvent.ACTION_MOVE:
                movePoint.x = motionEvent.getRawX();
                movePoint.y = motionEvent.getRawY();
                // only drag once the finger has moved at least 20px
                if (distanceSquared(movePoint, downPoint) >= 400f && null != windowManager) {
                    // Window x is the raw pointer minus the grab offset plus the correction. For
                    // example, raw 500, offset 40 and correction 0 give x 460 at precision 1.
                    layoutParams.x = (int) ((movePoint.x - touchDownX + correction) * motionEvent.getXPrecision());
                    layoutParams.y = (int) ((movePoint.y - touchDownY) * motionEvent.getYPrecision());
                    windowManager.updateViewLayout(this, layoutParams);
                }
                break;
        }
        return true;
    }

    /**
     * These are reused across events. downPoint holds the raw screen point of the last
     * ACTION_DOWN.
     */
    PointF downPoint = new PointF();
    PointF movePoint = new PointF();

    /**
     * Clamps the window inside the screen, avoids the virtual button and persists the result. With
     * isMove false and a non-zero leftInset, the edge state is refreshed first.
     */
    public void updateMenuPosition(boolean isMove) {
        if (null == windowManager || null == layoutParams) {
            return;
        }

        if (null != menuLayoutParams) {
            menuLayoutParams.setMargins(0, 0, 0, 0);
        }

        // Falls back to the measured width when no touch has recorded the laid-out width yet.
        if (menuWidth == 0) {
            menuWidth = menuContainer.getMeasuredWidth();
        }
        screenSize = MultiWindowManager.getInstance(context).getScreenSize();
        if (!isMove) {
            if (leftInset != 0) {
                edgeState = DeviceUtils.getEdgeState(context);
            }
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait example: screen 1080, menu 300 and x 900 animate x to 780; a negative x
            // animates to 0.
            if (layoutParams.x + menuWidth > screenSize.x) {
                LogUtils2.log(TAG, "updateBtnPosition...1");
                animateToX(layoutParams.x, screenSize.x - menuWidth);
            } else if (layoutParams.x < 0) {
                LogUtils2.log(TAG, "updateBtnPosition...2");
                animateToX(layoutParams.x, 0);
            }
        } else {
            // This local shadows the field. Landscape example: screen 2340, field maxX 1080 and
            // menu 300 give a limit of 1260.
            int maxX = screenSize.x - Math.max(this.maxX, menuWidth);
            if (layoutParams.x > maxX) {
                LogUtils2.log(TAG, "updateBtnPosition...3");
                animateToX(layoutParams.x, maxX);
            } else if (leftInset != 0 && edgeState == 1 && layoutParams.x <= leftInset) {
                LogUtils2.log(TAG, "updateBtnPosition...4");
                animateToX(layoutParams.x, leftInset);
            } else if (layoutParams.x < 0) {
                LogUtils2.log(TAG, "updateBtnPosition...5");
                animateToX(layoutParams.x, 0);
            }
        }
        DeviceUtils.fitLayoutParams(context, layoutParams, this);

        // keep the menu clear of the virtual button
        Point point = MultiWindowManager.getInstance(context).getDisplaySize();
        MutexModel mutexModel = VirtualButtonHelper.getInstance().getMutexModel();
        if (null != mutexModel) {
            if (DeviceUtils.isPortrait(context)) {
                // Portrait keeps y between buttonSize + 1 and display height - buttonSize - height
                // - 1. For example, button size 120 and y 50 give y 121.
                if (layoutParams.y < VirtualButtonHelper.getInstance().getButtonSize()) {
                    layoutParams.y = VirtualButtonHelper.getInstance().getButtonSize() + 1;
                }
                if (layoutParams.y + getMeasuredHeight() > point.y - VirtualButtonHelper.getInstance().getButtonSize()) {
                    layoutParams.y = point.y - VirtualButtonHelper.getInstance().getButtonSize() - getMeasuredHeight() - 1;
                }
            } else {
                // Landscape pushes the window left only when its right edge enters the button band
                // and its vertical span overlaps the MutexModel's top-to-top-plus-height range.
                if (layoutParams.x + getMeasuredWidth() > (point.x - VirtualButtonHelper.getInstance().getButtonSize()) &&
                        mutexModel.top < layoutParams.y + getMeasuredHeight() && layoutParams.y < (mutexModel.top + mutexModel.height)) {
                    layoutParams.x = point.x - VirtualButtonHelper.getInstance().getButtonSize() - getMeasuredWidth() - 1;
                }
            }
        }

        windowManager.updateViewLayout(this, layoutParams);
        setLayoutParam(layoutParams);
        int x = layoutParams.x;
        int y = layoutParams.y;
        // Stored as "x/y", for example "460/121".
        FensaBexPrefs.putString(context, "Key_Record_Menu_Coord", x + "/" + y);
    }

    /**
     * Returning the squared distance lets the caller compare against 400 (20 squared) without a
     * square root.
     */
    private float distanceSquared(PointF from, PointF to) {
        float x = from.x;
        float y = from.y;

        float x2 = to.x;
        float y2 = to.y;

        return (x - x2) * (x - x2) + (y - y2) * (y - y2);
    }

    /**
     * The animator is bound to the view passed on the first call, and later calls reuse that
     * target. Fading down uses the path curve; fading up is linear.
     */
    private void animateAlpha(View view, float fromAlpha, float toAlpha, long duration) {
        LogUtils2.log(TAG, "===============startAlphaAnimation==========");
        if (view == null) {
            return;
        }
        if (alphaAnimator == null) {
            alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{fromAlpha, toAlpha});
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        alphaAnimator.setFloatValues(fromAlpha, toAlpha);
        if (fromAlpha > toAlpha) {
            PathInterpolator pathInterpolator = new PathInterpolator(0.17f, 0.17f, 0.67f, 1.0f);
            alphaAnimator.setInterpolator(pathInterpolator);
        } else {
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            alphaAnimator.setInterpolator(linearInterpolator);
        }
        alphaAnimator.setDuration(duration);
        alphaAnimator.start();
    }

    /**
     * A single animator is reused. Cancelling it and clearing its listeners makes a new snap
     * replace the running one rather than run alongside it.
     */
    private void animateToX(int startX, int endX) {
        if (null == positionAnimator) {
            positionAnimator = ValueAnimator.ofInt(startX, endX);
        }
        positionAnimator.cancel();
        positionAnimator.setIntValues(startX, endX);
        positionAnimator.setDuration(200);
        positionAnimator.removeAllUpdateListeners();
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                layoutParams.x = ((Integer) valueAnimator.getAnimatedValue());
                windowManager.updateViewLayout(RecordMenuWindow.this, layoutParams);
                // At fraction 1 the final position is written to prefs in the same "x/y" form that
                // updateMenuPosition uses.
                if (valueAnimator.getAnimatedFraction() == 1f) {
                    FensaBexPrefs.putString(context, "Key_Record_Menu_Coord", layoutParams.x + "/" + layoutParams.y);
                }
            }
        });
        positionAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the queued fade and any running animation, so neither updates this view after it
        // leaves the window.
        uiHandler.removeCallbacks(hideRunnable);
        if (null != positionAnimator && positionAnimator.isStarted()) {
            positionAnimator.cancel();
        }

        if (null != alphaAnimator && alphaAnimator.isStarted()) {
            alphaAnimator.cancel();
        }
    }


    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            animateAlpha(menuContainer, 1.0f, 0.3f, 200L);
        }
    };

    public void onRecordingStateChanged(RecordingState state) {
        switch (state) {
            case RECORDING_STARTED:
                // The start time comes from RecordManager, so the displayed time is shared with
                // whatever set it there.
                recordTimer.setBase(RecordManager.getInstance().getBaseTime());
                recordTimer.start();
                break;
            case RECORDING_PAUSED:
                paused = true;
                pauseButton.setBackground(getResources().getDrawable(R.drawable.selector_resume_record_tv, null));
                recordTimer.stop();
                // The base is saved so a later resume or visibility change can rebuild the elapsed
                // time.
                RecordManager.getInstance().setBaseTime(recordTimer.getBase());
                break;
            case RECORDING_RESUMED:
                paused = false;
                pauseButton.setBackground(getResources().getDrawable(R.drawable.selector_pause_record_tv, null));
                if (RecordManager.getInstance().getPauseTime() != 0) {
                    // Moves the base forward by the paused span. For example, base 10000, pause at
                    // 40000 and now 45000 give base 15000, so the display continues from its
                    // pre-pause value.
                    recordTimer.setBase(recordTimer.getBase() + (SystemClock.elapsedRealtime() - RecordManager.getInstance().getPauseTime()));
                } else {
                    // With no recorded pause time, the timer restarts from zero.
                    recordTimer.setBase(SystemClock.elapsedRealtime());
                }
                RecordManager.getInstance().setBaseTime(recordTimer.getBase());
                recordTimer.start();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // When a paused window becomes visible, the base is shifted by the time since the stored
        // pause time and the timer is kept stopped. The pause time then becomes now, and the flag
        // clears so this runs once per pause.
        if (visibility == VISIBLE && paused) {
            recordTimer.setBase(RecordManager.getInstance().getBaseTime() + (SystemClock.elapsedRealtime() - RecordManager.getInstance().getPauseTime()));
            recordTimer.stop();
            RecordManager.getInstance().setPauseTime(SystemClock.elapsedRealtime());
            paused = false;
        }
    }
}
