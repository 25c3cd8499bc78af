/*
 * Connects a PatternModel engine to a PatternCallback view. The engine is built with this
 * presenter as its callback; onResult forwards each StampModel and its save flag to
 * onPatternDrawn, and onStart forwards to onAnimationStart. The remaining methods pass geometry,
 * touch, bitmap and lifecycle calls to the engine, handing this presenter along wherever the
 * engine takes a callback.
 */
package quavito;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.lasso.PatternModel;

import model.StampModel;

import pattern.PatternCallback;

public class LassoShotPresenter implements LassoShotCallback {
    private final PatternModel engine;
    private PatternCallback viewCallback;

    public LassoShotPresenter(PatternCallback viewCallback, Context context) {
        this.viewCallback = viewCallback;
        this.engine = new PatternModel(context, this);
    }

    @Override
    public void onResult(StampModel mStampModel, boolean createHistoryPath) {
        this.viewCallback.onPatternDrawn(mStampModel, createHistoryPath);
    }

    public void recycle() {
        this.engine.release();
    }

    public PatternModel getEngine() {
        return this.engine;
    }

    /**
     * supportSlide is passed through to the engine together with this presenter.
     */
    public boolean onTouchEvent(MotionEvent e, boolean supportSlide) {
        return this.engine.onTouchEvent(e, this, supportSlide);
    }

    public void init(int mode, Context context) {
        this.engine.loadData(mode, context, this);
    }

    public void attachToEngine() {
        this.engine.redo(this);
    }

    public void setSize(int lassoWidth, int lassoHeight) {
        this.engine.setImageSize(lassoWidth, lassoHeight);
    }

    public void setSelectionRect(RectF rect) {
        this.engine.addStartRect(rect);
    }

    public void setClipRect(RectF rect) {
        this.engine.setImageBounds(rect);
    }

    public void setOffset(int lassoWidth, int lassoHeight) {
        this.engine.setViewSize(lassoWidth, lassoHeight);
    }

    public Bitmap mergeBitmaps(Bitmap lasso, Bitmap combine) {
        return this.engine.cropBitmap(lasso, combine);
    }

    @Override
    public void onStart() {
        this.viewCallback.onAnimationStart();
    }

    public void bindCallback() {
        this.engine.undo(this);
    }

    /**
     * Share mode is turned off before cropping and posting, whereas setBitmapsWithFlag leaves
     * share mode as it is and passes createHistoryPath on.
     */
    public void setBitmaps(Bitmap lasso, Bitmap combine) {
        this.engine.setShareMode(false);
        this.engine.cropAndPost(lasso, combine);
    }

    public void setBitmapsWithFlag(Bitmap lasso, Bitmap combine, boolean createHistoryPath) {
        this.engine.cropAndDeliver(lasso, combine, createHistoryPath);
    }
}
