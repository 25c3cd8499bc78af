/*
 * Shows a tall image supplied by a BitmapSource inside a vertically scrolling view, with a
 * draggable top bar whose height below the image top is topBarOffset. Touch drags change offsetY
 * or topBarOffset, finger flings and startAutoScroll drive the shared Scroller, and computeScroll
 * turns each scroller step into an offsetY change. limitOffset clamps both values after every
 * change. checkSwipeState sorts the resulting offset into a SwipePosition for the listener and
 * posts auto scroll start and stop events through EventBus. onDraw works out the scale on its
 * first successful draw and reports the visible save range back to the source.
 */
package com.vivo.smartshot.rennebex.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;
import app.scroll.BitmapSource;

import com.vivo.smartshot.R;
import com.vivo.smartshot.utils.MultiWindowManager;
import com.vivo.smartshotsdk.rennebex.global.SwipePosition;
import com.vivo.smartshotsdk.rennebex.global.SwipeState;
import com.vivo.smartshotsdk.rennebex.model.AutoScrollEvent;
import com.vivo.smartshotsdk.rennebex.model.AutoScrollParam;

import config.AppConfig;
import rennebex.RenneBexState;

import static rennebex.RennebexLog.logDebug;
import static rennebex.RennebexLog.logError;
import static rennebex.RennebexLog.logInfo;
import static rennebex.RennebexLog.logVerbose;
import static rennebex.RennebexLog.logWarning;

public class BitmapView extends View {
    private static final String TAG = "BitmapView";
    private Context context;
    /**
     * offsetY is the vertical translation of the content in view pixels: 0 at the top and negative
     * further down the image. scale stays 0 until the first successful onDraw.
     */
    private float scale, offsetY;
    private Point screenSize;
    private Paint bitmapPaint, debugPaint, swipeAreaPaint, borderPaint;
    private VelocityTracker velocityTracker;
    private float lastTouchX, lastTouchY;
    private float downY;
    private boolean touchInTopBar;
    private BitmapSource bitmapSource;
    private boolean touchable;
    private float scrollFriction;
    private float maxVelocity;
    /**
     * Scroller movement since the previous computeScroll frame, added to offsetY.
     */
    private float lastScrollDelta;
    private SwipeState swipeState;
    private float deltaTouchY;
    private SwipePositionListener swipePositionListener;
    private SwipePosition swipePosition;
    private int defaultTipSize;
    /**
     * touchArea is kept in view coordinates by onDraw so that the next ACTION_DOWN can hit-test
     * the top bar. The other rectangles are reused each draw to avoid allocation.
     */
    private RectF topBarHighlightRect, topBarRect, touchArea;
    private Rect handleBounds, topBarRoundedRect;
    private Scroller scroller;
    /**
     * scrollStartY is the last Scroller Y already applied, so each frame adds only the new
     * movement.
     */
    private float topBarOffset, scrollStartY;
    private Drawable barIcon, handleIcon;
    private int bottomTipHeight;
    private float touchSlop;
    private boolean canStartScroll, reachBottomValid;
    private boolean topBarAdjusted = false;
    private boolean viewAutoScroll = true;
    private boolean autoScrollStarted = false;
    /**
     * Set when a touch stops auto scroll; callers read it with isRequestStopAutoScroll.
     */
    private boolean requestStopAutoScroll = false;
    private boolean autoScrollEventSuppressed = false;
    private boolean forceNotifySwipe = false;

