/*
 * Overlay for a pattern-shaped crop of a screenshot. It fills its area with a background colour,
 * erases the pattern or start rectangle from that layer with DST_OUT, and draws the crop border
 * and corner handles. Touches, from its own listener or passed in through setTouchEvent, go to
 * LassoShotPresenter, which reports each new selection through onPatternDrawn; that call updates
 * the scale, the selection and the undo state, then updatePath redraws. On save or share,
 * mergeBitmap scales and places the pattern at screenshot size for the presenter to combine with
 * the screenshot. Call init first, because it creates the presenter. Then call setScreenBitmap and
 * setUpdateMessage before any selection is reported.
 */
package com.vivo.smartshot.quavito.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import bus.LiveDataBus;

import com.vivo.smartshot.R;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.FensaBexUtil;

import pattern.PatternCallback;


import model.StampModel;

import quavito.LassoShotPresenter;

public class PatternShotView extends View implements PatternCallback {
    /**
     * Required before updatePath runs, which onPatternDrawn and setUseMatrix trigger.
     */
    private UpdateCallback updateCallback;
    /**
     * True from ACTION_DOWN in setTouchEvent until ACTION_UP or ACTION_CANCEL; only events inside
     * that span are forwarded.
     */
    private boolean touchActive = false;
    /**
     * While false, the view's own touch listener consumes events without passing them on.
     */
    private boolean animationEnded = true;
    private Path selectionPath = new Path();
    private Paint borderPaint = new Paint();
    /**
     * The selection rectangle uses the full stroke width and the guide path uses the half-width
     * dimension; the remaining four values size the guide path's corners and handles.
     */
    private int rectStrokeWidth, pathStrokeWidth, cornerSizeA, cornerSizeB, handleSize, handleRadius;
    /**
     * patternBitmap belongs to this view and is recycled when replaced or destroyed; mergedBitmap
     * is rebuilt on every merge.
     */
    private Bitmap screenBitmap, mergedBitmap, patternBitmap;
    private LassoShotPresenter presenter;
    /**
     * Current crop rectangle in view coordinates; onPatternDrawn may set it to null.
     */
    private RectF selectionRect = new RectF(), viewRect;
    /**
     * Start rectangle in screenshot pixels, as given to setStartRect.
     */
    private RectF startRect;
    /**
     * startRect mapped into view coordinates once; it is cleared together with startRect as soon
     * as a reported selection differs from it.
     */
    private RectF scaledStartRect;
    private boolean useMatrix;
    /**
     * Ratio of the selection size to the pattern state size; 0 when no selection exists, which
     * also stops onDraw from drawing the pattern.
     */
    private float scaleX, scaleY;
    private Context context;
    /**
     * Taken from the state's visibility; it gates both draw branches and is posted to the
     * undo-status channel.
     */
    private boolean undoEnabled = false;
    /**
     * Share and save both build a fresh merged bitmap first; share passes an extra true flag to
     * the presenter.
     */
    private final Observer shareObserver = new Observer<String>() {
        /**
         * Called when the data is changed.
         *
         * @param o The new data
         */
        @Override
        public void onChanged(String o) {
            mergeBitmap();
            presenter.setBitmapsWithFlag(mergedBitmap, screenBitmap, true);
        }
    };
    private final Observer saveObserver = new Observer<String>() {
        /**
         * Called when the data is changed.
         *
         * @param o The new data
         */
        @Override
        public void onChanged(String o) {
            mergeBitmap();
            presenter.setBitmaps(mergedBitmap, screenBitmap);
        }
    };
    private final Observer destroyObserver = new Observer<String>() {
        /**
         * Called when the data is changed.
         *
         * @param o The new data
         */
        @Override
        public void onChanged(String o) {
            destroy();
        }
    };
    private final Observer undoObserver = new Observer<String>() {
        /**
         * Called when the data is changed.
         *
         * @param o The new data
         */
        @Override
        public void onChanged(String o) {
            presenter.bindCallback();
        }
    };
    private final Observer redoObserver = new Observer<String>() {
        /**
         * Called when the data is changed.
         *
         * @param o The new data
         */
        @Override
        public void onChanged(String o) {
            presenter.attachToEngine();
        }
    };
    /**
     * Screenshot size set by setScreenBitmap; it sizes the merged bitmap and is the divisor when
     * mapping startRect.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (animationEnded) {
                return presenter.onTouchEvent(event, false);
            }
            return true;
        }
    };
    /**
     * Reused by onDraw and reset after each use, so each frame builds its transform from identity.
     */
    private final Matrix transformMatrix = new Matrix();
    /**
     * DST_OUT removes the layer's background wherever the pattern or rectangle drawn with this
     * paint has alpha.
     */
    private final Paint clearPaint = new Paint();

