/*
 * Draws a dimmed overlay over the view with a transparent hole for a crop rectangle, and lets the
 * user move that rectangle or resize it from eight handles. A CropActionListener is told when each
 * gesture starts and ends. onTouchEvent takes a snapshot of the rectangle at ACTION_DOWN and picks
 * a handle with hitTest. On every ACTION_MOVE it rebuilds cropRect from that snapshot, clamps it
 * to cropBounds and a minimum size, then invalidates. onDraw paints the overlay and a guide path
 * from cropRect and, through updateVirtualBounds, copies the rectangle and its handles into
 * TouchExploreHelper nodes for TalkBack. setInitRect seeds the rectangle, and getRect returns the
 * same live Rect the view edits.
 */
package com.vivo.smartshot.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

import app.accessibility.TouchExploreHelper;
import app.fensabex.util.ShotUtils;
import com.vivo.smartshot.listener.TalkBackListener;
import com.vivo.smartshot.talkback.VirtualEnum;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.NightModeManager;
import com.vivo.smartshot.utils.FensaBexUtil;

public class CropRectView extends View {
    private Context context;
    /**
     * The crop rectangle in view coordinates. Every gesture edits it in place, and the same object
     * is passed to onCropEnd and returned by getRect.
     */
    private final Rect cropRect;
    /**
     * Float copy of cropRect that onDraw refreshes only while canMove is true. The guide path and
     * the accessibility node bounds are built from it.
     */
    private final RectF cropRectF;
    /**
     * Touch position that body-drag offsets are measured from. It is set on ACTION_DOWN and again
     * when a drag that wandered off re-enters the rectangle.
     */
    private Point downPoint;
    /**
     * Size and edges of cropRect captured at ACTION_DOWN. The move cases clamp against these
     * snapshot values as well as the current edges, so each move is computed from the gesture's
     * starting rectangle.
     */
    private int downWidth;
    private int downRight;
    private int downLeft;
    private int downTop;
    private int downHeight;
    private int downBottom;
    /**
     * Handle code found at ACTION_DOWN: 0 for the body, 1 to 8 for a handle, -1 for outside. When
     * it is not -1 it replaces the per-move hit test for the rest of the gesture.
     */
    private int downHandle;
    /**
     * True between an onCropStart call and the next up or cancel; it keeps onCropStart from firing
     * again on every move.
     */
    private boolean isDragging;
    private CropActionListener listener;
    private PorterDuffXfermode srcXfermode;
    private PorterDuffXfermode clearXfermode;
    private DrawFilter drawFilter;
    /**
     * Sizes of the guide-path corners and side handles, read from dimension resources in init.
     * cornerWidth, cornerHeight and sideHandleHeight also size the accessibility boxes for the
     * handles.
     */
    private int cornerHeight;
    private int strokeWidth;
    private Point touchPoint;
    private int sideHandleHeight;
    private int cornerRadius;
    private int cornerWidth;
    /**
     * Smallest width or height a resize may leave, the result of dpToPx with 50.
     */
    private int minSize;
    /**
     * Handle locked by the previous move. It is 1 to 8 after a handle drag, so hitTest keeps
     * returning that handle even after the finger leaves the slop circle. It is -1 after a move
     * that hit nothing, and 0 at rest or during a body drag.
     */
    private int activeHandle;
    private final Path path;
    private Paint paint;
    private final Paint strokePaint;
    private TouchExploreHelper touchHelper;
    /**
     * Result of dpToPx with 1.5: how far the accessibility handle boxes reach past the rectangle
     * edges.
     */
    private int touchMargin;
    /**
     * Radius, the result of dpToPx with 20, within which a touch counts as grabbing a handle.
     */
    private int touchSlop;
    /**
     * Area the rectangle is clamped to: the screen bounds, with the bottom raised when the
     * launcher taskbar is shown.
     */
    private Rect cropBounds;
    /**
     * The eight handle positions, rebuilt from cropRect by updateHandlePoints; index i maps to
     * handle code i + 1.
     */
    private Point[] handlePoints;
    /**
     * When false, onDraw skips the guide path and the accessibility update; touch handling never
     * reads this flag.
     */
    private boolean canMove;

