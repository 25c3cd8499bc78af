/*
 * Lets the user draw a freehand lasso over a screenshot and cuts out the enclosed area as a
 * bitmap. onTouchEvent feeds clamped touch points into a quadratic Path and a FillRegion. On
 * release, finishPath may close the path, then redrawAsync runs redraw on an IO thread, which
 * flood-fills from outside the lasso, erodes the edges and masks the scaled original. Each
 * finished result is pushed as a LassoState onto a history list, which undo, redo and scaleHistory
 * move through or rescale, and createCroppedBitmap exports the current crop. setViewSize,
 * setSourceBitmap and setDestBitmap must run before the first touch, setOutputSize before export,
 * and release recycles the shared bitmaps.
 */
package lasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;

import androidx.lifecycle.Observer;

import quavito.PatternShotCallback;
import bus.LiveDataBus;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.NightModeManager;
import com.vivo.smartshot.utils.FensaBexUtil;
import image.fill.BitmapWrapper;
import image.fill.FillRegion;
import image.fill.FloodFill;
import image.fill.Point2;
import gesture.GestureHandler;
import app.shot.report.ShotReportUtils;
import state.LassoState;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 套索核心类
 */
public class LassoModel {

    private final static String TAG = "LassoModel";

    /**
     * Flood-fill engine; redraw sets its bounds and seed, and release drops it.
     */
    private FloodFill imgProcessor;

    private BitmapWrapper srcProcessor;
    private BitmapWrapper destProcessor;

    /**
     * Bitmap the fill reads from, given by setSourceBitmap and wrapped in srcProcessor.
     */
    private Bitmap srcBitmap;
    private Bitmap originBitmap;
    private Bitmap cropBitmap;

    /**
     * The original scaled to view size, rebuilt on each redraw and merged into resultBitmap as the
     * mask.
     */
    private Bitmap scaledBitmap;
    /**
     * Bitmap the fill writes into through destProcessor; after redraw it is the cut-out mask.
     */
    private Bitmap resultBitmap;

    private int viewWidth; //截屏控件宽度
    private int viewHeight; //截屏控件高度

    /**
     * Crop bounds in view coordinates, set by redraw or copied from a history entry in
     * restoreState; createCroppedBitmap reads them.
     */
    private int cropBottom; // y1 + height
    private int cropRight; // x1 + width
    private int cropTop; // y1
    private int cropLeft; // x1

    /**
     * Previous touch point, used as the control point of the next quadTo.
     */
    private int lastX;
    private int lastY;

    private final GestureHandler gestureHandler = new GestureHandler();

    private PatternShotCallback lassoView;

    private PathMeasure pathMeasure; // 测量路径的工具
    private Path lassoPath;
    private Path fillPath;
    /**
     * Path length measured on ACTION_UP; 100 pixels is the cutoff below which no cut-out is made.
     */
    private Float lassoLength;

    private boolean shareMode;
    private boolean processing; //是否在处理图片中
    private boolean drawing; // 是否在绘制路径
    private boolean firstMove; // 是否第一次绘制
    private FillRegion imgRangeInfo;
    /**
     * 60 scaled by screen density; endpoints this close or closer count as a closed loop.
     */
    private float closeDistance;

    private Point2 point;

    /**
     * Passed as the fill value to the flood fill and to edge erosion.
     */
    private int angle = -1;
    private int lassoColor;

    /**
     * Index of the current history entry; -1 means no entry is selected.
     */
    private int historyIndex = -1;
    private List history;

    private LassoState currentState;

    private Context context;

    /**
     * Set when redraw starts; onDestroy clears it during a redraw so that the stream callbacks,
     * not onDestroy, call release.
     */
    private AtomicBoolean redrawPending = new AtomicBoolean(false);

    private int outWidth; // 导出图片的宽度
    private int outHeight; // 导出图片的高度

    /**
     * Edge points found on an open lasso, used to build fillPath.
     */
    private ArrayList pathPoints;

    private boolean nightModeEnabled;

