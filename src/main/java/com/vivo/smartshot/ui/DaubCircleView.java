/*
 * Draws a brush preview: a stroked ring in a palette colour around a filled disc. setSize must run
 * first, because it creates both paints and the oval that setPaintColor, setRadius and onDraw use.
 * The ring colour starts from the saved preference index (default 2) into ColorUtil.PAINT_COLORS,
 * and setRadius resizes both circles around the fixed centre.
 */
package com.vivo.smartshot.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.vivo.smartshot.R;
import prefs.FensaBexPrefs;
import com.vivo.smartshot.g.ColorUtil;
import com.vivo.smartshot.g.DeviceUtils;

/**
 * daub Circle View
 */
public class DaubCircleView extends View {
    private Paint strokePaint;
    private Paint fillPaint;
    private int centerX,centerY;
    private float radius;
    private Context context;
    private final int extraRadius = 3;
    private RectF oval;

    public DaubCircleView(Context context){
        this(context , null);
    }

    public DaubCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * init Paint and position of circle
     * @param viewWidth daub view width
     * @param viewHeight daub view height
     */
    public void setSize(int viewWidth , int viewHeight){
        // The centre is half the given size; e.g. 200 by 100 gives (100, 50), and integer division
        // drops the half pixel for odd sizes.
        centerX = viewWidth/2;
        centerY = viewHeight/2;
        strokePaint = new Paint();
        fillPaint = new Paint();
        strokePaint.setAntiAlias(true);
        fillPaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        // The starting radius is 3 px plus 2 dp converted by DeviceUtils.
        radius = 3 + DeviceUtils.dp2px(context, 2);
        strokePaint.setColor(ColorUtil.PAINT_COLORS[FensaBexPrefs.getInt2(context, "key_rect_shot_daub_paint_color", 2)]);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.daub_circle_view_round_color));
        strokePaint.setStrokeWidth(3f);
        oval = new RectF(centerX - radius, centerY - radius, centerX +radius, centerY +radius);
    }

    /**
     * set paint color for daub paint
     * @param index paint color index
     */
    public void setPaintColor(int index){
        // Throws if setSize has not run yet, because strokePaint is still null.
        strokePaint.setColor(ColorUtil.PAINT_COLORS[index]);
    }

    /**
     * set radius of circle area
     * @param length circle diameter
     */
    public void setRadius(float length) {
        // For a diameter of 20 the radius is 11.5 and the fill radius is 10. The 3 px stroke is
        // centred on 11.5, so it covers 10 to 13 and frames the fill.
        radius = (length / 2.0f) + 1.5f;
        oval.set( centerX - radius, centerY - radius, centerX +radius, centerY +radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //set outer round
        canvas.drawArc( oval, -90f, 360f, false, strokePaint) ;
        //set internal round
        canvas.drawCircle(centerX, centerY, radius - 1.5f, fillPaint);
        // Invalidating inside onDraw schedules another draw, so colour and radius changes appear
        // without a separate invalidate.
        invalidate();
    }
}
