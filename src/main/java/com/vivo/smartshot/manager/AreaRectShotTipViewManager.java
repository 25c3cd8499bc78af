/*
 * Shows a full-screen overlay for picking a horizontal band of the screen, then starts an area
 * shot for the chosen rectangle. `init` sets the window service, the layout params, the screen
 * size, the foreground dump info and the horizontal bounds. `setStartAndDownPoint` sets the
 * vertical bounds and the gesture type, and `addTipView` then adds the overlay window and fades it
 * in. The view reports back through `onRectConfirmed` or `onCancelled`. Confirmation launches an
 * `AreaShotter` and schedules dismissal, while clicks, HOME/BACK, an incoming-call event or an
 * `AreaShotInEvent` tear the overlay down. The list `tipViews` tracks added views so stale ones
 * can be removed, and views not yet attached are flagged and removed as soon as they attach.
 */
package com.vivo.smartshot.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;

import com.vivo.smartshot.LayoutParamsProvider;
import com.vivo.smartshot.R;
import com.vivo.smartshot.quavito.view.AreaRectShotTipView;
import com.vivo.smartshot.event.UnexpectedEventType;
import com.vivo.smartshot.foregroundtask.ForegroundDumpInfo;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.utils.FensaBexUtil;
import log.FensaBexLog;
import com.vivo.vdc.FensaBexEventParams;

import app.analytics.EventReporter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.shot.info.ForegroundDumpPresenter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import quavito.AreaShotter;

import events.AreaShotInEvent;
import events.UnexpectedEvent;

