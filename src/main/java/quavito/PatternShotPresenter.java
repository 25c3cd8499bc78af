/*
 * Connects a LassoModel engine to a PatternDrawer view. The engine is built from the context, the
 * source bitmap and this presenter as its callback. Each PatternShotCallback event is forwarded
 * one-to-one to the drawer; for instance, onFinish goes to startAnimation, onUndoChanged to
 * pauseAnimation and onPathUpdate to setPathCover. The other methods pass touch, size, bitmap and
 * share calls to the engine.
 */
package quavito;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.view.MotionEvent;

import lasso.LassoModel;

import state.LassoState;

import pattern.PatternDrawer;

public class PatternShotPresenter implements PatternShotCallback {
    private final LassoModel engine;
    private final PatternDrawer viewCallback;

    public PatternShotPresenter(PatternDrawer viewCallback, Context context, Bitmap bitmap) {
        this.engine = new LassoModel(context, this, bitmap);
        this.viewCallback = viewCallback;
    }

    @Override
    public void onFinish() {
        this.viewCallback.startAnimation();
    }

    @Override
    public void onReset() {
        this.viewCallback.stopAnimation();
    }

    @Override
    public void onPatternUpdate(LassoState info) {
        this.viewCallback.applyStyle(info);
    }

    @Override
    public void onUndoChanged() {
        this.viewCallback.pauseAnimation();
    }

    @Override
    public void onRedoChanged() {
        this.viewCallback.resumeAnimation();
    }

    @Override
    public void onPathStart(Path coverPath) {
        this.viewCallback.setPath(coverPath);
    }

    @Override
    public void onPathUpdate(Path coverPath) {
        this.viewCallback.setPathCover(coverPath);
    }

    @Override
    public void setParam(LassoState lassoModel) {
        this.viewCallback.setParam(lassoModel);
    }

    @Override
    public void setProgressState(boolean show) {
        this.viewCallback.setProgressState(show);
    }

    /**
     * Destroys the engine; getEngine still returns it afterwards.
     */
    public void recycle() {
        this.engine.onDestroy();
    }

    public LassoModel getEngine() {
        return this.engine;
    }

    /**
     * supportSlide is ignored; the engine receives only the event.
     */
    public boolean onTouchEvent(MotionEvent e, boolean supportSlide) {
        return this.engine.onTouchEvent(e);
    }

    public void initEngine() {
        this.engine.undo(this);
    }

    public void bindCallback() {
        this.engine.redo(this);
    }

    public void setScaleCenter(int left, int top) {
        this.engine.setViewSize(left, top);
    }

    public void setOffset(int left, int top) {
        this.engine.setOutputSize(left, top);
    }

    public Bitmap getBitmap() {
        return this.engine.createCroppedBitmap();
    }

    /**
     * Share mode is switched off before shareBitmap runs, whereas setStrokeVisible changes the
     * share flag through setShare instead.
     */
    public void clearStroke() {
        this.engine.setShareMode(false);
        this.engine.shareBitmap();
    }

    public void setStrokeVisible(boolean visible) {
        this.engine.setShare(visible);
    }
}
