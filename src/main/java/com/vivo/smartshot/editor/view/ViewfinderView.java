/*
 * Clip and window positions are kept in image pixels and mapped onto the strip rectangle whenever
 * they are drawn or hit-tested, using the single scale that layoutStrip chooses for both axes. A
 * touch-down picks one drag mode for the whole gesture. Moves then feed the clip lambdas with
 * image y values, or feed the window lambda with the strip size and per-event pixel steps; a tap
 * without movement reports its offset inside the strip. The strip bitmap is requested once at the
 * strip width and drawn scaled into the strip, and clear or reset allows a new request. Nothing is
 * drawn or handled until setImageSize and a laid-out view size give the strip a non-empty area.
 */
package com.vivo.smartshot.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.smartshot.edit.LongShotEditView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

/**
 * The long-shot navigator shown in zoom mode (view mode 12): the whole shot as a strip, fitted
 * between the top and bottom insets. Dragging the clip's top or bottom line crops the shot,
 * dragging the window (the part the edit view shows) scrolls the edit view, and a tap elsewhere
 * on the strip scrolls the edit view to that point; touches off the strip go to the edit view.
 * The clip and window follow the edit view through onLinkage and setVisibleRect.
 */
public class ViewfinderView extends View implements LongShotEditView.LinkageListener {
    /**
     * The part a gesture grabbed: chosen at touch-down by findDragMode and kept until up or
     * cancel.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_CLIP_TOP = 1;
    private static final int DRAG_CLIP_BOTTOM = 2;
    private static final int DRAG_WINDOW = 3;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF strip = new RectF();
    private final RectF clipRect = new RectF();
    private final RectF visibleRect = new RectF();
    /**
     * Scratch rectangle reused by mapToStrip in onDraw and findDragMode, so no rectangle is
     * allocated per frame or per touch.
     */
    private final RectF tmp = new RectF();
    /**
     * 16 dp. Half of it is the movement that turns a tap into a drag; all of it is the grab
     * distance around the clip lines and beside the strip.
     */
    private final float touchSlop;