public class AreaRectShotTipViewManager
        implements View.OnKeyListener, View.OnClickListener, AreaRectShotTipView.DistanceListener {

    private static final String TAG = "AreaRectShotTipViewManager";
    /**
     * Gesture kinds: DOWN (2) means one point was given and DOWN_UP (1) means two. `init` resets
     * the type to 0, and with 0 `onRectConfirmed` launches nothing.
     */
    private static final int GESTURE_TYPE_DOWN = 2;
    private static final int GESTURE_TYPE_DOWN_UP = 1;
    /**
     * When set, `addTipView` registers this object as the view's distance listener and tries to
     * hand the ongoing gesture's touches to the new view.
     */
    private IBinder inputToken;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * The real screen size gives the default right bound and the overlay window's width and
     * height.
     */
    private Point screenSize;
    /**
     * `left`/`right` come from `init`, and `top`/`bottom` come from `setStartAndDownPoint`.
     * `addTipView` requires both spans to be nonzero.
     */
    private int left;
    private int right;
    private int top;
    private int bottom;
    /**
     * Every view added by `addTipView` stays here until it is removed from the window or flagged
     * as removing.
     */
    private final List tipViews = new ArrayList<>();
    /**
     * The current overlay view. `onQuaviToInEvent` clears it, so animation and callback code
     * re-checks it for null.
     */
    private volatile AreaRectShotTipView tipView;
    private WeakReference contextRef;
    private int gestureType;
    /**
     * Built in `init` and passed to `AreaShotter` for rectangle requests. It is cleared on
     * `AreaShotInEvent`.
     */
    private ForegroundDumpInfo dumpInfo;
    /**
     * The pending delayed dismissal posted on `tipView`. It is cancelled before a new one is
     * posted, so at most one is tracked.
     */
    private Runnable dismissRunnable;
    private Method requestTouchMethod;

    private AreaRectShotTipViewManager() {
    }

    /**
     * Holder idiom: the instance is created when `InstanceHolder` is first initialised, and JVM
     * class initialisation makes that one-time.
     */
    public static AreaRectShotTipViewManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ForegroundDumpInfo getDumpInfo() {
        return dumpInfo;
    }

    public void init(Context context) {
        contextRef = new WeakReference<>(context);
        // The reference is read back at once, so it is null only when a null context was passed.
        Context mContext = (Context) this.contextRef.get();
        if (mContext == null) {
            return;
        }
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = LayoutParamsProvider.getInstance().getLayoutParams();
        screenSize = FensaBexUtil.getRealScreenSize(mContext);
        ForegroundDumpPresenter foregroundDumpPresenter = new ForegroundDumpPresenter(mContext);
        dumpInfo = foregroundDumpPresenter.buildDumpInfo();
        FensaBexLog.info(TAG, "init: category=" + dumpInfo.getCategory());
        left = 0;
        right = screenSize.x;
        gestureType = 0;
        Insets navInset = FensaBexUtil.getNavigationBarInsets(windowManager);
        if (navInset != null) {
            FensaBexLog.info(TAG, "init: navigationInset " + navInset.left + ";" + navInset.right);
            // A left inset takes precedence over a right one. Example: width 1080 with right inset
            // 126 gives `right` = 954, and `left` always stays 0.
            if (navInset.left != 0) {
                right = screenSize.x - navInset.left;
            } else if (navInset.right != 0) {
                right = screenSize.x - navInset.right;
            }
        }
    }

    /**
     * With one point the band ends at that point and extends upward by the `area_shot_rect_short`
     * dimension. Example: point 1500 with a 300 px dimension gives top 1200, bottom 1500. With two
     * points they are taken as top and bottom unsorted; `makeRect` orders them later. Any other
     * length changes nothing.
     */
    public void setStartAndDownPoint(float[] points) {
        if (points.length == 1) {
            FensaBexLog.info(TAG, "setStartAndDownPoint: " + points[0]);
            gestureType = GESTURE_TYPE_DOWN;
            bottom = (int) points[0];
            Context context = (Context) contextRef.get();
            // If the context is gone, `top` keeps its previous value while `bottom` and the
            // gesture type are still updated.
            if (context != null) {
                float systemGestureExclusionBottomOffset = context
                        .getResources().getDimension(R.dimen.area_shot_rect_short);
                top = (int) (bottom - systemGestureExclusionBottomOffset);
            }
        } else if (points.length == 2) {
            FensaBexLog.info(TAG, "setStartAndDownPoint: " + points[0] + "-" + points[1]);
            gestureType = GESTURE_TYPE_DOWN_UP;
            top = (int) points[0];
            bottom = (int) points[1];
        }
    }

    /**
     * Spans the full horizontal bounds from `init`. Unlike `makeRect`, it does not order the two
     * vertical values.
     */
    public Rect buildRect(float[] points) {
        return new Rect(left, (int) points[0], right, (int) points[1]);
    }

    /**
     * Arguments are paired as (i, i2) horizontal and (i3, i4) vertical, each pair sorted. Example:
     * makeRect(0, 954, 1500, 1200) gives Rect(0, 1200, 954, 1500).
     */
    private Rect makeRect(int i, int i2, int i3, int i4) {
        return new Rect(
                Math.min(i, i2), Math.min(i3, i4), Math.max(i, i2), Math.max(i3, i4));
    }

    /**
     * A null rect requests type 3 with no rect or dump info; otherwise type 2 carries the rect and
     * dump info. The values are also stored in the static event params, and one analytics event is
     * reported.
     */
    private void launchQuaviTo(Rect rect) {
        FensaBexLog.info(TAG, "launchQuaviTo: gestureType " + this.gestureType + " isRectNull " + (rect == null));
        if (rect == null) {
            FensaBexEventParams.AREA_SHOT_LENGTH.setValue("");
        } else {
            FensaBexEventParams.AREA_SHOT_LENGTH.setValue(String.valueOf(rect.height()));
        }
        if (this.gestureType == GESTURE_TYPE_DOWN) {
            FensaBexEventParams.LAUNCH_AREA_SHOW_WAY.setValue("3");
            FensaBexEventParams.AREA_SHOT_WAY.setValue("2");
        } else if (this.gestureType == GESTURE_TYPE_DOWN_UP) {
            FensaBexEventParams.LAUNCH_AREA_SHOW_WAY.setValue("2");
            FensaBexEventParams.AREA_SHOT_WAY.setValue("1");
        }
        HashMap<String, String> hashMap = new HashMap<>(1);
        FensaBexEventParams eventParams = FensaBexEventParams.AREA_SHOT_LENGTH;
        String value = eventParams.getValue();
        // Length is reported only for two-point gestures. Example: a DOWN_UP rect of height 300
        // reports length "300" with way "1".
        if (this.gestureType == GESTURE_TYPE_DOWN_UP && !TextUtils.isEmpty(value)) {
            hashMap.put(eventParams.getName(), value);
        }
        eventParams = FensaBexEventParams.AREA_SHOT_WAY;
        hashMap.put(eventParams.getName(), eventParams.getValue());
        EventReporter.report("A346|10032", hashMap);
        AreaShotter areaShotter = new AreaShotter();
        if (rect == null) {
            areaShotter.setRequestType(3);
        } else {
            areaShotter.setRequestType(2);
            areaShotter.setRect(rect);
            areaShotter.setDumpInfo(getDumpInfo());
        }
        Context context = (Context) contextRef.get();
        // If the context has been collected, the parameters are still recorded and reported, but
        // nothing is launched.
        if (context != null) {
            areaShotter.launch(context);
        }
    }

    @Override
    public void onClick(View view) {
        FensaBexLog.info(TAG, "onClickTipView: " + view);
        // The clicked view fades out and is removed when the fade ends.
        removeViewWithAnimator((AreaRectShotTipView) view);
        FensaBexApp.getInstance().stopFloatMainWindow();
    }

    /**
     * Cancels the pending dismissal, fades out the current view and drops every other tracked
     * view. It then stops listening for events, but leaves `tipView` set.
     */
    public void dismissTipView() {
        if (dismissRunnable != null && tipView != null) {
            tipView.removeCallbacks(dismissRunnable);
            dismissRunnable = null;
        }
        removeViewWithAnimator(tipView);
        // Removing it from the list first keeps `clearTipViewList` from tearing it down instantly,
        // so the fade can finish and remove it at its end.
        tipViews.remove(tipView);
        clearTipViewList();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onQuaviToInEvent(AreaShotInEvent quaviToInEvent) {
        FensaBexLog.info(TAG, "onQuaviToInEvent");
        if (tipView != null && windowManager != null) {
            if (dismissRunnable != null) {
                tipView.removeCallbacks(dismissRunnable);
                dismissRunnable = null;
            }
            // A view not yet attached stays in the list, and `clearTipViewList` then flags it so
            // the attach listener removes it.
            if (tipView.isAttachedToWindow()) {
                removeTipView(tipView);
            }
            tipView = null;
            dumpInfo = null;
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            int tipViewCount = tipViews.size();
            FensaBexLog.info(TAG, "tipViewCount = " + tipViewCount);
            if (tipViewCount > 0) {
                clearTipViewList();
            }
        }
    }

    @Subscribe
    public void onUnExpectedEvent(UnexpectedEvent unexpectedEvent) {
        FensaBexLog.info(TAG, "onUnExpectedEvent: " + unexpectedEvent);
        UnexpectedEventType eventType = unexpectedEvent.getType();
        if (eventType == null) {
            return;
        }
        if (eventType == UnexpectedEventType.INCALL_COMMING) {
            dismissTipView();
        }
    }

    @Override
    public void onRectConfirmed(Rect rect) {
        FensaBexLog.info(TAG, "onLongPressUp: " + rect);
        // An empty rect dismisses the overlay without launching a shot.
        if (rect.isEmpty()) {
            FensaBexLog.info(TAG, "resultIsEmpty");
            dismissTipView();
            return;
        }
        if (this.gestureType == GESTURE_TYPE_DOWN) {
            // Only the vertical edges are compared. An unchanged one-point band fades out and then
            // launches with no rect (type 3); a moved one launches with the rect.
            if (top == rect.top && bottom == rect.bottom) {
                animateOutToQuaviTo();
            } else {
                launchQuaviTo(rect);
            }
        } else if (this.gestureType == GESTURE_TYPE_DOWN_UP) {
            launchQuaviTo(rect);
        }
        if (tipView != null) {
            if (dismissRunnable != null) {
                tipView.removeCallbacks(dismissRunnable);
                dismissRunnable = null;
            }
            // Dismissal runs 2400 ms after confirmation and replaces any earlier pending
            // dismissal.
            dismissRunnable = this::dismissTipView;
            tipView.postDelayed(dismissRunnable, 2400);
        }
    }

    @Override
    public void onCancelled(Context context) {
        FensaBexLog.info(TAG, "onCancelPress");
        // With zero height, `addTipView` does nothing until `setStartAndDownPoint` runs again.
        top = 0;
        bottom = 0;
        dismissTipView();
        FensaBexApp.getInstance().stopFloatMainWindow();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        FensaBexLog.info(TAG, "onKey " + keyCode + " " + keyEvent.getAction());
        if ((keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_BACK)
                && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            dismissTipView();
        }
        return true;
    }

    public void addTipView() {
        ValueAnimator valueAnimator;
        Context mContext = (Context) this.contextRef.get();
        // Requires a nonzero width and height, plus the window service and a live context.
        if (this.right - this.left != 0 && this.bottom - this.top != 0) {
            if (this.contextRef != null && this.windowManager != null && mContext != null) {
                // A previous view is replaced. If attached, it is removed now; if not, it is
                // flagged so its attach listener removes it.
                if (this.tipView != null) {
                    AreaRectShotTipView areaRectShotTipView = this.tipView;
                    if (areaRectShotTipView.isAttachedToWindow()) {
                        removeTipView(areaRectShotTipView);
                    } else {
                        FensaBexLog.info(TAG, "setIsRemoving: " + areaRectShotTipView);
                        areaRectShotTipView.setIsRemoving(true);
                    }
                }
                // The flags are OR-ed in, so flags already present on these params are kept.
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                layoutParams.width = screenSize.x;
                layoutParams.height = screenSize.y;
                layoutParams.windowAnimations = 0;
                layoutParams.setTitle("TITLE_AREA_RECT_TIP_VIEW");
                tipView = new AreaRectShotTipView(mContext);
                tipView.setInitRect(makeRect(left, right, top, bottom));
                tipView.setOnKeyListener(this);
                tipView.setOnClickListener(this);
                // Covers a view flagged as removing before its window attached: it is removed as
                // soon as it attaches.
                tipView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {
                        FensaBexLog.info(TAG, "onViewAttachedToWindow: " + view);
                        AreaRectShotTipView tipView1 = (AreaRectShotTipView) view;
                        if (tipView1.isRemoving()) {
                            removeTipView(tipView1);
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View view1) {
                        FensaBexLog.info(TAG, "onViewDetachedFromWindow: " + view1);
                    }
                });
                layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
                FensaBexLog.info(TAG, "addTipView: " + tipView);
                if (inputToken != null) {
                    tipView.setOnDistanceUpdateListener(this);
                    // 添加全局触摸事件代理
                    tipView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // On the first pre-draw this tries to move the live gesture's touches
                            // to the new view. If that fails, it confirms the view's current rect,
                            // or the initial band, at once so the flow still finishes.
                            try {
                                FensaBexLog.info(TAG, "onPreDraw:" + inputToken);
                                boolean result = requestTouchFromGesture(tipView, inputToken);
                                if (!result) {
                                    FensaBexLog.info(TAG, "touch transfer fail.");
                                    Rect rect;
                                    if (tipView.getRect() == null) {
                                        rect = makeRect(left, right, top, bottom);
                                    } else {
                                        rect = tipView.getRect();
                                    }
                                    onRectConfirmed(rect);
                                }
                            } catch (Exception e) {
                                FensaBexLog.info(TAG, "requestTouchFromGestureOrMonitor" + e);
                            }
                            // The listener removes itself so it runs only once. Returning true
                            // lets the frame draw.
                            if (tipView != null) {
                                tipView.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            return true;
                        }
                    });
                }
                // The view is listed before it is added to the window, so the list cleanup paths
                // can find it.
                tipViews.add(tipView);
                windowManager.addView(tipView, layoutParams);
                Insets navigationBarInset = FensaBexUtil.getNavigationBarInsets(windowManager);
                if (navigationBarInset != null && navigationBarInset.left == 0) {
                    tipView.setSystemUiVisibility(1792);
                }
                // Fades the mask from 0 to 1 over 217 ms. The animator is stored as the view's tag
                // so `removeTipView` can cancel it.
                valueAnimator = ValueAnimator.ofFloat(0, 1f);
                valueAnimator.setDuration(217);
                valueAnimator.addUpdateListener(this::onShowAnimationUpdate);
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        if (tipView != null) {
                            tipView.setTag(animator);
                        }
                    }
                });
                valueAnimator.start();
                // Registered once per shown overlay; `dismissTipView` and `onQuaviToInEvent`
                // unregister it.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
            }
        }
    }

    public AreaRectShotTipView getTipView() {
        return tipView;
    }

    private void onShowAnimationUpdate(ValueAnimator mValueAnimator) {
        // Reads the current field rather than the view the animation started for. It cancels if
        // the field has been cleared.
        AreaRectShotTipView currentTipView = tipView;
        if (currentTipView == null) {
            mValueAnimator.cancel();
            return;
        }
        currentTipView.setMaskAlpha((float) mValueAnimator.getAnimatedValue());
    }

    private void onDisappearAnimationUpdate(ValueAnimator valueAnimator) {
        if (tipView == null) {
            valueAnimator.cancel();
            return;
        }
        // The value is an int here because `animateOutToQuaviTo` animates from 255 to 0 with
        // `ofInt`.
        int intValue = (int) valueAnimator.getAnimatedValue();
        tipView.setAlphaForDisappear(intValue);
    }

    /**
     * Removes the window immediately, so callers check `isAttachedToWindow` first or call from the
     * attach callback. Any running animator stored in the tag is cancelled first.
     */
    private void removeTipView(AreaRectShotTipView areaRectShotTipView) {
        FensaBexLog.info(TAG, "removeTipView: " + areaRectShotTipView);
        Animator animator = (Animator) areaRectShotTipView.getTag();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        AreaRectShotTipView mTipView = areaRectShotTipView;
        tipViews.remove(mTipView);
        windowManager.removeView(mTipView);
    }

    private void clearTipViewList() {
        FensaBexLog.info(TAG, "clearTipViewList: count = " + tipViews.size());
        // Each pass removes element 0 through one branch or the other, so the loop ends.
        // Unattached views are flagged so they are removed once they attach.
        while (!tipViews.isEmpty()) {
            AreaRectShotTipView tipView = (AreaRectShotTipView) tipViews.get(0);
            if (tipView.isAttachedToWindow()) {
                removeTipView(tipView);
            } else {
                tipView.setIsRemoving(true);
                tipViews.remove(tipView);
            }
        }
    }

    /**
     * For an attached view, fades the mask from its current alpha to 0 over 217 ms and removes it
     * at the end. An unattached view is flagged and unlisted at once.
     */
    private void removeViewWithAnimator(AreaRectShotTipView areaRectShotTipView) {
        if (areaRectShotTipView == null) {
            return;
        }
        if (areaRectShotTipView.isAttachedToWindow()) {
            FensaBexLog.info(TAG, "removeViewWithAnimator");
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(areaRectShotTipView.getMaskAlpha(), 0);
            valueAnimator.setDuration(217);
            valueAnimator.addUpdateListener(animator -> applyMaskAlpha(areaRectShotTipView, animator));
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Another path may have detached the view during the fade, in which case only
                    // the list entry is dropped.
                    if (areaRectShotTipView.isAttachedToWindow()) {
                        removeTipView(areaRectShotTipView);
                    } else {
                        tipViews.remove(areaRectShotTipView);
                    }
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    areaRectShotTipView.setTag(animator);
                }
            });
            valueAnimator.start();
        } else {
            FensaBexLog.info(TAG, "setIsRemoving-2: " + areaRectShotTipView);
            areaRectShotTipView.setIsRemoving(true);
            tipViews.remove(areaRectShotTipView);
        }
    }

    /**
     * Fades the view through `setAlphaForDisappear` from 255 to 0 over 250 ms, then launches a
     * type 3 shot. With no view, it launches at once.
     */
    private void animateOutToQuaviTo() {
        if (tipView == null) {
            launchQuaviTo(null);
            return;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(255, 0);
        valueAnimator.setDuration(250);
        PathInterpolator pathInterpolator = new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f);
        valueAnimator.setInterpolator(pathInterpolator);
        valueAnimator.addUpdateListener(animator -> onDisappearAnimationUpdate(animator));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (tipView != null) {
                    tipView.setTag(animator);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                FensaBexLog.info(TAG, "animateOutToQuaviToEnd");
                // If `tipView` was cleared during the fade, no shot is launched.
                if (tipView != null) {
                    tipView.setTag(null);
                    launchQuaviTo(null);
                }
            }
        });
        valueAnimator.start();
    }

    private static void applyMaskAlpha(AreaRectShotTipView areaRectShotTipView, ValueAnimator valueAnimator) {
        areaRectShotTipView.setMaskAlpha((float) valueAnimator.getAnimatedValue());
    }

    private abstract static class InstanceHolder {
        private static final AreaRectShotTipViewManager INSTANCE = new AreaRectShotTipViewManager();
    }

    /**
     * Takes effect only for views added afterwards by `addTipView`.
     */
    public void setInputToken(IBinder inputToken) {
        this.inputToken = inputToken;
    }

    // Hidden View API, looked up once by reflection and cached
    private boolean requestTouchFromGesture(View root, IBinder token) {
        // A false result sends `addTipView`'s pre-draw path to confirm the rect immediately.
        if ( token == null) {
            FensaBexLog.error(TAG, "requestTouchFromGestureOrMonitorMethod: null parameter");
            return false;
        }
        try {
            // The lookup happens on the first call. A missing method or failed invoke is logged
            // and yields false.
            if ( requestTouchMethod == null) {
                Method method = View.class.getDeclaredMethod("requestTouchFromGestureOrMonitor", IBinder.class);
                method.setAccessible(true);
                this.requestTouchMethod = method;
            }
            return (boolean) requestTouchMethod.invoke(root, token);
        } catch (Exception e) {
            FensaBexLog.error(TAG, "requestTouchFromGestureOrMonitorMethodError: " + e);
            return false;
        }
    }
}
