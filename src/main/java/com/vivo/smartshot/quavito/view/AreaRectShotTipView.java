/*
 * Draws a full-screen dimming mask with a see-through window for a rectangle, plus hint text that
 * fades in and out, and lets the user drag one horizontal edge of that window with a finger.
 * setInitRect must be called first: it records the fixed anchor initTop, lays out and places the
 * hint, and stores the rect; until then onDraw paints only the mask colour and touches are
 * refused. Move events go through updateRectFromTouch, which follows one tracked pointer, clamps
 * it between the screen top and limitBottom, and starts the hint fade-out once the summed drag
 * exceeds the touch slop. Lifting the finger reports the rect through
 * DistanceListener.onRectConfirmed, while cancel or outside events report onCancelled. The show
 * and hide animators are kept in fields from their start to their end, so either can be cancelled
 * by the other or on detach.
 */
package com.vivo.smartshot.quavito.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;

import com.vivo.smartshot.R;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.FensaBexUtil;

public class AreaRectShotTipView extends View {
    private final String tag = "AreaRectShotTipView";
    /**
     * Kept in 0..1 by setMaskAlpha, which also derives maskColor from it.
     */
    private float maskAlpha = 0;
    private int maskColor;
    /**
     * Null until setInitRect or setRect runs; the caller's Rect object is held and changed in
     * place, not copied.
     */
    private Rect rect;
    private boolean removing = false;
    private Animator showAnimator;
    private Animator hideAnimator;
    private boolean hintVisible;
    /**
     * DST_OUT keeps only the part of the destination not covered by the source, so drawing rect
     * with maskPaint removes the mask colour inside it.
     */
    private final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private final Paint maskPaint = new Paint();
    private DistanceListener distanceListener;
    private final String hintText = getContext().getString(R.string.area_shot_hint);
    private final int hintPadding = getContext().getResources().getDimensionPixelSize(R.dimen.hint_text_padding);
    private StaticLayout hintLayout;
    private float hintY;
    /**
     * 8dp in pixels, e.g. 24 px at density 3.
     */
    private final float touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources().getDisplayMetrics());
    private final TextPaint hintPaint = new TextPaint();
    /**
     * Lowest y a downward drag may reach; computed once in initView from the real screen height.
     */
    private int limitBottom;
    /**
     * Edge the drag pivots on: fingers above it move rect.top, fingers below it move rect.bottom.
     */
    private int initTop;
    /**
     * Sum of absolute per-event edge movement, so dragging back and forth also adds up toward
     * touchSlop.
     */
    private int movedDistance;
    /**
     * Set when the fade-out starts so updateRectFromTouch asks for it only once.
     */
    private boolean hiding;
    private Context context;
    private boolean touchFinished;
    /**
     * Pointers present at the last ACTION_DOWN or ACTION_POINTER_DOWN; read on ACTION_UP.
     */
    private int pointerCount;
    // ACTION_POINTER_DOWN pointerId
    private int activePointerId = -1;
    /**
     * Y of the last dragged edge, or -1 before any drag; used to re-pick a pointer when the
     * tracked one is gone.
     */
    private int lastDragY = -1;

    public AreaRectShotTipView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public AreaRectShotTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private float getHintTextSize() {
        return getContext().getResources().getDimension(R.dimen.hint_text_size);
    }

    /**
     * Fades the hint from its current alpha to 0 in 250 ms, so a half-shown hint at alpha 128
     * fades 128 to 0 rather than jumping; a running show animation is cancelled first so the two
     * do not fight over the alpha.
     */
    private void animateTextHide() {
        if (hideAnimator != null && hideAnimator.isRunning()) {
            return;
        }

        LogUtils2.debug(tag, "animateTextHide");

        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
            showAnimator = null;
        }

        hiding = true;
        // This local shadows the field; the field is set only in onAnimationStart.
        ValueAnimator hideAnimator = ValueAnimator.ofInt(hintPaint.getAlpha(), 0);
        hideAnimator.setDuration(250);
        hideAnimator.setInterpolator(new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f));
        hideAnimator.addUpdateListener(this::updateHideAlpha);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                AreaRectShotTipView.this.hideAnimator = animation;
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // Identity check so the end of an older animator cannot clear the field of a newer
                // one.
                if(AreaRectShotTipView.this.hideAnimator == animation) {
                    AreaRectShotTipView.this.hideAnimator = null;
                }
                hintVisible = false;
            }
        });
        hideAnimator.start();
    }

    /**
     * Fades the hint alpha from 0 to 255 in 250 ms; triggered on each attach to a window.
     */
    private void animateTextShow() {
        LogUtils2.debug(tag, "animateTextShow");

        ValueAnimator showAnimator = ValueAnimator.ofInt(0, 255);
        showAnimator.setDuration(250);
        showAnimator.setInterpolator(new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f));
        showAnimator.addUpdateListener(this::updateShowAlpha);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                AreaRectShotTipView.this.showAnimator = animation;
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                if(AreaRectShotTipView.this.showAnimator == animation) {
                    AreaRectShotTipView.this.showAnimator = null;
                }
            }
        });
        showAnimator.start();
    }

    /**
     * Picks the id of the pointer whose y is closest to bottomY. Any pointer counts, however far
     * it lies; -1 is returned only when there is none. With bottomY 1000 and pointers at 300 and
     * 900, the one at 900 wins (distance 100 against 700).
     */
    private int findActivePointer(MotionEvent event, float bottomY) {
        int pointerCount = event.getPointerCount();
        int activePointerId = -1;
        float minDistance = Float.MAX_VALUE;
        for(int i = 0; i < pointerCount; i++) {
            // The comparison is strict, so on a tie the earlier pointer index keeps the win.
            if(Math.abs(event.getY(i) - bottomY) < minDistance) {
                minDistance = Math.abs(event.getY(i) - bottomY);
                activePointerId = event.getPointerId(i);
            }
        }
        return activePointerId;
    }

    private void initView() {
        maskPaint.setColor(Color.BLACK);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(xfermode);

        hintPaint.setTextSize(getHintTextSize());
        hintPaint.setColor(Color.WHITE);
        // Starts transparent so the hint appears only through animateTextShow.
        hintPaint.setAlpha(0);

        hintVisible = true;
        touchFinished = false;

        // limitBottom is the real screen height less a bottom inset, e.g. 2400 minus an inset of
        // 100 gives 2300; with no navigation bar insets the full height is used.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point realSize = new Point();
        wm.getDefaultDisplay().getRealSize(realSize);
        Insets navigationBarInsets = FensaBexUtil.getNavigationBarInsets(wm);
        if (navigationBarInsets == null) {
            limitBottom = realSize.y;
        } else {
            // These three checks decide whether the mode-specific navigation height or the inset
            // bottom is subtracted.
            boolean hasBar = FensaBexUtil.isLauncherTaskBarShowForOthers(context)
                && !FensaBexUtil.isLauncherTaskBarVisibleForOthers(context)
                && !FensaBexUtil.isButtonNavigation(context);
            limitBottom = realSize.y - (hasBar ?
                    FensaBexUtil.getNavigationHeightForMode(context) : navigationBarInsets.bottom);
        }
        LogUtils2.debug(tag, "initView: screenSize " + realSize + " limitBottom " + limitBottom);
    }

    private void updateHideAlpha(ValueAnimator animation) {
        int alpha = (int) animation.getAnimatedValue();
        hintPaint.setAlpha(alpha);
        invalidate();
    }

    private void updateShowAlpha(ValueAnimator animation) {
        int alpha = (int) animation.getAnimatedValue();
        hintPaint.setAlpha(alpha);
        invalidate();
    }

    /**
     * Without a current pointer (id -1 or lifted) it picks the pointer nearest the last dragged
     * edge, or rect.bottom before any drag, and leaves the rect unchanged for this event.
     */
    private void updateRectFromTouch(MotionEvent event) {
        if(rect == null) {
            return;
        }
        int pointerIndex = event.findPointerIndex(activePointerId);
        if(pointerIndex == -1) {
            if(lastDragY == -1) {
                activePointerId = findActivePointer(event, rect.bottom);
            } else {
                activePointerId = findActivePointer(event, lastDragY);
            }
            return;
        }
        int y = (int) event.getY(pointerIndex);
        int distance;
        // Crossing initTop flips which edge moves and resets the other to initTop. With initTop
        // 500 and bottom 800, a finger at 900 sets bottom 900 (distance 100); then at 300 it sets
        // top 300 (distance 200 from top 500) and bottom back to 500. A finger exactly on initTop
        // moves nothing.
        if(y < initTop) {
            // 上方向拖动矩形
            int finalY = Math.max(y, 0);
            distance = Math.abs(rect.top - finalY);
            movedDistance += distance;
            rect.top = finalY;
            rect.bottom = initTop;
            lastDragY = finalY;
        } else if(y > initTop){
            // 下方向拖动矩形
            int finalY = Math.min(y, limitBottom);
            distance = Math.abs(rect.bottom - finalY);
            movedDistance += distance;
            rect.bottom = finalY;
            rect.top = initTop;
            lastDragY = finalY;
        }
        invalidate();

        // Once the summed movement passes the slop, the hint fades out while the rect keeps
        // following the finger.
        if(hintVisible && !hiding && movedDistance > touchSlop) {
            animateTextHide();
        }
    }

    public float getMaskAlpha() {
        return maskAlpha;
    }

    public Rect getRect() {
        return rect;
    }

    public boolean isRemoving() {
        return removing;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so re-attaching fades the hint in again from 0.
        animateTextShow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any running fade so it cannot keep updating and redrawing this detached view.
        if(showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
            showAnimator = null;
        }
        if(hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
            hideAnimator = null;
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // The mask colour is painted first so the DST_OUT rectangle drawn next has colour to
        // remove.
        canvas.drawColor(maskColor);
        if(rect == null) {
            return;
        }
        canvas.drawRect(rect, maskPaint);
        if(hintVisible && hintLayout != null) {
            canvas.save();
            // Only a vertical shift: the layout is centred across a width equal to rect.width()
            // starting at the view's left edge.
            canvas.translate(0, hintY);
            hintLayout.draw(canvas);
            canvas.restore();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
            // Returning false when no rect is set leaves the gesture unconsumed; every other path
            // returns true.
            int action = event.getActionMasked();
            if(rect == null) {
                LogUtils2.debug(tag, "onTouchEvent: mRect is null, action: " + action);
                return false;
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    LogUtils2.debug(tag, "onTouchEvent: ACTION_DOWN ");
                    pointerCount = event.getPointerCount();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A new finger takes over whichever pointer is now nearest the bottom edge.
                    activePointerId = findActivePointer(event, rect.bottom);
                    pointerCount = event.getPointerCount();
                    LogUtils2.debug(tag, "onTouchEvent: ACTION_POINTER_DOWN count " + pointerCount);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    LogUtils2.debug(tag, "onTouchEvent: ACTION_POINTER_UP");
                    break;
                case MotionEvent.ACTION_UP:
                    LogUtils2.debug(tag, "onTouchEvent: ACTION_UP");
                    // The first ACTION_UP always confirms; later ones confirm again only if the
                    // last down had more than one pointer, otherwise they count as a click.
                    if(!touchFinished || pointerCount > 1) {
                        touchFinished = true;
                        if (distanceListener != null) {
                            distanceListener.onRectConfirmed(rect);
                        } else {
                            LogUtils2.error(tag, "onTouchEvent: listener is null!");
                        }
                    } else {
                        performClick();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // After confirmation moves are still consumed but no longer change the rect.
                    if(touchFinished) {
                        LogUtils2.debug(tag, "onTouchEvent: ACTION_MOVE done ");
                        return true;
                    }
                    updateRectFromTouch(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    LogUtils2.debug(tag, "onTouchEvent: action " + action);
                    if (distanceListener != null) {
                        distanceListener.onCancelled(context);
                    }
                    break;
                default:
                    LogUtils2.debug(tag, "onTouchEvent: else action " + action);
                    break;
            }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Lowering maskPaint alpha makes DST_OUT remove less, so the window fills back toward the mask
     * colour as the hint fades; Paint alpha runs 0..255.
     */
    public void setAlphaForDisappear(int alpha) {
        hintPaint.setAlpha(alpha);
        maskPaint.setAlpha(alpha);
        invalidate();
    }

    public void setInitRect(Rect rect) {
        int statusBarHeight = FensaBexUtil.getStatusBarHeight(getContext());
        initTop = rect.top;
        // The hint is wrapped at the rect's width and centred within it.
        hintLayout = StaticLayout.Builder.obtain(hintText, 0, hintText.length(), hintPaint, rect.width())
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .build();
        // Default place is above the rect. Example: top 300, padding 20, text height 60 gives 220,
        // kept if the status bar is under 220; with top 100 it gives 20, so the text goes below
        // the rect (bottom 900 gives hintY 920) if bottom plus 80 fits above limitBottom.
        int topY = rect.top - hintPadding - hintLayout.getHeight();
        if(topY < statusBarHeight) {
            // 默认放在框框上方的hint不能完全显示
            if(rect.bottom + hintPadding + hintLayout.getHeight() > limitBottom) {
                // 框框超过屏幕太长，文字放在框框正中
                hintY = (rect.bottom + rect.top)/ 2.0f;
                // Only the centred case switches to a separate hint colour.
                hintPaint.setColor(getContext().getColor(R.color.area_shot_tip_view_hint_color));
            } else {
                hintY = rect.bottom + hintPadding;
            }
        } else {
            hintY = topY;
        }
        // The hint was placed from the unclipped rect; setRect may still pull rect.bottom up.
        setRect(rect);
    }

    public void setIsRemoving(boolean removing) {
        this.removing = removing;
    }

    public void setMaskAlpha(float maskAlpha) {
        // Values outside 0..1 are ignored and the previous colour stays.
        if(maskAlpha < 0 || maskAlpha > 1) {
            return;
        }
        this.maskAlpha = maskAlpha;
        int color = getContext().getColor(R.color.area_shot_mask_layer);
        int alpha = (Color.alpha(color) & 0xFF);
        // Shifting left then unsigned right by 8 clears the alpha byte and keeps RGB.
        color = ((color << 8) >>> 8);
        // Example: resource alpha 153 and maskAlpha 0.5 give 76, moved back into the top byte.
        alpha = (int) (alpha * maskAlpha) << 24;
        maskColor = color | alpha;
        invalidate();
    }

    public void setOnDistanceUpdateListener(DistanceListener listener) {
        distanceListener = listener;
    }

    /**
     * In portrait, rect.bottom is clamped to the real screen height less the navigation bar
     * height, changing the caller's Rect too.
     */
    public void setRect(Rect rect) {
        this.rect = rect;
        if (!FensaBexUtil.isLandscape(getContext())) {
            // 横屏模式不做边界限制
            Point screenRealSize = FensaBexUtil.getRealScreenSize(getContext());
            int maxBottom = screenRealSize.y - FensaBexUtil.getNavigationBarHeight(getContext());
            this.rect.bottom = Math.min(this.rect.bottom, maxBottom);
        }
        invalidate();
    }

    /**
     * onRectConfirmed is sent on ACTION_UP with the live rect; onCancelled on ACTION_CANCEL or
     * ACTION_OUTSIDE with the view's context.
     */
    public interface DistanceListener {
        void onRectConfirmed(Rect rect);
        void onCancelled(Context context);
    }
}