    public PatternShotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One paint draws both borders, so its stroke width is switched before each draw.
     */
    private void drawBorders(Canvas canvas) {
        borderPaint.setStrokeWidth(rectStrokeWidth);
        canvas.drawRect(selectionRect, borderPaint);
        borderPaint.setStrokeWidth(pathStrokeWidth);
        canvas.drawPath(selectionPath, borderPaint);
    }

    /**
     * The engine's current view size is read first and passed as the previous size to
     * rescaleSelection along with the new one. The start rectangle is mapped only once, because
     * scaledStartRect stays set until onPatternDrawn clears it.
     */
    private void updateLayout(int width, int height) {
        app.lasso.PatternModel engine = presenter.getEngine();
        int previousWidth = engine.getViewWidth();
        int previousHeight = engine.getViewHeight();
        presenter.setOffset(width, height);
        int[] location = new int[2];
        getLocationOnScreen(location);
        if (startRect != null && scaledStartRect == null) {
            // Map the start rect from bitmap coordinates to view coordinates
            scaledStartRect = new RectF();
            // Example: left 540 in a 1080 px wide screenshot on a 720 px wide view gives 360.
            // setScreenBitmap must have set a nonzero size first.
            scaledStartRect.left = 1.0f * startRect.left * width / bitmapWidth;
            scaledStartRect.top = 1.0f * startRect.top * height / bitmapHeight;
            scaledStartRect.right = 1.0f * startRect.right * width / bitmapWidth;
            scaledStartRect.bottom = 1.0f * startRect.bottom * height / bitmapHeight;
            presenter.setSelectionRect(scaledStartRect);
        }
        engine.rescaleSelection(width, height, previousWidth, previousHeight);
    }

    /**
     * Builds a transparent bitmap at screenshot size, in the screenshot's colour space. It draws
     * the pattern scaled by the selection scale times the screenshot-to-view ratio, and places it
     * at the selection's top-left converted to screenshot pixels. Example: view 720 wide,
     * screenshot 1080, so scaleX1 is 1.5; a selection whose left edge is at 100 lands at x 150.
     * With no selection, the whole view is used.
     */
    private void mergeBitmap() {
        Paint bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        mergedBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        if (screenBitmap != null && !screenBitmap.isRecycled()) {
            mergedBitmap.setColorSpace(screenBitmap.getColorSpace());
        }
        Canvas canvas = new Canvas(mergedBitmap);
        canvas.drawColor(0);
        Matrix matrix = new Matrix();
        float scaleX1 = bitmapWidth * 1.0f / getWidth();
        float scaleY1 = bitmapHeight * 1.0f / getHeight();
        matrix.postScale(scaleX * scaleX1, scaleY * scaleY1);
        if (selectionRect == null) {
            selectionRect = new RectF();
            selectionRect.set(0, 0, getWidth(), getHeight());
        }
        matrix.postTranslate(selectionRect.centerX() * scaleX1 - 0.5f * selectionRect.width() * scaleX1, selectionRect.centerY() * scaleY1 - 0.5f * selectionRect.height() * scaleY1);
        if (patternBitmap != null && !patternBitmap.isRecycled()) {
            try {
                canvas.drawBitmap(patternBitmap, matrix, bitmapPaint);
            } catch (Exception e) {
                LogUtils2.error("PatternShotView", "mergeBitmap exception: " + e);
            }
        }
        matrix.reset();
    }