    public LassoModel(Context context, PatternShotCallback lassoView, Bitmap bitmap) {
        this.context = context;
        // Example: density 3.0 gives a close distance of 180 pixels.
        this.closeDistance = FensaBexUtil.multiplyRound(context.getResources().getDisplayMetrics().density, 60.0f);
        this.lassoView = lassoView;
        imgProcessor = new FloodFill();
        // The flag is static, so each new model clears a cancel left by an earlier one.
        FloodFill.cancelled = false;
        originBitmap = bitmap;
        nightModeEnabled = NightModeManager.getInstance().isNightModeUsed(context);
        if (nightModeEnabled) {
            // 夜间模式
            lassoColor = NightModeManager.getInstance().applyDarkMode(context, Color.RED);
        } else {
            // 日间模式：纯红色
            lassoColor = Color.RED;
        }
        history = new ArrayList();
        pathMeasure = new PathMeasure();
        // Registered with observeForever, so onDestroy must remove it or the model stays
        // referenced.
        LiveDataBus.getInstance().getChannelOf("TAG_DESTROY_LASSO_MODEL",
                String.class).observeForever(destroyObserver);
    }


    /**
     * Ignored unless startPath has begun a stroke. Stores both the new point and the midpoint to
     * the last point; example: last (10,10) and new (20,30) add (20,30) and (15,20). Integer
     * division truncates the midpoint.
     */
    private void addPoint(int x, int y) {
        if (!drawing) {
            return;
        }
        imgRangeInfo.expandBounds(x, y);
        imgRangeInfo.addPoint(x, y);
        imgRangeInfo.addPoint((x + lastX) / 2, (y + lastY) / 2);
        lassoPath.quadTo(lastX, lastY, x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * 套索：开始绘制路径
     */
    private void startPath(int x, int y) {
        // Both objects are created on ACTION_DOWN, so a down that never reached it leaves nothing
        // to start.
        if (lassoPath == null || imgRangeInfo == null) {
            LogUtils2.d(TAG, "Local variable mPath or mImgRangInfo may be empty");
            return;
        }
        lassoPath.moveTo(x, y);
        FillRegion.FloatPoint minPoint = imgRangeInfo.minPoint;
        if (minPoint != null) {
            minPoint.set(x, y);
        }
        imgRangeInfo.setBounds(x, y);
        imgRangeInfo.addPoint(x, y);
        lastX = x;
        lastY = y;
        drawing = true;
        // Cleared only in finishPath, so the first finish after a down starts processing.
        firstMove = true;
    }


    /**
     * 套索：结束绘制路径
     */
    private void finishPath(int x, int y) {
        if (lassoPath == null || imgRangeInfo == null) {
            LogUtils2.d(TAG, "Local variable mPath or mImgRangInfo may be empty");
            return;
        }
        // Only a stroke longer than 100 pixels is ended, given its end point and shown; shorter
        // ones still reach redrawAsync, where redraw rejects them.
        if (lassoLength > 100) {
            lassoPath.lineTo(x, y);
            imgRangeInfo.maxPoint.set(x, y);
            imgRangeInfo.expandBounds(x, y);
            imgRangeInfo.addPoint(x, y);
            // Endpoints within closeDistance close the path; otherwise the lasso stays open and
            // redraw builds fillPath from edge points.
            if (FensaBexUtil.getPointDistance
                    (imgRangeInfo.minPoint, imgRangeInfo.maxPoint) <= closeDistance) {
                lassoPath.close();
            }
            lassoView.onPathStart(lassoPath);
            drawing = false;
            currentState.setDrawing(true);
            lassoView.setParam(currentState);
        }
        // Processing blocks touches until redrawAsync finishes; a repeated finish without a new
        // down only hides progress and ends the view.
        if (firstMove) {
            firstMove = false;
            if (lassoLength > 100) {
                lassoView.setProgressState(true);
            }
            processing = true;
            LiveDataBus.getInstance().getChannel("TAG_IS_PROCESSING").postValue(true);
            redrawAsync();
        } else {
            lassoView.setProgressState(false);
            lassoView.onFinish();
        }
    }

    private void reportBitmapError() {
        ShotReportUtils
                .buildReport(3, 1)
                .setEventId("10034_5").setSubEventId("10034_5_1")
                .setResult(1, "Failed to create a bitmap after forming a closed circle")
                .report();
    }

    /**
     * Called after a failed or too-short stroke. Goes back to the selected history entry if there
     * is one and re-enables undo, and redo when later entries exist; otherwise posts the
     * empty-state tip values. Always ends processing.
     */
    private void resetLasso() {
        if (imgRangeInfo != null && imgRangeInfo.points != null) {
            imgRangeInfo.points.clear();
        }
        lassoView.onFinish();
        if (history.size() > 0 && historyIndex != -1) {
            restoreState(lassoView);
            LiveDataBus.getInstance().getChannel("TAG_UNDO_STATUS").postValue(true);
            if (historyIndex < history.size() - 1) {
                LiveDataBus.getInstance().getChannel("TAG_REDO_STATUS").postValue(true);
            }
        } else {
            LiveDataBus.getInstance().getChannel("TAG_TIP_STATE").postValue(0);
            LiveDataBus.getInstance().getChannel("TAG_LOTTIE_SHOW").postValue(3);
            if (history.size() > 0) {
                LiveDataBus.getInstance().getChannel("TAG_REDO_STATUS")
                        .postValue(true);
            }
        }
        processing = false;
        LiveDataBus.getInstance().getChannel("TAG_IS_PROCESSING").postValue(false);
    }

    /**
     * Requires a valid historyIndex. Copies the entry's crop bounds back so a later export uses
     * the restored selection.
     */
    private void restoreState(PatternShotCallback lassoView) {
        lassoView.onPatternUpdate((LassoState) history.get(historyIndex));
        cropLeft = ((LassoState) history.get(historyIndex)).getLeft();
        cropTop = ((LassoState) history.get(historyIndex)).getTop();
        cropRight = ((LassoState) history.get(historyIndex)).getRight();
        cropBottom = ((LassoState) history.get(historyIndex)).getBottom();
    }

    private void applyMask() {
        // SRC_IN keeps source pixels only where the destination is opaque, so the result is
        // limited to the filled area.
        FensaBexUtil.mergeImage(resultBitmap, scaledBitmap, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Runs on an IO thread. Every path ends in onError or onComplete on the emitter, which
     * redrawAsync turns into a reset or a new history entry.
     */
    private void redraw(ObservableEmitter e) {
        redrawPending.set(true);
        // Strokes shorter than 100 pixels never produce a result.
        if (lassoLength < 100) {
            e.onError(new Throwable("redraw"));
            return;
        }
        // The crop is the stroke's bounding box grown by this margin and clamped to the view.
        // Example: minX 2 and margin 4 give cropLeft 0; maxX 1078 in a 1080-wide view gives
        // cropRight 1080.
        int mEdge = NightModeManager.getInstance().isNightModeUsed(context) ? 6 : 4;
        cropTop = imgRangeInfo.minY - mEdge <= 0 ? 0 : imgRangeInfo.minY - mEdge;
        cropLeft = imgRangeInfo.minX - mEdge <= 0 ? 0 : imgRangeInfo.minX - mEdge;
        cropRight = imgRangeInfo.maxX + mEdge >= viewWidth ? viewWidth : imgRangeInfo.maxX + mEdge;
        cropBottom = imgRangeInfo.maxY + mEdge >= viewHeight ? viewHeight : imgRangeInfo.maxY + mEdge;
        imgProcessor.setBounds(cropLeft, cropTop, cropRight, cropBottom);
        imgProcessor.setFillValue(angle);
        // 定义种子点
        point = new Point2(cropLeft, cropTop);
        Point2 seed2 = new Point2(cropLeft, cropBottom - 1);
        try {
            // When the crop spans the full width, a second seed at the bottom-left corner also
            // fills from the bottom row.
            if (cropLeft == 0 && cropRight == viewWidth) {
                imgProcessor.fill(srcProcessor, destProcessor, point);
                imgProcessor.fill(srcProcessor, destProcessor, seed2);
            } else {
                imgProcessor.fill(srcProcessor, destProcessor, point);
            }
        } catch (Exception e1) {
            LogUtils2.d(TAG, "processImg error: " + e1);
            ShotReportUtils.buildReport(1, 1)
                    .setEventId("10034_22").setSubEventId("10034_22_1")
                    .setResult(1, "Process image exception").report();
            e.onError(e1);
            return;
        }
        // The scaled original is recreated each time because failures below recycle it.
        if (originBitmap != null && !originBitmap.isRecycled()) {
            scaledBitmap = Bitmap.createScaledBitmap(originBitmap, viewWidth, viewHeight, true);
        }
        // Returns whether any transparent pixel remains after erosion; none means no usable
        // cut-out.
        boolean hasAlphaPixel = FensaBexUtil.erodeEdgePixels
                (srcBitmap, resultBitmap, new Rect(cropLeft, cropTop, cropRight, cropBottom), angle, lassoColor, mEdge);
        // Endpoints farther apart than closeDistance mean an open lasso, so the outline for
        // display is traced from the result's edges.
        if (FensaBexUtil.getPointDistance(imgRangeInfo.minPoint, imgRangeInfo.maxPoint) > closeDistance) {
            if (hasAlphaPixel) {
                applyMask();
                // 找到边缘点
                pathPoints = imgRangeInfo.findEdgePoints(resultBitmap, imgRangeInfo.points);
                // 构建路径
                buildPath(fillPath, pathPoints);
                fillPath.close();
                lassoView.onPathUpdate(fillPath);
                currentState.setClosed(false);
                currentState.setOpen(true);
                lassoView.setParam(currentState);
                if (resultBitmap == null) {
                    reportBitmapError();
                    e.onError(new Throwable("redraw"));
                } else {
                    e.onComplete();
                }
            } else {
                // Without a usable cut-out the scaled copy is freed before reporting the error.
                if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                    scaledBitmap.recycle();
                    scaledBitmap = null;
                }
                e.onError(new Throwable("redraw"));
            }
        } else {
            if (hasAlphaPixel) {
                applyMask();
                currentState.setOpen(false);
                currentState.setClosed(true);
                lassoView.setParam(currentState);
                if (resultBitmap == null) {
                    reportBitmapError();
                    e.onError(new Throwable("redraw"));
                } else {
                    e.onComplete();
                }
            } else {
                if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                    scaledBitmap.recycle();
                }
                scaledBitmap = null;
                e.onError(new Throwable("redraw"));
            }
        }
    }

    /**
     * shareMode chooses whether the export goes to the share or the save channel.
     */
    private void dispatchBitmap(Bitmap bitmap) {
        if (shareMode) {
            LiveDataBus.getInstance().getChannel("TAG_GET_SHARE_BITMAP").postValue(bitmap);
        } else {
            LiveDataBus.getInstance().getChannel("TAG_GET_SAVE_BITMAP").postValue(bitmap);
        }
    }

    /**
     * Adds the batched samples, oldest first, that Android packs into one move event so fast
     * strokes keep their detail; each is clamped to the view.
     */
    private void addHistoricalPoints(MotionEvent event) {
        int n = event.getHistorySize();
        for (int i = 0; i < n; i++) {
            int px = clampX((int) (event.getHistoricalX(i)));
            int py = clampY((int) (event.getHistoricalY(i)));
            addPoint(px, py);
        }
    }

    /**
     * Any message on the destroy channel tears the model down.
     */
    private final Observer destroyObserver = new Observer() {
        @Override
        public void onChanged(Object s) {
            onDestroyRequest((String) s);
        }

        public void onDestroyRequest(String msg) {
            onDestroy();
        }
    };

    protected void redrawAsync() {
        // redraw runs on an IO scheduler and its result is handled on the main thread, so view
        // callbacks in onError and onComplete run on the UI thread.
        Observable.create((e) -> redraw(e)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.core.Observer() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils2.log(TAG, e.toString());
                        resetLasso();
                        // The flag is false here only if onDestroy arrived during the redraw, so
                        // the deferred release happens now.
                        if (!redrawPending.get()) {
                            release();
                        }
                        redrawPending.set(false);
                    }

                    @Override
                    public void onComplete() {
                        // A new result drops every redo entry. Example: five entries with index 2
                        // keep entries 0 to 2, the new state is appended, and the index becomes 3.
                        if (historyIndex == -1) {
                            history.clear();
                        } else if (historyIndex != history.size() - 1) {
                            history = history.subList(0, historyIndex + 1);
                        }
                        currentState.setClosed(currentState.isClosed());
                        currentState.setOpen(currentState.isOpen());
                        // Stores the crop bounds and endpoints so restoreState and scaleHistory
                        // can rebuild this selection.
                        currentState.setLeft(cropLeft);
                        currentState.setTop(cropTop);
                        currentState.setRight(cropRight);
                        currentState.setBottom(cropBottom);
                        currentState.setMinPoint(imgRangeInfo.minPoint);
                        currentState.setMaxPoint(imgRangeInfo.maxPoint);
                        currentState.setDrawing(false);
                        currentState.setLassoPath(lassoPath);
                        currentState.setFillPath(fillPath);
                        currentState.setReleased(false);
                        history.add(currentState);
                        historyIndex = history.size() - 1;
                        lassoView.onReset();
                        LiveDataBus.getInstance().getChannel("TAG_UNDO_STATUS").postValue(true);
                        processing = false;
                        LiveDataBus.getInstance().getChannel("TAG_IS_PROCESSING").postValue(false);
                        if (!redrawPending.get()) {
                            release();
                        }
                        redrawPending.set(false);
                    }
                });
    }

