/*
 * Draws the translucent overlay behind a smudge gesture. With no path set, it fills the whole view
 * with the half-transparent tint, but only once a clear paint is set. After setPath, it draws into
 * an offscreen layer the tint, every stroke in the shared stack and then the live path. Callers
 * supply paints, layer size and the stroke stack through the setters. Only setPath and clearPath
 * trigger a redraw, so the other setters should come before them.
 */
package com.vivo.smartshot.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.Stack;

public class DaubShotTranslucentView extends View {

    /**正在涂抹的路径*/
    private Path path;
    /**正在进行涂抹的画笔*/
    private Paint paint;
    /**清除画笔*/
    private Paint clearPaint;

    private int width;
    private int height;
    /**
     * Selects the layered stroke drawing over the plain tint; clearPath resets it without dropping
     * the path reference.
     */
    private boolean hasPath = false;
    /**涂抹轨迹*/
    private Stack<Path> daubPaths;

    public DaubShotTranslucentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    protected void setPaint(Paint paint) {
        this.paint = paint;
    }

    protected void setClearPaint(Paint clearPaint) {
        this.clearPaint = clearPaint;
    }

    protected void clearPath() {
        this.hasPath = false;
        invalidate();
    }

    protected void setPath(Path path) {
        this.hasPath = true;
        this.path = path;
        invalidate();
    }

    protected void setDaubPaths(Stack<Path> daubPaths) {
        this.daubPaths = daubPaths;
    }

    /**
     * Defines the bounds of the offscreen layer in onDraw; until called, both are zero and the
     * layer has no area.
     */
    protected void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hasPath) {
            // The separate layer confines whatever transfer mode the stroke paint carries to the
            // tint drawn inside it, rather than to what lies beneath the view; restore()
            // composites it back.
            canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            if (path != null && paint != null) {
                if (clearPaint != null) {
                    canvas.drawColor(0x99000000);
                }
                // Earlier strokes are drawn first so the current path lands on top of them.
                if (daubPaths != null && !daubPaths.isEmpty()) {
                    for (Path daubPath : daubPaths) {
                        canvas.drawPath(daubPath, paint);
                    }
                }
                canvas.drawPath(path, paint);
            }
            canvas.restore();
        } else if (clearPaint != null) {
            // 用半透颜色撑满整个画布
            canvas.drawColor(0x99000000);
        }
        super.onDraw(canvas);
    }
}