    /**
     * Callbacks that bracket a gesture. onCropStart fires once a touch lands on a handle or inside
     * the rectangle. onCropEnd fires on every ACTION_UP or ACTION_CANCEL and receives the live
     * cropRect.
     */
    public interface CropActionListener {
        void onCropEnd(Rect rect);

        void onCropStart();
    }

    /**
     * Both constructors set up the same fields and store the context before calling init, which
     * reads the context.
     */
    public CropRectView(Context context2, AttributeSet attributeSet) {
        super(context2, attributeSet);
        this.cropRect = new Rect();
        this.cropRectF = new RectF();
        this.isDragging = false;
        this.touchPoint = new Point();
        this.downPoint = new Point();
        this.handlePoints = new Point[8];
        this.activeHandle = 0;
        this.canMove = true;
        this.path = new Path();
        this.strokePaint = new Paint();
        this.downHandle = 0;
        this.context = context2;
        init();
    }

    public CropRectView(Context context2, AttributeSet attributeSet, int i) {
        super(context2, attributeSet, i);
        this.cropRect = new Rect();
        this.cropRectF = new RectF();
        this.isDragging = false;
        this.touchPoint = new Point();
        this.downPoint = new Point();
        this.handlePoints = new Point[8];
        this.activeHandle = 0;
        this.canMove = true;
        this.path = new Path();
        this.strokePaint = new Paint();
        this.downHandle = 0;
        this.context = context2;
        init();
    }

    /**
     * Euclidean distance between two points, truncated toward zero to an int; hitTest compares it
     * with touchSlop.
     */
    private static int distance(Point point, Point point2) {
        return (int) Math.sqrt(Math.pow((double) (point.x - point2.x), 2.0d) + Math.pow((double) (point.y - point2.y), 2.0d));
    }

    /**
     * Returns 1 to 8 for the first handle whose point lies within touchSlop of the touch, 0 for a
     * point strictly inside the rectangle, and -1 otherwise. Handles are checked in array order,
     * so where slop circles overlap on a small rectangle the lower code wins. Because the inside
     * test is strict, a point on an edge away from any handle returns -1.
     */
    private int hitTest(Point point) {
        // A handle locked by the previous move skips the geometry, so a fast drag does not lose
        // its handle.
        int i = this.activeHandle;
        if (i > 0 && i < 9) {
            return i;
        }
        // Recomputed on every call because cropRect can change between calls, including through
        // setInitRect.
        updateHandlePoints();
        int i2 = 0;
        while (true) {
            Point[] pointArr = this.handlePoints;
            if (i2 >= pointArr.length) {
                break;
            } else if (distance(pointArr[i2], point) < this.touchSlop) {
                return i2 + 1;
            } else {
                i2++;
            }
        }
        if (point.x <= this.cropRect.left || point.x >= this.cropRect.right || point.y <= this.cropRect.top || point.y >= this.cropRect.bottom) {
            return -1;
        }
        return 0;
    }

    /**
     * The order fixes the handle codes: 1 top-left, 2 top centre, 3 top-right, 4 left centre, 5
     * right centre, 6 bottom-left, 7 bottom centre, 8 bottom-right. Centres use integer division,
     * so a rectangle from 100 to 301 puts its top centre at x 200.
     */
    private void updateHandlePoints() {
        this.handlePoints[0] = new Point(this.cropRect.left, this.cropRect.top);
        this.handlePoints[1] = new Point((this.cropRect.left + this.cropRect.right) / 2, this.cropRect.top);
        this.handlePoints[2] = new Point(this.cropRect.right, this.cropRect.top);
        this.handlePoints[3] = new Point(this.cropRect.left, (this.cropRect.top + this.cropRect.bottom) / 2);
        this.handlePoints[4] = new Point(this.cropRect.right, (this.cropRect.top + this.cropRect.bottom) / 2);
        this.handlePoints[5] = new Point(this.cropRect.left, this.cropRect.bottom);
        this.handlePoints[6] = new Point((this.cropRect.left + this.cropRect.right) / 2, this.cropRect.bottom);
        this.handlePoints[7] = new Point(this.cropRect.right, this.cropRect.bottom);
    }

