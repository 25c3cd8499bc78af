/*
 * Draws a translucent mask on its own surface and lets the user drag out, move and resize a
 * rectangular selection. The coordinates are written straight into the Rect passed to the
 * constructor. onTouchEvent turns finger input into edits of that shared rect, keeps it at least
 * minSize wide and high, snaps it to the maxWidth by maxHeight bounds, and repaints after each
 * edit through drawRect2. Each draw method locks the holder's canvas, clears it, fills the mask,
 * erases the selection with a CLEAR paint, then strokes the border and eight handle dots before
 * posting. drawEntrance and drawFadeOut play runs of such frames using the graded colour arrays
 * built by initColors, and numeric messages go to the supplied handler on touch and orientation
 * events.
 */
package com.vivo.smartshot.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.smartshot.R;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.g.DeviceUtils;

public class CutRectView extends SurfaceView {
    private static final String TAG = "CutRectView";//log标志
    private Context context;//activity上下文
    private Handler handler;//线程操作句柄
    /**
     * Shared controller singleton: isSelecting() decides whether a drag draws a new box or edits
     * the existing one, and setActive(true) is called when a first box is finished.
     */
    private CutController mode;//模式实例
    /**
     * Set on ACTION_DOWN; it is the fixed corner while drawing a new box and the origin for the
     * move deltas while one is selected.
     */
    private Point downPoint = new Point();//手指落下的坐标
    private Point touchPoint = new Point();//手指拖动的坐标
    /**
     * The same object the caller passed in, edited in place, so the caller sees every change
     * without a copy.
     */
    private Rect rect;//选择框的矩形
    //选择框顶点/边中点(共8个点，以左上角为0，按行依次递增)
    private Point[] handlePoints = new Point[8];
    /**
     * 0 means no handle is latched; 1 to 8 once a resize drag has grabbed one, after which
     * getHandleAt keeps returning it even if the finger drifts out of touch range. Reset on
     * ACTION_UP and when a second pointer appears.
     */
    private int activeHandle;//当前选中是哪个点/边
    private int maxWidth;//矩形的最大宽度
    private int maxHeight;//矩形最大高度
    private int statusBarHeight;//状态栏的高度
    /**
     * Snapshot of the rect taken on ACTION_DOWN while selecting; move and resize math measure
     * against these, not the live rect, so each move event is computed from the gesture start.
     */
    private int origLeft;//原点位置
    private int origRight;
    private int origTop;
    private int origBottom;
    private int origWidth;//原矩形的宽度
    private int origHeight;//原矩形的高度
    private int minSize;//矩形的最小宽度
    private float handleRadius;//选择标志的半径
    private float hintTextSize;//默认提示字的大小
    private int strokeWidth;//选择框线条大小
    /**
     * Radius in pixels within which a touch grabs a handle; compared against distance() in
     * getHandleAt.
     */
    private float touchSlop;//触摸宽度
    private int defaultGap;//默认提示字距离矩形的间隙
    /**
     * Indexed by drawMaskFrame; its length of 6 matches strokeColors and sets the loop bounds in
     * drawEntrance and drawFadeOut.
     */
    private int[] maskColors;//从纯色蒙版变化到背景色蒙版颜色
    private int[] strokeColors;//从纯色蒙版对应的边框颜色，也是选择框的淡入时颜色
    /**
     * Indexed by drawSelectFrame; its length of 10 sets the loops in drawSelectFramesDesc and
     * drawSelectFrames.
     */
    private int[] selectColors;//聚焦边框颜色
    private Paint paint;//绘图笔
    /**
     * Holds a canvas only between lockCanvas and unlockCanvasAndPost inside a single draw method.
     */
    private Canvas canvas;//画布
    private SurfaceHolder holder;

    /**
     * Posts the empty message 1113; both orientation cases in onConfigurationChanged go through
     * here.
     */
    private void sendRefreshMessage() {
        handler.sendEmptyMessage(1113);
    }

