/*
 * Draws one swatch of a color picker from a ColorItem. Depending on the item's type, the swatch is
 * a filled circle, an icon, a picture or a two-color gradient circle, and most types get a stroke
 * ring around it whose color follows night mode. setTextColorParam stores the item and builds the
 * gradient. onSizeChanged records the size, lays out three centered squares and calls
 * setTextColorParam again so the gradient spans the new size. onDraw reads everything from the
 * stored item, so a non-null item must be set before the first draw.
 */
package com.vivo.smartshot.edit.word;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.vivo.smartshot.edit.BitmapUtils;
import com.vivo.smartshot.utils.NightModeManager;

import color.ColorItem;

public class ScaleTextColorView extends View {
    private int viewHeight;
    private int viewWidth;
    private Paint paint;
    /**
     * Replaced in init by a resource dimension; it is also added to the ring radius.
     */
    private int strokeWidth = 2;
    ViewGroup parentGroup;
    private ColorItem textParam;
    private RectF textRect;
    private int backgroundRes;
    private int iconSize;
    private Context context;
    private int glowWidth;
    private int innerSize;
    private int outerSize;
    private int innerGap;
    private RectF bitmapRect;
    private int circleSize;
    private int bitmapSize;
    /**
     * Anti-aliased paint used only for the type 2 icon.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF innerBitmapRect;
    private int normalColorDark;
    private int selectedColorLight;
    private int normalColorLight;
    private int selectedColorDark;
    private int[] gradientColors;
    /**
     * Built only for type 5 items with at least two colors; it stays null until one arrives, and
     * onDraw then falls back to the item's plain color.
     */
    private LinearGradient gradient;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   属性
     * @param type    类型
     */
    public ScaleTextColorView(Context context, @Nullable AttributeSet attrs, int type) {
        super(context, attrs, type);
        init(context);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   属性
     */
    public ScaleTextColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 设置颜色参数，渐变类型时创建渐变着色器
     */
    public void setTextColorParam(ColorItem textColor) {
        this.textParam = textColor;
        // Only type 5 needs a shader; other types are drawn from the item's color and icon in
        // onDraw.
        if (this.textParam != null && this.textParam.getType() == 5) {
            if (this.textParam.getColors() != null && this.textParam.getColors().length >= 2) {
                // The gradient spans the view size known at call time and is rebuilt when
                // onSizeChanged runs. Only the first two colors are used.
                // Fewer than two colors leaves any earlier gradient in place.
                gradient = new LinearGradient(0, 0, viewWidth, viewHeight, textParam.getColors()[0], this.textParam.getColors()[1], Shader.TileMode.REPEAT);
            }
        }
        // Redraws even when the item is null or not a gradient, so a change of type shows at once.
        invalidate();
    }

    /**
     * Loads pixel sizes and ring colors once. The three rectangles are allocated here but only get
     * bounds in onSizeChanged, so they are empty before the first layout.
     */
    private void init(Context context) {
        this.context = context;
        paint = new Paint();
        strokeWidth = context.getResources().getDimensionPixelOffset(2131165968);
        iconSize = context.getResources().getDimensionPixelOffset(2131165971);
        glowWidth = context.getResources().getDimensionPixelOffset(2131165973);
        innerSize = context.getResources().getDimensionPixelOffset(2131165976);
        outerSize = context.getResources().getDimensionPixelOffset(2131165975);
        innerGap = context.getResources().getDimensionPixelOffset(2131165974);
        selectedColorDark = context.getResources().getColor(2131099987);
        normalColorLight = context.getResources().getColor(2131099996);
        selectedColorLight = context.getResources().getColor(2131099995);
        normalColorDark = context.getResources().getColor(2131099997);
        textRect = new RectF();
        bitmapRect = new RectF();
        innerBitmapRect = new RectF();
        circleSize = context.getResources().getDimensionPixelOffset(2131165970);
        bitmapSize = context.getResources().getDimensionPixelOffset(2131165969);
        gradientColors = new int[]{
                context.getResources().getColor(2131099988),
                context.getResources().getColor(2131099989),
                context.getResources().getColor(2131099990),
                context.getResources().getColor(2131099991),
                context.getResources().getColor(2131099992),
                context.getResources().getColor(2131099993),
                context.getResources().getColor(2131099994)};
        backgroundRes = 2131231232;
        parentGroup = (ViewGroup) getParent();
    }

    /**
     * Uses radius circleSize/2 + strokeWidth/2 so the stroke's inner edge meets the swatch edge.
     * For example, circleSize 40 and strokeWidth 4 give radius 22, and the stroke covers 20 to 24.
     */
    private void drawSelectionRing(Canvas canvas, int color, int type) {
        boolean isNightMode = NightModeManager.getInstance().isNightModeUsed(getContext());

        // Type 3 always gets the normal color for the mode. Otherwise a black swatch in night mode
        // gets selectedColorLight, a white swatch in day mode gets selectedColorDark, and every
        // other color gets the normal color for the mode.
        int colorValue = type == 3 ? (isNightMode ? normalColorDark : normalColorLight) :
                (isNightMode ? (color == Color.BLACK ? selectedColorLight : normalColorDark) :
                        (color == Color.WHITE ? selectedColorDark : normalColorLight));
        paint.setColor(colorValue);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, circleSize / 2 + strokeWidth / 2, paint);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        NightModeManager.resetNightMode(canvas);
        int type = textParam.getType();
        int bitmapRes = textParam.getIconRes();
        int color = textParam.getColor();
        int[] colors = textParam.getColors();
        boolean selected = textParam.isSelected();

        // 抗锯齿，设置画笔
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);

