package app.lasso;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import bus.LiveDataBus;
import model.DrawRecord;
import quavito.DaubShotCallback;

/**
 * The daub (smear) shot engine. Each finger stroke uncovers part of the screen; the strokes are
 * kept in view pixels with an undo/redo history, handed to the view as a DrawRecord (also mapped
 * to bitmap pixels), and the result is the screen bitmap inside the strokes, cropped to them.
 * attachListener undoes the last stroke and init redoes it, as DaubShotPresenter calls them.
 */
public class DaubTransform {
    private DaubShotCallback callback;
    /** Every stroke drawn, in view pixels; the first count of them are in force, the rest undone. */
    private final List<Path> allPaths = new ArrayList<>();
    private int count;
    private Path currentPath;
    private float lastX;
    private float lastY;
    private int viewWidth;
    private int viewHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    private int brushWidth;
    private int eraseWidth;
    private boolean shareMode;
    private final Observer destroyObserver = new Observer<String>() {
        @Override
        public void onChanged(String s) {
            reset();
            LiveDataBus.getInstance().getChannelOf("TAG_DESTROY_DAUB_MODEL", String.class).removeObserver(this);
        }
    };

    public DaubTransform(DaubShotCallback callback) {
        this.callback = callback;
        LiveDataBus.getInstance().getChannelOf("TAG_DESTROY_DAUB_MODEL", String.class).observeForever(destroyObserver);
    }

    /** Redo: the last undone stroke is in force again. */
    public void init(DaubShotCallback callback) {
        if (count < allPaths.size()) {
            count++;
            publish(callback, true);
            LiveDataBus.getInstance().getChannel("TAG_TIP_STATE").postValue(8);
            LiveDataBus.getInstance().getChannel("TAG_LOTTIE_SHOW").postValue(1);
        }
    }

    /** Undo: the last stroke in force is taken back; with none left the guide shows again. */
    public void attachListener(DaubShotCallback callback) {
        if (count > 0) {
            count--;
            publish(callback, true);
            if (count == 0) {
                LiveDataBus.getInstance().getChannel("TAG_TIP_STATE").postValue(0);
                LiveDataBus.getInstance().getChannel("TAG_LOTTIE_SHOW").postValue(9);
            }
        }
    }

    public boolean onTouchEvent(MotionEvent event, DaubShotCallback callback) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke drops the undone ones, so they can no longer be redone.
                while (allPaths.size() > count) {
                    allPaths.remove(allPaths.size() - 1);
                }
                currentPath = new Path();
                currentPath.moveTo(x, y);
                allPaths.add(currentPath);
                count = allPaths.size();
                lastX = x;
                lastY = y;
                LiveDataBus.getInstance().getChannel("TAG_TIP_STATE").postValue(8);
                LiveDataBus.getInstance().getChannel("TAG_LOTTIE_SHOW").postValue(4);
                publish(callback, false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
                    lastX = x;
                    lastY = y;
                    publish(callback, false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    publish(callback, false);
                    currentPath = null;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Size of the screen bitmap the strokes are mapped onto. */
    public void setStartPoint(int bitmapWidth, int bitmapHeight) {
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
    }

    /** Stroke widths in bitmap pixels: the brush, and the eraser. */
    public void setEndPoint(int brushWidth, int eraseWidth) {
        this.brushWidth = brushWidth;
        this.eraseWidth = eraseWidth;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /** The view was resized from oldW x oldH: the strokes are scaled with it. */
    public void resize(int width, int height, int oldW, int oldH) {
        if (oldW <= 0 || oldH <= 0 || (width == oldW && height == oldH)) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(width * 1f / oldW, height * 1f / oldH);
        for (Path path : allPaths) {
            path.transform(matrix);
        }
        if (callback != null && count > 0) {
            publish(callback, true);
        }
    }

    /**
     * source holds the screen's pixels inside the strokes (transparent elsewhere), at bitmap size.
     * Returns a new bitmap cropped to the strokes, or null when nothing is daubed.
     */
    public Bitmap applyEffect(Bitmap source) {
        if (source == null || source.isRecycled() || count == 0) {
            return null;
        }
        RectF bounds = new RectF();
        RectF pathBounds = new RectF();
        Matrix matrix = toBitmapMatrix();
        float half = brushWidth / 2f;
        for (int i = 0; i < count; i++) {
            Path path = new Path(allPaths.get(i));
            path.transform(matrix);
            path.computeBounds(pathBounds, true);
            // Grown by the brush first: union skips an empty rect, as a straight stroke's bounds are.
            pathBounds.inset(-half, -half);
            bounds.union(pathBounds);
        }
        Rect crop = new Rect();
        bounds.roundOut(crop);
        if (!crop.intersect(0, 0, source.getWidth(), source.getHeight())) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height());
        // createBitmap hands back the source itself for a full-size crop; the caller recycles that.
        return result == source ? source.copy(Bitmap.Config.ARGB_8888, false) : result;
    }

    public void reset() {
        allPaths.clear();
        count = 0;
        currentPath = null;
    }

    public void setShareMode(boolean shareMode) {
        this.shareMode = shareMode;
    }

    /** Crops the daubed screen and posts it for saving, or for sharing in share mode. */
    public void setBitmap(Bitmap bitmap) {
        Bitmap result = applyEffect(bitmap);
        if (result == null) {
            return;
        }
        if (shareMode) {
            LiveDataBus.getInstance().getChannel("TAG_GET_SHARE_BITMAP").postValue(result);
        } else {
            LiveDataBus.getInstance().getChannel("TAG_GET_SAVE_BITMAP").postValue(result);
        }
    }

    public void setBitmapWithFlag(Bitmap bitmap, boolean shareMode) {
        this.shareMode = shareMode;
        setBitmap(bitmap);
    }

    private Matrix toBitmapMatrix() {
        Matrix matrix = new Matrix();
        if (viewWidth > 0 && viewHeight > 0 && bitmapWidth > 0 && bitmapHeight > 0) {
            matrix.setScale(bitmapWidth * 1f / viewWidth, bitmapHeight * 1f / viewHeight);
        }
        return matrix;
    }

    /** reset asks the view to clear what it drew before drawing the strokes in force again. */
    private void publish(DaubShotCallback callback, boolean reset) {
        this.callback = callback;
        Stack<Path> viewPaths = new Stack<>();
        Stack<Path> bitmapPaths = new Stack<>();
        Matrix matrix = toBitmapMatrix();
        for (int i = 0; i < count; i++) {
            viewPaths.push(allPaths.get(i));
            Path path = new Path(allPaths.get(i));
            path.transform(matrix);
            bitmapPaths.push(path);
        }
        Path last = count > 0 ? allPaths.get(count - 1) : new Path();
        callback.onResult(new DrawRecord(last, viewPaths, bitmapPaths, new ArrayList<>(allPaths), true), reset);
    }
}
