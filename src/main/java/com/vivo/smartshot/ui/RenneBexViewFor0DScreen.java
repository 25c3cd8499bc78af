/*
 * Draws a crop overlay on a translucent SurfaceView kept above other windows: dark masks above and
 * below a cut rectangle, plus a draggable handle with three dots. controller.isTopEditMode()
 * decides whether the top edge or the bottom edge is drawn and can be dragged. A touch-down within
 * touchSlop of a handle's centre grabs it, moves set the edge with clamping and redraw, and
 * release tells the controller whether the bottom is back at its starting value. On the first
 * surface creation while a stored flag is unset, a guide animation pushes the top edge down and
 * back, with drawing run on an executor and touches ignored meanwhile. Destroying the surface
 * recycles bitmaps, cancels the animator and shuts the executor down.
 */
package com.vivo.smartshot.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.PathInterpolator;

import com.vivo.smartshot.R;
import prefs.FensaBexPrefs;
import com.vivo.smartshot.util.BitmapLoader;
import com.vivo.smartshot.util.DeviceUtils;
import com.vivo.smartshot.utils.MultiWindowManager;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.util.TaskUtils;

import java.util.concurrent.ExecutorService;

public class RenneBexViewFor0DScreen extends SurfaceView {
    private final String TAG = "RenneBexView";
    /**
     * Current guide displacement in pixels, 0 when idle; set by animator callbacks and read by
     * tasks on the executor.
     */
    private float guideOffset = 0.0f;
    /**
     * In dp; converted to pixels with dpToPx when the animator is built.
     */
    private final float guideDistance = 65.0f;
    private ShotController controller;

    /**
     * Holds the caller's Rect itself, so every edit made here changes that same object.
     */
    private Rect cutRect;
    private Point downPoint = new Point();
    private Point movePoint = new Point();
    /**
     * topMask covers y 0..cutRect.top and bottomMask covers cutRect.bottom..maxBottom, both
     * spanning the rect's width.
     */
    private Rect topMask, bottomMask;
    private int topLimit;
    /**
     * Taken from the height argument; it is both the lower bound of bottomMask and the base for
     * the half-height limits on dragging.
     */
    private int maxBottom;
    private Handler handler;
    private int screenWidth;
    private int screenHeight;

    private SurfaceHolder holder;
    /**
     * Only valid between lockCanvas and unlockCanvasAndPost in drawFrame, so the handle drawing
     * methods must only be called from there.
     */
    private Canvas canvas;

    private Bitmap handleBitmap, handlePressedBitmap;
    private Bitmap handleBitmapRotated, handlePressedBitmapRotated;
    private ExecutorService executor;
    /**
     * Smallest gap in pixels kept between a dragged top edge and the bottom edge recorded at
     * touch-down.
     */
    private int minRectHeight = 200;
    // Mask paint and handle dot paint.
    private Paint maskPaint, rectPaint;
    private Paint clearPaint;

    // One of the handles currently touched: 0 for none, 1 for top handle, 2 for bottom handle.
    private int touchedHandle;

    private PaintFlagsDrawFilter drawFilter;
    // Offset between the rect edge and the center of its handle image
    private int handleOffset;
    /**
     * Recomputed on every touch-down so hit testing uses the current rect.
     */
    private Point[] handlePoints = new Point[2];
    // Maximum distance from a handle for a touch to grab it.
    private float touchSlop;
    // Bottom of the cut rect when the touch went down.
    private int bottomAtDown;
    private Context context;
    private int rectWidth;
    /**
     * Bottom edge at construction; ACTION_UP compares against it to tell the controller whether
     * the bottom is unchanged.
     */
    private int initialBottom;
    private AnimatorSet guideAnimator;
    /**
     * True from the start to the end of the whole guide AnimatorSet.
     */
    private boolean guideRunning = false;

    /**
     * These sizes come from the display density through DeviceUtils.scaleByDensity.
     */
    private float dotRadius;
    private int handleGap;

