/*
 * Connects a DaubTransform editor to a PatternChangeListener. The presenter passes itself to the
 * editor as its callback, and each DrawRecord the editor reports through onResult goes straight to
 * onPatternChanged along with its save flag. Every other method forwards touch, geometry, bitmap
 * and reset calls to the editor.
 */
package quavito;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import app.lasso.DaubTransform;

import pattern.PatternChangeListener;

import model.DrawRecord;

public class DaubShotPresenter implements DaubShotCallback {
    private final PatternChangeListener viewCallback;
    private final DaubTransform editor;

    public DaubShotPresenter(PatternChangeListener viewCallback) {
        this.viewCallback = viewCallback;
        this.editor = new DaubTransform(this);
    }

    /**
     * Passes this presenter to the editor's init; the constructor has already passed it once.
     */
    public void setup() {
        this.editor.init(this);
    }

    @Override
    public void onResult(DrawRecord mStampModel, boolean createHistoryPath) {
        this.viewCallback.onPatternChanged(mStampModel, createHistoryPath);
    }

    public DaubTransform getEditor() {
        return this.editor;
    }

    /**
     * supportSlide is not passed on; the editor receives this presenter as its callback instead.
     */
    public boolean onTouchEvent(MotionEvent event, boolean supportSlide) {
        return this.editor.onTouchEvent(event, this);
    }

    public void setStartPoint(int x, int y) {
        this.editor.setStartPoint(x, y);
    }

    public void setEndPoint(int x, int y) {
        this.editor.setEndPoint(x, y);
    }

    public void setViewSize(int width, int height) {
        this.editor.setViewSize(width, height);
    }

    public Bitmap applyEffect(Bitmap source) {
        return this.editor.applyEffect(source);
    }

    public void clear() {
        this.editor.reset();
    }

    public void attachListener() {
        this.editor.attachListener(this);
    }

    /**
     * Turns the editor's share mode off before setting the bitmap, whereas setBitmapWithFlag
     * leaves share mode unchanged.
     */
    public void setBitmap(Bitmap bitmap) {
        this.editor.setShareMode(false);
        this.editor.setBitmap(bitmap);
    }

    public void setBitmapWithFlag(Bitmap bitmap, boolean createHistoryPath) {
        this.editor.setBitmapWithFlag(bitmap, createHistoryPath);
    }
}
