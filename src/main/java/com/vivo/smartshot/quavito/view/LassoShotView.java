/*
 * Shows a lasso cut-out of a source bitmap and draws an animated dashed outline over it.
 * setSourceBitmap creates the presenter, the canvases and the paints, and subscribes to the lasso
 * bus channels; resizeBuffers then builds view-sized mask and result bitmaps and hands them to the
 * presenter's lasso model. Touch events go to the presenter, which calls back through the
 * PatternDrawer methods (startAnimation, setPath, applyStyle, setParam). Those methods paint the
 * fill into the result buffer, the stroke into the mask buffer, and set the flags and paths that
 * onDraw reads. release drops the buffers and removes every bus observer.
 */
package com.vivo.smartshot.quavito.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;

import bus.LiveDataBus;

import com.torviria.widget.components.progress.VProgressBar;
import com.vivo.smartshot.R;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.NightModeManager;
import com.vivo.smartshot.utils.FensaBexUtil;

import pattern.PatternDrawer;


import state.LassoState;

import quavito.PatternShotPresenter;

public class LassoShotView extends AppCompatImageView implements PatternDrawer {
    /**
     * A null entry in a path effect slot means a plain stroke with no effect.
     */
    private final PathEffect noEffect = null;
    /**
     * A corner radius of 10 px rounds the sharp joints between touch samples; both composed
     * effects use it.
     */
    private final PathEffect cornerEffect = new CornerPathEffect(10);
    /**
     * Dash offset that grows by 0.8 dp on each onDraw that draws dashes, so the outline appears to
     * march along the path.
     */
    private float dashPhase;
    /**
     * Red fill drawn onto resultCanvas; the region it covers decides which image pixels survive
     * the SRC_IN merge.
     */
    private Paint fillPaint = new Paint();
    /**
     * White stroke drawn onto maskCanvas, the bitmap the lasso model reads as its source.
     */
    private Paint strokePaint = new Paint();
    /**
     * Slots: 0 none, 1 corner, 2 dash, 3 arrow stamp, 4 dash plus corner, 5 arrow plus corner;
     * this view only applies slot 4 to linePaint.
     */
    private PathEffect[] effects;
    private Paint linePaint;
    private Path lassoPath;
    /**
     * Fill path taken from LassoState; it is drawn dashed while the loop is open and filled when
     * the lasso ends are far apart.
     */
    private Path fullPath;
    private boolean hasLoop;
    private boolean isComplete;
    private boolean isHidden;
    private boolean isReset;
    protected Context context;
    private PatternShotPresenter presenter;
    private VProgressBar progressBar;
    /**
     * Distance between the lasso ends at or below which applyStyle closes the path; the
     * constructor derives it from display density and 60, so it scales with the screen.
     */
    private float minDistance = 0;
    private Bitmap sourceBitmap;
    /**
     * Source image scaled to the view size; it is the image side of the SRC_IN merge in
     * applyStyle.
     */
    private Bitmap scaledBitmap;
    private Bitmap maskBitmap;
    private Bitmap resultBitmap;
    private Canvas resultCanvas;
    private Canvas maskCanvas;
    private Path arrowPath = new Path();
    private final Observer shareObserver = new Observer<String>() {
        /**
         * Called when the data is changed.
         *
         * @param o The new data
         */
        @Override
        public void onChanged(String o) {
            presenter.setStrokeVisible(true);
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
            presenter.clearStroke();
        }
    };
    private boolean isNightMode;
    private int backgroundColor = Color.WHITE;
    private int middleColor = Color.RED;
    private final Observer<String> undoObserver = o -> handleUndo(o);