    /**
     * Publishes the area and eight handle boxes to TouchExploreHelper, and only while TalkBack is
     * on. Corner boxes reach cornerWidth by cornerHeight inward from each corner and touchMargin
     * outward. Edge boxes are centred on their edge: cornerWidth wide for top and bottom,
     * sideHandleHeight tall for left and right.
     */
    private void updateVirtualBounds() {
        if (TalkBackListener.Companion.isTalkBackEnabled() && this.touchHelper != null) {
            this.touchHelper.setNodeRectF(this.cropRectF, VirtualEnum.AreaRect);
            // Left side of a cornerWidth-wide box centred horizontally. For left 100, right 500
            // and cornerWidth 40 it is (600 - 40) / 2 = 280, so the box spans 280 to 320 around
            // the centre at 300.
            float f = ((this.cropRectF.left + this.cropRectF.right) - ((float) this.cornerWidth)) / 2.0f;
            // Top of a sideHandleHeight-tall box centred vertically, used by the left and right
            // edge handles.
            float f2 = ((this.cropRectF.top + this.cropRectF.bottom) - ((float) this.sideHandleHeight)) / 2.0f;
            this.touchHelper.setNodeBounds(this.cropRectF.left - ((float) this.touchMargin), this.cropRectF.top - ((float) this.touchMargin), ((float) this.cornerWidth) + this.cropRectF.left, this.cropRectF.top + ((float) this.cornerHeight), VirtualEnum.CanvasViewLeftTop);
            this.touchHelper.setNodeBounds(f, this.cropRectF.top - ((float) this.touchMargin), f + ((float) this.cornerWidth), this.cropRectF.top + ((float) this.cornerHeight), VirtualEnum.CanvasViewTop);
            this.touchHelper.setNodeBounds(this.cropRectF.right - ((float) this.cornerWidth), this.cropRectF.top - ((float) this.touchMargin), this.cropRectF.right + ((float) this.touchMargin), this.cropRectF.top + ((float) this.cornerHeight), VirtualEnum.CanvasViewRightTop);
            this.touchHelper.setNodeBounds(this.cropRectF.left - ((float) this.touchMargin), f2, this.cropRectF.left + ((float) this.cornerWidth), f2 + ((float) this.sideHandleHeight), VirtualEnum.CanvasViewLeft);
            this.touchHelper.setNodeBounds(this.cropRectF.right - ((float) this.cornerWidth), f2, this.cropRectF.right + ((float) this.touchMargin), f2 + ((float) this.sideHandleHeight), VirtualEnum.CanvasViewRight);
            this.touchHelper.setNodeBounds(this.cropRectF.left - ((float) this.touchMargin), this.cropRectF.bottom - ((float) this.cornerHeight), this.cropRectF.left + ((float) this.cornerWidth), this.cropRectF.bottom + ((float) this.touchMargin), VirtualEnum.CanvasViewLeftBottom);
            this.touchHelper.setNodeBounds(f, this.cropRectF.bottom - ((float) this.cornerHeight), f + ((float) this.cornerWidth), this.cropRectF.bottom + ((float) this.touchMargin), VirtualEnum.CanvasViewBottom);
            this.touchHelper.setNodeBounds(this.cropRectF.right - ((float) this.cornerWidth), this.cropRectF.bottom - ((float) this.cornerHeight), this.cropRectF.right + ((float) this.touchMargin), this.cropRectF.bottom + ((float) this.touchMargin), VirtualEnum.CanvasViewRightBottom);
        }
    }