    /**
     * The presenter gets the screenshot size as well.
     */
    private void setBitmapSize(int width, int height) {
        bitmapWidth = width;
        bitmapHeight = height;
        presenter.setSize(width, height);
    }

    @Override
    public void onAnimationStart() {}

    @Override
    public void onPatternDrawn(StampModel state, boolean isNormal) {
        if (isNormal) {
            FensaBexUtil.recycleBitmap(patternBitmap);
            patternBitmap = state.getBitmap();
        }
        RectF selection = state.getRect();
        if (selection != null) {
            scaleX = selection.width() * 1.0f / state.getWidth();
            scaleY = selection.height() * 1.0f / state.getHeight();
        } else {
            scaleX = 0;
            scaleY = 0;
        }
        undoEnabled = state.isVisible();
        selectionRect = selection;
        LiveDataBus.getInstance().getChannel("TAG_UNDO_STATUS").postValue(undoEnabled);
        if (scaledStartRect != null && selection != null && !selection.equals(scaledStartRect)) {
            scaledStartRect = null;
            startRect = null;
        }
        updatePath();
    }

    public RectF getStartRect() {
        return startRect;
    }

    /**
     * Removes all five observers that init added and recycles both owned bitmaps; onDraw checks
     * isRecycled before drawing the pattern.
     */
    public void destroy() {
        LiveDataBus.getInstance().getChannelOf("TAG_PATTERN_SAVE", String.class).removeObserver(saveObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_PATTERN_UNDO", String.class).removeObserver(undoObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_PATTERN_REDO", String.class).removeObserver(redoObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_PATTERN_SHARE", String.class).removeObserver(shareObserver);
        FensaBexUtil.recycleBitmap(patternBitmap);
        FensaBexUtil.recycleBitmap(mergedBitmap);
        screenBitmap = null;
        LiveDataBus.getInstance().getChannelOf("TAG_DESTROY_PATTERN_VIEW", String.class).removeObserver(destroyObserver);
    }

    public void releasePresenter() {
        if (presenter != null) {
           presenter.recycle();
        }
    }

    /**
     * Creates the presenter and paints and subscribes to the pattern bus channels. If the view
     * already has a size, the layout is applied at once; otherwise onSizeChanged applies it.
     */
    public void init(Context context) {
        this.context = context;
        clearPaint.setAntiAlias(true);
        clearPaint.setFilterBitmap(true);
        clearPaint.setDither(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        presenter = new LassoShotPresenter(this, context);
        selectionRect = new RectF();
        int width = getWidth();
        int height = getHeight();
        if (width != 0 && height != 0) {
            updateLayout(width, height);
        }
        setOnTouchListener(touchListener);
        borderPaint.setColor(this.context.getColor(R.color.area_capture_border_color));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(false);
        rectStrokeWidth = FensaBexUtil.getDimensionPixelSize2(context, R.dimen.area_capture_border_stroke_width);
        pathStrokeWidth = FensaBexUtil.getDimensionPixelSize2(this.context, R.dimen.area_capture_border_stroke_width_half);
        cornerSizeA = FensaBexUtil.getDimensionPixelSize2(this.context, R.dimen.area_capture_magic_cut_border_corner_a);
        cornerSizeB = FensaBexUtil.getDimensionPixelSize2(this.context, R.dimen.area_capture_magic_cut_border_corner_b);
        handleSize = FensaBexUtil.getDimensionPixelSize2(this.context, R.dimen.area_capture_magic_cut_border_handle_size);
        handleRadius = FensaBexUtil.getDimensionPixelSize2(this.context, R.dimen.area_capture_magic_cut_border_handle_radius);
        LiveDataBus.getInstance().getChannelOf("TAG_PATTERN_SAVE", String.class).observeForever(saveObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_PATTERN_UNDO", String.class).observeForever(undoObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_PATTERN_REDO", String.class).observeForever(redoObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_PATTERN_SHARE", String.class).observeForever(shareObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_DESTROY_PATTERN_VIEW", String.class).observeForever(destroyObserver);
    }

    /**
     * The callback always hears about the change, even with a null selection; the guide path is
     * rebuilt only when a selection exists.
     */
    public void updatePath() {
        updateCallback.onUpdate(selectionRect, undoEnabled);
        if (selectionRect != null) {
            selectionPath.reset();
            selectionPath.set(FensaBexUtil.buildCropGuidePath(selectionRect, pathStrokeWidth / 2.0f, cornerSizeA, handleSize, handleRadius, cornerSizeB));
        }
        invalidate();
    }

    public void setUseMatrix(boolean matrix) {
        useMatrix = matrix;
        updatePath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (useMatrix) {
            canvas.saveLayer(0, 0, (float) getWidth(), (float) getHeight(), (Paint) null);
            canvas.drawColor(context.getColor(R.color.area_capture_canvas_background));  // 绘制背景色
            if (patternBitmap != null && !patternBitmap.isRecycled() && undoEnabled) {
                canvas.concat(transformMatrix);
                if (scaleX != 0 && scaleY != 0) {
                    transformMatrix.postScale(scaleX, scaleY);
                    transformMatrix.postTranslate(selectionRect.left, selectionRect.top);
                    canvas.drawBitmap(patternBitmap, transformMatrix, clearPaint);
                    drawBorders(canvas);  // 边界挖除绘制
                }
                transformMatrix.reset();
            }
            canvas.restore();
        } else {
            canvas.saveLayer(0, 0, (float) getWidth(), (float) getHeight(), (Paint) null);
            canvas.drawColor(context.getColor(R.color.area_capture_canvas_background));  // 绘制背景色
            if (scaledStartRect != null && patternBitmap != null && !patternBitmap.isRecycled() && undoEnabled) {
                canvas.drawRect(scaledStartRect, clearPaint); // 绘制挖洞
                if (selectionRect != null) {
                    drawBorders(canvas);  // 边界绘制
                }
            }
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int[] location = new int[2];
        getLocationOnScreen(location);
        viewRect = new RectF(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
        presenter.setClipRect(viewRect);
        updateLayout(w, h);
    }

    /**
     * 合并图案后，传出合成后的图像
     */
    public Bitmap getMergedBitmap() {
        // A fresh merged pattern bitmap is built each call and handed, with the screenshot, to the
        // presenter, whose result is returned.
        mergeBitmap();
        return presenter.mergeBitmaps(mergedBitmap, screenBitmap);
    }

    public void setIsAnimationEnd(boolean isue) {
        animationEnded = isue;
    }

    public void setPatternBitmap(int pattern) {
        // The pattern is passed as an int and the presenter does the loading.
        presenter.init(pattern, context);
    }

    public void setScreenBitmap(Bitmap bitmap) {
        // The screenshot size is recorded before any merge or start-rectangle mapping can use it.
        screenBitmap = bitmap;
        setBitmapSize(bitmap.getWidth(), bitmap.getHeight());
    }

    public void setStartRect(RectF rect) {
        startRect = rect;
    }

    /**
     * Handles events forwarded from another view and passes them on with the flag set to true. The
     * clip rectangle is refreshed on ACTION_DOWN in case the view moved. ACTION_UP and
     * ACTION_CANCEL are still forwarded before the span ends.
     */
    public void setTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            viewRect = new RectF(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
            presenter.setClipRect(viewRect);
            touchActive = true;
        }
        if (touchActive) {
            presenter.onTouchEvent(event, true);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchActive = false;
        }
    }

    public void setUpdateMessage(UpdateCallback callback) {
        this.updateCallback = callback;
    }

    /**
     * Receives the current selection, possibly null, and whether undo is enabled, on every
     * updatePath.
     */
    public interface UpdateCallback {
        void onUpdate(RectF rectF, boolean enable);
    }
}
