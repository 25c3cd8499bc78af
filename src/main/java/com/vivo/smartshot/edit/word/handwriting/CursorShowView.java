/*
 * Draws a blinking vertical cursor on a grid of square cells and turns taps into a column and row.
 * showCursor sets the cell size and starts the blink. Each onDraw draws the line on the cursor's
 * column boundary within its row and queues the next toggle in BlinkHandler, which flips the
 * drawing flag and redraws. Taps, shifted by setOffset, become a column and a row counted from 1
 * and are reported to the listener. setCursorPosition moves the cursor without reporting or
 * redrawing.
 */
package com.vivo.smartshot.edit.word.handwriting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class CursorShowView extends View {
    private int viewWidth;
    private Paint paint;
    /**
     * Zero until showCursor supplies it; both drawing and tap mapping divide or multiply by it.
     */
    private float cellSize;
    /**
     * Also used as the stroke width, so the nudges in onDraw keep the line's edge near the view
     * edge.
     */
    private int cursorHalfWidth;
    private BlinkHandler blinkHandler;
    private float offsetX;
    private float offsetY;
    private OnCursorChangeListener changeListener;
    /**
     * Counted from 1: row r spans (r-1)*cellSize to r*cellSize.
     */
    private int cursorRow = 1;
    /**
     * Index of a column boundary, so 0 is the left edge.
     */
    private int cursorColumn;
    /**
     * True while the cursor is shown in the current blink phase.
     */
    private boolean drawing = false;

    /**
     * 游标改变的监听
     */
    public interface OnCursorChangeListener {
        /**
         * 游标改变时触发
         *
         * @param column 游标所在列
         * @param row    游标所在行
         */
        void onCursorChanged(int column, int row);

    }

    public CursorShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CursorShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        blinkHandler = new BlinkHandler(this);
        paint = new Paint();
        cursorHalfWidth = context.getResources().getDimensionPixelSize(2131165359);
        paint.setStrokeWidth(cursorHalfWidth);
    }

    public void dispatchCursorTap(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Subtracting the offset puts taps in the same space that onDraw uses after its
                // translate.
                float x = event.getX() - offsetX;
                float y = event.getY() - offsetY;
                // The tap snaps to the nearest column boundary. For example, x 70 with cellSize 40
                // gives (70+20)/40 = 2, a line at x 80. y 50 gives 50/40 + 1 = 2.25, which
                // truncates to row 2.
                cursorColumn = (int) ((x + cellSize / 2) / cellSize);
                cursorRow = (int) (y / cellSize + 1);
                if (changeListener != null) {
                    changeListener.onCursorChanged(cursorColumn, cursorRow);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drops the pending toggle, so the cursor keeps its last phase until something redraws the
     * view.
     */
    public void stopBlink() {
        blinkHandler.removeCallbacksAndMessages(null);
    }

    public void setCursorPosition(int column, int row) {
        this.cursorColumn = column;
        this.cursorRow = row;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Clears any pending toggle and forces the visible phase, so the blink restarts from shown.
     */
    public void showCursor(float cellSize) {
        blinkHandler.removeCallbacksAndMessages(null);
        drawing = true;
        this.cellSize = cellSize;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        blinkHandler.removeCallbacksAndMessages(null);
        if (drawing) {
            canvas.translate(offsetX, offsetY);
            paint.setColor(getContext().getColor(2131100000));
            // At column 0 the line moves right by cursorHalfWidth, and at or past the right edge
            // it moves left, so it stays inside the view. With cellSize 40 and width 400, column
            // 10 gives x 400, which is pulled back to 400 minus cursorHalfWidth.
            float startX = cursorColumn * cellSize;
            if (startX == 0) {
                startX += cursorHalfWidth;
            } else if (startX >= viewWidth) {
                startX -= cursorHalfWidth;
            }
            // For row 2 with cellSize 40 the line runs from y 40 to y 80.
            float topY = (cursorRow - 1) * cellSize;
            float bottomY = cursorRow * cellSize;
            canvas.drawLine(startX, topY, startX, bottomY, paint);
            // Each visible draw queues a hide after 500 ms, and each hidden draw queues a show.
            // The handler redraws, so the blink runs on by itself. Each onDraw first drops any
            // pending toggle, so only one stays queued.
            blinkHandler.sendEmptyMessageDelayed(1, 500);
        } else {
            // 光标隐藏时，延时后再次显示
            blinkHandler.sendEmptyMessageDelayed(2, 500);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the width is kept; it is used for the right-edge clamp in onDraw.
        viewWidth = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes ACTION_DOWN, so the view also receives the ACTION_UP that
        // dispatchCursorTap acts on.
        dispatchCursorTap(event);
        return true;
    }

    public void setCursorChangeListener(OnCursorChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Holds the view weakly and ignores messages once it has been collected. Message 1 hides the
     * cursor, message 2 shows it, and both end with a redraw that queues the next toggle.
     */
    private static class BlinkHandler extends Handler {
        private WeakReference viewRef;

        private BlinkHandler(CursorShowView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            CursorShowView cursorView = (CursorShowView) viewRef.get();
            if (cursorView == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    cursorView.drawing = false;
                    break;
                }
                case 2: {
                    cursorView.drawing = true;
                    break;
                }
                default:
                    break;
            }
            cursorView.postInvalidate();
        }
    }
}
