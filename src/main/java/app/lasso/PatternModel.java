/*
 * Keeps a rectangular lasso selection over an image view: touches create, move or resize the
 * rectangle, committed rectangles form an undo/redo history, and the chosen area is cut from a
 * pattern-masked bitmap. onTouchEvent is the entry point: ACTION_DOWN records an anchor and, once
 * a rectangle exists, hit-tests a handle; ACTION_MOVE reshapes selectRect through computeDirtyRect
 * or applyHandleDrag; ACTION_UP appends a copy to mRectList. undo, redo, addStartRect and
 * rescaleSelection move historyIndex or rewrite the list, then push the chosen rectangle to the
 * StampModel through a callback. setViewSize, setImageBounds and setImageSize should be called
 * before touches or crops, because clamping and scaling read those fields.
 */
package app.lasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.lifecycle.Observer;

import quavito.LassoShotCallback;
import bus.LiveDataBus;
import com.vivo.smartshot.R;
import com.vivo.smartshot.utils.ContextHelper;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.FensaBexUtil;

import java.util.ArrayList;
import java.util.List;

import gesture.GestureHandler;
import model.StampModel;

public class PatternModel {
    /**
     * Committed selections in order; historyIndex points at the one on screen, and -1 means
     * nothing is committed yet.
     */
    private final List<RectF> mRectList;
    /**
     * Anchor of the gesture, set on ACTION_DOWN in local coordinates; free drags span from it and
     * handle drags measure their offset from it.
     */
    private float selectTop;
    private float selectLeft;
    /**
     * Shape handed to every callback; it carries the rectangle, the pattern bitmap and the
     * visibility flag.
     */
    private final StampModel mLassoShape;
    /**
     * Holds -1 or -2 for the two selection modes below, 0 to 8 for a grabbed handle, or 9 when a
     * touch missed the rectangle.
     */
    private int dragMode = -1;
    private RectF selectRect;
    /**
     * Copy of selectRect taken on ACTION_DOWN; handle drags rebuild from it on each move, so
     * offsets do not pile up between moves.
     */
    private final RectF lastRect;
    /**
     * -1 means no rectangle yet (waiting for enough movement), -2 means the rectangle is rebuilt
     * from anchor to finger on each move.
     */
    private final int modeNewSelection = -1;
    private final int modeMoveSelection = -2;
    private int historyIndex = -1;
    private final LassoShotCallback mListener;
    /**
     * A side shorter than this gets no midpoint handle in hitTestHandle.
     */
    private float minSideLength;
    /**
     * Smallest extent kept by the drag helpers and band width used when the finger is near the
     * anchor.
     */
    private int edgeMargin;
    private int viewWidth;
    private int viewHeight;
    /**
     * Lower bound for the handle hit radius, in pixels from a dimension resource.
     */
    private final float touchSlop;
    private int[] mPatternResIds;
    /**
     * Image area in view coordinates; when needTransformer is set, touch points are shifted by its
     * left and top.
     */
    private RectF mImageBounds = new RectF();
    private Bitmap mSrcPatternBitmap;
    private boolean mIsShareMode;
    /**
     * Handle codes; the numbers match the case labels in applyHandleDrag, and anything above 8
     * counts as no handle.
     */
    private final int handleMove = 0;
    private final int handleTopLeft = 1;
    private final int handleTop = 2;
    private final int handleTopRight = 3;
    private final int handleLeft = 4;
    private final int handleRight = 5;
    private final int handleBottomLeft = 6;
    private final int handleBottom = 7;
    private final int handleBottomRight = 8;
    private final int handleNone = 9;
    /**
     * Scratch rectangle reused by hitTestHandle so each hit test allocates nothing.
     */
    private RectF hitRect = new RectF();
    /**
     * Set by loadData for pattern index 0; cropBitmap then cuts from the screen bitmap rather than
     * the masked pattern.
     */
    private boolean useScreenSource;
    /**
     * True once a rectangle exists; ACTION_DOWN then hit-tests handles instead of only setting a
     * new anchor.
     */
    private boolean isDrawing;
    /**
     * Gates ACTION_MOVE; it starts false and is only ever set true, so moves before the first
     * down, up or cancel are consumed and ignored.
     */
    private boolean canTrack = false;
    /**
     * Registered with observeForever in the constructor; any string posted on the destroy channel
     * calls release, which also removes this observer.
     */
    private final Observer mDestroyListener = new Observer<String>() {
        @Override
        public void onChanged(String s) {
            onDestroyPattern(s);
        }

        public void onDestroyPattern(String key) {
            PatternModel.this.release();
        }
    };
    /**
     * Events it intercepts are consumed by onTouchEvent before any coordinate or state handling.
     */
    private final GestureHandler stylusFilter = new GestureHandler();
    /**
     * Pixel size of the image, used by cropBitmap to scale view coordinates into bitmap
     * coordinates.
     */
    private int mImageWidth;
    private int mImageHeight;

