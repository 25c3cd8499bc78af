/*
 * Draws a small ball overlay under each finger touching the screen, as touch feedback while
 * recording. showRecordTrackView, if the preference allows, adds a hidden first ball window and
 * registers an input monitor whose callback feeds every input event into handleTouch.
 * hideRecordTrackView removes the ball windows and unregisters the monitor. The trackViews and
 * trackParams arrays hold one slot per pointer index, and handleTouch shows, moves and hides those
 * windows as fingers go down, move and lift, using a Handler to delay hiding.
 */
package com.vivo.smartshot.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import floatwindow.WindowFlagUtils;

import com.vivo.smartshot.R;
import com.vivo.smartshot.utils.ContextHelper;
import com.vivo.smartshot.utils.MultiWindowManager;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.FensaBexUtil;

import prefs.FensaBexPrefs;

import vivo.util.FtInputMonitorUtil;

public class TouchFeedbackManager {
    private Context context;
    private Handler handler;
    private final WindowManager windowManager;
    private DisplayMetrics displayMetrics;
    /**
     * Ball views indexed by pointer index; addTrackView creates slot 0, ACTION_POINTER_DOWN
     * creates further slots lazily, and removeTrackViews nulls them all.
     */
    private TextView[] trackViews = new TextView[10];
    /**
     * Layout params parallel to trackViews; unlike the views, they survive removeTrackViews and
     * are reused when a slot is recreated.
     */
    private WindowManager.LayoutParams[] trackParams = new WindowManager.LayoutParams[10];
    /**
     * Ball width and height in pixels, set by computePointSize; pointHalfSize is subtracted from
     * finger coordinates to center the ball.
     */
    private int pointSize;
    private int pointHalfSize;
    /**
     * Difference between raw screen coordinates and event-local coordinates, captured on
     * ACTION_DOWN and added to getX(i)/getY(i) for the other pointers.
     */
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    /**
     * Count of ball windows added since the last removeTrackViews, used only for logging.
     */
    private int displayedCount = 0;
    private boolean enabled = false;
    private FtInputMonitorUtil inputMonitor;
    private boolean monitorRegistered;

    public TouchFeedbackManager(Context context) {
        this.handler = new Handler();
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private float getScaledX(MotionEvent motionEvent) {
        // Coordinates are used unscaled on the default display; on any other display they are
        // multiplied by the event's X precision.
        return MultiWindowManager.getInstance(context).getDisplayId2() == Display.DEFAULT_DISPLAY ? 1.0f : motionEvent.getXPrecision();
    }

    private float getScaledY(MotionEvent motionEvent) {
        return MultiWindowManager.getInstance(context).getDisplayId2() == Display.DEFAULT_DISPLAY ? 1.0f : motionEvent.getYPrecision();
    }

    private boolean onInputEvent(InputEvent event) {
        return handleTouch(event);
    }

    private WindowManager.LayoutParams createTrackParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A non-touchable, non-focusable system overlay, so the balls do not intercept the touches
        // they are drawing.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.setTitle("ScreenRecordTrackBall");
        params = ContextHelper.adjustLayoutParams(params);
        params.format = PixelFormat.TRANSPARENT;
        // TOP|START gravity makes x and y absolute offsets from the top-left corner, which the
        // centering arithmetic in handleTouch relies on.
        params.gravity = Gravity.TOP|Gravity.START;
        // Reads pointSize, so computePointSize must run before this method.
        params.height = pointSize;
        params.width = pointSize;
        params.x = 0;
        params.y = 0;
        WindowFlagUtils.addTrustedOverlayFlag(params);
        return params;
    }

    private TextView createTrackView() {
        TextView trackView = new TextView(context);
        trackView.setBackgroundResource(R.drawable.touch_point);
        return trackView;
    }