    /**
     * Does nothing at the newest entry. Moves forward one entry, restores it, and disables redo
     * once the newest is reached.
     */
    public void redo(PatternShotCallback lassoView) {
        if (historyIndex >= history.size() - 1) {
            return;
        }
        LiveDataBus.getInstance().getChannel("TAG_UNDO_STATUS").postValue(true);
        historyIndex++;
        restoreState(lassoView);
        if (historyIndex == history.size() - 1) {
            LiveDataBus.getInstance().getChannel("TAG_REDO_STATUS").postValue(false);
        }
        LiveDataBus.getInstance().getChannel("TAG_TIP_STATE").postValue(8);
        LiveDataBus.getInstance().getChannel("TAG_LOTTIE_SHOW").postValue(1);
    }

    /**
     * Recycles the working bitmaps and frees the fill wrappers and region. originBitmap is only
     * dropped, not recycled here, and the state is marked released for the view.
     */
    public void release() {
        LogUtils2.log(TAG, "releaseAllRes");
        FensaBexUtil.recycleBitmap(srcBitmap);
        FensaBexUtil.recycleBitmap(resultBitmap);
        FensaBexUtil.recycleBitmap(scaledBitmap);
        srcBitmap = null;
        scaledBitmap = null;
        resultBitmap = null;
        originBitmap = null;
        if (imgRangeInfo != null && imgRangeInfo.points != null) {
            imgRangeInfo.points.clear();
        }
        imgRangeInfo = null;
        if (imgProcessor != null) {
            imgProcessor.release();
        }
        imgProcessor = null;
        if (srcProcessor != null) {
            srcProcessor.recycle();
        }
        srcProcessor = null;
        if (destProcessor != null) {
            destProcessor.recycle();
        }
        destProcessor = null;
        if (lassoPath != null) {
            lassoPath.reset();
        }
        if (fillPath != null) {
            fillPath.reset();
        }
        if (currentState != null) {
            currentState.setReleased(true);
            lassoView.setParam(currentState);
        }
        processing = false;
        System.gc();
    }

