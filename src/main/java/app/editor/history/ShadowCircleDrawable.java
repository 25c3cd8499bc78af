/*
 * Draws an anti-aliased filled circle with a soft drop shadow, centered in the drawable's bounds.
 * Diameter, shadow blur and offset come from dimension resources scaled by 0.833.
 */
package app.editor.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class ShadowCircleDrawable extends Drawable {

    private final Paint paint;
    private final float radius;

    /**
     * One factor scales the diameter, shadow radius and shadow offset, so the shadow keeps its
     * proportion to the circle.
     */
    private final float scale = 0.833f;
    private final int shadowColor;
    private final float scaledSize;
    private final float baseSize;
    private final float shadowRadius;
    private final float shadowRadiusBase;
    private final float shadowOffset;
    private final float shadowOffsetBase;

    public ShadowCircleDrawable(Context context) {
        baseSize = context.getResources().getDimension(2131165418);
        shadowRadiusBase = context.getResources().getDimension(2131165417);
        shadowOffsetBase = context.getResources().getDimension(2131165416);

        scaledSize = baseSize * scale;
        shadowRadius = shadowRadiusBase * scale;
        shadowOffset = shadowOffsetBase * scale;

        // Radius is half the scaled diameter: a 48 px base gives 39.98 px and a radius of 19.99
        // px, whatever the bounds size.
        radius = scaledSize / 2.0f;

        paint = new Paint();
        shadowColor = Color.argb(90, 0, 0, 0);

        paint.setColor(context.getColor(2131099715));
        paint.setAntiAlias(true);
        // The shadow falls only downward, in black at alpha 90 of 255.
        paint.setShadowLayer(shadowRadius, 0.0f, shadowOffset, shadowColor);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), radius, paint);
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reports translucent, since the shadow and setAlpha leave partly transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