    /**
     * Rebuilds every view-sized buffer and points the canvases and the lasso model at the new
     * bitmaps, then scales the saved history to the new size. It needs the canvases that
     * setSourceBitmap creates, and it does nothing while no usable source bitmap is set. Both
     * onSizeChanged and setSourceBitmap call it, so whichever of the two runs last builds the
     * buffers.
     */
    private void resizeBuffers(int width, int height) {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            maskCanvas.setBitmap(maskBitmap);

            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            resultCanvas.setBitmap(resultBitmap);
            lasso.LassoModel lassoModel = presenter.getEngine();
            lassoModel.setSourceBitmap(maskBitmap);
            lassoModel.setDestBitmap(resultBitmap);
            presenter.setScaleCenter(width, height);
            lassoModel.scaleHistory(width, height);
        }
    }

    private void handleUndo(String o) {
        presenter.initEngine();
    }

    private final Observer<String> redoObserver = o -> handleRedo(o);

    private void handleRedo(String o) {
        presenter.bindCallback();
    }

    private final Observer destroyObserver = new Observer<String>() {
        /**
         * Called when the data is changed.
         *
         * @param o The new data
         */
        @Override
        public void onChanged(String o) {
            release();
        }
    };
    /**
     * Sets up the outline paint as a 1.3 dp white stroke that uses the dash-plus-corner effect at
     * phase 0.
     */
    public LassoShotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        effects = new PathEffect[6];
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStrokeWidth(FensaBexUtil.dpToPx(this.context, 1.3f));
        linePaint.setColor(Color.WHITE);
        updateEffects(effects, dashPhase);
        linePaint.setPathEffect(effects[4]);
        linePaint.setStyle(Paint.Style.STROKE);
        if (minDistance == 0f) {
            minDistance = FensaBexUtil.multiplyRound(context.getResources().getDisplayMetrics().density, 60f);
        }
    }

    /**
     * A DashPathEffect keeps the phase it was built with, so slots 2 to 5 are rebuilt for every
     * new phase. The dash pattern is 3 dp on and 3 dp off; at density 3 that is 9 px on and 9 px
     * off.
     */
    private void updateEffects(PathEffect[] effects, float dashPhase) {
        effects[0] = noEffect;
        effects[1] = cornerEffect;
        effects[2] = new DashPathEffect(new float[]{FensaBexUtil.dpToPx(context, 3f), FensaBexUtil.dpToPx(context, 3f), FensaBexUtil.dpToPx(context, 3f), FensaBexUtil.dpToPx(context, 3f)}, dashPhase);
        effects[3] = new PathDashPathEffect(buildArrowPath(), 12, dashPhase, PathDashPathEffect.Style.ROTATE);
        effects[4] = new ComposePathEffect(effects[2], effects[1]);
        effects[5] = new ComposePathEffect(effects[3], effects[1]);
    }

    /**
     * Arrow stamp 12 px long and 8 px tall; slot 3 repeats it every 12 px along the path and
     * rotates it to follow the path direction.
     */
    private Path buildArrowPath() {
        arrowPath.reset();
        arrowPath.moveTo(4, 0);
        arrowPath.lineTo(0, -4);
        arrowPath.lineTo(8, -4);
        arrowPath.lineTo(12, 0);
        arrowPath.lineTo(8, 4);
        arrowPath.lineTo(0, 4);
        return arrowPath;
    }

    @Override
    public void startAnimation() {
        pauseAnimation();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        resetPaths();
        isHidden = false;
        isReset = false;
    }

    @Override
    public void stopAnimation() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        setImageBitmap(resultBitmap);
        isHidden = false;
    }

    @Override
    public void applyStyle(LassoState style) {
        pauseAnimation();
        lassoPath = style.getLassoPath();
        fullPath = style.getFillPath();
        isComplete = style.isClosed();
        hasLoop = style.isOpen();
        isHidden = style.isDrawing();
        isReset = style.isReleased();
        if (resultCanvas != null) {
            // Close the lasso when its ends are near each other
            if (FensaBexUtil.getPointDistance(style.getMinPoint(), style.getMaxPoint()) <= minDistance) {
                // close() changes the state's own path object, so onDraw also outlines the closed
                // shape afterwards.
                lassoPath.close();
                resultCanvas.drawPath(lassoPath, fillPaint);
            } else {
                resultCanvas.drawPath(fullPath, fillPaint);
            }
        }
        if (maskCanvas != null) {
            maskCanvas.drawPath(lassoPath, strokePaint);
        }
        FensaBexUtil.mergeImage(resultBitmap, scaledBitmap, PorterDuff.Mode.SRC_IN);
        stopAnimation();
    }

    @Override
    public void pauseAnimation() {
        if (strokePaint != null && maskCanvas != null) {
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            maskCanvas.drawPaint(strokePaint);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        if (fillPaint != null && resultCanvas != null) {
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            resultCanvas.drawPaint(fillPaint);
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        setBackgroundColor(
                context.getColor(
                    NightModeManager.getInstance().isNightModeUsed(context)
                    ? R.color.lasso_background_color_night_mode
                    : R.color.lasso_background_color));
        setImageBitmap(null);
        isReset = true;
    }

    @Override
    public void resumeAnimation() {
        invalidate();
    }

    @Override
    public void setPath(Path path) {
        lassoPath = path;
        if (resultCanvas != null) {
            resultCanvas.drawPath(lassoPath, fillPaint);
        }
        if (maskCanvas != null) {
            maskCanvas.drawPath(lassoPath, strokePaint);
        }
    }

    @Override
    public void setPathCover(Path path) {
    }


    /**
     * Drops the buffer references and removes all five observers that setSourceBitmap added.
     */
    public void release() {
        resultBitmap = null;
        sourceBitmap = null;
        scaledBitmap = null;
        maskBitmap = null;
        maskCanvas = null;
        resultCanvas = null;
        LiveDataBus.getInstance().getChannelOf("TAG_LASSO_SAVE", String.class).removeObserver(saveObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_LASSO_UNDO", String.class).removeObserver(undoObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_LASSO_REDO", String.class).removeObserver(redoObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_DESTROY_LASSO_VIEW", String.class).removeObserver(destroyObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_LASSO_SHARE", String.class).removeObserver(shareObserver);
    }

    public void onSaveRequested() {
        if (presenter != null) {
            presenter.recycle();
        }
    }

    /**
     * Entry point: it must run before touches and before buffers can be built, because the
     * presenter and both canvases are created only here. Paint colours and widths follow the
     * night-mode settings, and the buffers are built at once if the view already has a size.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        lassoPath = null;
        resultCanvas = new Canvas();
        maskCanvas = new Canvas();
        setBackgroundColor(
                context.getColor(
                        NightModeManager.getInstance().isNightModeUsed(context)
                                ? R.color.lasso_background_color_night_mode
                                : R.color.lasso_background_color));
        isNightMode = NightModeManager.getInstance().isSystemNightModeOnly(context);
        backgroundColor = isNightMode
                ? NightModeManager.getInstance().applyDarkMode(context, Color.WHITE)
                : Color.WHITE;
        LogUtils2.info("LassoShotView", "mBackGroundPaintColor: " + Integer.toHexString(backgroundColor));

        strokePaint.setColor(Color.WHITE);
        // The mask stroke is 6 px in night mode and 4 px otherwise.
        strokePaint.setStrokeWidth(
                NightModeManager.getInstance().isNightModeUsed(context) ? 6F : 4F);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setDither(true);

        middleColor = isNightMode
                ? NightModeManager.getInstance().applyDarkMode(context, Color.RED)
                : Color.RED;
        LogUtils2.info("LassoShotView", "mMiddlePaintColor: " + Integer.toHexString(middleColor));

        fillPaint.setColor(Color.RED);
        fillPaint.setStrokeWidth(1);
        fillPaint.setAntiAlias(true);
        // In night mode a colour matrix from NightModeManager is applied to the fill paint.
        if (isNightMode) {
            ColorMatrixColorFilter filter =
                    new ColorMatrixColorFilter(
                            NightModeManager.getInstance()
                                    .getDarkModeMatrix(context));
            fillPaint.setColorFilter(filter);
        }
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setDither(true);
        presenter = new PatternShotPresenter(this, context, bitmap);
        // The presenter gets the source bitmap's own width and height; the view size reaches it
        // later through setScaleCenter in resizeBuffers.
        presenter.setOffset(bitmap.getWidth(), bitmap.getHeight());
        isReset = false;
        int width = getWidth();
        int height = getHeight();
        // A size of 0 means the view is not laid out yet; onSizeChanged builds the buffers later
        // in that case.
        if (width != 0 && height != 0) {
            resizeBuffers(width, height);
        }
        LiveDataBus.getInstance().getChannelOf("TAG_LASSO_SAVE", String.class).observeForever(saveObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_LASSO_UNDO", String.class).observeForever(undoObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_LASSO_REDO", String.class).observeForever(redoObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_DESTROY_LASSO_VIEW", String.class).observeForever(destroyObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_LASSO_SHARE", String.class).observeForever(shareObserver);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isReset && lassoPath != null) {
            super.onDraw(canvas);
            if (hasLoop && !isComplete) {
                updateEffects(effects, dashPhase);
                dashPhase = dashPhase + (float) FensaBexUtil.dpToPx(this.context, 0.8f);
                linePaint.setPathEffect(effects[4]);
                canvas.drawPath(fullPath, linePaint);
            } else if (isComplete) {
                updateEffects(effects, dashPhase);
                dashPhase = dashPhase + (float) FensaBexUtil.dpToPx(this.context, 0.8f);
                linePaint.setPathEffect(effects[4]);
                if (!isHidden) {
                    canvas.drawPath(lassoPath, linePaint);
                }
            } else if (!isHidden) {
                canvas.drawPath(lassoPath, linePaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeBuffers(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return presenter.onTouchEvent(event, false);
    }

    /**
     * Resets the path objects in place, which also empties any LassoState that shares them.
     */
    protected void resetPaths() {
        if (lassoPath != null) {
            lassoPath.reset();
        }
        if (fullPath != null) {
            fullPath.reset();
        }
        hasLoop = false;
        isComplete = false;
        System.gc();
    }

    @Override
    public void setParam(LassoState param) {
        hasLoop = param.isOpen();
        isComplete = param.isClosed();
        lassoPath = param.getLassoPath();
        fullPath = param.getFillPath();
        isHidden = param.isDrawing();
        isReset = param.isReleased();
    }

    public void setProgress(VProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void setProgressState(boolean isPatternProgress) {
        if (progressBar != null) {
            if (isPatternProgress) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public Bitmap getResultBitmap() {
        // Returns the presenter's bitmap, not the resultBitmap buffer shown on screen.
        return presenter.getBitmap();
    }
}