        switch (type) {
            case 2:
                // Type 2 is a solid circle; its icon is drawn only while the item is not selected.
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, circleSize / 2, paint);
                if (!selected) {
                    Bitmap bitmap = BitmapUtils.loadBitmap(context, bitmapRes);
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, null, textRect, bitmapPaint);
                    }
                }
                break;
            case 3:
                paint.setColor(color);
                // Type 3 draws its bitmap into innerBitmapRect, which is circleSize wide.
                Bitmap bitmap = BitmapUtils.loadBitmap(context, bitmapRes);
                if (selected) {
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, null, innerBitmapRect, paint);
                    }
                    // When selected, a white disc and then a smaller disc in the item color are
                    // drawn over the bitmap, which leaves a white band innerGap wide. For example,
                    // innerSize 20 and innerGap 3 give a white radius of 10 and a colored radius
                    // of 7.
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(viewWidth / 2, viewHeight / 2, innerSize / 2, paint);
                    paint.setColor(color);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(viewWidth / 2, viewHeight / 2, innerSize / 2 - innerGap, paint);
                } else {
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, null, innerBitmapRect, paint);
                    }
                }
                break;
            case 4:
                // Type 4 is a picture in bitmapRect, with no circle under it.
                Bitmap picBitmap = BitmapUtils.loadBitmap(context, bitmapRes);
                if (picBitmap != null) {
                    canvas.drawBitmap(picBitmap, null, bitmapRect, paint);
                }
                break;
            case 1:
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, circleSize / 2, paint);
                break;
            case 5:
                // Without a gradient the circle is drawn in the item's single color.
                if (gradient != null) {
                    paint.setColor(colors[0]);
                    paint.setShader(gradient);
                }
                canvas.drawCircle(viewWidth / 2.0f, viewHeight / 2.0f, circleSize / 2.0f, paint);
                // Types 5 return here, so they get no ring; types 1 to 4 and unknown types fall
                // through to drawSelectionRing whether selected or not.
                paint.setShader(null);
                // 渐变类型不绘制选中圈
                return;
            default:
                break;
        }
        drawSelectionRing(canvas, color, type);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
        // All three squares use w on both axes, so they are centered only when the view is square.
        // For example, w 60 and iconSize 24 give bounds 18 to 42.
        textRect.set((w - iconSize) / 2, (w - iconSize) / 2, (w + iconSize) / 2, (w + iconSize) / 2);
        bitmapRect.set((viewWidth - bitmapSize) / 2, (viewWidth - bitmapSize) / 2, (viewWidth + bitmapSize) / 2, (viewWidth + bitmapSize) / 2);
        innerBitmapRect.set((viewWidth - circleSize) / 2, (viewWidth - circleSize) / 2, (viewWidth + circleSize) / 2, (viewWidth + circleSize) / 2);
        // Rebuilds the gradient so it runs corner to corner over the new size.
        setTextColorParam(textParam);
    }


}