    /**
     * Reads all sizes, colours and bounds from the stored context; calling it again replaces paint
     * and touchHelper.
     */
    public void init() {
        this.cropBounds = ShotUtils.getScreenBounds(this.context);
        if (FensaBexUtil.isLauncherTaskBarShown(this.context)) {
            // Raises the bottom limit by the bottom bar height minus the navigation bar height;
            // for example, 120 and 48 px take 72 px off the bottom.
            this.cropBounds.bottom -= FensaBexUtil.getBottomBarHeight(this.context) - FensaBexUtil.getNavigationBarHeight(this.context);
        }
        this.minSize = FensaBexUtil.dpToPx(this.context, 50.0f);
        this.touchMargin = FensaBexUtil.dpToPx(this.context, 1.5f);
        this.touchSlop = FensaBexUtil.dpToPx(this.context, 20.0f);
        this.strokeWidth = FensaBexUtil.getDimensionPixelSize2(this.context, 2131165271);
        this.cornerHeight = FensaBexUtil.getDimensionPixelSize2(this.context, 2131165269);
        this.sideHandleHeight = FensaBexUtil.getDimensionPixelSize2(this.context, 2131165270);
        this.cornerRadius = FensaBexUtil.getDimensionPixelSize2(this.context, 2131165265);
        this.cornerWidth = FensaBexUtil.getDimensionPixelSize2(this.context, 2131165268);
        // Non-anti-aliased stroke used for the guide path; onDraw offsets the path by half of this
        // width.
        this.strokePaint.setColor(this.context.getColor(2131099716));
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setAntiAlias(false);
        this.strokePaint.setStrokeWidth((float) this.strokeWidth);
        // Paint reused by onDraw for the clearing passes; onDraw resets its xfermode and style on
        // every frame.
        this.paint = new Paint();
        this.paint.setColor(this.getResources().getColor(2131099737, null));
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(10.0f);
        // Draw filter that onDraw installs on the canvas, so the given paint flags apply to every
        // draw.
        this.drawFilter = new PaintFlagsDrawFilter(0, 3);
        // CLEAR writes transparent pixels wherever the paint is drawn, which is how onDraw wipes
        // the canvas and cuts the crop hole.
        this.clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        this.srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        // Accessibility delegate that exposes virtual nodes for the area and the handles;
        // dispatchHoverEvent routes hover events to it.
        this.touchHelper = new TouchExploreHelper(this, true);
        ViewCompat.setAccessibilityDelegate(this, this.touchHelper);
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent motionEvent) {
        // Explore-by-touch hover goes to the helper first; only events it does not consume reach
        // the default handling.
        if (this.touchHelper == null || !this.touchHelper.dispatchHoverEvent(motionEvent)) {
            return super.dispatchHoverEvent(motionEvent);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Returns the live rectangle, not a copy, so changes made by the caller alter what the view
     * draws and clamps.
     */
    public Rect getRect() {
        return this.cropRect;
    }

    public TouchExploreHelper getTouchHelper() {
        return this.touchHelper;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing while the rectangle is empty, which includes the state before setInitRect.
        if (this.cropRect.width() > 0 && this.cropRect.height() > 0) {
            canvas.setDrawFilter(this.drawFilter);
            // Clears the whole canvas, lays down the overlay colour (night or day variant), then
            // clears the crop rectangle again so the overlay shows only outside it. Setting FILL
            // on the same CLEAR paint is what makes drawRect wipe the interior rather than just
            // its outline.
            this.paint.setXfermode(this.clearXfermode);
            canvas.drawPaint(this.paint);
            canvas.drawColor(this.context.getColor(NightModeManager.getInstance().isNightModeUsed(this.context) ? 2131099795 : 2131100026));
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(this.cropRect, this.paint);
            if (this.canMove) {
                this.paint.setXfermode(this.srcXfermode);
                this.paint.setColor(this.getResources().getColor(2131100025, null));
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setStrokeWidth((float) this.touchMargin);
                // cropRectF must be refreshed here, before both the path and updateVirtualBounds
                // read it.
                this.cropRectF.set(this.cropRect);
                this.path.reset();
                // Guide path built around the rectangle with an offset of minus half the stroke
                // width, then drawn with strokePaint.
                this.path.set(FensaBexUtil.buildCropGuidePath(this.cropRectF, -this.strokeWidth / 2.0f, this.cornerHeight, this.cornerRadius, this.cornerWidth, this.sideHandleHeight));
                canvas.drawPath(this.path, this.strokePaint);
                updateVirtualBounds();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only events whose action index is 0 are handled; returning false leaves any other event,
        // such as a second pointer going down, unconsumed.
        if (motionEvent.getActionIndex() != 0) {
            return false;
        }
        this.touchPoint.x = (int) motionEvent.getX();
        this.touchPoint.y = (int) motionEvent.getY();
        // Action codes: 0 down, 1 up, 2 move, 3 cancel. Any other action is consumed without
        // change.
        switch (motionEvent.getAction()) {
            case 0:
                LogUtils2.debug("CropRectView", "onTouchEvent: ACTION_DOWN");
                this.downPoint.x = (int) motionEvent.getX();
                this.downPoint.y = (int) motionEvent.getY();
                // Snapshot of the rectangle at touch-down; every move case derives the new edges
                // from this snapshot plus the current touch.
                this.downLeft = this.cropRect.left;
                this.downTop = this.cropRect.top;
                this.downRight = this.cropRect.right;
                this.downBottom = this.cropRect.bottom;
                this.downHeight = this.cropRect.height();
                this.downWidth = this.cropRect.width();
                this.downHandle = hitTest(this.downPoint);
                LogUtils2.debug("CropRectView", "downPointIndex:" + this.downHandle);
                // A touch outside the rectangle and its handles does not start a gesture here; a
                // later move may start it instead.
                if (this.listener != null && this.downHandle != -1) {
                    this.isDragging = true;
                    this.listener.onCropStart();
                }
                break;
            case 1:
            case 3:
                // Unlocks the handle and reports the final rectangle. onCropEnd fires whenever a
                // listener is set, even if onCropStart never fired.
                this.activeHandle = 0;
                LogUtils2.debug("CropRectView", "onTouchEvent: ACTION_CANCEL or ACTION_UP");
                if (this.listener != null) {
                    this.isDragging = false;
                    this.listener.onCropEnd(this.cropRect);
                    break;
                }
                break;
            case 2:
                int hitTest = hitTest(this.touchPoint);
                // A gesture that began outside starts once a move reaches the rectangle or a
                // handle.
                if (!this.isDragging && this.listener != null && hitTest != -1) {
                    this.isDragging = true;
                    this.listener.onCropStart();
                }
                // Re-anchors a drag that had wandered off and now re-enters the body. downPoint
                // becomes this point and downHandle becomes 0, so body moves are measured from
                // here against the edges captured at ACTION_DOWN.
                if (this.activeHandle == -1 && hitTest == 0) {
                    this.activeHandle = 0;
                    this.downPoint.x = this.touchPoint.x;
                    this.downPoint.y = this.touchPoint.y;
                    this.downHandle = hitTest(this.downPoint);
                }
                // A handle or body grab made at touch-down wins over whatever the current position
                // hits.
                if (this.downHandle != -1) {
                    hitTest = this.downHandle;
                }
                switch (hitTest) {
                    // Body drag: shifts all four edges by the finger's offset from downPoint and
                    // clamps each edge on its own against cropBounds.
                    case 0:
                        int i = this.touchPoint.x - this.downPoint.x;
                        int i2 = this.touchPoint.y - this.downPoint.y;
                        this.cropRect.left = this.downLeft + i;
                        // Within 10 px of the left bound the edge snaps onto it; with
                        // cropBounds.left 0, a computed left of 7 becomes 0.
                        if (this.cropRect.left < this.cropBounds.left + 10) {
                            this.cropRect.left = this.cropBounds.left;
                        }
                        // Keeps the snapshot width from pushing past the right bound.
                        if (this.cropRect.left > this.cropBounds.right - this.downWidth) {
                            this.cropRect.left = this.cropBounds.right - this.downWidth;
                        }
                        this.cropRect.top = this.downTop + i2;
                        if (this.cropRect.top < this.cropBounds.top) {
                            this.cropRect.top = this.cropBounds.top;
                        }
                        if (this.cropRect.top > (this.cropBounds.bottom - this.downHeight) - 1) {
                            this.cropRect.top = (this.cropBounds.bottom - this.downHeight) - 1;
                        }
                        this.cropRect.right = this.downRight + i;
                        if (this.cropRect.right < this.downWidth - 1) {
                            this.cropRect.right = this.downWidth;
                        }
                        // Once the right edge comes within 10 px of the bound it snaps to
                        // cropBounds.right - 1; with a bound of 1080, a right of 1070 becomes
                        // 1079.
                        if (this.cropRect.right > (this.cropBounds.right - 10) - 1) {
                            this.cropRect.right = this.cropBounds.right - 1;
                        }
                        this.cropRect.bottom = this.downBottom + i2;
                        if (this.cropRect.bottom < this.downHeight - 1) {
                            this.cropRect.bottom = this.downHeight;
                        }
                        if (this.cropRect.bottom > this.cropBounds.bottom - 1) {
                            this.cropRect.bottom = this.cropBounds.bottom - 1;
                            break;
                        }
                        break;
                    // Top-left handle: both edges follow the finger, then the minimum size is
                    // enforced against the snapshot and the current opposite edges, then the
                    // bounds, which win on conflict. With downRight 600, minSize 150 and a touch
                    // at x 500, 600 - 500 = 100 < 150, so left becomes 450.
                    case 1:
                        this.cropRect.left = this.touchPoint.x;
                        this.cropRect.top = this.touchPoint.y;
                        if (this.downRight - this.cropRect.left < this.minSize) {
                            this.cropRect.left = this.downRight - this.minSize;
                        }
                        if (this.downBottom - this.cropRect.top < this.minSize) {
                            this.cropRect.top = this.downBottom - this.minSize;
                        }
                        if (this.cropRect.right - this.cropRect.left < this.minSize) {
                            this.cropRect.left = this.cropRect.right - this.minSize;
                        }
                        if (this.cropRect.bottom - this.cropRect.top < this.minSize) {
                            this.cropRect.top = this.cropRect.bottom - this.minSize;
                        }
                        if (this.cropRect.left < this.cropBounds.left + 10) {
                            this.cropRect.left = this.cropBounds.left;
                        }
                        if (this.cropRect.top < this.cropBounds.top) {
                            this.cropRect.top = this.cropBounds.top;
                        }
                        // Locks this handle so hitTest keeps returning it on later moves.
                        this.activeHandle = 1;
                        break;
                    // Top edge only: top stays at least minSize above the bottom and no higher
                    // than cropBounds.top.
                    case 2:
                        this.cropRect.top = this.touchPoint.y;
                        if (this.downBottom - this.cropRect.top < this.minSize) {
                            this.cropRect.top = this.downBottom - this.minSize;
                        }
                        if (this.cropRect.bottom - this.cropRect.top < this.minSize) {
                            this.cropRect.top = this.cropRect.bottom - this.minSize;
                        }
                        if (this.cropRect.top < this.cropBounds.top) {
                            this.cropRect.top = this.cropBounds.top;
                        }
                        this.activeHandle = 2;
                        break;
                    // Top-right handle: top follows y and right follows x, under the same
                    // minimum-size and bound rules as the single-edge handles.
                    case 3:
                        this.cropRect.top = this.touchPoint.y;
                        this.cropRect.right = this.touchPoint.x;
                        if (this.downBottom - this.cropRect.top < this.minSize) {
                            this.cropRect.top = this.downBottom - this.minSize;
                        }
                        if (this.cropRect.right - this.downLeft < this.minSize) {
                            this.cropRect.right = this.downLeft + this.minSize;
                        }
                        if (this.cropRect.right - this.cropRect.left < this.minSize) {
                            this.cropRect.right = this.cropRect.left + this.minSize;
                        }
                        if (this.cropRect.bottom - this.cropRect.top < this.minSize) {
                            this.cropRect.top = this.cropRect.bottom - this.minSize;
                        }
                        if (this.cropRect.top < this.cropBounds.top) {
                            this.cropRect.top = this.cropBounds.top;
                        }
                        if (this.cropRect.right > (this.cropBounds.right - 10) - 1) {
                            this.cropRect.right = this.cropBounds.right - 1;
                        }
                        this.activeHandle = 3;
                        break;
                    // Left edge only; it snaps to cropBounds.left within 10 px, as in the body
                    // drag.
                    case 4:
                        this.cropRect.left = this.touchPoint.x;
                        if (this.downRight - this.cropRect.left < this.minSize) {
                            this.cropRect.left = this.downRight - this.minSize;
                        }
                        if (this.cropRect.right - this.cropRect.left < this.minSize) {
                            this.cropRect.left = this.cropRect.right - this.minSize;
                        }
                        if (this.cropRect.left < this.cropBounds.left + 10) {
                            this.cropRect.left = this.cropBounds.left;
                        }
                        this.activeHandle = 4;
                        break;
                    // Right edge only; it snaps to cropBounds.right - 1 within 10 px.
                    case 5:
                        this.cropRect.right = this.touchPoint.x;
                        if (this.cropRect.right - this.downLeft < this.minSize) {
                            this.cropRect.right = this.downLeft + this.minSize;
                        }
                        if (this.cropRect.right - this.cropRect.left < this.minSize) {
                            this.cropRect.right = this.cropRect.left + this.minSize;
                        }
                        if (this.cropRect.right > (this.cropBounds.right - 10) - 1) {
                            this.cropRect.right = this.cropBounds.right - 1;
                        }
                        this.activeHandle = 5;
                        break;
                    // Bottom-left handle: left and bottom follow the finger, and bottom is capped
                    // at cropBounds.bottom - 1.
                    case 6:
                        this.cropRect.left = this.touchPoint.x;
                        this.cropRect.bottom = this.touchPoint.y;
                        if (this.downRight - this.cropRect.left < this.minSize) {
                            this.cropRect.left = this.downRight - this.minSize;
                        }
                        if (this.cropRect.bottom - this.downTop < this.minSize) {
                            this.cropRect.bottom = this.downTop + this.minSize;
                        }
                        if (this.cropRect.right - this.cropRect.left < this.minSize) {
                            this.cropRect.left = this.cropRect.right - this.minSize;
                        }
                        if (this.cropRect.bottom - this.cropRect.top < this.minSize) {
                            this.cropRect.bottom = this.cropRect.top + this.minSize;
                        }
                        if (this.cropRect.left < this.cropBounds.left + 10) {
                            this.cropRect.left = this.cropBounds.left;
                        }
                        if (this.cropRect.bottom > this.cropBounds.bottom - 1) {
                            this.cropRect.bottom = this.cropBounds.bottom - 1;
                        }
                        this.activeHandle = 6;
                        break;
                    // Bottom edge only, capped at cropBounds.bottom - 1.
                    case 7:
                        this.cropRect.bottom = this.touchPoint.y;
                        if (this.cropRect.bottom - this.downTop < this.minSize) {
                            this.cropRect.bottom = this.downTop + this.minSize;
                        }
                        if (this.cropRect.bottom - this.cropRect.top < this.minSize) {
                            this.cropRect.bottom = this.cropRect.top + this.minSize;
                        }
                        if (this.cropRect.bottom > this.cropBounds.bottom - 1) {
                            this.cropRect.bottom = this.cropBounds.bottom - 1;
                        }
                        this.activeHandle = 7;
                        break;
                    // Bottom-right handle: right and bottom follow the finger, with both
                    // minimum-size checks before the bound caps.
                    case 8:
                        this.cropRect.right = this.touchPoint.x;
                        this.cropRect.bottom = this.touchPoint.y;
                        if (this.cropRect.right - this.downLeft < this.minSize) {
                            this.cropRect.right = this.downLeft + this.minSize;
                        }
                        if (this.cropRect.bottom - this.downTop < this.minSize) {
                            this.cropRect.bottom = this.downTop + this.minSize;
                        }
                        if (this.cropRect.right - this.cropRect.left < this.minSize) {
                            this.cropRect.right = this.cropRect.left + this.minSize;
                        }
                        if (this.cropRect.bottom - this.cropRect.top < this.minSize) {
                            this.cropRect.bottom = this.cropRect.top + this.minSize;
                        }
                        if (this.cropRect.bottom > this.cropBounds.bottom - 1) {
                            this.cropRect.bottom = this.cropBounds.bottom - 1;
                        }
                        if (this.cropRect.right > (this.cropBounds.right - 10) - 1) {
                            this.cropRect.right = this.cropBounds.right - 1;
                        }
                        this.activeHandle = 8;
                        break;
                    // Nothing hit: marks -1 so a later move back into the body re-anchors the
                    // drag.
                    default:
                        this.activeHandle = -1;
                        break;
                }
                // Redraws, then gives the accessibility helper the new area and the same handle
                // code the switch used.
                invalidate();
                if (this.touchHelper != null) {
                    this.touchHelper.setNodeRect(this.cropRect, VirtualEnum.AreaRect);
                    this.touchHelper.invalidateVirtualView(hitTest);
                }
                return true;
            default:
                return true;
        }
        return true;
    }

    /**
     * Does not invalidate, so the change shows on the next draw.
     */
    public void setCanMove(boolean z) {
        this.canMove = z;
    }

    public void setCropActionListener(CropActionListener cropActionListener) {
        this.listener = cropActionListener;
    }

    /**
     * Copies the given rectangle into cropRect, so later gestures leave the caller's Rect
     * untouched, then updates the area node and schedules a redraw.
     */
    public void setInitRect(Rect rect) {
        this.cropRect.set(rect);
        if (this.touchHelper != null) {
            this.touchHelper.setNodeRect(rect, VirtualEnum.AreaRect);
        }
        invalidate();
    }
}