    public void shareBitmap() {
        Bitmap bitmap = createCroppedBitmap();
        dispatchBitmap(bitmap);
    }

    /**
     * Sets the channel and exports right away.
     */
    public void setShare(boolean share) {
        this.shareMode = share;
        shareBitmap();
    }

    public void setSourceBitmap(Bitmap bitmap) {
        srcBitmap = bitmap;
        // Wraps the bitmap for the flood fill to read pixels from.
        srcProcessor = new BitmapWrapper(bitmap, bitmap.getWidth(), srcBitmap.getHeight());
    }

    public void setShareMode(boolean share) {
        this.shareMode = share;
    }

    public void setDestBitmap(Bitmap bitmap) {
        resultBitmap = bitmap;
        // Wraps the bitmap the flood fill writes into; redraw later masks and erodes it.
        destProcessor = new BitmapWrapper(bitmap, bitmap.getWidth(), resultBitmap.getHeight());
    }

    /**
     * Smooths the points by using each previous point as the control and the midpoint as the end,
     * then draws straight to the last point. Example: (0,0),(10,0),(10,10) gives moveTo(0,0),
     * quadTo(0,0,5,0), quadTo(10,0,10,5), lineTo(10,10). An empty list leaves a path with just
     * lineTo(0,0).
     */
    protected void buildPath(Path path, ArrayList pointList) {
        int lastPx = 0;
        int lastPy = 0;
        path.reset();
        for (int i = 0; i < pointList.size(); i++) {
            if (i == 0) {
                path.reset();
                path.moveTo(((FillRegion.IntPoint) pointList.get(i)).x,
                        ((FillRegion.IntPoint) pointList.get(i)).y);
                lastPx = ((FillRegion.IntPoint) pointList.get(i)).x;
                lastPy = ((FillRegion.IntPoint) pointList.get(i)).y;
            } else {
                int px = ((FillRegion.IntPoint) pointList.get(i)).x;
                int py = ((FillRegion.IntPoint) pointList.get(i)).y;
                path.quadTo(lastPx, lastPy, (px + lastPx) / 2.0f, (py + lastPy) / 2.0f);
                lastPx = px;
                lastPy = py;
            }
        }
        path.lineTo(lastPx, lastPy);
    }

