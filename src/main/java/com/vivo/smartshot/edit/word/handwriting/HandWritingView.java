/*
 * Collects single-pointer pen strokes, shows them live and, after a pause, hands a bitmap of the
 * writing to a listener. Touch events go to the PenConfig tool, which draws into strokeBitmap.
 * Each draw shows that bitmap and the tool's live output, then flushes the tool's segments into
 * cacheBitmap. While writing, a bounding box of touch points is kept. 400 ms after the last lift,
 * WriteHandler runs cropAndFinish, which picks the result bitmap and notifies the listener, who
 * reads it with getBitmap. reset clears everything and disables touch until setHwTouchEvent(true).
 */
package com.vivo.smartshot.edit.word.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import app.brush.PenConfig;
import app.brush.SteelPenTool;

import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.NightModeManager;

import java.lang.ref.WeakReference;

public class HandWritingView extends View {
    private static final String TAG = "HandWritingView";
    private WindowManager windowManager;
    private PenConfig penManager;
    private Bitmap cacheBitmap;
    /**
     * Either a cropped copy or cacheBitmap itself; in the second case a later clearCanvas also
     * erases what getBitmap returns.
     */
    private Bitmap resultBitmap;
    private Canvas cacheCanvas;
    private int viewHeight;
    private int viewWidth;
    private int cropSize;
    /**
     * cropLeft and cropTop are set in onSizeChanged and center a cropSize square in the view.
     */
    private int cropLeft;
    private int cropTop;
    private int bitmapWidth;
    private int bitmapHeight;
    private boolean hasStroke;
    private Bitmap strokeBitmap;
    private Canvas strokeCanvas;
    private WriteHandler handler;
    /**
     * Only events whose action pointer matches the pointer of the last ACTION_DOWN are handled;
     * other fingers are ignored.
     */
    private int pointerId = 0;

    private Paint paint;

    private OnWriteFinishListener writeFinishListener;
    /**
     * Touch code moves it from none to writing on down and from erase to none on up.
     */
    protected int drawMode = 0;
    protected final int modeNone = 0;
    protected final int modeWriting = 1;
    protected final int modeErase = 2;

    private boolean hwTouchEnabled = true;
    /**
     * The box holds -1 until the first down of a batch and is set back to -1 after each finish or
     * reset.
     */
    private float minX = -1f;
    private float maxY = -1f;
    private float maxX = -1f;
    private float minY = -1f;
    private static final int CROP_MSG = 3;

    /**
     * 手写完成后的监听事件
     */
    public interface OnWriteFinishListener {
        /**
         * 完成
         */
        void onWriteFinish();

    }

    public HandWritingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HandWritingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Crops only when the stroke box lies strictly inside the centered square. With a 400x400 view
     * and cropSize 200 the square is 100 to 300, so strokes spanning x 120 to 280 and y 150 to 250
     * are cropped, while a point at x 90 makes the result the whole cache. Nothing happens, not
     * even the box reset, without a listener.
     */
    private void cropAndFinish() {
        if (writeFinishListener != null) {
            if (minX > cropLeft && maxX < viewWidth - cropLeft
                    && minY > cropTop && maxY < viewHeight - cropTop) {
                long startTime = System.currentTimeMillis();
                resultBitmap = Bitmap.createBitmap(cacheBitmap, cropLeft, cropTop, cropSize, cropSize);
                LogUtils2.info(TAG, "createBitmapFinished: cost time = " + (System.currentTimeMillis() - startTime));
            } else {
                resultBitmap = cacheBitmap;
            }
            minX = -1;
            maxX = -1;
            minY = -1;
            maxY = -1;
            writeFinishListener.onWriteFinish();
        }
    }

    /**
     * The bitmaps are created here from resource dimensions, before the view has a size.
     */
    private void init(Context context) {
        penManager = new PenConfig();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setHardwareAcceleratedDrawingEnabled(true);
        cropSize = context.getResources().getDimensionPixelSize(2131165995);
        bitmapWidth = context.getResources().getDimensionPixelSize(2131165994);
        bitmapHeight = context.getResources().getDimensionPixelSize(2131165993);
        handler = new WriteHandler(this);
        initBitmaps();
    }

