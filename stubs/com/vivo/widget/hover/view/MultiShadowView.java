// Stand-in for com.vivo.widget.hover.view.MultiShadowView of the vendor pointer hover-effect library
// (absent here): the hover view that draws a translucent rounded "shadow" of the current shape, centred in
// its bounds, darker while pressed and light on dark backgrounds in dark mode. Only what the library's
// classes use is here.
package com.vivo.widget.hover.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.vivo.widget.hover.base.AbsHoverView;

public class MultiShadowView extends AbsHoverView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shape = new RectF();

    public MultiShadowView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int alpha = mPressed ? 0x33 : 0x1A;
        paint.setColor(mDarkMode ? Color.argb(alpha, 255, 255, 255) : Color.argb(alpha, 0, 0, 0));
        float halfWidth = (mShapeWidth > 0 ? mShapeWidth : getWidth()) / 2f;
        float halfHeight = (mShapeHeight > 0 ? mShapeHeight : getHeight()) / 2f;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        shape.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        canvas.drawRoundRect(shape, mRadius, mRadius, paint);
    }
}