    public CutRectView(Context context, Rect rect, int mRight, int mBottom, Handler handler) {
        super(context);
        this.context = context;
        initColors();// 默认颜色配置
        mode = CutController.instance;//模式初始化
        this.rect = rect;
        this.maxWidth = mRight;// 初始化最大宽度
        this.maxHeight = mBottom;// 初始化最大高度
        // 初始化状态栏高度
        statusBarHeight = DeviceUtils.getStatusBarHeight(context);
        // Sizes given in dp are turned into pixels once here, through DeviceUtils and the display
        // density.
        handleRadius = DeviceUtils.dpToPx(context.getResources().getDisplayMetrics().density, 5); // 绘制选择框两端的圆点
        minSize = DeviceUtils.dpToPx(context.getResources().getDisplayMetrics().density, 25); // 最小模式的宽高
        float fontScale = context.getResources().getConfiguration().fontScale;//初始化字体的缩放/放大
        LogUtils2.log(TAG, "fontScale = " + fontScale);
        // The hint size follows the user's font scale, so at fontScale 1.15 the 19 dp base becomes
        // 21.85 dp before conversion.
        hintTextSize = DeviceUtils.dpToPx(context.getResources().getDisplayMetrics().density, 19 * fontScale); // 默认字体大小
        strokeWidth = DeviceUtils.dpToPx(context.getResources().getDisplayMetrics().density, 1);// 边框宽度
        defaultGap = DeviceUtils.dpToPx(context.getResources().getDisplayMetrics().density, 25); // 默认字体到框的距离
        touchSlop = DeviceUtils.dpToPx(context.getResources().getDisplayMetrics().density, 20);
        LogUtils2.log(TAG, "enter CutRectView... mRect = " + maxWidth + maxHeight);
        this.handler = handler;
        //Surface相关初始化
        holder = getHolder();
        // Placing the surface on top with a translucent format keeps alpha, so areas cleared with
        // CLEAR show whatever lies beneath the surface.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Both orientations post the same refresh message; any other orientation value is ignored.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                LogUtils2.log(TAG, "Configuration.ORIENTATION_LANDSCAPE");
                sendRefreshMessage();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                LogUtils2.log(TAG, "Configuration.ORIENTATION_PORTRAIT");
                sendRefreshMessage();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchHandle;
        // With more than two pointers the event is consumed without editing, and message 18 is
        // posted only when a non-empty selection exists. With exactly two, the latched handle is
        // dropped, so the next single-finger move hit-tests again.
        if (event.getPointerCount() > 2) { // 多点触控
            LogUtils2.log(TAG, "event.getPointerCount > 2");
            if (mode.isSelecting() && rect.width() != 0) {
                // 选择中才会触发
                handler.sendEmptyMessage(18);
            }
            return true;
        } else if (event.getPointerCount() > 1) {
            activeHandle = 0;
            return true;
        }
        // touchPoint is updated before the switch, so every action, DOWN included, sees the
        // current position.
        touchPoint.x = (int) event.getX();    // 当前触摸点的横坐标和纵坐标
        touchPoint.y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils2.log(TAG, "enter event.ACTION_DOWN...");
                // Message 17 is posted on every down, before the mode is checked.
                handler.sendEmptyMessage(17);
                // Get the x,y location of the touch point.
                downPoint.x = (int) event.getX();
                downPoint.y = (int) event.getY();
                // When not selecting, downPoint alone is kept; it becomes the anchor corner of the
                // new box.
                if (!mode.isSelecting()) {
                    // 开始选择
                } else {
                    // 获取到当前的矩形的相关数据
                    origLeft = rect.left;
                    origTop = rect.top;
                    origRight = rect.right;
                    origBottom = rect.bottom;
                    origHeight = rect.height();
                    origWidth = rect.width();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // getRawY is in screen coordinates, so a finger inside the status bar band
                // triggers a controller refresh on every move event.
                if (event.getRawY() < statusBarHeight && CutController.instance != null) {
                    CutController.instance.refresh(); // 刷新界面
                }
                if (!mode.isSelecting()) {// 非选择状态下，拖动画框
                    // Both coordinates must differ from the down point; a purely horizontal or
                    // vertical drag leaves the rect unchanged. The four quadrant tests use strict
                    // comparisons, so at most one of them matches.
                    if (touchPoint.x != downPoint.x
                            && touchPoint.y != downPoint.y) {
                        // 向左上方拉框
                        if (touchPoint.x < downPoint.x
                                && touchPoint.y < downPoint.y) {
                            // Up-left drag: the finger is the top-left corner and the down point
                            // stays bottom-right. Minimum size grows away from the anchor; e.g.
                            // down (500,800), finger (480,790), minSize 75 gives left 425, top
                            // 725.
                            int left = touchPoint.x;
                            int top = touchPoint.y;
                            int right = downPoint.x;
                            int bottom = downPoint.y;
                            // 保证框的长宽至少为最小尺寸
                            if (right - left < minSize) {
                                left = right - minSize;
                            }
                            if (bottom - top < minSize) {
                                top = bottom - minSize;
                            }
                            // 设定框左右两边的贴边效果，这里10为放大值
                            left = left <= 10 ? 0 : left;
                            right = right >= maxWidth - 10 - 1 ? maxWidth - 1
                                    : right;
                            // 设定框上下两边的贴边效果
                            top = top <= 0 ? 0 : top;
                            bottom = bottom >= maxHeight - 1 ? maxHeight - 1
                                    : bottom;

                            // The result goes into the shared rect, then the frame is repainted.
                            rect.left = left;
                            rect.top = top;
                            rect.right = right;
                            rect.bottom = bottom;
                            drawRect2();
                        }
                        // 向右上方拉框
                        if (touchPoint.x > downPoint.x
                                && touchPoint.y < downPoint.y) {
                            // Up-right drag: the down point is the bottom-left anchor, so a
                            // too-narrow box pushes right outward and a too-short one pushes top
                            // upward.
                            int left = downPoint.x;
                            int top = touchPoint.y;
                            int right = touchPoint.x;
                            int bottom = downPoint.y;
                            // 保证框的长宽至少为最小尺寸
                            if (right - left < minSize) {
                                right = left + minSize;
                            }
                            if (bottom - top < minSize) {
                                top = bottom - minSize;
                            }
                            // 设定框左右两边的贴边效果，这里10为放大值
                            left = left <= 10 ? 0 : left;
                            right = right >= maxWidth - 10 - 1 ? maxWidth - 1
                                    : right;
                            // 设定框上下两边的贴边效果
                            top = top <= 0 ? 0 : top;
                            bottom = bottom >= maxHeight - 1 ? maxHeight - 1
                                    : bottom;

                            rect.left = left;
                            rect.top = top;
                            rect.right = right;
                            rect.bottom = bottom;
                            drawRect2();
                        }
                        // 向左下方拉框
                        if (touchPoint.x < downPoint.x
                                && touchPoint.y > downPoint.y) {
                            // Down-left drag: the down point is the top-right anchor, so minimum
                            // size moves left leftward and bottom downward.
                            int left = touchPoint.x;
                            int top = downPoint.y;
                            int right = downPoint.x;
                            int bottom = touchPoint.y;
                            // 保证框的长宽至少为最小尺寸
                            if (right - left < minSize) {
                                left = right - minSize;
                            }
                            if (bottom - top < minSize) {
                                bottom = top + minSize;
                            }
                            // 设定框左右两边的贴边效果，这里10为放大值
                            left = left <= 10 ? 0 : left;
                            right = right >= maxWidth - 10 - 1 ? maxWidth - 1
                                    : right;
                            // 设定框上下两边的贴边效果
                            top = top <= 0 ? 0 : top;
                            bottom = bottom >= maxHeight - 1 ? maxHeight - 1
                                    : bottom;

                            rect.left = left;
                            rect.top = top;
                            rect.right = right;
                            rect.bottom = bottom;
                            drawRect2();
                        }
                        // 向右下方拉框
                        if (touchPoint.x > downPoint.x
                                && touchPoint.y > downPoint.y) {
                            // Down-right drag: the down point is the top-left anchor, so minimum
                            // size pushes right and bottom outward.
                            int left = downPoint.x;
                            int top = downPoint.y;
                            int right = touchPoint.x;
                            int bottom = touchPoint.y;
                            // 保证框的长宽至少为最小尺寸
                            if (right - left < minSize) {
                                right = left + minSize;
                            }
                            if (bottom - top < minSize) {
                                bottom = top + minSize;
                            }
                            // 设定框左右两边的贴边效果，这里10为放大值
                            left = left <= 10 ? 0 : left;
                            right = right >= maxWidth - 10 - 1 ? maxWidth - 1
                                    : right;
                            // 设定框上下两边的贴边效果
                            top = top <= 0 ? 0 : top;
                            bottom = bottom >= maxHeight - 1 ? maxHeight - 1
                                    : bottom;

                            rect.left = left;
                            rect.top = top;
                            rect.right = right;
                            rect.bottom = bottom;
                            drawRect2();
                        }
                    }
                } else {
                    // 从选择中改变大小
                    touchHandle = getHandleAt(touchPoint);
                    // 移动或变大变小的操作
                    switch (touchHandle) {
                        // A touch outside the box and away from every handle changes nothing.
                        case -1:
                            break;
                        case 0: {
                            // Whole-box move: the finger's offset from the down point is applied
                            // to the snapshot, not added step by step. left is kept within 0 to
                            // maxWidth - origWidth - 1 (with the 10 px snap), and top within 0 to
                            // maxHeight - origHeight - 1. activeHandle is not set here, so each
                            // move event hit-tests again, and a handle within touchSlop then takes
                            // over.
                            int xDelta = touchPoint.x - downPoint.x;
                            int yDelta = touchPoint.y - downPoint.y;
                            rect.left = origLeft + xDelta;
                            if (rect.left < 10) {
                                rect.left = 0;
                            }
                            if (rect.left > maxWidth - origWidth - 1) {
                                rect.left = maxWidth - origWidth - 1;
                            }
                            rect.top = origTop + yDelta;
                            if (rect.top < 0) {
                                rect.top = 0;
                            }
                            if (rect.top > maxHeight - origHeight - 1) {
                                rect.top = maxHeight - origHeight - 1;
                            }
                            // right and bottom are clamped on their own, apart from left and top:
                            // below origWidth - 1 or origHeight - 1 they are raised to the full
                            // original size, and past the screen edge they snap to the last pixel.
                            rect.right = origRight + xDelta;
                            if (rect.right < origWidth - 1) {
                                rect.right = origWidth;
                            }
                            if (rect.right > maxWidth - 10 - 1) {
                                rect.right = maxWidth - 1;
                            }
                            rect.bottom = origBottom + yDelta;
                            if (rect.bottom < origHeight - 1) {
                                rect.bottom = origHeight;
                            }
                            if (rect.bottom > maxHeight - 1) {
                                rect.bottom = maxHeight - 1;
                            }
                            drawRect2();
                            break;
                        }
                        case 1: {
                            //左上
                            rect.left = touchPoint.x;
                            rect.top = touchPoint.y;
                            if (origRight - touchPoint.x < minSize) {
                                rect.left = origRight - minSize;
                            }
                            if (origBottom - touchPoint.y < minSize) {
                                rect.top = origBottom - minSize;
                            }
                            if (rect.left < 10) {
                                rect.left = 0;
                            }
                            if (rect.top < 0) {
                                rect.top = 0;
                            }
                            drawRect2();
                            activeHandle = 1;
                            break;
                        }
                        case 2: {
                            //中上
                            rect.top = touchPoint.y;
                            if (origBottom - touchPoint.y < minSize) {
                                rect.top = origBottom - minSize;
                            }
                            if (rect.top < 0) {
                                rect.top = 0;
                            }
                            drawRect2();
                            activeHandle = 2;
                            break;
                        }
                        case 3: {
                            //右上
                            rect.top = touchPoint.y;
                            rect.right = touchPoint.x;
                            if (origBottom - touchPoint.y < minSize) {
                                rect.top = origBottom - minSize;
                            }
                            if (touchPoint.x - origLeft < minSize) {
                                rect.right = origLeft + minSize;
                            }
                            if (rect.top < 0) {
                                rect.top = 0;
                            }
                            if (rect.right > maxWidth - 10 - 1) {
                                rect.right = maxWidth - 1;
                            }
                            drawRect2();
                            activeHandle = 3;
                            break;
                        }
                        case 4: {
                            //左中
                            rect.left = touchPoint.x;
                            if (origRight - touchPoint.x < minSize) {
                                rect.left = origRight - minSize;
                            }
                            if (rect.left < 10) {
                                rect.left = 0;
                            }
                            drawRect2();
                            activeHandle = 4;
                            break;
                        }
                        case 5:
                            //右中
                            rect.right = touchPoint.x;
                            if (touchPoint.x - origLeft < minSize) {
                                rect.right = origLeft + minSize;
                            }
                            if (rect.right > maxWidth - 10 - 1) {
                                rect.right = maxWidth - 1;
                            }
                            drawRect2();
                            activeHandle = 5;
                            break;
                        case 6:
                            //左下
                            rect.left = touchPoint.x;
                            rect.bottom = touchPoint.y;
                            if (origRight - touchPoint.x < minSize) {
                                rect.left = origRight - minSize;
                            }
                            if (touchPoint.y - origTop < minSize) {
                                rect.bottom = origTop + minSize;
                            }
                            if (rect.left < 10) {
                                rect.left = 0;
                            }
                            if (rect.bottom > maxHeight - 1) {
                                rect.bottom = maxHeight - 1;
                            }
                            drawRect2();
                            activeHandle = 6;
                            break;
                        case 7:
                            //中下
                            rect.bottom = touchPoint.y;
                            if (touchPoint.y - origTop < minSize) {
                                rect.bottom = origTop + minSize;
                            }
                            if (rect.bottom > maxHeight - 1) {
                                rect.bottom = maxHeight - 1;
                            }
                            drawRect2();
                            activeHandle = 7;
                            break;
                        case 8:
                            //右下
                            rect.right = touchPoint.x;
                            rect.bottom = touchPoint.y;
                            if (touchPoint.x - origLeft < minSize) {
                                rect.right = origLeft + minSize;
                            }
                            if (touchPoint.y - origTop < minSize) {
                                rect.bottom = origTop + minSize;
                            }
                            if (rect.bottom > maxHeight - 1) {
                                rect.bottom = maxHeight - 1;
                            }
                            if (rect.right > maxWidth - 10 - 1) {
                                rect.right = maxWidth - 1;
                            }
                            activeHandle = 8;
                            drawRect2();
                            break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A finished drag in non-selecting mode that left a non-empty rect switches the
                // controller through setActive(true) and posts message 18.
                if (!mode.isSelecting()) {
                    if (touchPoint.x != downPoint.x && touchPoint.y != downPoint.y) {
                        if (rect.width() != 0) {
                            // 非选择模式下画框后松开，进入选择模式
                            mode.setActive(true);
                            handler.sendEmptyMessage(18);
                        }
                    }
                }
                // Clearing the latch makes the next gesture start with a fresh hit test.
                activeHandle = 0;
                // Apart from the branch above, message 18 is also posted whenever the controller
                // reports selecting and the rect has width, which covers the end of move and
                // resize gestures.
                if (mode.isSelecting() && rect.width() != 0) {
                    handler.sendEmptyMessage(18);
                }
                break;
            default:
                break;
        }
        // Every event is consumed, whatever its action.
        return true;
    }

    /**
     * 绘制默认蒙版，并呈现提示图片和提示文字
     */
    private void drawHint() {
        // The hint frame shows only the mask, image and guide text, with no selection erased from
        // it.
        paint = new Paint();//创建画笔
        canvas = holder.lockCanvas();//锁定表面，获取画布
        // lockCanvas returns null when no surface is ready; the frame is then skipped.
        if (canvas == null) {
            LogUtils2.log(TAG, "drawHint: mCanvas == null");
            return;
        }
        // CLEAR wipes the whole surface to transparent, so nothing from an earlier frame stays
        // under the new mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        // 绘制默认蒙版
        canvas.drawColor(context.getColor(R.color.rect_color_transparent_5));
        //提示图片居中绘制
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rect_shot_hint);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The image is centred in maxWidth by maxHeight; e.g. 1080 by 2340 with a 200 by 200 image
        // gives dest (440, 1070, 640, 1270), and the text starts at dest.bottom.
        Rect dest = new Rect((maxWidth - bitmap.getWidth()) / 2, (maxHeight - bitmap.getHeight()) / 2,
                (maxWidth + bitmap.getWidth()) / 2, (maxHeight + bitmap.getHeight()) / 2);
        canvas.drawBitmap(bitmap, src, dest, null);

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(hintTextSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        String text = context.getString(R.string.str_rect_guide);
        // For right-to-left layouts the text is drawn through a detached LinearLayout holding a
        // TextView 3/4 of maxWidth wide. Its size is set in dip with the same font scale used for
        // hintTextSize.
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            LinearLayout mLinearLayout = new LinearLayout(context);
            TextView tv = new TextView(context);
            tv.setText(text);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19 * context.getResources().getConfiguration().fontScale);
            tv.setTextColor(Color.WHITE);
            tv.setTextDirection(View.TEXT_DIRECTION_RTL);
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv.setPadding(20, 0, 20, 0);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.CENTER_HORIZONTAL;
            mLinearLayout.setLayoutParams(llp);
            mLinearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                    maxWidth * 3 / 4,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setLayoutDirection(LAYOUT_DIRECTION_RTL);
            ll.gravity = Gravity.CENTER;
            mLinearLayout.addView(tv, ll);
            // A view that is never attached has no size until measure and layout run, so both are
            // needed before draw.
            mLinearLayout.measure(canvas.getWidth(), canvas.getHeight());
            mLinearLayout.layout(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.save();
            // Translating to the image's bottom places the text block just below the hint image.
            canvas.translate(0, dest.bottom);
            mLinearLayout.draw(canvas);
            canvas.restore();
        } else {
            // The wrap width is maxWidth less 20 dp on each side. With the paint's CENTER
            // alignment and the translation to maxWidth / 2, each line is centred on the
            // horizontal middle.
            int textWidth = DeviceUtils.dpToPx(context.getResources().getDisplayMetrics().density, 20);
            StaticLayout layout = new StaticLayout(text, textPaint, maxWidth - textWidth * 2,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            canvas.save();
            canvas.translate(maxWidth / 2, dest.bottom);
            layout.draw(canvas);
            canvas.restore();
        }
        // Posting releases the canvas locked above; every path that locked it must reach this
        // call.
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * 绘制选择框
     */
    protected void drawRect2() {
        paint = new Paint();
        canvas = holder.lockCanvas();
        if (canvas == null) {
            LogUtils2.log(TAG, "drawRect(void),mCanvas is null");
            return;
        }
        // The filter turns on anti-aliasing and bitmap filtering for everything drawn on this
        // canvas in this frame.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        //绘制默认色蒙版
        canvas.drawColor(context.getColor(R.color.rect_color_transparent_5));
        //绘制真实的矩形，设置矩形范围内为透明状态，而其他区域显示为蒙版颜色
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
        // 绘制线条
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        paint.setColor(getResources().getColor(R.color.rect_color, null));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);// 边框宽度
        canvas.drawRect(rect, paint);
        paint.setColor(getResources().getColor(R.color.rect_color, null));
        paint.setStyle(Paint.Style.FILL);

        //绘制8个控制点
        paint.setAntiAlias(true);//画填充圆
        // The eight dots sit at the same positions, in the same order, as updateHandlePoints, so
        // what is drawn matches what can be grabbed.
        canvas.drawCircle(rect.left, rect.top, handleRadius, paint);
        canvas.drawCircle((rect.left + rect.right) / 2, rect.top, handleRadius, paint);
        canvas.drawCircle(rect.right, rect.top, handleRadius, paint);
        canvas.drawCircle(rect.left, (rect.top + rect.bottom) / 2, handleRadius, paint);
        canvas.drawCircle(rect.right, (rect.top + rect.bottom) / 2, handleRadius, paint);
        canvas.drawCircle(rect.left, rect.bottom, handleRadius, paint);
        canvas.drawCircle((rect.left + rect.right) / 2, rect.bottom, handleRadius, paint);
        canvas.drawCircle(rect.right, rect.bottom, handleRadius, paint);
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * 初始化渐变颜色
     */
    private void initColors() {
        //蒙版渐变色
        maskColors = new int[6];
        maskColors[0] = context.getColor(R.color.rect_color_transparent_5);
        maskColors[1] = context.getColor(R.color.rect_color_transparent_4);
        maskColors[2] = context.getColor(R.color.rect_color_transparent_3);
        maskColors[3] = context.getColor(R.color.rect_color_transparent_2);
        maskColors[4] = context.getColor(R.color.rect_color_transparent_1);
        maskColors[5] = context.getColor(R.color.rect_color_transparent_0);
        //渐变色蓝色
        strokeColors = new int[6];
        strokeColors[0] = context.getColor(R.color.rect_color_blue_5);
        strokeColors[1] = context.getColor(R.color.rect_color_blue_4);
        strokeColors[2] = context.getColor(R.color.rect_color_blue_3);
        strokeColors[3] = context.getColor(R.color.rect_color_blue_2);
        strokeColors[4] = context.getColor(R.color.rect_color_blue_1);
        strokeColors[5] = context.getColor(R.color.rect_color_blue_0);
        //聚焦边框渐变色
        selectColors = new int[10];
        selectColors[0] = context.getColor(R.color.rect_color_blue_f);
        selectColors[1] = context.getColor(R.color.rect_color_blue_e);
        selectColors[2] = context.getColor(R.color.rect_color_blue_d);
        selectColors[3] = context.getColor(R.color.rect_color_blue_c);
        selectColors[4] = context.getColor(R.color.rect_color_blue_b);
        selectColors[5] = context.getColor(R.color.rect_color_blue_a);
        selectColors[6] = context.getColor(R.color.rect_color_blue_9);
        selectColors[7] = context.getColor(R.color.rect_color_blue_8);
        selectColors[8] = context.getColor(R.color.rect_color_blue_7);
        selectColors[9] = context.getColor(R.color.rect_color_blue_6);
    }

    /**
     * 渐入界面
     */
    protected void drawEntrance() {
        //先蒙版后选择框
        for (int i = 6; i > 0; i--) {
            // Six mask frames run from index 5 to 0, then the select frames if a selection exists.
            // drawHint comes last in every case, so the final frame always shows the hint without
            // a selection.
            drawMaskFrame(i - 1);
        }
        // 绘制渐入选择框
        drawSelectFramesDesc();
        // 绘制默认提示框
        drawHint();
    }

    /**
     * 逐渐出现选择框
     */
    private void drawSelectFramesDesc() {
        // With no selection there is no box to animate, so no select frames are drawn.
        if (!mode.isSelecting()) {
            return;
        }
        for (int i = 10; i > 0; i--) {
            // Indices 9 down to 0 run selectColors in reverse order.
            drawSelectFrame(i - 1);
        }
    }

    /**
     * 渐出界面
     */
    protected void drawFadeOut() {
        // The reverse of drawEntrance: select frames from index 0 to 9, then mask frames from 0 to
        // 5. Unlike drawSelectFramesDesc, the select frames here are drawn even when not
        // selecting.
        drawSelectFrames();
        for (int i = 0; i < 6; i++) {
            drawMaskFrame(i);
        }
    }

    /**
     * 依次绘制渐出的选择框
     */
    private void drawSelectFrames() {
        for (int i = 0; i < 10; i++) {
            drawSelectFrame(i);
        }
    }

    /**
     * 绘制蒙版
     *
     * @param colorIndex 色彩序号，实现渐变
     */
    private void drawMaskFrame(int colorIndex) {
        // colorIndex must be 0 to 5; any other value throws ArrayIndexOutOfBoundsException on the
        // colour arrays.
        paint = new Paint();//创建画笔
        canvas = holder.lockCanvas();
        if (canvas == null) {
            LogUtils2.log(TAG, "drawRect(int),mCanvas is null");
            return;
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        //渐变，并从渐变色过渡到蒙版色
        canvas.drawColor(maskColors[colorIndex]);
        paint.setStyle(Paint.Style.FILL);
        //未选择前不绘制任何信息
        if (mode.isSelecting()) {
            canvas.drawRect(rect, paint);
        }
        // 绘制线条
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        paint.setColor(strokeColors[colorIndex]);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        if (mode.isSelecting()) {
            canvas.drawRect(rect, paint);
            paint.setColor(strokeColors[colorIndex]);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            canvas.drawCircle(rect.left, rect.top, handleRadius, paint);
            canvas.drawCircle((rect.left + rect.right) / 2, rect.top, handleRadius, paint);
            canvas.drawCircle(rect.right, rect.top, handleRadius, paint);
            canvas.drawCircle(rect.left, (rect.top + rect.bottom) / 2, handleRadius, paint);
            canvas.drawCircle(rect.right, (rect.top + rect.bottom) / 2, handleRadius, paint);
            canvas.drawCircle(rect.left, rect.bottom, handleRadius, paint);
            canvas.drawCircle((rect.left + rect.right) / 2, rect.bottom, handleRadius, paint);
            canvas.drawCircle(rect.right, rect.bottom, handleRadius, paint);
        }
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * 以聚焦边框颜色绘制选择框
     *
     * @param colorIndex 对应渐变序号
     */
    private void drawSelectFrame(int colorIndex) {
        // The mask stays at the fixed transparent_5 colour, while the border and dots take
        // selectColors[colorIndex]; the index must be 0 to 9.
        paint = new Paint();//创建画笔
        canvas = holder.lockCanvas();
        if (canvas == null) {
            LogUtils2.log(TAG, "drawSelectRect,mCanvas is null");
            return;
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        canvas.drawColor(context.getColor(R.color.rect_color_transparent_5));
        //画真实框,此框出现无需渐变
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
        // 绘制线条
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        paint.setColor(selectColors[colorIndex]);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRect(rect, paint);
        paint.setColor(selectColors[colorIndex]);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawCircle(rect.left, rect.top, handleRadius, paint);
        canvas.drawCircle((rect.left + rect.right) / 2, rect.top, handleRadius, paint);
        canvas.drawCircle(rect.right, rect.top, handleRadius, paint);
        canvas.drawCircle(rect.left, (rect.top + rect.bottom) / 2, handleRadius, paint);
        canvas.drawCircle(rect.right, (rect.top + rect.bottom) / 2, handleRadius, paint);
        canvas.drawCircle(rect.left, rect.bottom, handleRadius, paint);
        canvas.drawCircle((rect.left + rect.right) / 2, rect.bottom, handleRadius, paint);
        canvas.drawCircle(rect.right, rect.bottom, handleRadius, paint);
        holder.unlockCanvasAndPost(canvas);
    }

    // 确定拖动那个标志位
    private int getHandleAt(Point touchPoint) {
        // A latched handle is returned without hit-testing, so a fast drag does not lose its grip.
        if (activeHandle > 0 && activeHandle < 9) {
            return activeHandle;
        }
        updateHandlePoints();
        // The first handle within touchSlop wins in row order. On a box small enough for ranges to
        // overlap, the top and left handles are preferred.
        for (int i = 0; i < handlePoints.length; i++) {
            if (distance(handlePoints[i], touchPoint) < touchSlop) {
                return i + 1;
            }
        }
        // 在框内
        if (touchPoint.x > rect.left && touchPoint.x < rect.right
                && touchPoint.y > rect.top && touchPoint.y < rect.bottom) {
            return 0;
        }
        return -1;
    }

    // 更新控制点的位置
    private void updateHandlePoints() {
        // Rebuilt from the live rect before each hit test, so the positions always match the last
        // drawn frame.
        handlePoints[0] = new Point(rect.left, rect.top);
        handlePoints[1] = new Point((rect.left + rect.right) / 2, rect.top);
        handlePoints[2] = new Point(rect.right, rect.top);
        handlePoints[3] = new Point(rect.left, (rect.top + rect.bottom) / 2);
        handlePoints[4] = new Point(rect.right, (rect.top + rect.bottom) / 2);
        handlePoints[5] = new Point(rect.left, rect.bottom);
        handlePoints[6] = new Point((rect.left + rect.right) / 2, rect.bottom);
        handlePoints[7] = new Point(rect.right, rect.bottom);
    }

    // 计算两个点的距离
    private static int distance(Point p1, Point p2) {
        int dx = p1.x - p2.x;
        int dy = p1.y - p2.y;
        // Euclidean distance truncated to int; e.g. dx 12 and dy 16 give 20.
        return (int) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
    }
}