    private void initBitmaps() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Two layers: strokeBitmap takes the pen tool's input, and cacheBitmap takes flushed
        // segments and is the source of the result.
        strokeBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        cacheBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        strokeCanvas = new Canvas(strokeBitmap);
        strokeCanvas.drawColor(Color.TRANSPARENT);
        // PaintFlagsDrawFilter(0, ...) clears no flags and sets anti-aliasing and bitmap filtering
        // on every paint drawn to this canvas.
        strokeCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        NightModeManager.resetNightMode(strokeCanvas);
        cacheCanvas = new Canvas(cacheBitmap);
        cacheCanvas.drawColor(Color.TRANSPARENT);
        cacheCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void drawContent(Canvas canvas) {
        NightModeManager.resetNightMode(canvas);
        if (NightModeManager.getInstance().isNightModeUsed(getContext())) {
            // The live strokes are tinted white in night mode and black otherwise; the flushed
            // copy further down is always drawn with black paint.
            penManager.getPaint().setColor(Color.WHITE);
        } else {
            penManager.getPaint().setColor(Color.BLACK);
        }
        canvas.drawBitmap(strokeBitmap, 0, 0, penManager.getPaint());
        switch (penManager.getPenType()) {
            case 0:
                // Pen type 0 wipes both layers on each draw.
                clearCanvas();
                break;
            case 1:
            case 2:
            case 3:
                penManager.getTool().draw(canvas);
                break;
            default:
                LogUtils2.warn(TAG, "onDraw" + Integer.toString(penManager.getPenType()));
                break;
        }
        // The flush runs on every draw, so cacheBitmap only gains segments when the view redraws.
        // It requires the tool to be a SteelPenTool, or the cast throws.
        paint.setColor(Color.BLACK);
        ((SteelPenTool) (penManager.getTool())).flushSegments(cacheCanvas, paint);
    }

    /**
     * 处理触屏, 收集笔迹
     */
    public void handleTouch(MotionEvent event) {
        // Touch stays off after reset until setHwTouchEvent(true).
        if (!hwTouchEnabled) {
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pointerId = event.getPointerId(event.getActionIndex());
        }
        if (event.getPointerId(event.getActionIndex()) != pointerId) {
            return;
        }

        float x = event.getX();
        float y = event.getY();
        // 按下时设置标志和按键点，移动时根据此标志来连接线段
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                if (handler != null) {
                    // A new touch cancels a pending finish, so strokes that start within 400 ms of
                    // the last lift join one result.
                    handler.removeCallbacksAndMessages(null);
                }
                if (!hasStroke) {
                    hasStroke = true;
                }
                if (drawMode == modeNone) {
                    drawMode = modeWriting;
                }
                if (drawMode == modeWriting) {
                    penManager.getTool().handleTouch(event, strokeCanvas);
                }
                // Only the first down of a batch seeds the box; later downs don't widen it, but
                // MOVE points do.
                if (minX == -1) {
                    minX = x;
                    maxX = x;
                    minY = y;
                    maxY = y;
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawMode == modeWriting) {
                    penManager.getTool().handleTouch(event, strokeCanvas);
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (drawMode == modeWriting) {
                    penManager.getTool().handleTouch(event, strokeCanvas);
                } else if (drawMode == modeErase) {
                    drawMode = modeNone;
                }
                if (handler != null) {
                    // Each lift restarts the 400 ms countdown to cropAndFinish.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(CROP_MSG, 400);
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture discards all strokes and, through reset, disables touch.
                reset();
                postInvalidate();
                break;
            default:
                postInvalidate();
                break;
        }
    }

    /**
     * 重置状态并清除笔迹
     */
    public void reset() {
        LogUtils2.info(TAG, "resetData");
        drawMode = modeNone;
        hasStroke = false;
        hwTouchEnabled = false;
        handler.removeCallbacksAndMessages(null);
        minX = -1;
        maxX = -1;
        minY = -1;
        maxY = -1;
        clearCanvas();
        invalidate();
    }

    /**
     * 获取笔迹最终图片
     */
    public Bitmap getBitmap() {
        return resultBitmap;
    }

    /**
     * 清除画布上的笔迹
     */
    public void clearCanvas() {
        penManager.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokeCanvas.drawPaint(penManager.getPaint());
        penManager.getPaint().setXfermode(null);
        penManager.getTool().reset();

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        cacheCanvas.drawPaint(paint);
        paint.setXfermode(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        // For example, w 500 and cropSize 300 give cropLeft 100.
        cropLeft = (w - cropSize) / 2;
        cropTop = (h - cropSize) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        return true;
    }

    /**
     * 开启硬件加速器
     *
     * @param enabled 是不是开启
     */
    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        if (!enabled) {
            return;
        }
        Paint layerPaint = new Paint();
        layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        setLayerType(LAYER_TYPE_HARDWARE, layerPaint);
    }

    public void setHwTouchEvent(boolean enable) {
        hwTouchEnabled = enable;
    }

    /**
     * Holds the view weakly, so a queued finish is dropped once the view is gone. Only CROP_MSG is
     * acted on.
     */
    private static class WriteHandler extends Handler {
        private WeakReference viewRef;

        private WriteHandler(HandWritingView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            HandWritingView writingView = (HandWritingView) viewRef.get();
            if (writingView == null) {
                return;
            }
            if (msg.what == CROP_MSG) {
                writingView.cropAndFinish();
            }
        }
    }

    public void setWriteFinishListener(OnWriteFinishListener writeFinishListener) {
        this.writeFinishListener = writeFinishListener;
    }
}
