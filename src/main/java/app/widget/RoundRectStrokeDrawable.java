/*
 * Draws a rounded rectangle filling its bounds with a one-dp border. The outer shape is painted in
 * the first colour and then the second, and an inset shape one stroke width smaller is painted
 * again in the first colour, leaving a ring of the second colour. setColors and setCornerRadius
 * store the new values and redraw.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;

public class RoundRectStrokeDrawable extends Drawable {
    /**
     * Border thickness, converted from 1 dp once when the class loads.
     */
    private static final int strokeWidth = VResUtils.dp2Px(1);
    private float cornerRadius;
    private Paint firstPaint;
    private Paint secondPaint;
    private int firstColor;
    private int secondColor;

    public RoundRectStrokeDrawable(int firstColor, int secondColor) {
        this.firstColor = firstColor;
        this.secondColor = secondColor;
        // Both paints keep the default FILL style, so each drawRoundRect fills its whole shape.
        firstPaint = new Paint();
        firstPaint.setColor(this.firstColor);
        secondPaint = new Paint();
        secondPaint.setColor(this.secondColor);

        firstPaint.setAntiAlias(true);
        secondPaint.setAntiAlias(true);
    }

    public void setColors(int firstColor, int secondColor) {
        this.firstColor = firstColor;
        this.secondColor = secondColor;
        firstPaint.setColor(firstColor);
        secondPaint.setColor(this.secondColor);
        invalidateSelf();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        Rect bounds = getBounds();
        RectF firstRect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom); // 第一层的矩形区域
        RectF thirdRect = new RectF(bounds.left + strokeWidth, bounds.top + strokeWidth, bounds.right - strokeWidth, bounds.bottom - strokeWidth); // 第三层的矩形区域
        canvas.drawRoundRect(firstRect, cornerRadius, cornerRadius, firstPaint);
        // Painting the first colour under the second means a translucent second colour lets the
        // first show through.
        canvas.drawRoundRect(firstRect, cornerRadius, cornerRadius, secondPaint);
        // Insetting by strokeWidth on every side with the same corner radius leaves a band of the
        // second colour strokeWidth wide.
        canvas.drawRoundRect(thirdRect, cornerRadius, cornerRadius, firstPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