    public RenneBexViewFor0DScreen(Context context, Rect rect, int width, int height, Handler handler,
                                     ShotController controller) {
        super(context);
        this.context = context;
        topLimit = 0;
        cutRect = rect;
        this.initialBottom = cutRect.bottom;
        rectWidth = width;
        this.maxBottom = height;
        Point p = MultiWindowManager.getInstance(context).getScreenSize();
        screenWidth = p.x;
        screenHeight = p.y;

        dotRadius = DeviceUtils.scaleByDensity(context.getResources().getDisplayMetrics().density, 2.5f);
        touchSlop = DeviceUtils.scaleByDensity(context.getResources().getDisplayMetrics().density, 30f);
        handleGap = DeviceUtils.scaleByDensity(context.getResources().getDisplayMetrics().density, 40f);
        LogUtils2.d(TAG, "enter RenneBexView... mRect = "
                + width + ", " + height);
        // Starts with zero height (top and bottom both 0), so nothing above the rect is dimmed
        // until the top edge moves.
        topMask = new Rect(cutRect.left, 0, cutRect.right, 0);
        bottomMask = new Rect(cutRect.left, cutRect.bottom, cutRect.right, maxBottom);
        this.handler = handler;
        this.controller = controller;

        handleBitmap = BitmapLoader.decodeResource(context, R.drawable.long_screen_shot_bottom_point);
        handlePressedBitmap = BitmapLoader.decodeResource(context,
                R.drawable.long_screen_shot_bottom_point_pressed);
        // The top handle uses these 180° copies; releaseResources recycles only the unrotated
        // pair, so these copies survive a surface recreation.
        handleBitmapRotated = rotateBitmap(handleBitmap, 180f);
        handlePressedBitmapRotated = rotateBitmap(handlePressedBitmap, 180f);
        // Distance from a rect edge to the centre of its handle image, e.g. handleGap 120 px and a
        // 60 px tall bitmap give 150.
        handleOffset = handleGap + handleBitmap.getHeight() / 2;

        initPaints();

        holder = getHolder();
        // On top and translucent, so areas cleared to transparent show what lies beneath.
        this.setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtils2.d(TAG, "---surfaceDestroyed---");
                releaseResources();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtils2.d(TAG, "---surfaceCreated---");
                // surfaceDestroyed recycles these two, so they are decoded again when the surface
                // comes back.
                if (handleBitmap == null || handleBitmap.isRecycled()) {
                    handleBitmap = BitmapLoader.decodeResource(RenneBexViewFor0DScreen.this.context,
                            R.drawable.long_screen_shot_bottom_point);
                }
                if (handlePressedBitmap == null || handlePressedBitmap.isRecycled()) {
                    handlePressedBitmap = BitmapLoader.decodeResource(RenneBexViewFor0DScreen.this.context,
                            R.drawable.long_screen_shot_bottom_point_pressed);
                }
                // Draws the initial frame before any guide animation starts.
                drawFrame();
                // The flag is written before the animation runs, so the guide plays at most once
                // even if it is interrupted.
                if (!FensaBexPrefs.getBoolean(RenneBexViewFor0DScreen.this.context, "key_first_enter_scroll_shot")) {
                    // 设置标志位为true，无论何种方式，进入引导页。只算一次
                    FensaBexPrefs.putBoolean(RenneBexViewFor0DScreen.this.context, "key_first_enter_scroll_shot", true);
                    startGuideAnimation();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }
        });
    }

    private void sendRefreshMessage() {
        // Only posts message 1117; what the refresh does is up to the handler's owner.
        handler.sendEmptyMessage(1117);
    }

    /**
     * screen direction changed listener
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Both orientations send the same message; any other value sends nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                LogUtils2.d(TAG, "Configuration.ORIENTATION_PORTRAIT");
                sendRefreshMessage();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                LogUtils2.d(TAG, "Configuration.ORIENTATION_LANDSCAPE");
                sendRefreshMessage();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the guide animation is running, ignore touch events.
        if (guideRunning && guideOffset > 0.0f) {
            LogUtils2.d(TAG, "onTouchEvent: Guide animation is running, just return.");
            return true;
        }
        // Updated for every event so MOVE can read the latest finger position.
        movePoint.x = (int) event.getX();
        movePoint.y = (int) (event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils2.d(TAG, "enter event.ACTION_DOWN...");
                downPoint.x = (int) event.getX();
                downPoint.y = (int) (event.getY());
                touchedHandle = 0;
                updateHandlePoints();
                // Both handles are tested whatever the edit mode; if both are within reach, the
                // later one (bottom) wins. The mode check happens in ACTION_MOVE.
                for (int i = 0; i < handlePoints.length; i++) {
                    if (distance(handlePoints[i], downPoint) < touchSlop) {
                        touchedHandle = i + 1;
                    }
                }
                // Redraws only when a handle was hit, to switch it to the pressed bitmap.
                if (touchedHandle != 0) {
                    drawFrame();
                }
                // Snapshot used by the minimum-height check while the top edge is dragged.
                bottomAtDown = cutRect.bottom;
                break;
            case MotionEvent.ACTION_MOVE:
                switch (touchedHandle) {
                    case 1:
                        if (!controller.isTopEditMode()) {
                            return true;
                        }
                        // Puts the handle centre under the finger. The clamps apply in order and
                        // the last one wins: e.g. maxBottom 2000, bottomAtDown 1800, finger 1700,
                        // handleOffset 150 gives 1550, then 1600 (gap 100 < 200), then 950 (upper
                        // limit 2000/2 - 50).
                        cutRect.top = movePoint.y - handleOffset;
                        if ((bottomAtDown - movePoint.y) < minRectHeight) {
                            cutRect.top = bottomAtDown - minRectHeight;
                        }
                        if (cutRect.top < topLimit) {
                            cutRect.top = topLimit;
                        }
                        if (cutRect.top > (maxBottom / 2 - 50)) {
                            cutRect.top = maxBottom / 2 - 50;
                        }
                        // Keeps the top mask ending exactly at the edge.
                        topMask.bottom = cutRect.top;
                        drawFrame();
                        break;
                    case 2:
                        if (controller.isTopEditMode()) {
                            return true;
                        }
                        // The later lower clamp wins over the upper one: e.g. maxBottom 2000,
                        // shown navigation bar 100, finger 1950, offset 150 gives 2100, clamped to
                        // 1900; a finger at 500 gives 650, raised to 1050.
                        cutRect.bottom = movePoint.y + handleOffset;
                        int bottomLimit = maxBottom;
                        if (DeviceUtils.isNavigationBarShown(context)) {
                            bottomLimit -= FensaBexApp.getNavigationBarHeight();
                        }
                        if (cutRect.bottom > bottomLimit) {
                            cutRect.bottom = bottomLimit;
                        }
                        if (cutRect.bottom < (maxBottom / 2 + 50)) {
                            cutRect.bottom = maxBottom / 2 + 50;
                        }
                        // Sent on every bottom-edge move, not only on release.
                        handler.sendEmptyMessage(19);
                        bottomMask.top = cutRect.bottom;
                        drawFrame();
                        break;
                    case 0:
                    default:
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a bottom-handle drag in bottom mode updates the controller; an exact match
                // with initialBottom counts as unchanged.
                if (touchedHandle == 2 && !controller.isTopEditMode()) {
                    if (cutRect.bottom == initialBottom) {
                        controller.setBottomAtInitial(true);
                    } else {
                        controller.setBottomAtInitial(false);
                    }
                }
                touchedHandle = -1;
                drawFrame();
                break;
            default:
                break;
        }
        return true;
    }

    private void initPaints() {
        // Adds bitmap filtering and anti-aliasing to every draw made on the locked canvas.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        clearPaint = new Paint();
        // CLEAR sets every pixel to fully transparent, wiping the previous frame.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        rectPaint = new Paint();
        // SRC replaces the destination pixels instead of blending, so the alpha set before each
        // dot is drawn as is.
        rectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        rectPaint.setColor(getResources().getColor(R.color.rect_color, null));
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setAntiAlias(true);

        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // 0x99 alpha is 153 of 255, about 60% opaque black.
        maskPaint.setColor(Color.parseColor("#99000000"));
        maskPaint.setStyle(Paint.Style.FILL);
    }

    private void drawFrame() {
        // lockCanvas returns null when the surface is not ready, e.g. before creation or after
        // destruction, and then nothing is drawn.
        canvas = holder.lockCanvas();
        if (canvas == null) {
            LogUtils2.d(TAG, "drawRect: mCanvas == null");
            return;
        }
        canvas.setDrawFilter(drawFilter);
        canvas.drawPaint(clearPaint);
        // Only one handle is drawn per frame, chosen by edit mode; the pressed bitmap is used
        // while that handle is touched.
        if (controller.isTopEditMode()) {
            if (touchedHandle == 1) {
                drawTopHandle(handlePressedBitmapRotated);
            } else {
                drawTopHandle(handleBitmapRotated);
            }
        } else {
            if (touchedHandle == 2) {
                drawBottomHandle(handlePressedBitmap);
            } else {
                drawBottomHandle(handleBitmap);
            }
        }
        // The masks are drawn last with SRC, so they replace any handle or dot pixels they
        // overlap.
        canvas.drawRect(topMask, maskPaint);
        canvas.drawRect(bottomMask, maskPaint);
        holder.unlockCanvasAndPost(canvas);
    }

    private void startGuideAnimation() {
        LogUtils2.d(TAG, "startGuideAnimation: ");
        guideAnimator = createGuideAnimator();
        guideAnimator.start();
    }

    private AnimatorSet createGuideAnimator() {
        // Down runs 0→1 over 420 ms, then up runs 1→0 over 310 ms, with offset = progress ×
        // travel; e.g. travel 195 px at progress 0.5 gives offset 97.5, top 97 and top mask bottom
        // 68.
        final int travel = DeviceUtils.dpToPx(context, guideDistance);
        ValueAnimator downAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        downAnimator.setInterpolator(new PathInterpolator(0.17f, 0.05f, 0.25f, 1.0f));
        downAnimator.setDuration(420);
        downAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils2.d(TAG, "createScrollViewGuideAnimator: downAnimator onAnimationStart--");
                guideOffset = 0.0f;
                updateGuideOffset();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils2.d(TAG, "createScrollViewGuideAnimator: downAnimator onAnimationEnd--");
                // Start and end callbacks pin the exact endpoint values, so the final frames do
                // not depend on the last update's fraction.
                guideOffset = travel;
                updateGuideOffset();
            }
        });
        downAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                guideOffset = progress * travel;
                updateGuideOffset();
            }
        });

        ValueAnimator upAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        upAnimator.setInterpolator(new PathInterpolator(0.17f, 0.17f, 0.25f, 1.0f));
        upAnimator.setDuration(310);
        upAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils2.d(TAG, "createScrollViewGuideAnimator: upAnimator onAnimationStart--");
                guideOffset = travel;
                updateGuideOffset();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils2.d(TAG, "createScrollViewGuideAnimator: upAnimator onAnimationEnd--");
                guideOffset = 0.0f;
                updateGuideOffset();
            }
        });
        upAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                guideOffset = progress * travel;
                updateGuideOffset();
            }
        });

        AnimatorSet animator = new AnimatorSet();
        // The up phase starts only after the down phase ends.
        animator.playSequentially(downAnimator, upAnimator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                guideRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Shuts down the executor when the guide ends; updateGuideOffset obtains a new one
                // if it runs again.
                TaskUtils.shutdownExecutor(executor);
                guideRunning = false;
            }
        });

        return animator;
    }

    private void updateGuideOffset() {
        // Draws the new offset on the executor instead of the calling thread.
        executor = TaskUtils.obtainExecutor(executor);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Overwrites the top edge with the offset, so the guide moves from top 0 and
                // leaves it at 0 at the end; the mask trails at 70% of the offset.
                cutRect.top = (int) guideOffset;
                topMask.bottom = (int) (guideOffset * 0.7);
                drawFrame();
            }
        });
    }

    private Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap bmp = null;
            Matrix matrix = new Matrix();

            matrix.reset();
            // Rotating by 360 - degree turns clockwise by that angle; for 180 the result is the
            // same either way.
            matrix.setRotate(360f - degree);

            // width,height为原图的宽高
            bmp = android.graphics.Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            return bmp;
        }
        // A null or recycled source gives null; the draw methods check for that and skip the
        // bitmap.
        return null;
    }

    private void releaseResources() {
        DeviceUtils.recycleBitmap(handleBitmap);
        DeviceUtils.recycleBitmap(handlePressedBitmap);
        DeviceUtils.cancelAnimator(guideAnimator);
        TaskUtils.shutdownExecutor(executor);
    }

    /**
     * The image is centred across rectWidth and vertically on cutRect.top + handleOffset, the same
     * point updateHandlePoints uses for hit testing.
     */
    private void drawTopHandle(Bitmap handleBitmapRotated) {
        if (handleBitmapRotated != null && !handleBitmapRotated.isRecycled()) {
            canvas.drawBitmap(handleBitmapRotated,
                    (rectWidth - handleBitmapRotated.getWidth()) / 2, cutRect.top + handleOffset
                            - handleBitmapRotated.getHeight() / 2, null);
        }
        // During the guide the three dots scale the top by 0.7, 0.8 and 0.9, so they trail the
        // edge, e.g. top 100 gives 70, 80 and 90 before the gap fractions are added.
        int topTemp = guideRunning && cutRect.top > 0 ? (int) (cutRect.top * 0.7) : cutRect.top;
        int mediumTemp = guideRunning && cutRect.top > 0 ? (int) (cutRect.top * 0.8) : cutRect.top;
        int bottoTemp = guideRunning && cutRect.top > 0 ? (int) (cutRect.top * 0.9) : cutRect.top;
        // Alpha rises 85, 170, 255 from the edge towards the handle.
        rectPaint.setAlpha(85);
        canvas.drawCircle((cutRect.left + cutRect.right) / 2,
                topTemp + handleGap / 4, dotRadius, rectPaint);
        rectPaint.setAlpha(170);
        canvas.drawCircle((cutRect.left + cutRect.right) / 2,
                mediumTemp + handleGap / 2, dotRadius, rectPaint);
        rectPaint.setAlpha(255);
        canvas.drawCircle((cutRect.left + cutRect.right) / 2,
                bottoTemp + handleGap * 3 / 4, dotRadius, rectPaint);
    }

    private void drawBottomHandle(Bitmap handleBitmap) {
        if (handleBitmap != null && !handleBitmap.isRecycled()) {
            canvas.drawBitmap(handleBitmap,
                    (rectWidth - handleBitmap.getWidth()) / 2, cutRect.bottom - handleOffset
                            - handleBitmap.getHeight() / 2, null);
        }
        // Mirrors the top handle: the dots sit above the bottom edge at a quarter, half and three
        // quarters of handleGap, getting more opaque towards the handle.
        rectPaint.setAlpha(85);
        canvas.drawCircle((cutRect.left + cutRect.right) / 2,
                cutRect.bottom - handleGap / 4, dotRadius, rectPaint);
        rectPaint.setAlpha(170);
        canvas.drawCircle((cutRect.left + cutRect.right) / 2,
                cutRect.bottom - handleGap / 2, dotRadius, rectPaint);
        rectPaint.setAlpha(255);
        canvas.drawCircle((cutRect.left + cutRect.right) / 2,
                cutRect.bottom - handleGap * 3 / 4, dotRadius, rectPaint);
    }

    private void updateHandlePoints() {
        // Index 0 is the top handle and index 1 the bottom; onTouchEvent turns the index into
        // touchedHandle by adding 1.
        handlePoints[0] =
                new Point((cutRect.left + cutRect.right) / 2, cutRect.top + handleOffset);
        handlePoints[1] =
                new Point((cutRect.left + cutRect.right) / 2, cutRect.bottom - handleOffset);
    }

    private static int distance(Point p1, Point p2) {
        // Euclidean distance truncated to int, e.g. (0,0) to (3,4) gives 5.
        return (int) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    // Skips attaching when the view has no parent.
    @Override
    protected void onAttachedToWindow() {
        if (getParent() == null) {
            LogUtils2.d(TAG, "getParent returns null.");
            return;
        }
        super.onAttachedToWindow();
    }
}