    private Function1<Float, Unit> dragClipTop;
    private Function1<Float, Unit> dragClipBottom;
    private Function4<Integer, Integer, Float, Float, Unit> dragVisibleSlider;
    private Function4<Integer, Integer, Float, Float, Unit> scrollToStamp;
    private Function1<Integer, Unit> requestBitmap;
    private Callback callback;
    private PanelListener viewfinderListener;
    private Bitmap pettyBitmap;
    /**
     * Set when a bitmap is asked for, so the request is made once rather than on every draw while
     * the answer is pending.
     */
    private boolean bitmapRequested;
    private int imageWidth;
    private int imageHeight;
    private float insetTop;
    private float insetBottom;
    private int dragMode = DRAG_NONE;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Becomes true once the finger passes half the slop; a tap scrolls to its point only while
     * this stays false.
     */
    private boolean moved;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewfinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        dimPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(4 * density);
    }

    public void setDragClipTop(Function1<Float, Unit> listener) {
        dragClipTop = listener;
    }

    public void setDragClipBottom(Function1<Float, Unit> listener) {
        dragClipBottom = listener;
    }

    public void setDragVisibleSlider(Function4<Integer, Integer, Float, Float, Unit> listener) {
        dragVisibleSlider = listener;
    }

    public void setScrollToStamp(Function4<Integer, Integer, Float, Float, Unit> listener) {
        scrollToStamp = listener;
    }

    /** Asked for the whole shot as a bitmap of the given width (answered by setLongShotPettyBitmap). */
    public void setRequestBitmap(Function1<Integer, Unit> listener) {
        requestBitmap = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Told when a clip drag starts (onClose) and ends (onOpen). */
    public void setViewfinderListener(PanelListener listener) {
        viewfinderListener = listener;
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        // A new image size resets the clip to the whole image.
        clipRect.set(0, 0, width, height);
        layoutStrip();
        requestBitmapIfNeeded();
        invalidate();
    }

    /** Space kept free above and below the strip, in pixels. */
    public void setInsets(float top, float bottom) {
        insetTop = top;
        insetBottom = bottom;
        layoutStrip();
        invalidate();
    }

    public void setLongShotPettyBitmap(Bitmap bitmap) {
        pettyBitmap = bitmap;
        invalidate();
    }

    /** The clip in image pixels. */
    public void setClipRect(RectF rect) {
        // Unlike onLinkage, this does not redraw; the change shows at the next invalidate.
        clipRect.set(rect);
    }

    /** The part of the image the edit view shows, in image pixels. */
    public void setVisibleRect(RectF rect) {
        // Also does not redraw by itself.
        visibleRect.set(rect);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /** Drops the strip bitmap; a new one is asked for when the view is drawn again. */
    public void clear() {
        pettyBitmap = null;
        // Clearing the flag lets requestBitmapIfNeeded ask again on the next draw.
        bitmapRequested = false;
    }

    /** Forgets the image, before another one is loaded. */
    public void reset() {
        clear();
        imageWidth = 0;
        imageHeight = 0;
        clipRect.setEmpty();
        visibleRect.setEmpty();
        strip.setEmpty();
        dragMode = DRAG_NONE;
        // The panel listener is dropped as well, so it must be set again for the next image.
        viewfinderListener = null;
    }

    @Override
    public void onLinkage(RectF rf) {
        // The edit view pushes its clip here in image pixels, and the view redraws at once.
        clipRect.set(rf);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutStrip();
        requestBitmapIfNeeded();
    }

    /** Fits the whole image between the insets, centred horizontally. */
    private void layoutStrip() {
        float available = getHeight() - insetTop - insetBottom;
        // Any zero size leaves the strip empty. That turns off drawing and touch handling, so the
        // mapping methods never divide by zero.
        if (imageWidth <= 0 || imageHeight <= 0 || available <= 0 || getWidth() <= 0) {
            strip.setEmpty();
            return;
        }
        // The smaller scale keeps both sides inside the area. For example, a 1080x8000 image in a
        // 200x600 area gives min(600/8000, 200/1080) = 0.075, so the strip is 81 wide and 600
        // tall, with its left edge at (200 - 81) / 2 = 59.5.
        float scale = Math.min(available / imageHeight, (float) getWidth() / imageWidth);
        float w = imageWidth * scale;
        float h = imageHeight * scale;
        float left = (getWidth() - w) / 2f;
        float top = insetTop + (available - h) / 2f;
        strip.set(left, top, left + w, top + h);
    }

    private void requestBitmapIfNeeded() {
        // Asks only when a listener is set, the strip is at least one pixel wide, and there is no
        // bitmap and no pending request.
        if (pettyBitmap == null && !bitmapRequested && requestBitmap != null && strip.width() >= 1f) {
            bitmapRequested = true;
            // The width asked for is the strip width rounded to a whole number, but at least 1.
            requestBitmap.invoke(Math.max(1, Math.round(strip.width())));
        }
    }

    private float toStripY(float imageY) {
        // Uses the vertical scale strip.height() / imageHeight. It equals the horizontal scale,
        // because layoutStrip keeps the image's aspect ratio.
        return strip.top + imageY * strip.height() / imageHeight;
    }

    private float toImageY(float stripY) {
        // Inverse of toStripY. A y above or below the strip gives an image y outside
        // 0..imageHeight, and no clamping happens here.
        return (stripY - strip.top) * imageHeight / strip.height();
    }

    private void mapToStrip(RectF image, RectF out) {
        // Horizontal scale: x is mapped from strip.left with it, and y goes through toStripY.
        float s = strip.width() / imageWidth;
        out.set(strip.left + image.left * s, toStripY(image.top), strip.left + image.right * s, toStripY(image.bottom));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (strip.isEmpty()) {
            return;
        }
        // Retried on each draw, which covers a listener set after the size was known and a clear()
        // since the last request.
        requestBitmapIfNeeded();
        // A recycled bitmap is skipped, because drawing one throws; only the overlays are drawn
        // then.
        if (pettyBitmap != null && !pettyBitmap.isRecycled()) {
            canvas.drawBitmap(pettyBitmap, null, strip, bitmapPaint);
        }
        mapToStrip(clipRect, tmp);
        // Outside the clip is dimmed; the clip's top and bottom lines are the handles.
        canvas.drawRect(strip.left, strip.top, strip.right, tmp.top, dimPaint);
        canvas.drawRect(strip.left, tmp.bottom, strip.right, strip.bottom, dimPaint);
        canvas.drawLine(strip.left, tmp.top, strip.right, tmp.top, handlePaint);
        canvas.drawLine(strip.left, tmp.bottom, strip.right, tmp.bottom, handlePaint);
        // The window frame appears only after setVisibleRect has supplied a non-empty rectangle.
        if (!visibleRect.isEmpty()) {
            mapToStrip(visibleRect, tmp);
            canvas.drawRect(tmp, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (strip.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                dragMode = findDragMode(x, y);
                // A grab on a clip line or on the window may start up to touchSlop beside the
                // strip; any other touch must land on the strip itself.
                if (dragMode == DRAG_NONE && !strip.contains(x, y)) {
                    // Off the strip: the edit view under it takes the touch (two fingers pan).
                    return false;
                }
                // Only clip drags close the panel, and they reopen it on up or cancel.
                if (dragMode == DRAG_CLIP_TOP || dragMode == DRAG_CLIP_BOTTOM) {
                    if (viewfinderListener != null) {
                        viewfinderListener.onClose();
                    }
                }
                if (callback != null) {
                    callback.onScrollStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Half the slop separates a tap from a drag; at 16 dp and density 3 that is 24 px.
                if (Math.abs(x - downX) > touchSlop / 2 || Math.abs(y - downY) > touchSlop / 2) {
                    moved = true;
                }
                if (dragMode == DRAG_CLIP_TOP && dragClipTop != null) {
                    // The finger's y is converted to image pixels and is not clamped to the strip
                    // here.
                    dragClipTop.invoke(toImageY(y));
                } else if (dragMode == DRAG_CLIP_BOTTOM && dragClipBottom != null) {
                    dragClipBottom.invoke(toImageY(y));
                } else if (dragMode == DRAG_WINDOW && dragVisibleSlider != null) {
                    // Passes the strip size in pixels and the movement since the previous event,
                    // not the movement since touch-down.
                    dragVisibleSlider.invoke(Math.round(strip.width()), Math.round(strip.height()), x - lastX, y - lastY);
                }
                lastX = x;
                // Advanced on every move, so the next window step is measured from this event.
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragMode == DRAG_CLIP_TOP || dragMode == DRAG_CLIP_BOTTOM) {
                    if (viewfinderListener != null) {
                        viewfinderListener.onOpen();
                    }
                } else if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP
                        && strip.contains(x, y) && scrollToStamp != null) {
                    // Sent as an offset from the strip's top-left corner together with the strip
                    // size. For example, a tap 300 px below strip.top on a 600 px strip is halfway
                    // down the shot.
                    scrollToStamp.invoke(Math.round(strip.width()), Math.round(strip.height()),
                            x - strip.left, y - strip.top);
                }
                dragMode = DRAG_NONE;
                if (callback != null) {
                    callback.onScrollEnd();
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private int findDragMode(float x, float y) {
        // Farther than touchSlop to the left or right of the strip, nothing can be grabbed.
        if (x < strip.left - touchSlop || x > strip.right + touchSlop) {
            return DRAG_NONE;
        }
        mapToStrip(clipRect, tmp);
        float toTop = Math.abs(y - tmp.top);
        float toBottom = Math.abs(y - tmp.bottom);
        // When both lines are within reach, as with a thin clip, the nearer one wins and a tie
        // goes to the top line.
        if (toTop <= touchSlop && toTop <= toBottom) {
            return DRAG_CLIP_TOP;
        }
        if (toBottom <= touchSlop) {
            return DRAG_CLIP_BOTTOM;
        }
        // The clip lines are checked before the window, so where a window edge lies on a clip
        // line, the clip line is grabbed.
        if (!visibleRect.isEmpty()) {
            mapToStrip(visibleRect, tmp);
            if (tmp.contains(x, y)) {
                return DRAG_WINDOW;
            }
        }
        return DRAG_NONE;
    }

    /**
     * Told when the user starts and stops dragging on the viewfinder.
     */
    public interface Callback {
        void onScrollStart();

        void onScrollEnd();
    }
}
