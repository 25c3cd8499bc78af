/*
 * An abstract Android View that shows a screenshot bitmap through one transform matrix and routes
 * touch input, drawing and edit history for the screenshot editor. onTouchEvent feeds a
 * GestureDetector and a MultiTouchGestureDetector for two-finger pan and pinch. It otherwise hands
 * single-finger input to the CropController in view mode 11, or to the PresenterController's
 * overlays. Gesture, animation and fit changes end in onMatrixChanged, which pushes the matrix to
 * the presenters and crop controller, rebuilds showScreenShot and notifies the ViewCallback. undo
 * and redo replay EditStep objects from the OperationStepsController, and createOutputBitmap draws
 * the overlays onto a copy of the source and crops it. Subclasses supply the background, the
 * source bitmap and the fill-mode hooks; nothing is drawn until a bitmap has been set.
 */
package com.vivo.smartshot.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.ViewCompat;

import app.accessibility.TouchExploreHelper;
import app.analytics.EventReporter;
import color.ColorItem;
import color.TextStyleUtils;
import com.vivo.smartshot.editor.Shape;
import com.vivo.smartshot.editor.presenter.MosaicPresenter;
import com.vivo.smartshot.editor.presenter.PresenterController;
import com.vivo.smartshot.editor.presenter.TextPresenter;
import com.vivo.smartshot.editor.presenter.TouchRipple;
import com.vivo.smartshot.listener.TalkBackListener;
import com.vivo.smartshot.manager.ColorModeManager;
import com.vivo.smartshot.utils.Interpolators;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.MultiTouchGestureDetector;
import com.vivo.smartshot.utils.NightModeManager;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.ThreadPoolUtils;
import com.vivo.vdc.FensaBexEventParams;
import app.config.DeviceConfig2;
import decoder.BitmapDecoder;
import app.editor.history.CropController;
import app.editor.history.EditLayer;
import app.editor.history.EditorView;
import app.editor.history.OperationStepsController;
import font.FontItem;
import app.drawing.model.ImagePerf;
import playback.state.ActivatableItem;
import history.AddOverlayStep;
import playback.state.ClipChangeOperation;
import playback.state.EditStep;
import history.MatrixStep;
import playback.state.OperationStep;
import history.OverlayStep;
import app.fensabex.util.ShotUtils;
import overlay.PathOperation;
import app.editor.overlay.MosaicItem;
import app.editor.overlay.Overlay;
import app.editor.overlay.ScalablePath;
import app.editor.overlay.ScaledPath;
import app.editor.overlay.ShapeOverlay;
import app.editor.overlay.TextOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

public abstract class BaseEditView extends View implements MultiTouchGestureDetector.OnScaleListener, EditorView {
    /**
     * The five tool ids, 1 to 5; drawContent splits the same values into two groups (1–3 and 4–5).
     */
    public static final int[] MODE_VALUES = {1, 2, 3, 4, 5};
    private static final String TAG = "BaseEditView";

    /**
     * Holds the overlays, the current tool, the selection and the per-tool presenters. It is built
     * with this view, so presenters can reach back through the EditorView interface.
     */
    private final PresenterController presenterController = new PresenterController(this);
    /**
     * Scratch buffer for matrix.getValues. onMatrixChanged, adjustBorder and fitBitmapToRect
     * overwrite it, reading the MTRANS_X/Y and MSCALE_X/Y entries to rebuild showScreenShot.
     */
    protected float[] matrixValues = new float[9];
    /**
     * Area the image is fitted into, inside the paddings.
     */
    protected final RectF imageSpace = new RectF();
    /**
     * Points to a rectangular area that is the actual image in the screen-space after the source bitmap is casted
     */
    protected final RectF showScreenShot = new RectF();
    /**
     * Owns the crop rect and its drag handles. Its limit rect is kept equal to imageSpace by
     * onSizeChanged, refreshBorder and setBitmap.
     */
    protected final CropController clipController = new CropController(this);

    protected final Paint bitmapPaint = new Paint();
    protected final float minScale = 1.0f;
    /**
     * Read from resources once in each constructor. sidePadding gives the left and right edges of
     * fillModeBoundary and is subtracted twice from the width for fitWidth; topInset and
     * bottomInset give its top and bottom.
     */
    protected final float sidePadding;
    protected final float topInset;
    protected final float bottomInset;
    /**
     * Screen area used in fill mode (12): a two-finger pan inside it moves the image directly, a
     * finger outside it starts auto-scroll, and translateBy stops image edges from moving inward
     * past it.
     */
    protected final RectF fillModeBoundary = new RectF();
    /**
     * Refers to the same RectF object as fillModeBoundary, so a change through either field shows
     * in both.
     */
    protected final RectF drawBeforeContent = fillModeBoundary;
    /**
     * Created with no looper argument, so it posts to the thread that builds the view; it runs the
     * auto-scroll task.
     */
    protected final Handler handler = new Handler();
    /**
     * True while the auto-scroll task runs. While it is set, ACTION_POINTER_UP does not move the
     * pan anchor. clearScrollRunnable resets it.
     */
    protected boolean busy = false;
    /**
     * Source image size in pixels, from setSourceInfo. release sets both back to 0, after which
     * createOutputBitmap throws.
     */
    protected int screenShotWidth;
    protected int screenShotHeight;
    /**
     * Passed to drawBorder only while a fill-mode animation runs, and only when positive.
     */
    protected int clipHeight = 0;
    /**
     * scaling is set when a second finger lands and scaled by each onScale call. While either is
     * true, single-finger crop and presenter handling is skipped; finishGesture clears both.
     */
    protected boolean scaling = false;
    protected boolean scaled = false;
    /**
     * The default transformation matrix;
     * This matrix maps points from the image space to the screen-space.
     */
    protected Matrix matrix;
    /**
     * Indicate if the current touch is consumed by the crop controller.
     */
    protected boolean touchConsumed = false;
    /**
     * Ranges over 0 to 255. Below 255, onDraw draws the shade and border with this value instead
     * of the full crop frame; setAlphaRatio and hideContent set it.
     */
    protected int alpha = 255;
    /**
     * Last finger position outside fillModeBoundary, recorded by onScroll and read by each
     * auto-scroll tick.
     */
    float touchX;
    float touchY;
    /**
     * True from the start to the end of a matrix animation. isBusy returns it, and ACTION_DOWN is
     * refused while it is set.
     */
    protected boolean animating;
    /**
     * Decoder of the source image; release recycles it only when it reports ready.
     */
    protected BitmapDecoder source;
    /**
     * Pan anchor in view coordinates. translateBy moves the image by the finger's offset from it,
     * a two-finger down sets it to the midpoint, and animateToFitBounds keeps this point fixed
     * while scaling.
     */
    protected float lastX;
    protected float lastY;
    protected Paint paint;
    /**
     * At most one matrix animation runs; animateMatrix and adjustBorder cancel the previous one
     * first.
     */
    protected Animator animator;
    /**
     * 自动滚动任务
     */
    protected Runnable scrollRunnable;
    /**
     * Pixel distance by which borderRect extends beyond imageSpace on each side.
     */
    protected float borderInset = 0;
    /**
     * Starts from a resource dimension; onSizeChanged replaces it with the view width minus
     * sidePadding on both sides.
     */
    protected float fitWidth = getContext().getResources().getDimension(2131165524);
    /**
     * Colour space of the last bitmap given to setBitmap, captured before setColorSpace may
     * relabel it.
     */
    private ColorSpace colorSpace;
    private Context context;
    /**
     * Compared in onConfigurationChanged so the paddings are reloaded only when the orientation
     * actually changes.
     */
    private int orientation;
    /**
     * The four paddings place imageSpace inside the view in onSizeChanged; reloaded values take
     * effect at the next size change.
     */
    private float paddingLeft = getContext().getResources().getDimension(2131165428);
    private float paddingTop = getContext().getResources().getDimension(2131165430);
    private float paddingRight = getContext().getResources().getDimension(2131165429);
    private float paddingBottom = getContext().getResources().getDimension(2131165427);
    private Bitmap image;
    /**
     * Indicates that the image content is not drawn.
     */
    private boolean contentHidden;
    /**
     * True between beginScroll and endScroll. It is only set when a callback is present.
     */
    private boolean longPressActive;
    /**
     * Once true, endScale no longer calls onScaleEnd, and up or cancel in updateTouchPoint no
     * longer calls endScroll.
     */
    private boolean scaleEnded;
    /**
     * Product of the pinch factors over the current gesture. It is reset to 1 on up and cancel;
     * onScale ignores changes until it is at least 0.1 away from 1.
     */
    private float zoomScale = 1.0f;
    /**
     * Set once the pointer moved beyond the touch slop.
     */
    private boolean moved;
    /**
     * Where the finger landed, kept only if it was on the visible image or a crop handle was
     * active; null means later moves never start a scroll.
     */
    private PointF lastTouchPoint;
    private float downX;
    private float downY;
    private GestureDetector gestureDetector;
    private MultiTouchGestureDetector scaleDetector;
    /**
     * Distance from lastTouchPoint beyond which updateTouchPoint calls beginScroll.
     */
    private final float longPressSlop;
    private ViewCallback callback;
    private TextPresenter textPresenter;
    /**
     * Raw Consumer fed a Size of the new width and height after each layout in onSizeChanged.
     */
    private Consumer onSizeChangedListener;
    /**
     * The image space expanded by the border inset; touches starting inside are handled.
     */
    protected final RectF borderRect = new RectF();
    /**
     * Height covered at the top of the view. It pushes imageSpace down on the next size change and
     * sets the top of getGestureBoundary at once.
     */
    private int coverHeightOnTop;
    /**
     * Accessibility delegate for this view. It also acts as the crop controller's callback and the
     * presenters' helper, and it receives hover events first.
     */
    private TouchExploreHelper accessibilityHelper;
    /**
     * 11 (the default from initView) lets the crop controller take touches; 12 is fill mode.
     * setViewMode changes it without refreshing the layout.
     */
    private int viewMode;
    /**
     * Undo/redo history read by undo, redo and clearSelection.
     */
    private final OperationStepsController operationSteps = new OperationStepsController();
    /**
     * Drawn over the image only while the tool is 1, 2 or 3.
     */
    private final TouchRipple touchRipple = new TouchRipple(this);