    private boolean handleTouch(InputEvent event) {
        if (event instanceof MotionEvent) {
            // Slot 0 exists only between addTrackView and removeTrackViews; events outside that
            // span are ignored.
            if (trackViews[0] == null) {
                return false;
            }
            MotionEvent motionEvent = (MotionEvent) event;
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Cancels hide and realign runnables still pending from an earlier gesture, so
                    // they cannot hide or move the balls of the new one.
                    handler.removeCallbacksAndMessages(null);
                    for (int i = 0; i < trackViews.length; i++) {
                        if (trackViews[i] != null) {
                            trackViews[i].setVisibility(View.GONE);
                        }
                    }
                    // Example: a DOWN at raw (500, 800) with local (460, 760) gives offsets (40,
                    // 40); a later pointer at local x 300 then maps to screen x 340, and with
                    // pointSize 72 to a window x of 340 - 36 = 304.
                    offsetX = motionEvent.getRawX() - motionEvent.getX();
                    offsetY = motionEvent.getRawY() - motionEvent.getY();
                    if (!FensaBexUtil.shouldHideTouchPoint()) {
                        trackViews[0].setVisibility(View.VISIBLE);
                        // The first finger uses raw coordinates directly, so its ball is centered
                        // on it.
                        trackParams[0].x = (int) (motionEvent.getRawX() * getScaledX(motionEvent) - pointHalfSize + 0.0f);
                        trackParams[0].y = (int) (motionEvent.getRawY() * getScaledY(motionEvent) - pointHalfSize);
                        if (windowManager != null && trackViews[0].isAttachedToWindow()) {
                            windowManager.updateViewLayout(trackViews[0], trackParams[0]);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Assumes the newly added pointer is the last in the event, so its index
                    // equals pointerCount - 1 and selects the slot.
                    int index= motionEvent.getPointerCount() - 1;
                    if (trackViews[index]==null){
                        trackViews[index] = createTrackView();
                        // removeTrackViews clears views but keeps params, so a recreated view
                        // reuses its stored params, moved under the new finger.
                        if (trackParams[index] == null) {
                            trackParams[index] = createTrackParams();
                            trackParams[index].flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                        }
                        // Local coordinates plus the DOWN offsets give screen coordinates, and
                        // half the ball size is subtracted to center it.
                        trackParams[index].x = (int) ((motionEvent.getX(index) + offsetX) * getScaledX(motionEvent) - pointHalfSize + 0.0f);
                        trackParams[index].y = (int) ((motionEvent.getY(index) + offsetY) * getScaledY(motionEvent) - pointHalfSize);
                        if (this.windowManager != null) {
                            // A new view is attached with addView, while an existing slot below is
                            // only shown and moved with updateViewLayout.
                            windowManager.addView(trackViews[index], trackParams[index]);
                            displayedCount++;
                            LogUtils2.debug("TouchFeedBackManager", "oneTrackBallAdded: count = " + displayedCount);
                        }
                        break;
                    }
                    trackViews[index].setVisibility(View.VISIBLE);
                    trackParams[index].x = (int) ((motionEvent.getX(index) + offsetX) * getScaledX(motionEvent) - pointHalfSize + 0.0f);
                    trackParams[index].y = (int) ((motionEvent.getY(index) + offsetY) * getScaledY(motionEvent) - pointHalfSize);
                    if (this.windowManager != null && trackViews[index].isAttachedToWindow()) {
                        windowManager.updateViewLayout(trackViews[index], trackParams[index]);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int pointerCount = motionEvent.getPointerCount();
                    // Capped at the array length so that more than ten pointers do not index past
                    // the slots.
                    pointerCount = Math.min(pointerCount, trackViews.length);
                    for (int i = 0; i < pointerCount; i++) {
                        // Hidden or detached balls are skipped, so a ball already hidden after a
                        // POINTER_UP is not moved.
                        if (trackViews[i]==null ||!trackViews[i].isAttachedToWindow()||trackViews[i].getVisibility()!=View.VISIBLE){
                            continue;
                        }
                        trackParams[i].x = (int) ((motionEvent.getX(i) + offsetX) * getScaledX(motionEvent) - pointHalfSize + 0.0f);
                        trackParams[i].y = (int) ((motionEvent.getY(i) + offsetY) * getScaledY(motionEvent) - pointHalfSize);
                        if (this.windowManager != null) {
                            windowManager.updateViewLayout(trackViews[i], trackParams[i]);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    int appearCount=motionEvent.getPointerCount();
                    int liftedIndex = motionEvent.getActionIndex();
                    int remainCount = appearCount - 1;
                    // Positions of the remaining pointers are captured now because the delayed
                    // runnables below do not read the event.
                    int[] newX = new int[remainCount];
                    int[] newY = new int[remainCount];
                    for (int j = 0; j < remainCount; j++) {
                        // Skips the lifted pointer: with three pointers and liftedIndex 1, newX[0]
                        // comes from pointer 0 and newX[1] from pointer 2.
                        int src = j < liftedIndex ? j : j + 1;
                        newX[j] = (int) ((motionEvent.getX(src) + offsetX) * getScaledX(motionEvent) - pointHalfSize + 0.0f);
                        newY[j] = (int) ((motionEvent.getY(src) + offsetY) * getScaledY(motionEvent) - pointHalfSize);
                    }
                    // Hide the ball of the lifted pointer, then realign the remaining ones
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The last slot is hidden, not the lifted pointer's slot; the 150 ms
                            // runnable then moves the remaining balls in slots 0 to remainCount -
                            // 1 under the fingers still down.
                            if (trackViews[appearCount-1]!=null){
                                trackViews[appearCount-1].setVisibility(View.GONE);
                            }
                        }
                    },100l);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int pointerCount2=remainCount;
                            for (int i=0;i<pointerCount2;i++){
                                if (trackViews[i] == null || !trackViews[i].isAttachedToWindow() ||trackViews[i].getVisibility()!=View.VISIBLE){
                                    continue;
                                }
                                trackParams[i].x = newX[i];
                                trackParams[i].y = newY[i];
                                if (windowManager!=null){
                                    windowManager.updateViewLayout(trackViews[i], trackParams[i]);
                                }
                            }
                        }
                    },150l);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Hiding is delayed 150 ms, and a DOWN that arrives sooner cancels it through
                    // removeCallbacksAndMessages.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int i=0;i<trackViews.length;i++){
                                if (trackViews[i] == null || trackViews[i].getVisibility()!=View.VISIBLE) {
                                    continue;
                                }
                                trackViews[i].setVisibility(View.GONE);
                            }
                        }
                    },150l);
                    break;
            }
            // Events are never reported as consumed.
            return false;
        }
        return false;
    }

    private void registerInputMonitor() {
        // monitorRegistered stays false if construction or registration throws, so a later call
        // retries.
        if (!monitorRegistered) {
            try {
                if (inputMonitor == null) {
                    inputMonitor = new FtInputMonitorUtil(context);
                }
                inputMonitor.registerInputMoniter(inputListener);
                monitorRegistered = true;
            } catch (Exception e) {
                LogUtils2.error("TouchFeedBackManager", "registerHookEvents: " + e);
            }
        }
    }

    /**
     * Initialized with the instance before the constructor body runs, so it exists whenever
     * registerInputMonitor runs.
     */
    private final FtInputMonitorUtil.MonitorInputListener inputListener = this::onInputEvent;

    private void removeTrackViews() {
        int count = 0;
        displayedCount = 0;
        if (trackViews != null) {
            for (int i = 0; i < trackViews.length; i++) {
                TextView childView = trackViews[i];
                if (childView != null && childView.isAttachedToWindow()) {
                    windowManager.removeView(childView);
                    count++;
                }
                // Every slot is nulled, including detached ones, while trackParams keeps its
                // entries for reuse.
                trackViews[i] = null;
            }
            LogUtils2.debug("TouchFeedBackManager", "removeDisplayedTracks: count = " + count);
        }
    }

    private void computePointSize() {
        try {
            // The ball size is the width of the decoded touch_point drawable; the bitmap is needed
            // only for measuring and is recycled right away.
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.touch_point);
            if (bm != null) {
                pointSize = bm.getWidth();
                pointHalfSize = pointSize / 2;
                bm.recycle();
            } else {
                // A null bitmap, like an exception, falls back to a size chosen from the screen
                // width.
                computePointSizeByDisplay();
            }
        } catch (Exception e) {
            computePointSizeByDisplay();
            LogUtils2.debug("TouchFeedBackManager", "setPointWidth Exception -> e = " + e);
        }
    }

    // Fallback ball size chosen from the screen width
    private void computePointSizeByDisplay() {
        // Metrics are fetched once and cached in displayMetrics.
        if (displayMetrics == null) {
            displayMetrics = MultiWindowManager.getInstance(context).getMetrics2();
        }
        int i = displayMetrics.widthPixels;
        // Widths 480, 540, 800, 854 and 960 give 36; 1080 and 1920 give 72; 1440 and 2560 give 92;
        // any other width gives 52. For example, 1920 fails the first test, is neither 1080 nor
        // 1440, matches 1920 and reaches the 72 branch.
        if (i != 480 && i != 540 && i != 800 && i != 854 && i != 960) {
            if (i != 1080) {
                if (i == 1440) {
                    pointSize = 92;
                    pointHalfSize = pointSize / 2;
                    return;
                }
                if (i != 1920) {
                    if (i != 2560) {
                        pointSize = 52;
                        pointHalfSize = pointSize / 2;
                        return;
                    }
                    pointSize = 92;
                    pointHalfSize = pointSize / 2;
                    return;
                }
            }
            pointSize = 72;
            pointHalfSize = pointSize / 2;
            return;
        }
        pointSize = 36;
        pointHalfSize = pointSize / 2;
    }

    private void addTrackView() {
        // Clears earlier slots first so repeated shows do not stack windows, and sizes the ball
        // before createTrackParams reads pointSize.
        removeTrackViews();
        computePointSize();
        TextView trackView = createTrackView();
        WindowManager.LayoutParams params = createTrackParams();
        windowManager.addView(trackView, params);
        displayedCount++;
        LogUtils2.debug("TouchFeedBackManager", "oneTrackBallAdded: count = " + displayedCount + " onShowRecordTrackView");
        // The ball starts hidden and is shown on the next ACTION_DOWN.
        trackView.setVisibility(View.GONE);
        trackViews[0]=trackView;
        trackParams[0]=params;
        // Set after addView, so the flag reaches the window with the first updateViewLayout call
        // from handleTouch.
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    }

    private void unregisterInputMonitor() {
        if (monitorRegistered) {
            inputMonitor.unRegisterInputMoniter();
            monitorRegistered = false;
            // Dropping the monitor makes the next registerInputMonitor build a new one.
            inputMonitor =null;
        }
    }

    public void showRecordTrackView() {
        // The Key_Switch_Record_Track preference defaults to true when unset.
        if (FensaBexPrefs.getBoolean2(context,"Key_Switch_Record_Track",true)){
            addTrackView();
            registerInputMonitor();
            enabled=true;
        }
    }

    public void hideRecordTrackView(){
        // Acts only after showRecordTrackView has set enabled.
        if (enabled){
            removeTrackViews();
            unregisterInputMonitor();
            enabled=false;
        }
    }
}
