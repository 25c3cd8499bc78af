/*
 * Shows a daubing surface over an image whose strokes decide which parts of the source bitmap are
 * kept. initWithBitmap builds the paints, an offscreen canvas over a bitmap the size of the
 * source, a DaubShotPresenter, the touch listener and the LiveDataBus observers, so nothing reacts
 * to touches or bus messages before it runs. Every touch goes to the presenter, which calls back
 * onPatternChanged with a DrawRecord; the view keeps that record's path and stacks and redraws
 * from them in onDraw. Save and share messages mask the source through the drawn strokes into
 * drawBitmap before handing it to the presenter, and the destroy message releases bitmaps, stacks
 * and all five observers.
 */
package com.vivo.smartshot.quavito.view;

import bus.LiveDataBus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.Observer;

import app.lasso.DaubTransform;

import quavito.DaubShotPresenter;

import com.vivo.smartshot.R;
import com.vivo.smartshot.utils.NightModeManager;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.vdc.BaseParamValue;
import com.vivo.vdc.FensaBexEventParams;

import java.util.Iterator;
import java.util.Stack;

import pattern.PatternChangeListener;

import model.DrawRecord;

public class DaubShotView extends View implements PatternChangeListener {
    private Context context;
    private DaubShotPresenter controller;
    private Bitmap savedBitmap;
    private Bitmap drawBitmap;
    private Bitmap sourceBitmap;
    private Canvas drawCanvas;
    private Paint clearPaint;
    private Paint strokePaint;
    private Paint erasePaint;
    private Path snapshot;
    /**
     * Raw stacks of Path objects, cast back to Path in onDraw.
     */
    private Stack undoStack;
    private Stack redoStack;
    /**
     * Taken from each DrawRecord; chooses the layered drawing branch in onDraw.
     */
    private boolean useLayer;
    private int brushWidth;
    private int eraseWidth;
    /**
     * Each observer is registered with observeForever in initWithBitmap and removed in
     * releaseResources. On share the masked bitmap is handed over with the flag set to true.
     */
    private final Observer shareObserver = new Observer<String>() {
        @Override
        public void onChanged(String s) {
            restoreSavedBitmap();
            controller.setBitmapWithFlag(drawBitmap, true);
        }
    };
    private final Observer undoObserver = new Observer<String>() {
        @Override
        public void onChanged(String s) {
            controller.attachListener();
        }
    };
    private final Observer redoObserver = new Observer<String>() {
        @Override
        public void onChanged(String s) {
            controller.setup();
        }
    };
    private final Observer saveObserver = new Observer<String>() {
        @Override
        public void onChanged(String s) {
            // The draw event parameter is set to FALSE before the masked bitmap goes to the
            // presenter.
            FensaBexEventParams.DRAW.setValue(BaseParamValue.BoolFlag.FALSE.getValue());
            restoreSavedBitmap();
            controller.setBitmap(drawBitmap);
        }
    };
    private final Observer destroyObserver = new Observer<String>() {
        @Override
        public void onChanged(String s) {
            releaseResources();
        }
    };
    /**
     * Every event is forwarded with false; the presenter's return value decides whether the
     * gesture is consumed.
     */
    private final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return controller.onTouchEvent(event, false);
        }
    };

    public DaubShotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales the erase stroke by view width over bitmap width, e.g. a 540 px view over a 1080 px
     * bitmap gives 0.5, so a 45 px brush erases 22.5 px. The editor's old size is read before
     * setViewSize so resize receives both old and new sizes.
     */
    private void syncDaubSize(int w, int h) {
        float ratioW = w * 1.0f / sourceBitmap.getWidth();
        erasePaint.setStrokeWidth(brushWidth * ratioW);
        DaubTransform stickerEditor = this.controller.getEditor();
        int oldW = stickerEditor.getViewWidth();
        int oldH = stickerEditor.getViewHeight();
        this.controller.setViewSize(w, h);
        this.controller.setStartPoint(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        stickerEditor.resize(w, h, oldW, oldH);
    }

    /**
     * Takes a fresh mutable ARGB_8888 copy of the source when it is still usable, otherwise reuses
     * the earlier copy. SRC_IN keeps source pixels only where drawBitmap already has alpha, so
     * only the daubed areas survive; drawBitmap must exist.
     */
    private void restoreSavedBitmap() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            savedBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(drawBitmap);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (savedBitmap != null && !savedBitmap.isRecycled()) {
            canvas.drawBitmap(savedBitmap, 0.0F, 0.0F, paint);
        }
    }

    /**
     * Sized and colour-matched to the source bitmap, not the view, and drawCanvas is redirected
     * onto it.
     */
    private void createDrawBitmap(int w, int h) {
        drawBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawBitmap.setColorSpace(sourceBitmap.getColorSpace());
        drawCanvas.setBitmap(drawBitmap);
    }

    @Override
    public void onPatternChanged(DrawRecord record, boolean reset) {
        // A reset wipes the offscreen bitmap with the CLEAR paint before filling it with the
        // transparent colour.
        if (reset) {
            drawCanvas.drawPaint(clearPaint);
            drawCanvas.drawColor(context.getColor(R.color.color_moment_transparent));
        }
        snapshot = record.getPath();
        undoStack = record.getUndoStack();
        redoStack = record.getRedoStack();
        useLayer = record.isUseLayer();
        // Redo is enabled when the undo stack differs in size from all paths, e.g. 2 of 3; undo is
        // enabled when the undo stack is not empty.
        LiveDataBus.getInstance().getChannel("TAG_REDO_STATUS").postValue(undoStack.size() != record.getAllPaths().size());
        LiveDataBus.getInstance().getChannel("TAG_UNDO_STATUS").postValue(undoStack.size() > 0);
        refresh();
    }

    public void releaseResources() {
        // Bitmaps are recycled before their fields are dropped; stacks are emptied, then nulled.
        FensaBexUtil.recycleBitmap(savedBitmap);
        FensaBexUtil.recycleBitmap(drawBitmap);
        useLayer = false;
        savedBitmap = null;
        sourceBitmap = null;
        drawBitmap = null;
        undoStack.clear();
        undoStack = null;
        redoStack.clear();
        redoStack = null;
        LiveDataBus.getInstance().getChannelOf("TAG_DAUB_UNDO", String.class).removeObserver(undoObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_DAUB_REDO", String.class).removeObserver(redoObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_DAUB_SAVE", String.class).removeObserver(saveObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_DESTROY_DAUB_VIEW", String.class).removeObserver(destroyObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_DAUB_SHARE", String.class).removeObserver(shareObserver);
    }

    public void clearController() {
        if (controller != null) {
            controller.clear();
        }
    }

    public void initWithBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        context = this.getContext();
        undoStack = new Stack();
        redoStack = new Stack();
        float density = context.getResources().getDisplayMetrics().density;
        // Widths are density-scaled: at density 3 the brush is 45 px and the eraser 30 px.
        brushWidth = FensaBexUtil.multiplyRound(density, 15.0F);
        eraseWidth = FensaBexUtil.multiplyRound(density, 10.0F);
        erasePaint = new Paint();
        erasePaint.setAntiAlias(true);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setDither(true);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        drawCanvas = new Canvas();
        drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        drawCanvas.drawColor(context.getColor(R.color.color_moment_transparent));
        strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(brushWidth);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setDither(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        controller = new DaubShotPresenter(this);
        controller.setEndPoint(brushWidth, eraseWidth);
        // Size is synced now only if layout already happened; otherwise onSizeChanged does it once
        // a size arrives.
        if (this.getWidth() != 0 && this.getHeight() != 0) {
            syncDaubSize(this.getWidth(), this.getHeight());
        }
        createDrawBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        this.setOnTouchListener(touchListener);
        LiveDataBus.getInstance().getChannelOf("TAG_DAUB_UNDO", String.class).observeForever(undoObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_DAUB_REDO", String.class).observeForever(redoObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_DAUB_SAVE", String.class).observeForever(saveObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_DESTROY_DAUB_VIEW", String.class).observeForever(destroyObserver);
        LiveDataBus.getInstance().getChannelOf("TAG_DAUB_SHARE", String.class).observeForever(shareObserver);
    }

    public void refresh() {
        this.invalidate();
    }

    public Bitmap getDaubBitmap() {
        restoreSavedBitmap();
        return controller.applyEffect(drawBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // saveLayer makes the CLEAR strokes cut holes only in the background fill drawn on this
        // layer, not in what lies under the view.
        if (useLayer) {
            canvas.saveLayer(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight(), (Paint)null);
            if (snapshot != null && erasePaint != null) {
                int daubColor = R.color.color_moment_faq_content_edit_hint;
                // Night mode uses the hint colour as background, day mode the moment background
                // colour.
                if (!NightModeManager.getInstance().isNightModeUsed(context)) {
                    daubColor = R.color.color_moment_bg;
                }
                canvas.drawColor(context.getColor(daubColor));
                Iterator iterator = undoStack.iterator();
                while(iterator.hasNext()) {
                    Path p = (Path)iterator.next();
                    canvas.drawPath(p, erasePaint);
                }
                // Redo paths are painted onto the offscreen drawCanvas with strokePaint, not onto
                // the screen.
                iterator = redoStack.iterator();
                while(iterator.hasNext()) {
                    Path p = (Path)iterator.next();
                    drawCanvas.drawPath(p, strokePaint);
                }
            }
            canvas.restore();
        } else if (clearPaint != null) {
            int daubColor = R.color.color_moment_faq_content_edit_hint;
            if (!NightModeManager.getInstance().isNightModeUsed(context)) {
                daubColor = R.color.color_moment_bg;
            }
            canvas.drawColor(context.getColor(daubColor));
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Skipped before initWithBitmap, when there is no bitmap or presenter to scale against.
        if (sourceBitmap != null && controller != null) {
            syncDaubSize(w, h);
        }
    }
}