    public void setOutputSize(int width, int height) {
        outWidth = width;
        outHeight = height;
    }

    /**
     * Limits x to 0..viewWidth inclusive; example: -5 gives 0, viewWidth+3 gives viewWidth.
     */
    public int clampX(int x) {
        if (x < 0) {
            x = 0;
        }
        return x > viewWidth ? viewWidth : x;
    }

    public int clampY(int y) {
        if (y < 0) {
            y = 0;
        }
        return y > viewHeight ? viewHeight : y;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Maps the view-space crop to output pixels through the center. Example: view 1080 wide,
     * output 2160, crop 100 to 300 gives width 400, center 400, x 200. The mask is scaled to
     * output size and merged with the original using SRC_IN before the crop is cut, and the state
     * is marked released.
     */
    public Bitmap createCroppedBitmap() {
        float wr = 1.0f * outWidth / viewWidth;
        float hr = 1.0f * outHeight / viewHeight;
        int width = (int) ((cropRight - cropLeft) * wr);
        int height = (int) ((cropBottom - cropTop) * hr);
        int cropX = (int) ((cropLeft + cropRight) * 0.5f * wr);
        int cropY = (int) ((cropTop + cropBottom) * 0.5f * hr);
        int x = (int) Math.floor(cropX - width * 0.5f);
        int y = (int) Math.floor(cropY - height * 0.5f);
        Bitmap roundBitmap = Bitmap.createScaledBitmap(resultBitmap, outWidth, outHeight, true);
        FensaBexUtil.mergeImage(roundBitmap, originBitmap, PorterDuff.Mode.SRC_IN);
        cropBitmap = Bitmap.createBitmap(roundBitmap, Math.max(x, 0), Math.max(y, 0), width, height);
        FensaBexUtil.recycleBitmap(roundBitmap);
        currentState.setReleased(true);
        Bitmap bitmap = (originBitmap == null || originBitmap.isRecycled()) ? null : originBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap outputBitmap;
        // If no crop was made, a full-size copy of the original is drawn into an output-sized
        // bitmap.
        if (cropBitmap == null && bitmap != null && !bitmap.isRecycled()) {
            cropBitmap = bitmap;
            outputBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        } else {
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // Keeps the original's color space so the export matches the screenshot.
        outputBitmap.setColorSpace(originBitmap.getColorSpace());
        Canvas canvas = new Canvas(outputBitmap);
        if (cropBitmap != null && !cropBitmap.isRecycled()) {
            canvas.drawBitmap(cropBitmap, 0, 0, null);
        } else {
            LogUtils2.log(TAG, " saveImg: mDestBitmap= " + cropBitmap);
        }
        FensaBexUtil.recycleBitmap(cropBitmap);
        return outputBitmap;
    }

    /**
     * At the first entry or none, moves to the empty state and disables undo; otherwise steps back
     * and restores. Redo is enabled either way.
     */
    public void undo(PatternShotCallback lassoView) {
        if (historyIndex <= 0) {
            historyIndex = -1;
            lassoView.onUndoChanged();
            LiveDataBus.getInstance().getChannel("TAG_UNDO_STATUS").postValue(false);
        } else {
            historyIndex--;
            restoreState(lassoView);
        }
        LiveDataBus.getInstance().getChannel("TAG_REDO_STATUS").postValue(true);
        if (historyIndex == -1) {
            LiveDataBus.getInstance().getChannel("TAG_TIP_STATE").postValue(0);
            LiveDataBus.getInstance().getChannel("TAG_LOTTIE_SHOW").postValue(8);
        }
    }

    /**
     * Needs a valid current entry. Entries recorded at another view size are rescaled with integer
     * math; example: left 100 from width 1080 to 540 gives 50. Paths use a float scale matrix, and
     * the new size is stored so a repeated call skips the entry.
     */
    public void scaleHistory(int width, int height) {
        if (history.isEmpty()) {
            return;
        }
        if (historyIndex < 0 || historyIndex >= history.size()) {
            return;
        }
        for (LassoState historyPattern : (List<LassoState>) history) {
            if (historyPattern.getViewWidth() == width && historyPattern.getViewHeight() == height) {
                continue;
            }
            historyPattern.setLeft(historyPattern.getLeft() * width / historyPattern.getViewWidth());
            historyPattern.setTop(historyPattern.getTop() * height / historyPattern.getViewHeight());
            historyPattern.setRight(historyPattern.getRight() * width / historyPattern.getViewWidth());
            historyPattern.setBottom
                    (historyPattern.getBottom() * height / historyPattern.getViewHeight());
            FillRegion.FloatPoint minPoint = historyPattern.getMinPoint();
            minPoint.set(minPoint.x * width / historyPattern.getViewWidth(), minPoint.y * height / historyPattern.getViewHeight());
            FillRegion.FloatPoint maxPoint = historyPattern.getMaxPoint();
            maxPoint.set(maxPoint.x * width / historyPattern.getViewWidth(), maxPoint.y * height / historyPattern.getViewHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(width * 1.0f / historyPattern.getViewWidth(), height * 1.0f / historyPattern.getViewHeight());
            historyPattern.getLassoPath().transform(matrix);
            historyPattern.getFillPath().transform(matrix);
            historyPattern.setViewWidth(width);
            historyPattern.setViewHeight(height);
        }
        // Pushes the rescaled current entry to the view and resets the crop bounds.
        restoreState(lassoView);
    }

    /**
     * 释放所有资源
     */
    public void onDestroy() {
        // During a redraw, clearing the flag makes the stream callback release instead, so bitmaps
        // in use by the fill are not recycled.
        if (!redrawPending.get()) {
            release();
        } else {
            redrawPending.set(false);
        }
        LiveDataBus.getInstance().getChannelOf("TAG_DESTROY_LASSO_MODEL",
                String.class).removeObserver(destroyObserver);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Returns false while processing so touches are not consumed until the redraw finishes.
        if (processing) {
            return false;
        }
        if (gestureHandler.shouldIntercept(event)) {
            return true;
        }
        int newX = clampX((int) event.getX());
        int newY = clampY((int) event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LiveDataBus.getInstance().getChannel("TAG_TIP_STATE").postValue(8);
                LiveDataBus.getInstance().getChannel("TAG_LOTTIE_SHOW").postValue(4);
                // Each stroke gets fresh paths, state and region, so earlier history entries keep
                // their own paths.
                lassoPath = new Path();
                fillPath = new Path();
                currentState = new LassoState();
                currentState.setLassoPath(lassoPath);
                currentState.setFillPath(fillPath);
                currentState.setViewWidth(viewWidth);
                currentState.setViewHeight(viewHeight);
                lassoView.setParam(currentState);
                imgRangeInfo = new FillRegion();
                // Region tolerance of 1.3 dp, converted to pixels.
                imgRangeInfo.setTolerance(FensaBexUtil.dpToPx(context, 1.3f));
                lassoView.onFinish();
                startPath(newX, newY);
                break;
            case MotionEvent.ACTION_MOVE:
                addHistoricalPoints(event);
                addPoint(newX, newY);
                break;
            case MotionEvent.ACTION_UP:
                // Length is measured before the release event's batched points and the end point
                // are added.
                pathMeasure.setPath(lassoPath, false);
                lassoLength = pathMeasure.getLength();
                if (lassoLength > 100) {
                    addHistoricalPoints(event);
                }
                finishPath(newX, newY);
                break;
            case MotionEvent.ACTION_CANCEL:
                pathMeasure.setPath(lassoPath, false);
                // A canceled stroke is discarded only if short; a long one stays as drawn.
                if (pathMeasure.getLength() < 100) {
                    resetLasso();
                }
                break;
            default:
                break;
        }
        lassoView.onRedoChanged();
        return true;
    }
}