    public BaseEditView(Context context) {
        super(context);
        // Set before initView runs; the three constructors repeat the same steps so the final
        // fields are assigned on every path.
        longPressSlop = getContext().getResources().getDimension(2131165432);
        topInset = getContext().getResources().getDimension(2131165420);
        bottomInset = getContext().getResources().getDimension(2131165419);
        sidePadding = getContext().getResources().getDimension(2131165523);

        initView(context);
    }

    public BaseEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        longPressSlop = getContext().getResources().getDimension(2131165432);
        topInset = getContext().getResources().getDimension(2131165420);
        bottomInset = getContext().getResources().getDimension(2131165419);
        sidePadding = getContext().getResources().getDimension(2131165523);

        initView(context);
    }

    public BaseEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        longPressSlop = getContext().getResources().getDimension(2131165432);
        topInset = getContext().getResources().getDimension(2131165420);
        bottomInset = getContext().getResources().getDimension(2131165419);
        sidePadding = getContext().getResources().getDimension(2131165523);

        initView(context);
    }

    /**
     * Draws the overlays of one kind in list order, so earlier overlays end up underneath later
     * ones of the same kind.
     */
    private void drawLayersOfType(int kind, Canvas canvas) {
        presenterController.getOverlays().stream()
                .filter(overlay -> overlay.getKind() == kind)
                .forEach(overlay -> drawLayer(canvas, overlay));
    }

    /**
     * 当视图边界超出裁剪框时进行调整，对不符合边界的情况进行移动
     *
     * @param cur            当前视图边界
     * @param clipRectInView 裁剪区域
     */
    private void animateToFitBounds(RectF cur, RectF clipRectInView) {
        // When the displayed image already covers the crop area there is nothing to correct, so
        // the crop change is committed at once instead of when an animation ends.
        if (cur.contains(clipRectInView)) {
            clipController.commitChange();
            return;//裁剪框在视图的边界里面
        }
        // A fresh array is used here, so the shared matrixValues buffer is left as it is.
        float[] values = new float[9];
        matrix.getValues(values);//获取当前矩阵
        // Smallest scale at which the image still covers the crop area, but never below the
        // current scale. Example: a 500×800 crop over a 1000×2000 image needs max(0.5, 0.4) = 0.5;
        // at a current scale of 0.3 the result is 0.5.
        float scale = Math.max(clipRectInView.width() / screenShotWidth, clipRectInView.height() / screenShotHeight);
        scale = Math.max(scale, values[Matrix.MSCALE_X]);//最大的缩放比例
        RectF target = new RectF(cur);
        // Resizes the displayed rect around the anchor (lastX, lastY) so that point stays put.
        // Example: lastY = 400, cur.top = 100, height 600, screenShotHeight 2000 and scale 0.5
        // give 400 − 300/600 × 1000 = −100.
        target.top = lastY - (lastY - cur.top) / cur.height() * screenShotHeight * scale;
        target.left = lastX - (lastX - cur.left) / cur.width() * screenShotWidth * scale;
        target.right = target.left + screenShotWidth * scale;
        target.bottom = target.top + screenShotHeight * scale;
        // Because the scale covers the crop width, at most one side can leave a gap; the image is
        // shifted so its edge meets the crop edge on that side.
        if (target.left > clipRectInView.left) {//视图左边界在裁剪框的右边
            target.left = clipRectInView.left;
            target.right = clipRectInView.left + screenShotWidth * scale;
        } else if (target.right < clipRectInView.right) {//视图右边界在裁剪框的左边
            target.right = clipRectInView.right;
            target.left = clipRectInView.right - screenShotWidth * scale;
        }
        // Same correction on the vertical axis, done independently of the horizontal one.
        if (target.top > clipRectInView.top) {//视图上边界在裁剪框的下边
            target.top = clipRectInView.top;
            target.bottom = clipRectInView.top + screenShotHeight * scale;
        } else if (target.bottom < clipRectInView.bottom) {//视图下边界在裁剪框的上边
            target.bottom = clipRectInView.bottom;
            target.top = clipRectInView.bottom - screenShotHeight * scale;
        }

        ImagePerf start = matrixToTransform(values);
        ImagePerf end = new ImagePerf(
                target.left,
                target.top,
                scale
        );
        // Animates with mode 1, so the end listener in createAnimator commits the crop change once
        // the image settles.
        animateMatrix(new Pair<>(start, end), 1);
    }

    /**
     * Called to notify the child classes of border change.
     */
    private void refreshBorder(boolean animate) {
        // The limit is refreshed first so the mode-specific step below uses the new imageSpace.
        clipController.setLimitRect(imageSpace);
        if (viewMode == 11) {
            // View mode 11: re-centres the crop rect; an animated call from onSizeChanged becomes
            // a jump here (noAnim = !animate).
            adjustBorder(getClipRect(), !animate);
        } else if (viewMode == 12) {
            // In fill mode, a size change that keeps the width only re-centres vertically; any
            // other change fits to width. Both hooks are empty in this class.
            if (animate) {
                centerClipVertically();
            } else {
                animateToFill(true);
            }
        }
    }

    /**
     * Tells if the touched point is inside the border rect.
     */
    private boolean isInBorderRect(float x, float y) {
        return borderRect.contains(x, y);
    }

    /**
     * Only in view mode 11 are the crop handle rects excluded from system gestures; otherwise the
     * exclusion list is cleared.
     */
    private void updateGestureExclusion() {
        if (viewMode == 11) {
            setSystemGestureExclusionRects(clipController.getHandleRects());
        } else {
            setSystemGestureExclusionRects(new ArrayList<>());
        }
    }

    private void updateTouchPoint(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With a crop handle active, the down point is recorded wherever it lands, so
                // dragging a handle can start a scroll.
                if (clipController.getActiveHandle() != 0) {
                    lastTouchPoint = new PointF(event.getX(), event.getY());//如果有剪切项是选中状态，生成一个点位
                    break;
                }
                RectF rect = new RectF(0, 0, getWidth(), getHeight());
                // The visible image is the part of showScreenShot inside the view bounds; a down
                // outside it clears lastTouchPoint.
                rect.intersect(showScreenShot);//两个区域的交集
                if (rect.contains(event.getX(), event.getY())) {
                    lastTouchPoint = new PointF(event.getX(), event.getY());
                } else {
                    lastTouchPoint = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastTouchPoint != null) {
                    //ShotUtils.distanceFloat代表两点的距离
                    if (ShotUtils.distanceFloat(lastTouchPoint.x, lastTouchPoint.y,
                            event.getX(), event.getY()) > longPressSlop) {
                        // Runs on every move past the slop, not only the first, so onScrollStart
                        // can be called several times in one gesture.
                        beginScroll();//执行滚动方法
                    }
                }
                break;
        }
        // getAction is compared unmasked, so this matches only when the last pointer goes up or
        // the gesture is cancelled.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {//手指离开屏幕或事件取消
            // If scale end is still not called, end the scroll now.
            if (longPressActive && !scaleEnded) {
                endScroll();//结束滚动
            }
        }
    }


    /**
     * Draws the background, the image layers and the presenters.
     */
    private void drawContent(Canvas canvas) {
        // Nothing is drawn before a bitmap is set or after release has recycled it.
        if (image == null || image.isRecycled()) {
            return;
        }

        drawBackground(canvas);
        // Clip to the visible part of the image
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        // Clips to the visible part of the image, then opens an offscreen layer. Kind-1 overlays
        // and the background layer of tools 1–3 are composited in that layer first.
        rect.intersect(showScreenShot);
        canvas.save();
        canvas.clipRect(rect);
        int mode = presenterController.getTool();//获取当前模式
        canvas.saveLayer(rect, null);
        drawLayerGroup(1, canvas);
        //根据Mode绘制不同效果
        if (mode == 1 || mode == 2 || mode == 3) {
            presenterController.drawBackgroundLayer(canvas);
        }
        // This restore closes the offscreen layer; the clip stays in force until the second
        // restore.
        canvas.restore();

        // Kind-2 overlays are drawn after the layer has been merged, still clipped to the visible
        // image.
        drawLayersOfType(2, canvas);

        // Tools 4 and 5 draw their background layer on top of the kind-2 overlays rather than
        // inside the offscreen layer.
        if (mode == 1 || mode == 2 || mode == 3) {
            touchRipple.draw(canvas);
        } else if (mode == 4 || mode == 5) {
            presenterController.drawBackgroundLayer(canvas);
        }
        canvas.restore();
    }

    // 滚动事件开始
    private void beginScroll() {
        // Without a callback nothing happens, and longPressActive stays false.
        if (callback != null) {
            longPressActive = true;
            callback.onScrollStart();
        }
    }

    // 放大缩小事件结束
    private void endScale() {
        // Calls onScaleEnd once at most and then always starts a scroll; translateBy and onScale
        // both go through here.
        if (!scaleEnded) {
            if (callback != null) {
                scaleEnded = true;
                callback.onScaleEnd();
            }
        }
        beginScroll();
    }

    // 滚动事件结束
    private void endScroll() {
        // Only clears the flag when a callback is set, matching beginScroll.
        if (callback != null) {
            longPressActive = false;
            callback.onScrollEnd();
        }
    }

    /**
     * Runs one transform animation between two ImagePerf values; viewMode picks what
     * createAnimator does when it ends.
     */
    private void animateMatrix(Pair<ImagePerf, ImagePerf> range, int viewMode) {
        // Cancelling fires the old animation's end listener, which nulls the field, so the new
        // animator must be assigned after this block.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        // createAnimator adds its own end listener; the listener added here only tracks the
        // animating flag and clears the field.
        animator = createAnimator(range, viewMode);//弹回的动画
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                animator = null;
            }
        });
        animator.start();
    }

    /**
     * Only acts after a pinch or two-finger pan. It stops auto-scroll, and in view mode 11
     * animates the image back so it covers the crop area.
     */
    private void finishGesture() {
        if (!scaling && !scaled) {
            return;
        }
        scaling = false;
        scaled = false;
        clearScrollRunnable();
        if (viewMode == 11) {
            // Handle when matrix change can cause displayed rect out of bounds
            RectF curRect = clipController.getDisplayRect();//获取当前视图边界坐标
            RectF clipRectInView = clipController.getImageRect();//获取当前裁剪区域边界坐标
            animateToFitBounds(curRect, clipRectInView);
        }
    }

    /**
     * Called from every constructor: starts in view mode 11, sets up the paints and matrix, and
     * wires the detectors and accessibility helper.
     */
    private void initView(Context context) {
        NightModeManager.getInstance().clearViewNightMode(this);
        viewMode = 11;
        this.context = context.getApplicationContext();
        orientation = this.context.getResources().getConfiguration().orientation;
        // Converts a resource dimension to pixels for the outward margin of borderRect.
        borderInset = FensaBexUtil.getDimensionPixelSize2(this.context, 2131165267);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        matrix = new Matrix();
        gestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A single tap is offered to the overlays, which may select or deselect one.
                return presenterController.onTouchOverlay(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float[] values = new float[9];
                matrix.getValues(values);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning runs only during a two-finger gesture with at most two pointers; with
                // two, the midpoint of the fingers drives the pan.
                if (scaling && e2.getPointerCount() <= 2) {
                    float x, y;
                    if (e2.getPointerCount() == 2) {
                        x = (e2.getX(0) + e2.getX(1)) / 2;
                        y = (e2.getY(0) + e2.getY(1)) / 2;
                    } else {
                        x = e2.getX();
                        y = e2.getY();
                    }
                    // In fill mode with the finger outside the boundary, the position is stored
                    // and one auto-scroll task is started; later moves only update touchX and
                    // touchY.
                    if (viewMode == 12 && !fillModeBoundary.contains(x, y)) {//填充模式但手指超出了填充模式边界处理
                        if (viewMode == 12 && !fillModeBoundary.contains(x, y)) {
                            touchX = x;
                            touchY = y;
                            if (scrollRunnable == null) {
                                scrollRunnable = () -> autoScroll();//自动滚动
                                handler.post(scrollRunnable);
                            }
                        }
                    } else {
                        clearScrollRunnable();//清理滚动任务
                        // Inside the boundary, auto-scroll stops and the image follows the finger,
                        // with no extra step.
                        translateBy(x, y, 0, 0);//平移方法
                    }
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            /**
             * 自动滚动
             */
            private void autoScroll() {
                // Each tick moves the image by one extra pixel per axis toward the edge the finger
                // is past, then reposts itself 20 ms later until clearScrollRunnable runs. With a
                // still finger the finger offset is zero, so the image drifts 1 px per tick, about
                // 50 px a second.
                busy = true;
                //判断触摸点x和y在填充模式边界上下左右的位置
                boolean toTop = touchY < fillModeBoundary.top;//触摸点在上方
                boolean toBottom = touchY > fillModeBoundary.bottom;//触摸点在下方
                boolean toLeft = touchX < fillModeBoundary.left;//触摸点在左方
                boolean toRight = touchX > fillModeBoundary.right;//触摸点在右方

                // Corner cases are tested before single edges so a finger past two edges scrolls
                // along both axes.
                if (toBottom && toRight) {
                    translateBy(touchX, touchY, 1, 1);
                } else if (toTop && toRight) {
                    translateBy(touchX, touchY, 1, -1);
                } else if (toTop && toLeft) {
                    translateBy(touchX, touchY, -1, -1);
                } else if (toBottom && toLeft) {
                    translateBy(touchX, touchY, -1, 1);
                } else if (toTop) {
                    translateBy(touchX, touchY, 0, -1);
                } else if (toBottom) {
                    translateBy(touchX, touchY, 0, 1);
                } else if (toLeft) {
                    translateBy(touchX, touchY, -1, 0);
                } else if (toRight) {
                    translateBy(touchX, touchY, 1, 0);
                }
                // Reposts through the field, so clearing the field and removing callbacks ends the
                // loop.
                handler.postDelayed(scrollRunnable, 20);
            }
        });
        scaleDetector = new MultiTouchGestureDetector(this.context, this);
        accessibilityHelper = new TouchExploreHelper(this, true);
        ViewCompat.setAccessibilityDelegate(BaseEditView.this, accessibilityHelper);
        clipController.setCallback(accessibilityHelper);
        clipController.setPresenter(presenterController);

        presenterController.setAccessHelper(accessibilityHelper);
    }

    /**
     * Applies one animation frame of the transition between two transforms.
     */
    private void applyAnimatedMatrix(float toScale, float fromScale, float toDx, float fromDx, float toDy,
                                     float fromDy, int viewMode, ValueAnimator animation) {
        // Linear blend between the two transforms at the interpolated fraction. Example: a scale
        // from 1 to 2 at 0.5 gives 1.5.
        float percent = (Float) animation.getAnimatedValue();
        float scale = fromScale + (toScale - fromScale) * percent;//计算缩放比例
        float dx = fromDx + (toDx - fromDx) * percent;
        float dy = fromDy + (toDy - fromDy) * percent;
        // The matrix is rebuilt as a scale about the origin followed by a translation, the same
        // form matrixToTransform reads back.
        matrix.reset();
        //matrix组合，scale代表缩放比例，dx、dy代表平移距离
        matrix.postScale(scale, scale);
        matrix.postTranslate(dx, dy);
        // Passes the animation's mode through, so the crop controller lays out as mode 1 during a
        // snap-back and mode 2 during a border fit.
        onMatrixChanged(viewMode);
    }

    /**
     * Perform translate the image.
     */
    private void translateBy(float x, float y, float dxFactor, float dyFactor) {
        // Ends any scale phase first, which also starts the scroll callbacks.
        endScale();

        // The step is the finger's offset from the last anchor plus the auto-scroll factor.
        // Example: finger at 310 with lastX 300 and factor 1 gives dx = 11.
        float dx = x - lastX + dxFactor;
        float dy = y - lastY + dyFactor;
        // View mode 11 translates freely; mode 12 first drops any axis that would pull an image
        // edge inside fillModeBoundary.
        if (viewMode == 11) {
            matrix.postTranslate(dx, dy);
            onMatrixChanged(1);
        } else if (viewMode == 12) {//如果视图模式是铺满模式
            RectF imageRect = clipController.getImageRect();
            // For example, with the image top already at or below the boundary top, a downward
            // step (dy > 0) would open a gap, so dy becomes 0.
            if (imageRect.top >= fillModeBoundary.top && dy > 0) {
                dy = 0;
            } else if (imageRect.bottom <= fillModeBoundary.bottom && dy < 0) {
                dy = 0;
            }
            if (imageRect.left >= fillModeBoundary.left && dx > 0) {
                dx = 0;
            } else if (imageRect.right <= fillModeBoundary.right && dx < 0) {
                dx = 0;
            }
            matrix.postTranslate(dx, dy);
            onMatrixChanged(2);
        }
        // The anchor moves to the finger even when the step was clamped, so the next step is
        // measured from here.
        lastX = x;
        lastY = y;

    }

    /**
     * Forwards the doodle size to the presenters with the same reset and finished flags.
     */
    public void setDoodleSize(Float value, boolean reset, boolean finished) {
        presenterController.setDoodleSize(value, reset, finished);
    }

    /**
     * sets source info
     */
    public void setSourceInfo(BitmapDecoder decoder, int width, int height) {
        // Records the source size and passes it to the crop controller before the subclass hook,
        // so the hook sees a sized controller.
        source = decoder;
        screenShotWidth = width;
        screenShotHeight = height;
        clipController.setImageSize(width, height);
        onDecoderSet(decoder, width, height);
    }

    /**
     * Called when the decoder of the image is set; subclasses start decoding from here.
     */
    public void onDecoderSet(BitmapDecoder decoder, int width, int height) {
    }


    /**
     * Forwards the mosaic strength with the same reset and finished flags.
     */
    public void setMosaicStrength(Float value, boolean reset, boolean finished) {
        presenterController.setMosaicStrength(value, reset, finished);
    }

    /**
     * Resets the alpha of the image.
     */
    public void resetAlpha() {
        // Reverses hideContent: content is drawn again and the crop frame is drawn fully.
        contentHidden = false;
        alpha = 255;
        invalidate();
    }

    /**
     * 撤销
     */
    public void undo() {
        // Deselect top layer.
        Overlay oldSelected = presenterController.getSelectedOverlay();//当前选中的图层
        // Any selection is cleared before the step is reversed; the old selection is kept so an
        // OverlayStep can restore it.
        presenterController.deselectOverlay();
        EditStep step = operationSteps.undo();
        if (step == null) return;
        if (step instanceof OperationStep) {
            // Reversing an OperationStep removes its overlay.
            presenterController.removeOverlay(((OperationStep) step).getOverlay());//将原有层重新添加
        } else if (step instanceof MatrixStep) {//转换操作记录
            ((MatrixStep) step).getTarget().apply(((MatrixStep) step).getBefore(), matrix);
            // A MatrixStep reapplies its before state to its target using the view matrix.
            invalidate();
        } else if (step instanceof ActivatableItem) {
            // An ActivatableItem step is reversed by adding its target back; if the step was
            // marked active, the overlay is reselected and the mark cleared.
            ScalablePath targetOverlay = ((ActivatableItem) step).getTarget();
            presenterController.addOverlay(targetOverlay);
            if (((ActivatableItem) step).isActive()
                    && targetOverlay instanceof Overlay) {
                ((ActivatableItem) step).setActive(false);//取消激活
                presenterController.setSelectedOverlay((Overlay) targetOverlay);
            }
            invalidate();
        } else if (step instanceof AddOverlayStep) {
            // Reversing an added overlay removes it.
            presenterController.removeOverlay(((AddOverlayStep) step).getOverlay());
        } else if (step instanceof ClipChangeOperation) {//裁剪操作记录
            // A crop change is reversed by restoring the old rect, which also notifies subclasses.
            setClipBorderRect(((ClipChangeOperation) step).getOldRect());
        } else if (step instanceof OverlayStep) {
            // swap toggles the overlay between its two stored states, so undo and redo use the
            // same call; the overlay is reselected only if it was selected before the undo.
            OverlayStep overlayStep = (OverlayStep) step;
            overlayStep.swap(matrix);
            //判断撤销前选中的元素是否为该步骤的元素
            if (oldSelected == overlayStep.getOverlay()) {
                overlayStep.setActive(false);
                presenterController.setSelectedOverlay(overlayStep.getOverlay());
            }
            invalidate();
        }
    }

    /**
     * Maps 0..1 to 0..255 by truncation; for example 0.5 gives 127.
     */
    public void setAlphaRatio(float ratio) {
        alpha = (int) (ratio * 255);
        invalidate();
    }

    /**
     * 根据裁剪区域的值与原始View容器的值获得居中显示的矩阵值，直接应用或以动画过渡
     */
    protected void adjustBorder(RectF borderRect, boolean noAnim) {
        // A running animation is cancelled first so two transitions never overlap.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        LogUtils2.log(TAG, "adjustBorderToCenter: " + borderRect);
        // The parameter hides the borderRect field. Here it is the crop rect in source-image
        // coordinates, fitted into imageSpace.
        ImagePerf end = computeCenterMatrix(imageSpace, borderRect);//根据裁剪区域生成合适的位置值
        // An immediate fit is applied as layout mode 2 and refreshes the gesture exclusion now;
        // the animated path does both per frame and at the end.
        if (noAnim) {
            matrix.reset();
            matrix.postScale(end.getScale(), end.getScale());
            matrix.postTranslate(end.getTranslateX(), end.getTranslateY());
            onMatrixChanged(2);
            updateGestureExclusion();
        } else {
            // Animates from the current transform with mode 2, so onBorderAnimationEnd runs when
            // it finishes uncancelled.
            matrix.getValues(matrixValues);
            ImagePerf start = matrixToTransform(matrixValues);
            animateMatrix(new Pair<>(start, end), 2);//动画更新
        }
    }

    /**
     * Overridable entry point for drawing one overlay kind; the default draws every overlay of
     * that kind.
     */
    protected void drawLayerGroup(int group, Canvas canvas) {
        drawLayersOfType(group, canvas);
    }

    /**
     * Fill mode (12): re-centres the clip vertically after a height-only size change.
     */
    public void centerClipVertically() {
    }

    /**
     * 绘制对应层级
     */
    protected void drawLayerAt(int layer, Canvas canvas) {
        // Draws the presenter controller's cached overlays for the given layer.
        presenterController.drawCachedOverlays(canvas, layer);
    }

    /**
     * Fill mode (12): fits the clip to the view width; with animated false it animates there.
     */
    public void animateToFill(boolean animated) {
    }

    /**
     * Called when the crop rect was set (a committed drag, undo or redo).
     */
    protected void notifyClipChanged() {
    }

    /**
     * Draws above everything else, crop frame included.
     */
    public void drawOverlay(Canvas canvas) {
    }


    /**
     * Fits the given clip region into the region and returns the resulting transform.
     */
    protected ImagePerf computeCenterMatrix(RectF region, RectF clipRegion) {
        // Scale the clip region size to fit within the region
        RectF scaleFactor = ShotUtils.fitRect(region.width(), region.height(), clipRegion.width(), clipRegion.height());
        // The per-axis ratios of the fitted rect to the clip size are averaged into one scale;
        // they match when fitRect keeps the aspect ratio.
        float scaleX = scaleFactor.width() / clipRegion.width();
        float scaleY = scaleFactor.height() / clipRegion.height();
        float mScale = (scaleX + scaleY) / 2;
        // Move the image to center the clip region
        float mDx = region.left + scaleFactor.left - clipRegion.left * mScale;
        // Places the clip's top-left corner at the fitted rect's corner inside region. Example: if
        // fitRect gives 1000×1000 at offset (0, 500) for a 500×500 clip at (100, 300) in a region
        // at (0, 200), scale 2 yields dx = −200 and dy = 100.
        float mDy = region.top + scaleFactor.top - clipRegion.top * mScale;//计算当前的位置
        return new ImagePerf(mDx, mDy, mScale);//反回当前的矩阵关系
    }

    /**
     * Reads only translation and X scale, which describes the matrix fully when it holds a uniform
     * scale and translation, as every matrix built in this class does.
     */
    protected ImagePerf matrixToTransform(float[] val) {
        return new ImagePerf(
                val[Matrix.MTRANS_X],
                val[Matrix.MTRANS_Y],
                val[Matrix.MSCALE_X]
        );
    }

    /**
     * Builds a 350 ms 0-to-1 animator whose frames blend the two transforms. Mode 1 commits the
     * crop change on a normal end; mode 2 calls onBorderAnimationEnd.
     */
    protected Animator createAnimator(Pair<ImagePerf, ImagePerf> range, int viewMode) {
        float fromScale = range.first.getScale();
        float fromDx = range.first.getTranslateX();
        float fromDy = range.first.getTranslateY();

        float toScale = range.second.getScale();
        float toDx = range.second.getTranslateX();
        float toDy = range.second.getTranslateY();
        //创建动画
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(350L);
        animator.setInterpolator(Interpolators.getEmphasizedInterpolator());
        animator.addUpdateListener(animation -> applyAnimatedMatrix(toScale, fromScale, toDx, fromDx, toDy, fromDy,
                viewMode, animation));
        // Android also calls onAnimationEnd after a cancel, so the flag keeps a cancelled run from
        // committing.
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Gesture exclusion is refreshed even after a cancel, because the handles may have
                // moved.
                updateGestureExclusion();
                if (cancelled) {
                    return;
                }
                if (viewMode == 1) {
                    clipController.commitChange();
                } else if (viewMode == 2) {
                    onBorderAnimationEnd();
                }
            }
        });
        return animator;
    }

    /**
     * Draws the background.
     */
    public abstract void drawBackground(Canvas canvas);

    /**
     * Drawn before the image only while animating in view mode 11; empty by default.
     */
    protected void drawBeforeContent(Canvas canvas) {
    }

    /**
     * Looks up the presenter registered under a tool id.
     */
    public EditLayer getPresenterOfType(int type) {
        return presenterController.getPresenter(type);
    }

    /**
     * Tells if this view edits a long screenshot (taller than the screen).
     */
    public boolean isLongShot() {
        // True only for the LongShotEditView subclass.
        return this instanceof LongShotEditView;
    }

    // 是否正在动画
    public boolean isBusy() {
        // Reports the matrix animation flag, not the auto-scroll busy field.
        return animating;
    }

    @Override
    public void setClipRect(RectF rect) {
        // Animates the fit to the new rect and notifies subclasses at once, before the animation
        // ends.
        adjustBorder(rect, false);
        notifyClipChanged();
    }

    /**
     * Tells if the image has been modified.
     */
    public boolean hasEdits() {
        // Any overlay or a crop counts as an edit.
        return presenterController.getOverlays().size() != 0
                || clipController.hasCrop();
    }

    @Override
    public boolean onScaleBegin(MultiTouchGestureDetector detector) {
        // Returning true lets the detector deliver onScale updates for this gesture.
        return true;
    }

    /**
     * Polled by onDraw to choose the pre-content pass and the crop decoration style.
     */
    public abstract boolean isAnimating();

    @Override
    public void moveSelectionBy(int distance, float dx, float dy) {

    }

    /**
     * Leaves viewMode as it is and reruns the layout with the given crop-layout mode.
     */
    @Override
    public void setViewMode2(int mode) { onMatrixChanged(mode); }

    /**
     * Applies the current matrix everywhere. showScreenShot becomes the image's screen rect; for
     * example, translation (40, 120) and scale 0.5 on a 1080×2400 image give (40, 120, 580, 1320).
     * The callback receives the showScreenShot object itself, which later changes overwrite.
     */
    public void onMatrixChanged(int mode) {
        presenterController.updateTransform(matrix);
        clipController.updateLayout(matrix, mode);
        matrix.getValues(matrixValues);
        showScreenShot.left = matrixValues[Matrix.MTRANS_X];
        showScreenShot.top = matrixValues[Matrix.MTRANS_Y];
        showScreenShot.right = showScreenShot.left + screenShotWidth * matrixValues[Matrix.MSCALE_X];
        showScreenShot.bottom = showScreenShot.top + screenShotHeight * matrixValues[Matrix.MSCALE_Y];

        invalidate();
        if (callback != null) {
            callback.onBoundsChanged(showScreenShot);
        }
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        // The accessibility helper gets hover events first, so touch exploration can reach crop
        // handles and overlays.
        if (accessibilityHelper != null && accessibilityHelper.dispatchHoverEvent(event)) {
            return true;
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    public void zoomTo(float x, float y, float scale) {
        // x and y are the final translation, not a zoom focus.
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(x, y);
        onMatrixChanged(2);
    }

    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void clearSelection() {
        // Drops the undone steps, so redo has nothing left to replay.
        operationSteps.clearUndone();
    }

    public ViewCallback getCallback() {
        return callback;
    }

    @Override
    public RectF getClipRect() {
        return clipController.getCropRect();
    }

    public ColorSpace getColorSpace() {
        return colorSpace;
    }

    @Override
    public RectF getFillModeBoundary() {
        return fillModeBoundary;
    }

    @Override
    public RectF getGestureBoundary() {
        // Full view area below the top cover height.
        return new RectF(0, coverHeightOnTop, getWidth(), getHeight());
    }

    public Bitmap getImage() {
        return image;
    }

    public RectF getImageSpace() {
        return imageSpace;
    }

    public MosaicPresenter getMosaicPresenter() {
        // Tool id 2 holds the mosaic presenter.
        return (MosaicPresenter) presenterController.getPresenter(2);
    }

    @Override
    public OperationStepsController getOperationStepsController() {
        return operationSteps;
    }

    public EditLayer getPresenter() {
        // Presenter of the currently selected tool.
        return getPresenterOfType(presenterController.getTool());
    }

    @Override
    public int getScreenShotHeight() {
        return screenShotHeight;
    }

    @Override
    public int getScreenShotWidth() {
        return screenShotWidth;
    }

    @Override
    public Overlay getSelectedOverlay() {
        return presenterController.getSelectedOverlay();
    }

    @Override
    public Matrix getShowMatrix() {
        return matrix;
    }

    @Override
    public RectF getShowScreenShot() {
        return showScreenShot;
    }

    @Override
    public TouchRipple getSizeOrTrackLookDraw() {
        return touchRipple;
    }

    public abstract Bitmap getSource();

    public int getSourceHeight() {
        return screenShotHeight;
    }

    public int getSourceWidth() {
        return screenShotWidth;
    }

    @Override
    public int getStableParentHeight() {
        // Returns 0 when no callback is set.
        if (callback == null) return 0;
        return callback.getStableParentHeight();
    }

    @Override
    public int getStableParentWidth() {
        if (callback == null) return 0;
        return callback.getStableParentWidth();
    }

    public TextPresenter getTextPresenter() {
        // Looked up once and cached; reportEdits fills the same cache.
        if (textPresenter == null) {
            textPresenter = (TextPresenter) presenterController.getPresenter(5);
        }
        return textPresenter;
    }

    @Override
    public int getViewMode() {
        return viewMode;
    }

    public float getViewfinderInsetTop() {
        return topInset;
    }

    @Override
    public void addOperation(ScalablePath overlay) {
        // Only redraws; the overlay itself is managed by the presenters.
        invalidate();
    }

    @Override
    public void rotateSelectionBy(int distance, float dx, float dy) {

    }

    @Override
    public void onScaleEnd(MultiTouchGestureDetector detector) {
        invalidate();
    }

    @Override
    public boolean onScale(MultiTouchGestureDetector detector) {
        // The factors multiply across the gesture. Changes within 0.1 of 1 are ignored. Example:
        // 1.03 then 1.04 gives 1.0712, ignored; a further 1.03 gives about 1.103, and only that
        // last factor is applied.
        float scale = detector.getScale();//当前手势的缩放比例
        zoomScale *= scale;
        scaled = true;
        // 当zoomScale在1附近的极小范围内变化时，直接忽略当前手势
        float delta = Math.abs(zoomScale - 1f);
        if (delta < 0.1) {
            return true;
        }
        endScale();

        // If scale exceeds a certain amount, fix it.
        RectF clipRect = clipController.getImageRect();
        // The total scale (screen pixels per source pixel) is capped at a quarter of the crop
        // rect's shorter side. Example: a 400×600 crop caps it at 100.
        float maxBound = Math.min(clipRect.width() / 4, clipRect.height() / 4);
        boolean vertical = clipRect.width() < clipRect.height();
        float curBound = vertical ? showScreenShot.width() : showScreenShot.height();//当前的范围
        // curBound over the source size is the current scale, so this tests current × factor
        // against the cap and shrinks the factor to land exactly on it.
        if (curBound * scale > (vertical ? screenShotWidth : screenShotHeight) * maxBound) {
            scale = (vertical ? screenShotWidth : screenShotHeight) * maxBound / curBound;
        }
        // Scales about the pinch focus, then lays out as mode 1, the mode animateToFitBounds later
        // corrects from.
        matrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());

        onMatrixChanged(1);
        return true;
    }

    /**
     * Hook run when an uncancelled mode-2 animation ends; empty here.
     */
    protected void onBorderAnimationEnd() {
    }

    @Override
    public void commitOperations() {
    }

    public Bitmap createOutputBitmap() {
        // A released or never-sized view cannot be exported and throws.
        if (screenShotWidth == 0 || screenShotHeight == 0) {
            throw new IllegalStateException("Wrong original image dimensions: width="
                    + screenShotWidth + ", height=" + screenShotHeight);
        }
        Bitmap origin = getSource();
        if (origin == null) {
            throw new IllegalStateException("Unable to decode the original image");
        }
        Rect clipRegion = new Rect();
        // Rounds the crop rect to whole pixels before the full-image check below.
        getClipRect().round(clipRegion);
        LogUtils2.log(TAG, "output: sWidth=" + screenShotWidth
                + ", sHeight=" + screenShotHeight
                + ", clipRegion=" + clipRegion);
        // With no overlays and a crop covering the whole image, the source bitmap is returned as
        // is, unchanged.
        if (presenterController.getOverlays().isEmpty()
                && clipRegion.left == 0
                && clipRegion.top == 0
                && clipRegion.right == screenShotWidth
                && clipRegion.bottom == screenShotHeight) {
            LogUtils2.log(TAG, "output: no modification");
            return origin;
        }
        // Overlays are drawn on a mutable ARGB_8888 copy; the source is recycled right after
        // copying, so it must not be reused.
        Bitmap output = origin.copy(Bitmap.Config.ARGB_8888, true);
        origin.recycle();
        Canvas canvas = new Canvas(output);
        // Resets the night mode on this canvas so the export is not drawn with the night-mode
        // treatment.
        NightModeManager.resetNightMode(canvas);
        // Kind-1 overlays go into a layer first and kind-2 on top, the same order drawContent uses
        // on screen.
        drawLayerTypeOneGroup(canvas);
        drawLayerTypeTwoGroup(canvas);
        // Crop when the clip region lies inside the image
        if (clipRegion.left > 0 || clipRegion.top > 0
                || clipRegion.right < screenShotWidth
                || clipRegion.bottom < screenShotHeight) {
            // A crop inside the image but with zero width or height falls through and returns the
            // uncropped copy.
            if (clipRegion.left < clipRegion.right && clipRegion.top < clipRegion.bottom) {
                Bitmap newout = Bitmap.createBitmap(clipRegion.width(), clipRegion.height(),
                        Bitmap.Config.ARGB_8888);
                // The cropped bitmap takes the copy's colour space so colours match. Example: crop
                // (0, 100, 1080, 2300) on a 1080×2400 image gives 1080×2200.
                newout.setColorSpace(output.getColorSpace());

                Canvas cropCanvas = new Canvas(newout);
                cropCanvas.drawBitmap(output, clipRegion,
                        new Rect(0, 0, clipRegion.width(), clipRegion.height()), bitmapPaint);
                output.recycle();
                return newout;
            }
        }
        return output;

    }

    @Override
    public void removeOperation(ScalablePath overlay) {
        // Applies the view matrix to the overlay; with TalkBack on, accessibility focus moves to a
        // shape overlay's virtual view.
        overlay.applyMatrix(matrix);
        if (TalkBackListener.Companion.isTalkBackEnabled()) {
            if (overlay instanceof ShapeOverlay) {
                int overlayId = ((ShapeOverlay) overlay).getViewId();
                accessibilityHelper.sendEventForVirtualView(overlayId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The paddings depend on orientation; they are reloaded only on rotation and used at the
        // next onSizeChanged.
        if (this.orientation != newConfig.orientation) {
            this.orientation = newConfig.orientation;
            this.paddingLeft = getContext().getResources().getDimension(2131165428);
            this.paddingTop = getContext().getResources().getDimension(2131165430);
            this.paddingRight = getContext().getResources().getDimension(2131165429);
            this.paddingBottom = getContext().getResources().getDimension(2131165427);

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paint order: the pre-content hook, the image and overlays unless hidden, the crop
        // decorations, and last the drawOverlay hook.
        super.onDraw(canvas);
        if (isAnimating() && viewMode == 11) {
            drawBeforeContent(canvas);
        }
        if (!contentHidden) {
            drawContent(canvas);//画主体内容
        }
        // During a fill-mode animation only the shade and, when clipHeight is positive, the border
        // are drawn. A reduced alpha draws shade and border with it; otherwise the crop controller
        // draws its full frame.
        if (isAnimating() && viewMode == 12) {
            clipController.drawShadeLight(canvas);
            if (clipHeight > 0) {
                clipController.drawBorder(canvas, clipHeight);
            }
        } else if (alpha < 255) {
            clipController.drawShadeLight(canvas);
            clipController.drawBorder(canvas, alpha);
        } else {
            clipController.draw(canvas);
        }
        drawOverlay(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtils2.log(TAG, "onSizeChanged: " + w + ", " + h + ", " + oldw + ", " + oldh);
        // Layout example: w = 1080 and h = 2340 with side paddings of 40 give imageSpace from x =
        // 40 to 1040, between the cover-plus-top padding and h minus the bottom padding.
        fitWidth = w - sidePadding * 2;
        imageSpace.left = paddingLeft;
        imageSpace.top = coverHeightOnTop + paddingTop;
        imageSpace.right = w - paddingRight;
        imageSpace.bottom = h - paddingBottom;
        // Touches that start within borderInset outside imageSpace still count as inside, so
        // handles on the edge can be grabbed.
        borderRect.set(imageSpace.left - borderInset,
                imageSpace.top - borderInset,
                imageSpace.right + borderInset,
                imageSpace.bottom + borderInset);
        // The fill boundary comes from the insets, not from the paddings that define imageSpace.
        fillModeBoundary.top = topInset;
        fillModeBoundary.bottom = h - bottomInset;
        fillModeBoundary.left = sidePadding;
        fillModeBoundary.right = w - fillModeBoundary.left;

        // The crop limit follows the new imageSpace before any border refresh.
        clipController.setLimitRect(imageSpace);
        // 宽度相等时以动画方式刷新边界
        if (image != null) {
            // Skipped until a bitmap is set; a change that keeps the width passes true, which
            // refreshBorder treats differently per mode.
            refreshBorder(w == oldw);
        }

        if (onSizeChangedListener != null) {//是否有尺寸改变回调
            onSizeChangedListener.accept(new Size(w, h));
        }
    }

    /**
     * Handles touch events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on a down while animating means Android delivers no further events for
        // that gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (isBusy()) {
                LogUtils2.log(TAG, "onTouchEvent: busy");
                return false;
            }
            //ACTION_DOWN时记录初始点位
            downX = event.getX();
            // Used by isInBorderRect to decide whether the gesture may reach the crop controller
            // and presenters.
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //移动距离超过8像素时记为已移动
            if (Math.abs(event.getX() - downX) > 8.0f
                    || Math.abs(event.getY() - downY) > 8.0f) {
                // Fixed 8-pixel threshold from the down point, separate from longPressSlop.
                moved = true;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
            // With a second finger, the upper finger becomes the reference point.
            downY = Math.min(event.getY(0), event.getY(1));
            // A pinch starts unless the crop controller already took the touch and the finger
            // moved. The pan anchor is set to the midpoint and presenters see the event.
            if (!touchConsumed || !moved) {
                touchConsumed = false;
                presenterController.delegateTouchEvent(event);
                float[] values = new float[9];
                matrix.getValues(values);
                lastX = (event.getX(0) + event.getX(1)) / 2;
                lastY = (event.getY(0) + event.getY(1)) / 2;
                scaling = true;
                if (clipController.getActiveHandle() != 0) {
                    // A synthetic cancel with zero times and coordinates releases the active crop
                    // handle so it stops following the fingers; it is recycled after use.
                    MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    clipController.onTouchEvent(cancel);//ACTION_POINTER_DOWN多点触控时取消handle
                    cancel.recycle();
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2) {
            // When one of two fingers lifts, the anchor jumps to the remaining finger so the next
            // pan step does not leap; this is skipped during auto-scroll.
            int pointerCount = event.getPointerCount();
            for (int i = 0; i < pointerCount; i++) {
                if (i != event.getActionIndex() && !busy) {//未抬起的手指
                    lastX = event.getX(i);//保存剩余手指的位置
                    lastY = event.getY(i);
                }
            }
        }

        // Detectors only see touches the crop controller did not take, and the scale detector only
        // sees events with two pointers.
        if (!touchConsumed) {
            gestureDetector.onTouchEvent(event);
            if (event.getPointerCount() == 2) {
                scaleDetector.onTouchEvent(event);
            }
        }
        // Single-finger editing runs only when no pinch is active and the gesture began inside
        // borderRect. Mode 11 tries the crop controller before the presenters; mode 12 uses the
        // presenters alone.
        if (!scaling && !scaled && isInBorderRect(downX, downY)) {
            if (viewMode == 11) {
                touchConsumed = clipController.onTouchEvent(event);
                if (!touchConsumed) {
                    presenterController.handleTouch(event);
                }
            } else if (viewMode == 12) {
                presenterController.handleTouch(event);
            }
        }
        // Runs after the handlers so scroll start and end follow the touch.
        updateTouchPoint(event);

        // finishGesture runs before the flags reset because it reads scaling and scaled.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finishGesture();

            touchConsumed = false;
            moved = false;
            zoomScale = 1.0f;
            // A touch shorter than the tap timeout counts as a click, which accessibility services
            // can also trigger.
            if (event.getEventTime() - event.getDownTime() < ViewConfiguration.getTapTimeout()) {
                performClick();
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // A cancel resets the same state as an up but never clicks.
            touchConsumed = false;
            moved = false;
            zoomScale = 1.0f;
            finishGesture();
        }
        // Always claims the stream, except for the refused down above.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // region Presenters

    /**
     * Hide content of the image.
     */
    public void hideContent() {
        // Hides the image and overlays; onDraw then uses the alpha branch with alpha 0 for the
        // crop decorations.
        contentHidden = true;
        alpha = 0;
        invalidate();
    }

    // 上报编辑信息
    public void reportEdits(String type) {
        // The crop report runs on the calling thread; the rest builds the report on a pool thread.
        if (viewMode == 11) {
            clipController.reportEdit();
        }
        ThreadPoolUtils.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> infos = new HashMap<>();
                Map<String, String> doodle = new HashMap<>();
                Map<String, String> eraser = new HashMap<>();
                Map<String, String> mosaic = new HashMap<>();
                Map<String, String> border = new HashMap<>();
                Map<String, String> text = new HashMap<>();
                Set<String> funcNames = new HashSet<>();
                // The overlays are read on the pool thread. For each overlay type, the last
                // overlay of that type in the list supplies the reported values.
                List<? extends ScalablePath> overlays = presenterController.getOverlays();
                float doodleWidth = 0;
                int doodleColor = 0;
                float eraserWidth = 0;
                float mosaicWidth = 0;
                String mosaicStyle = "";

                int borderColor = 0;
                float borderWidth = 0;
                String borderStyle = "";

                String textStyle = "";
                // This value marks that no text overlay was seen; it is tested before the back
                // colour is chosen.
                int wordColor = 0xFFFFFFFE; // Used as an invalid color
                boolean wordFlag = false;
                String wordFont = "";
                int textColor = 0;
                // As an int this literal is −1, which the alignment entry below tests to report an
                // empty value.
                int wordAlignment = 0xFFFFFFFF; // Used as an invalid alignment

                for (ScalablePath overlay : overlays) {
                    if (overlay instanceof PathOperation) {
                        funcNames.add("doodle");
                        PathOperation doodleOverlay = (PathOperation) overlay;
                        doodleColor = doodleOverlay.getColor();
                        doodleWidth = doodleOverlay.getWidth();
                    } else if (overlay instanceof ScaledPath) {
                        funcNames.add("eraser");
                        eraserWidth = ((ScaledPath) overlay).getBaseSize();
                    } else if (overlay instanceof MosaicItem) {
                        funcNames.add("mosaic");
                        MosaicItem mosaicItem = (MosaicItem) overlay;
                        mosaicStyle = mosaicItem.getStyle();
                        mosaicWidth = mosaicItem.getWidth();
                    } else if (overlay instanceof ShapeOverlay) {
                        funcNames.add("shape");
                        ShapeOverlay shapeOverlay = (ShapeOverlay) overlay;
                        borderColor = shapeOverlay.getColor();
                        borderStyle = shapeOverlay.getShape().name();
                        borderWidth = shapeOverlay.getWidth();
                    } else if (overlay instanceof TextOverlay) {
                        funcNames.add("text");
                        TextOverlay textOverlay = (TextOverlay) overlay;
                        switch (textOverlay.getFrame()) {
                            case 1:
                                textStyle = "FRAME_NONE";
                                break;
                            case 2:
                                textStyle = "FRAME_BUBBLE_ROUND";
                                break;
                            case 3:
                                textStyle = "FRAME_BUBBLE_CIRCLE";
                                break;
                            case 4:
                                textStyle = "FRAME_CLOUD";
                                break;
                            case 5:
                                textStyle = "FRAME_LABEL";
                                break;
                            case 6:
                                textStyle = "FRAME_ANNOTATION";
                                break;
                            case 7:
                                textStyle = "FRAME_SUPPLEMENT";
                                break;
                            default:
                                break;
                        }
                        wordColor = textOverlay.getWordColor().getPrimaryColor();
                        wordFlag = textOverlay.isFilled();
                        // The text colour is derived from the word colour and the filled flag, not
                        // read from the overlay.
                        textColor = TextStyleUtils.resolveTextColor(wordColor, wordFlag);
                        if (textOverlay.isDiy()) {
                            wordFont = "DIY";
                        } else {
                            if (textPresenter == null) {
                                textPresenter = (TextPresenter) presenterController.getPresenter(5);
                            }
                            FontItem style = textPresenter.findStyle(textOverlay.getTypefaceId());
                            // A typeface id with no matching style throws here, ending the task
                            // before anything is reported.
                            Objects.requireNonNull(style);
                            wordFont = style.getName();
                        }
                        wordAlignment = textOverlay.getAlign();
                    }
                }
                doodle.put(FensaBexEventParams.SHOT_EDIT_WIDTH.getName(), doodleWidth == 0 ? "" : doodleWidth + "");
                // Only the low 24 bits are formatted, so 0xFF3366CC becomes "#3366CC"; a colour
                // value of exactly 0 reports as empty, as when no doodle exists.
                doodle.put(FensaBexEventParams.SHOT_EDIT_COLOR.getName(), doodleColor == 0 ? "" : String.format("#%06X", (0xFFFFFF & doodleColor)));
                mosaic.put(FensaBexEventParams.SHOT_EDIT_WIDTH.getName(), mosaicWidth == 0 ? "" : mosaicWidth + "");
                mosaic.put(FensaBexEventParams.SHOT_EDIT_STYLE.getName(), mosaicStyle);
                // The flag is read here and cleared after the report is sent.
                if (DeviceConfig2.isCompleted) {
                    mosaic.put(FensaBexEventParams.EDIT_MOSAIC_INTEL.getName(), "1");
                } else {
                    mosaic.put(FensaBexEventParams.EDIT_MOSAIC_INTEL.getName(), "0");
                }
                eraser.put(FensaBexEventParams.SHOT_EDIT_WIDTH.getName(), eraserWidth == 0 ? "" : eraserWidth + "");
                border.put(FensaBexEventParams.SHOT_EDIT_WIDTH.getName(), borderWidth == 0 ? "" : borderWidth + "");
                border.put(FensaBexEventParams.SHOT_EDIT_COLOR.getName(), borderColor == 0 ? "" : "" + String.format("#%06X", (0xFFFFFF & borderColor)));
                border.put(FensaBexEventParams.SHOT_EDIT_STYLE.getName(), borderStyle);
                text.put(FensaBexEventParams.SHOT_EDIT_STYLE.getName(), textStyle);
                text.put(FensaBexEventParams.SHOT_EDIT_COLOR.getName(), textColor == 0 ? "" : String.format("#%06X", (0xFFFFFF & textColor)));
                if (wordColor == 0XFFFFFFFE) {
                    text.put(FensaBexEventParams.SHOT_EDIT_BACK_COLOR.getName(), "");
                } else {
                    if (wordFlag) {
                        text.put(FensaBexEventParams.SHOT_EDIT_BACK_COLOR.getName(), String.format("#%06X", (0xFFFFFF & wordColor)));
                    } else {
                        // A text overlay that is not filled reports a transparent back colour for
                        // the none, annotation and supplement frames, and white for the others.
                        if (TextUtils.equals(textStyle, "FRAME_NONE") || TextUtils.equals(textStyle, "FRAME_ANNOTATION") || TextUtils.equals(textStyle, "FRAME_SUPPLEMENT")) {
                            text.put(FensaBexEventParams.SHOT_EDIT_BACK_COLOR.getName(), "#00000000");
                        } else {
                            text.put(FensaBexEventParams.SHOT_EDIT_BACK_COLOR.getName(), "#FFFFFF");
                        }
                    }
                }
                text.put(FensaBexEventParams.SHOT_EDIT_FONT.getName(), wordFont);
                text.put(FensaBexEventParams.SHOT_EDIT_ALIGN.getName(), wordAlignment == -1 ? "" : TextStyleUtils.alignmentName(wordAlignment));
                infos.put(FensaBexEventParams.SHOT_EDIT_DOODLE.getName(), doodle.toString());
                infos.put(FensaBexEventParams.SHOT_EDIT_MOSAIC.getName(), mosaic.toString());
                infos.put(FensaBexEventParams.SHOT_EDIT_ERASE.getName(), eraser.toString());
                infos.put(FensaBexEventParams.SHOT_EDIT_BORDERS.getName(), border.toString());
                infos.put(FensaBexEventParams.SHOT_EDIT_TEXT.getName(), text.toString());
                infos.put(FensaBexEventParams.SHOT_RESOURCE_TYPE.getName(), type);
                // The step count is the number of overlays, not the number of history steps.
                infos.put(FensaBexEventParams.SHOT_EDIT_STEP_NUM.getName(), "" + overlays.size());
                // A HashSet has no fixed order, so the joined names may appear in any order; an
                // empty set reports "none".
                infos.put(FensaBexEventParams.SHOT_EDIT_FUNC_NAME.getName(),
                        funcNames.size() == 0 ? "none" : String.join(",", funcNames));
                EventReporter.report("A346|10063", infos);
                DeviceConfig2.isCompleted = false;
            }
        });

    }

    /**
     * The callback receives scroll, scale and bounds events and supplies the stable parent size.
     */
    public void setCallback(ViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Affects getGestureBoundary at once and imageSpace only at the next onSizeChanged.
     */
    public void setCoverHeightOnTop(int height) {
        LogUtils2.log(TAG, "setCoverHeightOnTop: " + height);
        coverHeightOnTop = height;
    }

    /**
     * Takes a colour resource id and resolves it before passing it on.
     */
    public void setDoodleColor(int color) {
        presenterController.setDoodleColor(getResources().getColor(color));
    }

    /**
     * Stores the bitmap only, without the colour-space, presenter and fitting steps that setBitmap
     * performs.
     */
    protected void setImage(Bitmap b) {
        LogUtils2.log(TAG, "setImage: " + b);
        image = b;
    }

    /**
     * Hides the selected overlay while its text is being edited.
     */
    public void setIsEditingText(boolean mIsEditingText) {
        presenterController.setHideSelected(mIsEditingText);
        invalidate();
    }

    /**
     * Switching tools also refreshes the crop controller's views.
     */
    public void setMode(int mode) {//切换模式
        presenterController.setTool(mode);
        if (clipController != null) {
            clipController.updateViews();
        }
    }

    /**
     * Forwards the mosaic size to the presenters.
     */
    public void setMosaicStyleChanged(int size) {
        presenterController.setMosaicSize(size);
    }

    public void setOnOverlaySelected(Consumer<Overlay> onOverlaySelected) {
        // The presenter's callback type needs a return value, so the adapter returns null after
        // forwarding.
        presenterController.setOnOverlaySelected(overlay -> {
            onOverlaySelected.accept(overlay);
            return null;
        });
    }

    public void setOnOverlayUnSelected(Runnable onOverlayUnSelected) {
        presenterController.setOnOverlayUnselected(() -> {
            onOverlayUnSelected.run();
            return null;
        });
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setOnSizeChangedListener(Consumer<Size> onSizeChangedListener) {
        this.onSizeChangedListener = onSizeChangedListener;
    }

    public void setOpenTextEditAction(Consumer<TextOverlay> openTextEditAction) {
        presenterController.setOnOpenTextEdit(layer -> {
            openTextEditAction.accept(layer);
            return null;
        });
    }

    public void setOverlayText(String text) {
        presenterController.setTextContent(text);
    }

    /**
     * Takes a colour resource id and passes the resolved colour to setShapeStyle.
     */
    public void setShapeColor(int style) {
        presenterController.setShapeStyle(getResources().getColor(style));
    }

    public void setShapeStyle(Shape style) {
        presenterController.setShape(style);
    }

    public void setShapeWidth(Float width) {
        presenterController.setShapeStrokeWidth(width);
    }

    /**
     * Only stores the mode; callers refresh the layout themselves.
     */
    public void setViewMode(int mode) {
        this.viewMode = mode;
    }

    // region text overlays
    public void setWordColor(ColorItem style) {
        // Forwards the text colour item to the presenters.
        presenterController.setTextStyle(style);
    }

    public void setWordFillColor(boolean flag) {
        presenterController.setTextFlag(flag);
    }

    public void setWordStyle(int style) {
        presenterController.setTextOrientation(style);
    }
    // endregion

    // endregion

    /**
     * 恢复上一步
     */
    public void redo() {
        // The selection is cleared before replaying; each step type is applied in the direction
        // opposite to undo.
        EditStep step = operationSteps.redo();
        if (step == null) return;
        if (presenterController.getSelectedOverlay() != null) {
            presenterController.setSelectedOverlay(null);
            invalidate();
        }
        // OperationStep re-adds its overlay, MatrixStep applies its after state, and
        // ActivatableItem removes its target again.
        if (step instanceof OperationStep) {
            presenterController.addOverlay(((OperationStep) step).getOverlay());
            invalidate();
        } else if (step instanceof MatrixStep) {
            MatrixStep _step = (MatrixStep) step;
            _step.getTarget().apply(_step.getAfter(), matrix);
            invalidate();
        } else if (step instanceof ActivatableItem) {
            presenterController.removeOverlay(((ActivatableItem) step).getTarget());
        } else if (step instanceof AddOverlayStep) {
            presenterController.addOverlay(((AddOverlayStep) step).getOverlay());
            invalidate();
        } else if (step instanceof ClipChangeOperation) {
            // A redone crop change applies the new rect and notifies subclasses.
            ClipChangeOperation _step = (ClipChangeOperation) step;
            setClipBorderRect(_step.getNewRect());
        } else if (step instanceof OverlayStep) {
            OverlayStep _step = (OverlayStep) step;
            _step.swap(matrix);
            invalidate();
        }
    }

    /**
     * Frees the bitmap, presenters and history and zeroes the source size, so createOutputBitmap
     * fails afterwards. The decoder is recycled only when ready.
     */
    public void release() {
        LogUtils2.log(TAG, "release");
        if (image != null) {
            image.recycle();
            image = null;
        }
        presenterController.release2();
        operationSteps.release();
        screenShotWidth = 0;
        screenShotHeight = 0;
        showScreenShot.setEmpty();

        if (source != null && source.isReady()) {
            source.recycle();
        }
    }

    /**
     * Forwards the eraser size with the same reset and finished flags.
     */
    public void setEraserSize(Float value, boolean reset, boolean finished) {
        presenterController.setEraserSize(value, reset, finished);
    }

    /**
     * Order matters: the colour space is recorded before it may be relabelled, presenters get the
     * bitmap, and the image is fitted into imageSpace. imageSpace must therefore already be set by
     * onSizeChanged.
     */
    protected void setBitmap(Bitmap image, int sWidth, int sHeight) {
        this.image = image;
        LogUtils2.log(TAG, "setBitmap: " + (image == null ? "null" : "colorSpace " + (this.colorSpace = image.getColorSpace())));
        setColorSpace(image);
        presenterController.setSourceBitmap(image);
        fitBitmapToRect(sWidth, sHeight, imageSpace);//把原图像完全填充进边界
        clipController.setLimitRect(imageSpace);//设置裁剪限制边界
        clipController.updateLayout(matrix, 2);
        invalidate();
    }

    /**
     * fit the bitmap (sWidth * sHeight) to the rect rectInView
     */
    private void fitBitmapToRect(int sWidth, int sHeight, RectF rectInView) {
        // try fit the image to the rect area
        RectF srcRect = new RectF(0, 0, sWidth, sHeight);
        // CENTER picks one scale that fits both sides and centres the rest. Example: 1080×2400
        // into 1000×1800 at (40, 200) gives scale 0.75, so 810×1800 placed at left 135, top 200.
        matrix.setRectToRect(srcRect, rectInView, Matrix.ScaleToFit.CENTER);//居中填充
        matrix.getValues(matrixValues);
        showScreenShot.left = matrixValues[Matrix.MTRANS_X];
        showScreenShot.top = matrixValues[Matrix.MTRANS_Y];//显示边界的top和left值
        showScreenShot.right = showScreenShot.left + sWidth * matrixValues[Matrix.MSCALE_X];
        showScreenShot.bottom = showScreenShot.top + sHeight * matrixValues[Matrix.MSCALE_Y];
        presenterController.updateTransform(matrix);//更新presenter的矩阵
        clipController.updateLayout(matrix, 2);
    }

    /**
     * Hands extra arguments to the presenter of the given tool.
     */
    public void setExtras(int tool, Bundle b) {
        presenterController.setPresenterArgs(tool, b);
    }

    /**
     * Sets the crop rect through the matrix, notifies subclasses and redraws.
     */
    private void setClipBorderRect(RectF rect) {
        clipController.setCropRect(rect, matrix, true);
        notifyClipChanged();
        invalidate();
    }

    /**
     * Transforms a Display P3 bitmap to SRGB when the color mode manager requires it.
     *
     * @param bitmap the bitmap to set the color space
     */
    private void setColorSpace(Bitmap bitmap) {
        // A null bitmap is ignored.
        if (bitmap == null) {
            return;
        }
        // Bitmap.setColorSpace relabels the pixels without converting them; this happens only in
        // natural colour mode for Display P3 bitmaps.
        if (ColorModeManager.Companion.isNaturalMode()
                && ColorSpace.get(ColorSpace.Named.DISPLAY_P3).equals(bitmap.getColorSpace())) {
            bitmap.setColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
            LogUtils2.log(TAG, "showImage: Transformed color space");
        }
    }

    /**
     * Removes the pending tick and nulls the task, so the next move outside the boundary starts a
     * new one.
     */
    private void clearScrollRunnable() {
        handler.removeCallbacks(scrollRunnable);
        scrollRunnable = null;
        busy = false;
    }

    /**
     * Kind 1 marks overlays composited in the offscreen layer.
     */
    private static boolean isLayerTypeOne(ScalablePath l) {
        return l.getKind() == 1;
    }

    private void drawLayerTypeOne(Canvas canvas, ScalablePath layer) {
        presenterController.drawSelectedOverlay(canvas, layer);
    }

    /**
     * On export, kind-1 overlays are drawn through drawSelectedOverlay into a full-canvas layer,
     * as they are composited on screen.
     */
    private void drawLayerTypeOneGroup(Canvas canvas) {
        canvas.saveLayer(null, null);
        presenterController.getOverlays().stream()
                .filter(BaseEditView::isLayerTypeOne)
                .forEach(overlay -> drawLayerTypeOne(canvas, overlay));
        canvas.restore();
    }

    private static boolean isLayerTypeTwo(ScalablePath l) {
        return l.getKind() == 2;
    }

    private void drawLayerTypeTwo(Canvas canvas, ScalablePath layer) {
        presenterController.drawSelectedOverlay(canvas, layer);
    }

    /**
     * Kind-2 overlays are drawn straight onto the output, above the kind-1 layer.
     */
    private void drawLayerTypeTwoGroup(Canvas canvas) {
        presenterController.getOverlays().stream()
                .filter(BaseEditView::isLayerTypeTwo)
                .forEach(overlay -> drawLayerTypeTwo(canvas, overlay));
    }

    /**
     * On-screen drawing path used by drawLayersOfType.
     */
    private void drawLayer(Canvas canvas, ScalablePath layer) {
        presenterController.drawOverlay(canvas, layer);
    }

    /**
     * Implemented by the host: receives scroll, scale-end and bounds events and supplies the
     * stable parent size, which the getters turn into 0 when absent.
     */
    interface ViewCallback {
        void onScrollStart();

        void onScrollEnd();

        void onBoundsChanged(RectF rect);

        RectF getShowBounds();

        int getStableParentHeight();

        int getStableParentWidth();

        void onScaleEnd();
    }
}