    /**
     * constructor
     *
     * @param context
     * @param attrs
     */
    public BitmapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        logInfo(TAG, "BitmapView: constructed with 2 params!");
        // The application context is stored before initState and initPaints run, because both read
        // it for resources.
        this.context = context.getApplicationContext();
        initState(this.context);
        initPaints();
    }

    /**
     * check touch position, whether in top bar
     *
     * @param x
     * @param y
     * @param rect
     */
    private void checkTouchInTopBar(float x, float y, RectF rect) {
        // The hit zone grows by one rect height above and below, tripling its height; e.g. a rect
        // from 100 to 200 accepts touches from 0 to 300.
        RectF expandedRect = new RectF(rect);
        expandedRect.top -= rect.height();
        expandedRect.bottom += rect.height();
        touchInTopBar = expandedRect.contains(x, y);
    }

    /**
     * check whether in the area which is bottom tool bar displayed
     *
     * @return true if the offset is in area which is bottom tool bar displayed
     */
    private boolean isInBottomArea() {
        if (bitmapSource == null || bitmapSource.isRecycled()) {
            logError(TAG, "inBottomArea: Error occurred, invalid BitmapSource!");
            return false;
        }
        // Remaining scroll distance before the maximum offset. E.g. preview 5000, view 2000, top
        // bar 100, tip 200 gives a maximum of 3300; at offsetY -2000 the distance is 1300, which
        // is within one view height, so this is the bottom area.
        float distance = bitmapSource.getPreviewHeight() - getHeight() + RenneBexState.topBarHeight + getBottomTipHeight() - (-offsetY);
        // The exact bottom gives distance 0 and is excluded here, so isAtBottom reports it
        // instead.
        if (distance > 0 && distance <= getHeight() && !isAtTop()) {
            return true;
        }
        return false;
    }

    /**
     * check whether in the area which is not on the edge view and not reach bottom tool bar
     *
     * @return true if it is in the middle area
     */
    private boolean isInMiddleArea() {
        return !isAtTop() && !isInBottomArea() && !isAtBottom();
    }

    /**
     * check whether offset is at the top
     *
     * @return true if it gets to top
     */
    private boolean isAtTop() {
        // Exact float comparison works because limitOffset clamps offsetY with Math.min(offsetY,
        // 0), which yields exactly 0.
        return offsetY == 0;
    }

    /**
     * check whether offset is at the bottom
     *
     * @return true if it gets to bottom
     */
    private boolean isAtBottom() {
        // maxOffsetY is the maximum of coordinate y displayed on bottom, (RenneBexState.topBarHeight + getBottomTipHeight()) is wrapping bottom tool bar area
        if (bitmapSource == null || bitmapSource.isRecycled()) {
            logError(TAG, "atBottom: Error occurred, invalid BitmapSource!");
            return false;
        }
        float maxOffsetY = bitmapSource.getPreviewHeight() - getHeight() + RenneBexState.topBarHeight + getBottomTipHeight();
        // Exact equality holds only when limitOffset has clamped offsetY to exactly the negated
        // maximum.
        return -offsetY - maxOffsetY == 0f;
    }

    private int getBottomTipHeight() {
        return bottomTipHeight;
    }

    /**
     * initPaints
     */
    private void initPaints() {
        // Filtering smooths the preview bitmaps when they are scaled to the view width.
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        debugPaint.setColor(Color.BLUE);
        debugPaint.setTextSize(50);
        debugPaint.setStyle(Paint.Style.FILL);

        swipeAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        swipeAreaPaint.setColor(context.getColor(R.color.colorPrimaryDim));
        swipeAreaPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(context.getColor(R.color.black));
        borderPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * initState
     *
     * @param context
     */
    private void initState(Context context) {
        // scroller
        scroller = new Scroller(context);
        // velocity tracker
        velocityTracker = VelocityTracker.obtain();
        // touch slop
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // init swipe state
        swipeState = SwipeState.STOP;
        // init whether can start scroll
        canStartScroll = true;
        // screen size
        screenSize = MultiWindowManager.getInstance(this.context).getRealSize2();
        // bitmap and screen scale
        scale = 0;
        // touchable as default
        touchable = true;
        // mOffsetY as default
        offsetY = 0;
        // scroller friction
        scrollFriction = ViewConfiguration.getScrollFriction();
        // view max scroll velocity
        maxVelocity = 10000;
        // top bar rectangle offset
        topBarOffset = 0;
        // default top bar rectangle height
        defaultTipSize = 50;
        // top bar highlight rectangle
        topBarHighlightRect = new RectF();
        // touch area
        touchArea = new RectF();
        // top bar drawing rectangle
        topBarRoundedRect = new Rect();
        // handle icon bounds
        handleBounds = new Rect();
        // top bar rectangle
        topBarRect = new RectF();

        // bar icon and handle icon
        barIcon = ContextCompat.getDrawable(context, R.mipmap.vivo_rennebex_tool_bar_icon);
        // Its intrinsic height sets the handle's vertical extent in onDraw.
        handleIcon = ContextCompat.getDrawable(context, R.mipmap.vivo_rennebex_handler_icon);

        // bottom tool bar height
        bottomTipHeight = context.getResources().getDimensionPixelSize(R.dimen.bottom_tool_bar_height);

        // swipe position as default
        swipePosition = SwipePosition.TOP;
    }

    /**
     * update swipe position
     *
     * @param newSwipePosition
     * @return true if swipe position was changed
     */
    private boolean updateSwipePosition(SwipePosition newSwipePosition) {
        // Returns true only on a real change, so checkSwipeState notifies the listener once per
        // transition.
        if (this.swipePosition != newSwipePosition) {
            this.swipePosition = newSwipePosition;
            return true;
        }
        return false;
    }

    /**
     * limit offset
     */
    private void limitOffset() {
        if (bitmapSource == null || bitmapSource.isRecycled()) {
            logError(TAG, "limitOffset: Error occurred, invalid BitmapSource!");
            return;
        }

        // Content shorter than the cover, or no preview bitmaps, forces the view back to the top.
        if (bitmapSource.getTotalHeight() < bitmapSource.getCoverHeight() || bitmapSource.getPreviewBitmaps() == null || bitmapSource.getPreviewBitmaps().isEmpty()) {
            offsetY = 0;
        }

        // limit offset
        offsetY = Math.min(offsetY, 0);
        if (bitmapSource.getTotalHeight() > 0) {
            // The lower bound needs a known content height. It allows the preview plus the top bar
            // and bottom tip to scroll fully past the view's bottom edge.
            offsetY = Math.max(offsetY, -(bitmapSource.getPreviewHeight() - getHeight() + RenneBexState.topBarHeight + getBottomTipHeight()));
        }

        // limit top bar rectangle offset
        float topPadding = (getMeasuredHeight() - getBottomTipHeight() - RenneBexState.topBarHeight) / 2f;
        // topPadding is half the space between the top bar and the bottom tip; e.g. height 2000,
        // tip 200, bar 100 gives 850.
        offsetY = Math.min(offsetY, 0);
        if (!touchInTopBar) {
            // When the content is dragged, it cannot scroll back so far that the bar drops below
            // topPadding on screen; e.g. topBarOffset 1000 and topPadding 850 force offsetY to at
            // most -150.
            offsetY = Math.min(offsetY, topPadding - topBarOffset);
        }
        topBarOffset = Math.max(topBarOffset, 0);
        // The bar stays at or below the image top, and its on-screen position (topBarOffset +
        // offsetY) never exceeds topPadding; e.g. offsetY -150 caps it at 1000.
        topBarOffset = Math.min(topBarOffset, topPadding + (-offsetY));
    }

    /**
     * stopAutoScroll
     */
    private void stopAutoScroll() {
        // Acts only while auto scroll is enabled, so the STOP event is posted once until
        // setViewAutoScroll(true) is called again.
        if (isViewAutoScroll()) {
            setViewAutoScroll(false);
            setRequestStopAutoScroll(true);

            EventBus.getDefault().post(new AutoScrollEvent(AutoScrollEvent.AUTO_SCROLL_EVENT.AUTO_SCROLL_STOP));
        }
    }

    /**
     * perform view auto scroll
     *
     * @param autoScrollParam auto scroll parameter
     */
    public void startAutoScroll(AutoScrollParam autoScrollParam) {
        if (autoScrollParam == null) {
            logWarning(TAG, "autoScroll is null");
            return;
        }
        // Movement starts from the last applied Y, so computeScroll's first delta is small; a
        // negative scroll offset moves further down the image.
        scroller.startScroll(getScrollX(), (int) scrollStartY, 0, autoScrollParam.getScrollOffset(), autoScrollParam.getDuration());
        // The START event is posted once, until setAutoScrollStarted(false) is called, and is
        // skipped while events are suppressed.
        if (!autoScrollStarted) {
            setAutoScrollStarted(true);

            if (!autoScrollEventSuppressed) {
                EventBus.getDefault().post(new AutoScrollEvent(AutoScrollEvent.AUTO_SCROLL_EVENT.AUTO_SCROLL_START));
            }
        }
        // Invalidating schedules a draw, which leads the framework to call computeScroll.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // True while the Scroller is still producing positions from a fling or auto scroll.
        if (scroller.computeScrollOffset()) {
            // after getting to bottom, stop scroller.
            if (bitmapSource != null && Math.abs(offsetY) + bitmapSource.getCoverHeight() * scale >= bitmapSource.getPreviewHeight()) {
                logVerbose(TAG, "mOffsetY: " + offsetY + ", " + bitmapSource.getPreviewHeight());
            }
            // At the bottom, auto scroll is stopped only if the source is finished, has reached
            // its end or has outline enabled. Otherwise only the scroller is halted and the auto
            // scroll flags stay as they are.
            if (isAtBottom()) {
                if (bitmapSource != null && (bitmapSource.isFinished()
                        || bitmapSource.isReachedEnd()
                        || bitmapSource.isOutlineEnabled())) {
                    stopAutoScroll();
                }
                scroller.forceFinished(true);
                swipeState = SwipeState.STOP;
            }

            // E.g. scrollStartY 0 and current Y -40 give a delta of -40, moving the view 40 pixels
            // further down the image.
            lastScrollDelta = scroller.getCurrY() - scrollStartY;
            scrollStartY = scroller.getCurrY();
            offsetY += lastScrollDelta;
            float distance = Math.abs(lastScrollDelta);
            // Steps of 1 or 2 pixels already count as stopped, so the middle position can be
            // reported before the scroller finishes; a zero step is not counted.
            if (distance <= 2 && distance > 0) {
                swipeState = SwipeState.STOP;
            }
            // The delta is applied even on the bottom frame; limitOffset holds offsetY at the
            // maximum.
            limitOffset();
            postInvalidate();
        }
        // Runs on every computeScroll call, even when no scroll is running, so position reports
        // follow every redraw.
        checkSwipeState();
    }

    /**
     * check swipe state, apply it for event logic. especially for the case when getting end in line.
     */
    public void checkSwipeState() {
        // Nothing is reported without a listener or while touch is disabled.
        if (swipePositionListener != null && touchable) {
            // get swipe position
            SwipePosition newSwipePosition = getSwipePosition();

            // The bottom area is reported only after setReachBottomValid(true). The flag is
            // consumed on the first report, and this branch notifies even if the position is
            // unchanged.
            if (newSwipePosition == SwipePosition.BOTTOM_AREA) {
                if (reachBottomValid) {
                    swipePositionListener.onSwipePositionChanged(SwipePosition.BOTTOM_AREA);
                    swipePosition = SwipePosition.BOTTOM_AREA;
                    logInfo(TAG, "checkSwipeState: mValidReachBottom is reset to false.");
                    reachBottomValid = false;
                    return;
                } else {
                    // Without a pending valid flag, the bottom area is treated like the middle.
                    newSwipePosition = SwipePosition.MIDDLE;
                }
            }

            // while not stopped, a middle position is reported as unknown
            if (newSwipePosition == SwipePosition.MIDDLE && swipeState != SwipeState.STOP) {
                newSwipePosition = SwipePosition.UNKNOWN;
            }

            // mark whether swipe position has changed
            if (updateSwipePosition(newSwipePosition)) {
                swipePositionListener.onSwipePositionChanged(newSwipePosition);
            }

            // At the top, a pending forced notification stays pending until the view leaves the
            // top.
            if (isAtTop()) {
                return;
            }

            if (forceNotifySwipe) {
                // Resends the current position once even if it did not change.
                swipePositionListener.onSwipePositionChanged(newSwipePosition);
                forceNotifySwipe = false;
            }
        }
    }

    /**
     * Checks run in priority order: top, exact bottom, bottom area, then middle.
     */
    public SwipePosition getSwipePosition() {
        if (isAtTop()) {
            return SwipePosition.TOP;
        } else if (isAtBottom()) {
            return SwipePosition.BOTTOM;
        } else if (isInBottomArea()) {
            return SwipePosition.BOTTOM_AREA;
        } else if (isInMiddleArea()) {
            return SwipePosition.MIDDLE;
        }
        return SwipePosition.UNKNOWN;
    }

    public SwipeState getSwipeState() {
        return swipeState;
    }

    public boolean isRequestStopAutoScroll() {
        return requestStopAutoScroll;
    }

    /**
     * Becomes true whenever a drag moves the top bar and stays so until setTopBarAdjusted(false).
     */
    public boolean isTopBarAdjusted() {
        return topBarAdjusted;
    }

    /**
     * isViewAutoScroll
     *
     * @return mViewAutoScroll
     */
    public boolean isViewAutoScroll() {
        return viewAutoScroll;
    }

    /**
     * set auto scroll event suppressed
     *
     * @param suppressed
     */
    public void setAutoScrollEventSuppressed(boolean suppressed) {
        autoScrollEventSuppressed = suppressed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The error is logged only when scale is already set, i.e. after an earlier draw
        // succeeded.
        if (bitmapSource == null || bitmapSource.isRecycled() || bitmapSource.getCanvasWidth() == 0) {
            if (scale != 0) {
                logError(TAG, "onDraw: Draw failed, BitmapSource is null or its width is 0, BitmapSource=" + bitmapSource + ".");
            }
            return;
        }

        // The outer save keeps the translation for the bar and icons; the inner save is restored
        // after the content and black band.
        canvas.save();
        canvas.translate(0, offsetY);
        canvas.save();
        if (scale == 0) {
            // Fixed on the first draw and not recomputed later, even by setBitmapSource; e.g.
            // width 1080 over canvas width 1440 gives 0.75.
            scale = getMeasuredWidth() / (float) bitmapSource.getCanvasWidth();
            logDebug(TAG, "mScale=" + scale);
        }
        // Published to shared state for code outside this view.
        RenneBexState.scale = scale;

        // cover
        if (offsetY >= 0 && bitmapSource.getTotalHeight() <= bitmapSource.getCoverHeight()) {
            // The cover is drawn only at the top while the captured height does not exceed the
            // cover.
            bitmapSource.drawCover(canvas, getMeasuredWidth());
        }

        // preview bitmap
        bitmapSource.drawPreview(canvas, getMeasuredWidth());

        // top black rect
        topBarRect.set(0, 0, getMeasuredWidth(), RenneBexState.topBarHeight);
        // A black band covers the first topBarHeight pixels of the content.
        canvas.drawRect(topBarRect, borderPaint);
        canvas.restore();

        // top area
        topBarHighlightRect.set(0, RenneBexState.topBarHeight, getMeasuredWidth(), RenneBexState.topBarHeight + topBarOffset);
        // The touch area is two bar heights tall, starting at topBarOffset in content coordinates.
        touchArea.set(0, topBarOffset, getMeasuredWidth(), 2 * RenneBexState.topBarHeight + topBarOffset);
        // Rounded before the shift, so the icon rectangle stays in the translated content
        // coordinates.
        touchArea.round(topBarRoundedRect);
        // Shifted into view coordinates for the hit test in onTouchEvent.
        touchArea.offset(0, offsetY);
        // Highlights the band between the black bar and the current bar position.
        canvas.drawRect(topBarHighlightRect, swipeAreaPaint);

        // handle icon
        handleBounds.top = topBarRoundedRect.centerY() - (handleIcon.getIntrinsicHeight() / 2);
        handleBounds.bottom = topBarRoundedRect.centerY() + (handleIcon.getIntrinsicHeight() / 2);
        handleBounds.left = topBarRoundedRect.left;
        handleBounds.right = topBarRoundedRect.right;
        handleIcon.setBounds(handleBounds);
        handleIcon.draw(canvas);

        // top area bar icon
        int barIconLeft = topBarRoundedRect.centerX() - (barIcon.getIntrinsicWidth() / 2);
        int barIconRight = topBarRoundedRect.centerX() + (barIcon.getIntrinsicWidth() / 2);
        topBarRoundedRect.left = barIconLeft;
        topBarRoundedRect.right = barIconRight;
        barIcon.setBounds(topBarRoundedRect);
        handleIcon.setBounds(topBarRoundedRect);
        barIcon.draw(canvas);
        canvas.restore();

        // Drawn after both restores, so the debug text is not translated.
        if (AppConfig.debugEnabled) {
            // for debugging
            canvas.drawText("mOffsetY：" + offsetY, 100, 200, debugPaint);
            canvas.drawText("mLastTouchY：" + lastTouchY, 100, 400, debugPaint);
            canvas.drawText("mTopBarRectInPicCoord: ", 100, 600, debugPaint);
            canvas.drawText(topBarRoundedRect.toString(), 100, 680, debugPaint);
        }

        // Source rows start at the bar; e.g. topBarOffset 150 at scale 0.75 gives 200.
        int saveStart = (int) (topBarOffset / scale);
        // Only the scrolled distance is divided by scale; e.g. screen height 2400 and offsetY -300
        // give 2400 + 400 - 200 = 2600 rows.
        int saveRows = (int) (RenneBexState.screenSize.y + (-offsetY) / scale - saveStart);
        bitmapSource.updateSaveRange(saveStart, saveRows);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After recycle the tracker is null, so events are consumed but ignored.
        if (touchable && velocityTracker != null) {
            velocityTracker.addMovement(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    // A new touch halts any fling or auto scroll before the hit test and the stop
                    // event.
                    scroller.forceFinished(true);
                    // check touch whether in top area
                    checkTouchInTopBar(lastTouchX, lastTouchY, touchArea);
                    // stop auto scroll
                    stopAutoScroll();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The change since the previous event, applied to either the content or the
                    // top bar.
                    deltaTouchY = event.getY() - lastTouchY;
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    // Scrolling starts when allowed, or from a stop once the finger has moved past
                    // the touch slop from the down point.
                    boolean canStartScrollNow = canStartScroll || (swipeState == SwipeState.STOP && Math.abs(event.getY() - downY) > touchSlop);
                    if (canStartScrollNow) {
                        swipeState = SwipeState.SCROLLING;
                    }
                    if (swipeState == SwipeState.SCROLLING) {
                        if (touchInTopBar) {
                            // perform top area moving
                            topBarOffset += deltaTouchY;
                            topBarAdjusted = true;
                        } else {
                            // perform view scrolling
                            offsetY += deltaTouchY;
                        }
                        limitOffset();
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    // Units of 1000 give velocity in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    // The fling starts from the scroller's start Y, so the deltas in computeScroll
                    // begin from that point.
                    scrollStartY = scroller.getStartY();
                    scroller.setFriction(scrollFriction);
                    float scrollVelocity = velocityTracker.getYVelocity();
                    // Clamped to ±10000; e.g. -15000 becomes -10000.
                    scrollVelocity = Math.min(maxVelocity, Math.max(scrollVelocity, -maxVelocity));
                    // other state as default
                    if (Math.abs(scrollVelocity) > 1000 && !touchInTopBar) {
                        // Unbounded scroller limits leave all clamping to limitOffset.
                        scroller.fling(0, (int) scrollStartY, 0, (int) scrollVelocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                        swipeState = SwipeState.FLINGING;
                    } else {
                        swipeState = SwipeState.STOP;
                    }
                    invalidate();
                    break;
                default:
                    break;
            }
            return true;
        }
        return true;
    }

    /**
     * Read and cleared by checkSwipeState on its next call away from the top.
     */
    public void setForceNotifySwipe(boolean forceNotifySwipe) {
        this.forceNotifySwipe = forceNotifySwipe;
    }

    /**
     * recycle
     */
    public void recycle() {
        // Releases the tracker; later touches are consumed without effect.
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
        logInfo(TAG, "recycle: BitmapView is recycled.");
    }

    /**
     * setSwipePositionListener
     *
     * @param listener
     */
    public void setSwipePositionListener(SwipePositionListener listener) {
        this.swipePositionListener = listener;
    }

    /**
     * set whether auto scroll is started
     *
     * @param autoScrollStarted auto scroll was started or not
     */
    public void setAutoScrollStarted(boolean autoScrollStarted) {
        this.autoScrollStarted = autoScrollStarted;
    }

    /**
     * set bitmap source
     *
     * @param source
     */
    public void setBitmapSource(BitmapSource source) {
        bitmapSource = source;
        // A new source halts any running scroll; scale is kept.
        scroller.forceFinished(true);
        swipeState = SwipeState.STOP;
    }

    /**
     * set bottom tip height
     *
     * @param bottomTipHeight bottom tip height
     */
    public void setBottomTipHeight(int bottomTipHeight) {
        // Replaces the resource dimension and changes both the maximum offset and topPadding.
        this.bottomTipHeight = bottomTipHeight;
    }

    /**
     * setReachBottomFlag
     *
     * @param validReachBottom
     */
    public void setReachBottomValid(boolean validReachBottom) {
        // Consumed by the next bottom-area report in checkSwipeState.
        this.reachBottomValid = validReachBottom;
    }

    /**
     * set request stop auto scroll
     *
     * @param request
     */
    public void setRequestStopAutoScroll(boolean request) {
        this.requestStopAutoScroll = request;
    }

    public void setTopBarAdjusted(boolean adjusted) {
        this.topBarAdjusted = adjusted;
    }

    /**
     * False disables both touch handling and position reports.
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * set view auto scroll
     *
     * @param viewAutoScroll auto scroll started or not
     */
    public void setViewAutoScroll(boolean viewAutoScroll) {
        this.viewAutoScroll = viewAutoScroll;
    }

    /**
     * clearSwipePositionListener
     */
    public void clearSwipePositionListener() {
        this.swipePositionListener = null;
    }

    /**
     * Called from checkSwipeState, which runs from computeScroll during drawing.
     */
    public interface SwipePositionListener {
        /**
         * called when the swipe position is reported
         *
         * @param swipePosition swipe position
         */
        void onSwipePositionChanged(SwipePosition swipePosition);
    }
}
