/*
 * Holds a pen's Paint and the StrokeTool built for its pen type. The constructor sets up a
 * rounded, anti-aliased stroke paint and then sets the static strokeScale, which SteelPenTool
 * reads. Every new config therefore overwrites that value for all users.
 */
package app.brush;

import android.graphics.Paint;

public class PenConfig {
    public static double strokeScale = 1.0;
    private int penType;
    private StrokeTool tool;
    private Paint paint = new Paint();

    public PenConfig() {
        this(-16777216, 46, 1);
    }

    public PenConfig(int color, int strokeWidth, int penType) {
        this.paint.setColor(color);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setAntiAlias(true);
        this.paint.setStrokeMiter(1.0f);
        strokeScale = 1.565217391304348;
        setPenType(penType);
    }

    public int getPenType() {
        return this.penType;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public StrokeTool getTool() {
        return this.tool;
    }

    public void setPenType(int penType) {
        // Only type 1 creates a tool. If the tool has no paint, it receives this config's Paint
        // object itself, so later changes made through getPaint affect its strokes.
        this.penType = penType;
        // 1: steel pen
        if (penType == 1) {
            this.tool = new SteelPenTool();
        }

        if (this.tool.isPaintNull()) {
            this.tool.setPaint(this.paint);
        }
    }
}