    /**
     * Resolves the hit, margin and side-length dimensions to pixels. observeForever has no
     * lifecycle owner, so the observer stays registered until release runs, either directly or
     * through the destroy channel.
     */
    public PatternModel(Context context, LassoShotCallback shapeReady) {
        selectRect = new RectF();
        lastRect = new RectF();
        mListener = shapeReady;
        mLassoShape = new StampModel();
        mRectList = new ArrayList<>();
        touchSlop= FensaBexUtil.getDimensionPixelSize2(context, R.dimen.lasso_circle_dis);
        edgeMargin= FensaBexUtil.getDimensionPixelSize2(context, R.dimen.mini_drag_area);
        minSideLength = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.handle_side_round_length);
        LogUtils2.debug("PatternModel", "PatternModel: [" + touchSlop + "]");
        LiveDataBus.getInstance().getChannelOf("TAG_DESTROY_PATTERN_MODEL", String.class).observeForever(this.mDestroyListener);
    }

    /**
     * Adding and then comparing mImageBounds.left amounts to checking whether selectLeft is 0 or
     * equals the bounds width; in that case the anchor is pinned to a vertical edge and selectTop
     * follows the finger. The same check on selectTop frees selectLeft. The second test reads
     * selectTop after the first may have changed it, so a corner anchor at (0, 0) frees only its
     * vertical coordinate unless y is exactly 0.
     */
    private void adjustAnchor(MotionEvent event, float x, float y) {
        if (this.selectLeft + this.mImageBounds.left == this.mImageBounds.left || this.selectLeft + this.mImageBounds.left == this.mImageBounds.right) {
            this.selectTop = y;
        }

        if (this.selectTop + this.mImageBounds.top == this.mImageBounds.top || this.selectTop + this.mImageBounds.top == this.mImageBounds.bottom) {
            this.selectLeft = x;
        }

    }

    /**
     * Copies the history entry field by field, so selectRect stays its own object and later drags
     * do not edit the stored entry. Callers keep historyIndex at 0 or above before calling. The
     * callback gets false as its second argument, unlike the true that loadData passes.
     */
    private synchronized void applyCurrentRect(LassoShotCallback shapeReady) {
        LogUtils2.debug("PatternModel", "mRectList:" + this.mRectList);
        if (this.mRectList != null && this.mRectList.size() > this.historyIndex) {
            this.selectRect.left = this.mRectList.get(this.historyIndex).left;
            this.selectRect.top = this.mRectList.get(this.historyIndex).top;
            this.selectRect.right = this.mRectList.get(this.historyIndex).right;
            this.selectRect.bottom = this.mRectList.get(this.historyIndex).bottom;
            this.mLassoShape.setRect(this.selectRect);
            shapeReady.onResult(this.mLassoShape, false);
        }

    }

    /**
     * Euclidean distance truncated to int; (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives 1.41,
     * stored as 1.
     */
    private int distance(float x1, float y1, float x2, float y2) {
        return (int)Math.sqrt(Math.pow((double)(x1 - x2), 2.0D) + Math.pow((double)(y1 - y2), 2.0D));
    }

    /**
     * The hit radius is touchSlop when the rectangle is at most 20% of the view in either
     * direction; otherwise it is the larger of touchSlop and 10% of the diagonal. For a 500 by 800
     * rectangle in a 1000 by 2000 view the diagonal is about 943, so the radius is 94 unless
     * touchSlop is larger. Corners are tested first, so a touch near both a corner and an edge
     * midpoint picks the corner.
     */
    private int hitTestHandle(RectF rect, float x, float y) {
        float hitThreshold;
        if (rect.height() <= (float)this.viewHeight * 0.2F || rect.width() <= (float)this.viewWidth * 0.2F) {
            hitThreshold = this.touchSlop;
        } else {
            hitThreshold = Math.max((float)this.distance(rect.left, rect.top, rect.right, rect.bottom) * 0.1F, this.touchSlop);
        }
        if (this.distance(rect.left, rect.top, x, y) < hitThreshold) {
            return this.handleTopLeft;
        } else if (this.distance(rect.right, rect.top, x, y) < hitThreshold) {
            return this.handleTopRight;
        } else if (this.distance(rect.left, rect.bottom, x, y) < hitThreshold) {
            return this.handleBottomLeft;
        } else if (this.distance(rect.right, rect.bottom, x, y) < hitThreshold) {
            return this.handleBottomRight;
        }
        // edge handles only exist on sides long enough to hold them
        if (this.selectRect.width() >= this.minSideLength) {
            if (this.distance((rect.left + rect.right) * 0.5F, rect.top, x, y) < hitThreshold) {
                return this.handleTop;
            }
            if (this.distance((rect.left + rect.right) / 2.0F, rect.bottom, x, y) < hitThreshold) {
                return this.handleBottom;
            }
        }
        if (this.selectRect.height() >= this.minSideLength) {
            if (this.distance(rect.left, (rect.top + rect.bottom) / 2.0F, x, y) < hitThreshold) {
                return this.handleLeft;
            }
            if (this.distance(rect.right, (rect.top + rect.bottom) / 2.0F, x, y) < hitThreshold) {
                return this.handleRight;
            }
        }
        // Anything within the radius of the rectangle but on no handle counts as a move; the point
        // is truncated to int before the test.
        this.hitRect.set(this.selectRect.left - hitThreshold, this.selectRect.top - hitThreshold, this.selectRect.right + hitThreshold, this.selectRect.bottom + hitThreshold);
        return this.hitRect.contains((int)x, (int)y) ? this.handleMove : this.handleNone;
    }

    /**
     * Builds the free-drag rectangle from anchor to finger as whole pixels. When needTransformer
     * is set and the anchor is pinned to the left edge (0), the span runs from 0 to the finger,
     * and if the finger is closer than edgeMargin it stays a band of width edgeMargin; with
     * edgeMargin 50 and x 20 the range is 0 to 50. A right-edge anchor mirrors this, and other
     * anchors use computeHorizontalRange. The vertical axis repeats the pattern.
     */
    private Rect computeDirtyRect(float x, float y, boolean needTransformer) {
        Rect dirtyRect = new Rect();
        if (needTransformer) {
            if (this.selectLeft == 0.0F) {
                if (x >= this.selectLeft + (float)this.edgeMargin) {
                    dirtyRect.left = 0;
                    dirtyRect.right = (int) Math.min(x, viewWidth);
                } else {
                    dirtyRect.left = (int)Math.max(x - (float)this.edgeMargin, this.selectLeft);
                    dirtyRect.right = (int)(this.selectLeft + (float)this.edgeMargin);
                }
            } else if (this.selectLeft == (float)this.viewWidth) {
                if (x <= this.selectLeft - (float)this.edgeMargin) {
                    dirtyRect.left = (int)Math.max(x - (float)this.edgeMargin, 0.0F);
                    dirtyRect.right = this.viewWidth;
                } else {
                    dirtyRect.left = (int)Math.min(x, (float)viewWidth - edgeMargin);
                    dirtyRect.right = (int)this.selectLeft;
                }
            } else {
                this.computeHorizontalRange(x, dirtyRect);
            }
        } else {
            this.computeHorizontalRange(x, dirtyRect);
        }

        if (needTransformer) {
            if (this.selectTop == 0.0F) {
                if (y >= this.selectTop + (float)this.edgeMargin) {
                    dirtyRect.top = 0;
                    dirtyRect.bottom = (int) Math.min(y, (float)this.viewHeight);
                } else {
                    dirtyRect.top = (int)Math.max(y - (float)this.edgeMargin, 0.0F);
                    dirtyRect.bottom = (int)(this.selectTop + (float)this.edgeMargin);
                }
            } else if (this.selectTop == (float)this.viewHeight) {
                if (y <= this.selectTop - (float)this.edgeMargin) {
                    dirtyRect.top = (int)Math.max(y - (float)this.edgeMargin, 0.0F);
                    dirtyRect.bottom = (int)Math.min(this.selectTop + (float)this.edgeMargin, (float)this.viewHeight);
                } else {
                    dirtyRect.top = (int)Math.min(y, (float)this.viewHeight - (float)this.edgeMargin);
                    dirtyRect.bottom = (int) Math.min(this.selectTop, (float)this.viewHeight);
                }
            } else {
                this.computeVerticalRange(y, dirtyRect);
            }
        } else {
            this.computeVerticalRange(y, dirtyRect);
        }

        return dirtyRect;
    }

    /**
     * Moves the top edge by dy from the snapshot. If that would bring it within edgeMargin of the
     * bottom, the top stops at bottom minus edgeMargin and the bottom is pushed ahead of the
     * finger. With top 100, bottom 300, margin 50 and dy 280, top becomes 250 and bottom becomes
     * min(430, viewHeight); otherwise top is clamped at 0.
     */
    private void dragTopEdge(RectF newRect, float dy, RectF r) {
        if (r.top + dy > r.bottom - (float)this.edgeMargin) {
            newRect.top = r.bottom - (float)this.edgeMargin;
            newRect.bottom = Math.min(r.top + dy + (float)this.edgeMargin, (float)this.viewHeight);
        } else {
            newRect.top = Math.max(r.top + dy, 0.0F);
            newRect.bottom = r.bottom;
        }
    }

    /**
     * Mirror of the top-edge rule for the right side: dragging right past lastRect.left plus
     * edgeMargin pins the right edge there and pushes the left edge ahead of the finger, clamped
     * at 0. Otherwise the right edge is clamped to viewWidth.
     */
    private void dragRightEdge(RectF newRect, float dx, RectF r) {
        if (r.right + dx < (float)this.edgeMargin + this.lastRect.left) {
            newRect.right = this.lastRect.left + (float)this.edgeMargin;
            newRect.left = Math.max(r.right + dx - (float)this.edgeMargin, 0.0F);
        } else {
            newRect.right = Math.min(r.right + dx, (float)this.viewWidth);
            newRect.left = this.lastRect.left;
        }
    }

    private void dragLeftEdge(RectF newRect, float dx, RectF r) {
        if (r.left + dx > this.lastRect.right - (float)this.edgeMargin) {
            newRect.left = this.lastRect.right - (float)this.edgeMargin;
            newRect.right = Math.min(r.left + dx + (float)this.edgeMargin, (float)this.viewWidth);
        } else {
            newRect.left = Math.max(r.left + dx, 0.0F);
            newRect.right = this.lastRect.right;
        }
    }

    private void dragBottomEdge(RectF newRect, float dy, RectF r) {
        if (r.bottom + dy < (float)this.edgeMargin + this.lastRect.top) {
            newRect.bottom = this.lastRect.top + (float)this.edgeMargin;
            newRect.top = Math.max(r.bottom + dy - (float)this.edgeMargin, 0.0F);
        } else {
            newRect.bottom = Math.min(r.bottom + dy, (float)this.viewHeight);
            newRect.top = this.lastRect.top;
        }
    }

    /**
     * Always starts from a copy of r, which is lastRect at the only call site, so each move places
     * the rectangle relative to the ACTION_DOWN snapshot. Corner cases call one horizontal and one
     * vertical helper; each writes only its own axis, so the order does not matter. Codes outside
     * 0 to 8 return the copy unchanged.
     */
    private RectF applyHandleDrag(int dragMode, float dx, float dy, RectF r) {
        RectF newRect = new RectF(r);
        switch(dragMode) {
            case 0:
                // The offset is clamped so the rectangle stays inside the view, then truncated to
                // int: with left 10 and dx -30 it moves by -10.
                newRect.offset((float)((int)(dx > 0.0F ? Math.min(dx, (float)this.viewWidth - r.right) : Math.max(dx, -r.left))), (float)((int)(dy > 0.0F ? Math.min(dy, (float)this.viewHeight - r.bottom) : Math.max(dy, -r.top))));
                break;
            case 1:
                this.dragLeftEdge(newRect, dx, r);
                this.dragTopEdge(newRect, dy, r);
                break;
            case 2:
                this.dragTopEdge(newRect, dy, r);
                break;
            case 3:
                this.dragTopEdge(newRect, dy, r);
                this.dragRightEdge(newRect, dx, r);
                break;
            case 4:
                this.dragLeftEdge(newRect, dx, r);
                break;
            case 5:
                this.dragRightEdge(newRect, dx, r);
                break;
            case 6:
                this.dragLeftEdge(newRect, dx, r);
                this.dragBottomEdge(newRect, dy, r);
                break;
            case 7:
                this.dragBottomEdge(newRect, dy, r);
                break;
            case 8:
                this.dragBottomEdge(newRect, dy, r);
                this.dragRightEdge(newRect, dx, r);
        }

        return newRect;
    }

    /**
     * When the finger is more than edgeMargin below the anchor, the span runs from anchor to
     * finger. Otherwise it is a band from y minus edgeMargin to anchor plus edgeMargin. With
     * anchor 400 and margin 50, y 300 gives 250 to 450 and y 420 gives 370 to 450, clamped to the
     * view.
     */
    private void computeVerticalRange(float y, Rect dirtyRect) {
        if (y > this.selectTop + (float)this.edgeMargin) {
            dirtyRect.top = (int)this.selectTop;
            dirtyRect.bottom = (int) Math.min(y, (float)this.viewHeight);
        } else {
            dirtyRect.top = (int)Math.max(y - (float)this.edgeMargin, 0.0F);
            dirtyRect.bottom = (int) Math.min(this.selectTop + (float)this.edgeMargin, (float)this.viewHeight);
        }

    }

    /**
     * Horizontal counterpart of computeVerticalRange with the same margin rule, clamped to 0 and
     * viewWidth.
     */
    private void computeHorizontalRange(float x, Rect dirtyRect) {
        if (x > this.selectLeft + (float)this.edgeMargin) {
            dirtyRect.left = (int)this.selectLeft;
            dirtyRect.right = (int) Math.min(x, (float)this.viewWidth);
        } else {
            dirtyRect.left = (int)Math.max(x - (float)this.edgeMargin, 0.0F);
            dirtyRect.right = (int) Math.min(this.selectLeft + (float)this.edgeMargin, (float)this.viewWidth);
        }

    }

    /**
     * Maps a touch outside the image bounds to an anchor on the nearest image edge or corner, in
     * image-local coordinates. A corner region pins both axes, and a side region pins one axis and
     * keeps the other. A touch inside the bounds sets the anchor to the touch point.
     */
    private void setStartByTouchRegion(MotionEvent event, float x, float y) {
        // Region tests use raw view coordinates, while the stored anchor uses local x and y or the
        // bounds size. A touch exactly on a boundary line can fail every test and reach the last
        // branch, which keeps the local values even when they are negative.
        if (event.getX() < this.mImageBounds.left && event.getY() < this.mImageBounds.top) {
            this.selectLeft = 0.0F;
            this.selectTop = 0.0F;
        } else if (event.getX() <= this.mImageBounds.left && event.getY() > this.mImageBounds.top && event.getY() < this.mImageBounds.bottom) {
            this.selectLeft = 0.0F;
            this.selectTop = y;
        } else if (event.getX() < this.mImageBounds.left && event.getY() > this.mImageBounds.bottom) {
            this.selectLeft = 0.0F;
            this.selectTop = this.mImageBounds.height();
        } else if (event.getX() > this.mImageBounds.left && event.getX() < this.mImageBounds.right && event.getY() < this.mImageBounds.top) {
            this.selectLeft = x;
            this.selectTop = 0.0F;
        } else if (event.getX() > this.mImageBounds.right && event.getY() <= this.mImageBounds.top) {
            this.selectLeft = this.mImageBounds.width();
            this.selectTop = 0.0F;
        } else if (event.getX() > this.mImageBounds.right && event.getY() > this.mImageBounds.top && event.getY() < this.mImageBounds.bottom) {
            this.selectLeft = this.mImageBounds.width();
            this.selectTop = y;
        } else if (event.getX() > this.mImageBounds.right && event.getY() > this.mImageBounds.bottom) {
            this.selectLeft = this.mImageBounds.width();
            this.selectTop = this.mImageBounds.height();
        } else if (event.getX() > this.mImageBounds.left && event.getX() < this.mImageBounds.right && event.getY() > this.mImageBounds.bottom) {
            this.selectLeft = x;
            this.selectTop = this.mImageBounds.height();
        } else {
            this.selectLeft = x;
            this.selectTop = y;
        }
    }


    /**
     * Keeps the caller's RectF itself, so later changes by the caller show up in touch mapping.
     */
    public void setImageBounds(RectF r) {
        this.mImageBounds = r;
    }

    public void setViewSize(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
    }

    /**
     * Returns null when either bitmap is null or recycled. Otherwise it draws the screen into
     * srcPatternBitmap, which changes that bitmap in place. It then maps selectRect into image
     * pixels by imageSize / viewSize: with image 1080 wide, view 540 and selection 100 to 300, the
     * scale is 2, the center is 400, the half-width is 200, and the crop runs from 200 to 600.
     * viewWidth and viewHeight must be nonzero for the scale to be finite.
     */
    public Bitmap cropBitmap(Bitmap srcPatternBitmap, Bitmap screenBitmap) {
        if (srcPatternBitmap != null && !srcPatternBitmap.isRecycled() && screenBitmap != null && !screenBitmap.isRecycled()) {
            Canvas canvas = new Canvas(srcPatternBitmap);
            // A mutable ARGB_8888 copy is drawn instead of the screen bitmap; the copy may be
            // null, hence the check below, and it is recycled once drawn.
            Bitmap tempBitmap = screenBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            // keep the screen content only where the pattern is opaque
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            if (tempBitmap != null && !tempBitmap.isRecycled()) {
                canvas.drawBitmap(tempBitmap, 0.0F, 0.0F, paint);
                FensaBexUtil.recycleBitmap(tempBitmap);
            }

            float scaleX = (float)this.mImageWidth * 1.0F / (float)this.viewWidth;
            float scaleY = (float)this.mImageHeight * 1.0F / (float)this.viewHeight;
            float centerX = this.selectRect.centerX() * scaleX;
            float centerY = this.selectRect.centerY() * scaleY;
            float radiusW = 0.5F * this.selectRect.width() * scaleX;
            float radiusH = 0.5F * this.selectRect.height() * scaleY;
            // Only the origin is clamped to 0, and right and bottom are rebuilt from it, so a
            // rectangle past the top-left is shifted rather than shrunk.
            float left = Math.max(centerX - radiusW, 0.0F);
            float top = Math.max(centerY - radiusH, 0.0F);
            float right = left + radiusW * 2.0F;
            float bottom = top + radiusH * 2.0F;
            LogUtils2.debug("PatternModel", "left=" + left + " right=" + right + " top=" + top + " bottom=" + bottom);
            // Rounding the start up and the end down keeps the crop within the fractional
            // rectangle; the ends are also capped at the image size.
            float l = left < 0.0F ? 0.0F : (float)Math.ceil((double)left);
            float r = right > (float)this.mImageWidth ? (float)this.mImageWidth : (float)Math.floor((double)right);
            float t = top < 0.0F ? 0.0F : (float)Math.ceil((double)top);
            float b = bottom > (float)this.mImageHeight ? (float)this.mImageHeight : (float)Math.floor((double)bottom);
            int x = (int)l;
            int y = (int)t;
            int width = (int)(r - l);
            int height = (int)(b - t);
            if (x + width > this.mImageWidth) {
                width = this.mImageWidth - x;
            }

            if (y + height > this.mImageHeight) {
                height = this.mImageHeight - y;
            }

            // createBitmap needs a positive size, so each side is kept at least 1 pixel.
            if (width < 1) {
                width = 1;
            }

            if (height < 1) {
                height = 1;
            }

            // After a size is forced to 1, the origin is pulled back so the region still ends
            // inside the image.
            if (x + width > this.mImageWidth) {
                x = this.mImageWidth - width;
            }

            if (y + height > this.mImageHeight) {
                y = this.mImageHeight - height;
            }

            // Final clamp against the bitmap's real size, which can differ from the stored image
            // size.
            width = Math.min(width, srcPatternBitmap.getWidth() - x);
            height = Math.min(height, srcPatternBitmap.getHeight() - y);
            LogUtils2.debug("PatternModel", "x = " + x + " y = " + y + " width = " + width + " height = " + height);
            return Bitmap.createBitmap(this.useScreenSource ? screenBitmap : srcPatternBitmap, x, y, width, height);
        } else {
            LogUtils2.debug("PatternModel", String.format("takeShot Bitmap is null or recycled srcPatternBitmap = %s ; screenBitmap = %s", srcPatternBitmap, screenBitmap));
            return null;
        }
    }

    /**
     * At index 0 or -1 the selection is cleared entirely: shape hidden, index -1 and dragMode -1
     * so the next touch starts fresh, and selectRect zeroed. mRectList is kept, so redo can step
     * from -1 back to entry 0. Otherwise it steps back one entry and shows it. Redo is reported as
     * available in both cases.
     */
    public void undo(LassoShotCallback shapeReady) {
        if (this.historyIndex <= 0) {
            this.isDrawing = false;
            this.dragMode = -1;
            this.historyIndex = -1;
            this.mLassoShape.setVisible(false);
            shapeReady.onResult(this.mLassoShape, false);
            LiveDataBus.getInstance().getChannel("TAG_TIP_STATE").postValue(0);
            LiveDataBus.getInstance().getChannel("TAG_LOTTIE_SHOW").postValue(0);
            this.selectRect.set(0.0F, 0.0F, 0.0F, 0.0F);
        } else {
            --this.historyIndex;
            this.applyCurrentRect(shapeReady);
        }

        LiveDataBus.getInstance().getChannel("TAG_REDO_STATUS").postValue(true);
    }

    /**
     * Scales the current selection, the snapshot and every history entry in place by new/old size.
     * From 1000 by 2000 to 500 by 1000, (100,200,300,400) becomes (50,100,150,200). An empty
     * selection or a zero old size skips the call, which also avoids division by zero.
     */
    public void rescaleSelection(int newW, int newH, int oldW, int oldH) {
        if (!this.selectRect.isEmpty() && oldW != 0 && oldH != 0) {
            LogUtils2.debug("PatternModel", "updateShape: " + oldW + "|" + oldH + "=>" + newW + "|" + newH);
            RectF rect = this.scaleRect(this.selectRect, oldW, oldH, newW, newH);
            this.selectRect.set(rect);
            this.lastRect.set(rect);

            for (RectF old : this.mRectList) {
                old.set(this.scaleRect(old, oldW, oldH, newW, newH));
            }

            if (this.historyIndex >= 0 && this.historyIndex < this.mRectList.size()) {
                // Reapplies the scaled entry at historyIndex, so selectRect matches the stored
                // entry rather than the scaled live rectangle.
                this.applyCurrentRect(this.mListener);
            } else {
                LogUtils2.debug("PatternModel", "warning " + this.historyIndex + "/" + this.mRectList.size());
            }

        }
    }

    /**
     * Returns a new rectangle and leaves the input untouched; callers decide whether to write it
     * back.
     */
    private RectF scaleRect(RectF old, int oldW, int oldH, int newW, int newH) {
        RectF rect = new RectF();
        rect.left = (float)newW * old.left / (float)oldW;
        rect.top = (float)newH * old.top / (float)oldH;
        rect.right = (float)newW * old.right / (float)oldW;
        rect.bottom = (float)newH * old.bottom / (float)oldH;
        return rect;
    }

    /**
     * Clears history and the pattern table, so the next loadData rebuilds the table, recycles the
     * loaded pattern bitmap, and unregisters the destroy observer that the constructor added.
     */
    public void release() {
        this.mRectList.clear();
        this.mPatternResIds = null;
        if (this.mSrcPatternBitmap != null && !this.mSrcPatternBitmap.isRecycled()) {
            this.mSrcPatternBitmap.recycle();
        }

        this.mSrcPatternBitmap = null;
        LiveDataBus.getInstance().getChannelOf("TAG_DESTROY_PATTERN_MODEL", String.class).removeObserver(this.mDestroyListener);
    }

    public int getViewHeight() {
        return this.viewHeight;
    }

    public int getViewWidth() {
        return this.viewWidth;
    }



    /**
     * Returns true for events it consumes, including intercepted ones. It returns false when
     * ACTION_DOWN misses an existing rectangle, when a move or up happens without a grabbed
     * handle, and in the ACTION_UP case noted below. With needTransformer, points are shifted into
     * image-local coordinates first. Action codes 0 to 3 are MotionEvent down, up, move and
     * cancel.
     */
    public boolean onTouchEvent(MotionEvent event, LassoShotCallback shapeReady, boolean needTransformer) {
        if (this.stylusFilter.shouldIntercept(event)) {
            return true;
        } else {
            float x = event.getX();
            x = needTransformer ? x - this.mImageBounds.left : x;
            float y = event.getY();
            y = needTransformer ? y - this.mImageBounds.top : y;
            switch (event.getAction()) {
                // Down sets the anchor. If a rectangle exists, it also hit-tests a handle and, on
                // a hit, snapshots the rectangle for applyHandleDrag. On a miss, dragMode stays 9
                // and later moves return false.
                case 0:
                    canTrack = true;
                    LiveDataBus.getInstance().getChannel("TAG_TIP_STATE").postValue(8);
                    LiveDataBus.getInstance().getChannel("TAG_LOTTIE_SHOW").postValue(4);
                    if (!needTransformer) {
                        this.selectLeft = x;
                        this.selectTop = y;
                    } else {
                        this.setStartByTouchRegion(event, x, y);
                    }
                    if (this.isDrawing) {
                        this.dragMode = this.hitTestHandle(this.selectRect, x, y);
                        if (this.dragMode > 8 || this.dragMode < 0) {
                            return false;
                        }
                        this.lastRect.set(this.selectRect);
                    }
                    break;
                // Up commits when drawing. Index -1 clears the whole list, and an earlier index
                // drops the redo tail, before a copy of selectRect is appended and made current.
                case 1:
                    if (this.isDrawing) {
                        if (this.historyIndex == -1) {
                            this.mRectList.clear();
                        } else if (this.historyIndex != this.mRectList.size() - 1) {
                            // drop redo entries after the current one
                            while(this.mRectList.size() > this.historyIndex + 1) {
                                this.mRectList.remove(this.mRectList.size() - 1);
                                if (this.mRectList.isEmpty()) {
                                    break;
                                }
                            }
                            LiveDataBus.getInstance().getChannel("TAG_REDO_STATUS").postValue(false);
                        }
                        // Any dragMode outside 0 to 8, including the -2 free-drag mode, is
                        // committed only while history is empty; the tail trimming above has
                        // already happened by this point.
                        if ((this.dragMode > 8 || this.dragMode < 0) && this.historyIndex != -1) {
                            return false;
                        }
                        RectF temp = new RectF(this.selectRect);
                        this.mRectList.add(temp);
                        this.historyIndex = this.mRectList.size() - 1;
                    }
                    // Reached after a tap that drew nothing, so the tip state is restored.
                    if (this.historyIndex == -1) {
                        LiveDataBus.getInstance().getChannel("TAG_TIP_STATE").postValue(0);
                    }
                    canTrack = true;
                    break;
                case 2:
                    if (!canTrack) {
                        return true;
                    }
                    // With needTransformer and no rectangle yet, the first move strictly inside
                    // the view starts a free drag at once; adjustAnchor frees the unpinned anchor
                    // coordinate. Moves outside are consumed unchanged.
                    if (needTransformer && !this.isDrawing) {
                        if (x < (float)this.viewWidth && x > 0.0F && y > 0.0F && y < (float)this.viewHeight) {
                            LiveDataBus.getInstance().getChannel("TAG_REDO_STATUS").postValue(false);
                            this.adjustAnchor(event, x, y);
                            this.isDrawing = true;
                            this.dragMode = this.modeMoveSelection;
                            this.mLassoShape.setVisible(true);
                        } else {
                            return true;
                        }
                    }
                    if (dragMode > handleBottomRight) {
                        return false;
                    } else {
                        Rect dirtyRect;
                        // A rectangle appears only when the finger is inside the view and at least
                        // edgeMargin from the anchor on both axes. With margin 50, anchor
                        // (100,100) and finger (160,130), dy is 30, so nothing is drawn yet. After
                        // that, mode -2 takes over.
                        if (this.dragMode == modeNewSelection) {
                            if (!(x < 0.0F) && !(x > this.viewWidth) && !(y < 0.0F) && !(y > this.viewHeight)) {
                                if (this.selectLeft < 0.0F) {
                                    this.selectLeft = 0.0F;
                                } else if (this.selectLeft > this.viewWidth) {
                                    this.selectLeft = this.viewWidth;
                                }

                                if (this.selectTop < 0.0F) {
                                    this.selectTop = 0.0F;
                                } else if (this.selectTop > this.viewHeight) {
                                    this.selectTop = this.viewHeight;
                                }

                                if (!(Math.abs(x - this.selectLeft) < (float)this.edgeMargin) && !(Math.abs(y - this.selectTop) < (float)this.edgeMargin)) {
                                    this.selectRect.left = Math.min(this.selectLeft, x);
                                    this.selectRect.top = Math.min(this.selectTop, y);
                                    this.selectRect.right = Math.max(this.selectLeft, x);
                                    this.selectRect.bottom = Math.max(this.selectTop, y);
                                    LiveDataBus.getInstance().getChannel("TAG_REDO_STATUS").postValue(false);
                                    this.isDrawing = true;
                                    this.mLassoShape.setVisible(true);
                                    this.dragMode = this.modeMoveSelection;
                                }
                            }
                        } else if (this.dragMode == modeMoveSelection) {
                            // Rebuilt from anchor and finger on each move; the int Rect makes
                            // every edge a whole pixel.
                            dirtyRect = this.computeDirtyRect(x, y, needTransformer);
                            this.selectRect.set(dirtyRect);
                        } else {
                            // The handle offset is measured from the down point and applied to the
                            // snapshot, not to the current rectangle.
                            float dx = x - this.selectLeft;
                            float dy = y - this.selectTop;
                            RectF r = this.applyHandleDrag(this.dragMode, dx, dy, this.lastRect);
                            this.selectRect.set(r);
                        }
                    }
                    break;
                case 3:
                    // A cancel before any rectangle was drawn or committed restores the tip and
                    // animation states.
                    if (this.historyIndex == -1 && this.selectRect.height() == 0.0F) {
                        LiveDataBus.getInstance().getChannel("TAG_TIP_STATE").postValue(0);
                        LiveDataBus.getInstance().getChannel("TAG_LOTTIE_SHOW").postValue(3);
                    }
                    canTrack = true;
                    break;
            }

            // While drawing, each event, down and up included, pushes the live rectangle to the
            // shape and notifies the callback.
            if (this.mLassoShape != null && this.isDrawing) {
                this.mLassoShape.setVisible(true);
                this.mLassoShape.setRect(this.selectRect);
                shapeReady.onResult(this.mLassoShape, false);
            }

            return true;
        }
    }

    /**
     * The table has eight entries and patternIndex indexes it directly, so values outside 0 to 7
     * throw ArrayIndexOutOfBoundsException. The callback gets onResult with true when the bitmap
     * loads, and onLoadFailed otherwise.
     */
    public void loadData(int patternIndex, Context context, LassoShotCallback callback) {
        LogUtils2.debug("PatternModel", "loadData: " + patternIndex);
        if (this.mPatternResIds == null || this.mPatternResIds.length == 0) {
            this.mPatternResIds = new int[]{R.drawable.pattern_kuiluxing, R.drawable.pattern_nanchuang, R.drawable.pattern_bolilun, R.drawable.pattern_leixing, R.drawable.pattern_kuishaolu, R.drawable.pattern_bolibeng, R.drawable.pattern_bolihu, R.drawable.pattern_apple};
        }
        useScreenSource =(patternIndex==0);
        this.mSrcPatternBitmap = ContextHelper.getBitmap(context, this.mPatternResIds[patternIndex]);
        if (this.mSrcPatternBitmap != null && !this.mSrcPatternBitmap.isRecycled()) {
            this.mLassoShape.setBitmap(this.mSrcPatternBitmap);
            this.mLassoShape.setWidth(this.mSrcPatternBitmap.getWidth());
            this.mLassoShape.setHeight(this.mSrcPatternBitmap.getHeight());
            callback.onResult(this.mLassoShape, true);
        } else {
            callback.onLoadFailed();
        }

        // A new pattern collapses history to its newest entry at index 0, which may not be the
        // entry on screen. With nothing committed the index stays -1.
        if (this.mRectList != null && this.mRectList.size() > 1) {
            RectF rectF = this.mRectList.get(this.mRectList.size() - 1);
            this.mRectList.clear();
            this.mRectList.add(rectF);
            if (this.historyIndex != -1) {
                this.historyIndex = 0;
            }
        }
    }

    /**
     * Marks the selection drawn and visible even when there is nothing to redo. Otherwise it
     * advances one entry; with three entries and index 1 it moves to 2, the last, and redo is
     * reported unavailable.
     */
    public void redo(LassoShotCallback shapeReady) {
        this.isDrawing = true;
        this.mLassoShape.setVisible(true);
        if (this.historyIndex < this.mRectList.size() - 1) {
            ++this.historyIndex;
            this.applyCurrentRect(shapeReady);
            if (this.historyIndex == this.mRectList.size() - 1) {
                LiveDataBus.getInstance().getChannel("TAG_REDO_STATUS").postValue(false);
            }

            LiveDataBus.getInstance().getChannel("TAG_TIP_STATE").postValue(8);
            LiveDataBus.getInstance().getChannel("TAG_LOTTIE_SHOW").postValue(1);
        }
    }

    /**
     * A null crop, from null or recycled input bitmaps, posts nothing.
     */
    public void cropAndPost(Bitmap srcPatternBitmap, Bitmap screenBitmap) {
        Bitmap cropBitmap = this.cropBitmap(srcPatternBitmap, screenBitmap);
        if (cropBitmap != null) {
            this.postResult(cropBitmap);
        }

    }

    /**
     * The share-mode flag picks the channel, so it must be set before the crop result is posted.
     */
    private void postResult(Bitmap bitmap) {
        if (this.mIsShareMode) {
            LiveDataBus.getInstance().getChannel("TAG_GET_SHARE_BITMAP").postValue(bitmap);
        } else {
            LiveDataBus.getInstance().getChannel("TAG_GET_SAVE_BITMAP").postValue(bitmap);
        }

    }

    /**
     * The flag is stored before cropping because postResult reads it.
     */
    public void cropAndDeliver(Bitmap srcPatternBitmap, Bitmap screenBitmap, boolean isShareMode) {
        this.mIsShareMode = isShareMode;
        this.cropAndPost(srcPatternBitmap, screenBitmap);
    }

    public void setShareMode(boolean isShareMode) {
        this.mIsShareMode = isShareMode;
    }

    /**
     * Image size in pixels; cropBitmap divides it by the view size to get its scale.
     */
    public void setImageSize(int width, int height) {
        this.mImageWidth = width;
        this.mImageHeight = height;
    }

    /**
     * Appends the given object without copying, so rescaleSelection later changes the caller's
     * RectF too. Existing entries, including any redo tail, stay before it. It becomes current and
     * is shown through the constructor's listener.
     */
    public void addStartRect(RectF rect) {
        LogUtils2.debug("PatternModel", "setStartRect:" + rect);
        this.mRectList.add(rect);
        this.historyIndex = this.mRectList.size() - 1;
        this.isDrawing = true;
        this.mLassoShape.setVisible(true);
        this.applyCurrentRect(this.mListener);
        LiveDataBus.getInstance().getChannel("TAG_TIP_STATE").postValue(8);
    }
}
