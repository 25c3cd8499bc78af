/*
 * Text view that draws an underline beneath each laid-out line and animates it along with the
 * selected state. Each setSelected call starts a 300 ms set that moves the text color between the
 * unselected and selected colors, while a 0-to-1 progress raises or lowers the underline's alpha.
 * onDraw reads that progress to grow the line toward full width while selected. The underline is
 * painted transparent whenever textNum is 1, its default.
 */
package com.vivo.smartshot.edit.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import com.vivo.smartshot.R;
import com.vivo.smartshot.edit.BezierCurve;
import com.vivo.smartshot.utils.FensaBexUtil;

@SuppressLint("AppCompatCustomView")
public class PeUnderlinedTextView extends TextView {

    public int accentColor;
    public float horizontalPadding;
    /**
     * Source color whose alpha the animations scale; the underline keeps its RGB.
     */
    public int baseLineColor;
    public int unselectedColor;
    public int selectedColor;
    private Rect textBounds;
    private int underlineColor;
    private float underlineWidth;
    private Paint linePaint;
    private int underlineOffset;
    /**
     * Starts at 1, so a selected view draws the full-width line before any animation runs.
     */
    private float animProgress = 1.0F;
    private int textSizePx; // default font size in pixel(px)
    private Animator colorAnimator;
    /**
     * 16 dp, the amount by which a selected underline starts shorter than full width.
     */
    private float shrinkDistance;
    /**
     * A value of 1 forces a transparent underline in onDraw; any other value uses underlineColor.
     */
    private int textNum = 1;

    public PeUnderlinedTextView(Context context) {
        this(context, null, 0);
    }

    public PeUnderlinedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeUnderlinedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PeUnderlinedTextView, defStyleAttr, 0);
        // applyAlpha with multiplier 1 and isIncrease false scales alpha by 0, so the underline
        // starts fully transparent whatever color attribute index 1 gives; for example 0xFF000000
        // becomes 0x00000000. Attribute index 2 supplies the width.
        this.underlineColor = this.applyAlpha(1.0F, ta.getColor(1,
            this.getResources().getColor(R.color.ue_color_black)), false);
        this.underlineWidth = ta.getDimension(2,
            this.getResources().getDimension(R.dimen.te_title_underline_width));
        this.horizontalPadding = 0.0F;
        this.textSizePx = this.getResources().getDimensionPixelSize(R.dimen.pe_title_default_text_size);
        this.unselectedColor = this.getResources().getColor(R.color.text_bottom_title_unselected);
        this.selectedColor = this.getResources().getColor(R.color.text_bottom_title_selected);
        this.baseLineColor = this.getResources().getColor(R.color.ue_color_black);
        this.accentColor = this.getResources().getColor(R.color.ue_color_000000_100_origin);
        ta.recycle();
        this.textBounds = new Rect();
        this.linePaint = new Paint();
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setColor(this.underlineColor);
        this.linePaint.setStrokeWidth(this.underlineWidth);
        // horizontalPadding is 0, so onDraw's width clamp is the full view width.
        this.setPadding((int) this.horizontalPadding, 0, (int) this.horizontalPadding, 0);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension is applied as raw pixels.
        this.setTextSize(0, (float) this.textSizePx);
        this.setTypeface(Typeface.DEFAULT_BOLD);
        this.underlineOffset = this.getResources().getDimensionPixelOffset(R.dimen.divide_2);
        this.shrinkDistance = FensaBexUtil.dpToPx(this.getContext(), 16.0F);
    }

    /**
     * Keeps the RGB and rescales the source alpha by alphaMultiplier when isIncrease is true, or
     * by 1 - alphaMultiplier otherwise; the multiplier is expected within 0..1. Example: with
     * alpha 255 and multiplier 0.25, increasing gives round(0.25*255) = 64 and decreasing gives
     * round(0.75*255) = 191.
     */
    public int applyAlpha(float alphaMultiplier, int color, boolean isIncrease) {
        int alpha = Math.round((float) (color >> 24 & 255) / 255.0F * (isIncrease ? alphaMultiplier : 1.0F - alphaMultiplier) * 255.0F);
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color & 255;
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * Cancels a running transition so two sets never drive the text color at once. The text color
     * moves from unselected to selected while the underline alpha rises from 0 to baseLineColor's
     * alpha, both over 300 ms with one Bezier-path interpolator. The same progress drives onDraw's
     * shrink, so the line also grows by shrinkDistance to full width.
     */
    public void animateToSelected() {
        if (this.colorAnimator != null && this.colorAnimator.isRunning()) {
            this.colorAnimator.cancel();
        }

        PointF ea = new PointF(0.36F, 0.3F);
        PointF eb = new PointF(0.1F, 1.0F);
        Path controlPoints = BezierCurve.buildCurvePath(ea, eb);
        Interpolator colorInterpolator = new PathInterpolator(controlPoints);
        // "textColor" is resolved by property name to setTextColor(int), and ofArgb interpolates
        // the colors in ARGB space.
        ValueAnimator colorAnimator = ObjectAnimator.ofArgb(this, "textColor", new int[]{this.unselectedColor, this.selectedColor});
        ValueAnimator progressAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                PeUnderlinedTextView.this.animProgress = (Float) animation.getAnimatedValue();
                int targetColor = PeUnderlinedTextView.this.applyAlpha(PeUnderlinedTextView.this.animProgress, PeUnderlinedTextView.this.baseLineColor, true);
                PeUnderlinedTextView.this.setUnderLineColor(targetColor);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(colorInterpolator);
        animatorSet.playTogether(colorAnimator, progressAnimator);
        animatorSet.setDuration(300L);
        this.colorAnimator = animatorSet;
        animatorSet.start();
        this.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Mirror of animateToSelected: the text color goes from selected to unselected and the
     * underline alpha falls from baseLineColor's full alpha to 0. animProgress still runs from 0
     * to 1, but onDraw ignores it once the view is unselected, so the line keeps full width while
     * it fades.
     */
    public void animateToUnselected() {
        if (this.colorAnimator != null && this.colorAnimator.isRunning()) {
            this.colorAnimator.cancel();
        }

        PointF ea = new PointF(0.36F, 0.3F);
        PointF eb = new PointF(0.1F, 1.0F);
        Path controlPoints = BezierCurve.buildCurvePath(ea, eb);
        Interpolator colorInterpolator = new PathInterpolator(controlPoints);
        ValueAnimator colorAnimator = ObjectAnimator.ofArgb(this, "textColor", new int[]{this.selectedColor, this.unselectedColor});
        ValueAnimator progressAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                PeUnderlinedTextView.this.animProgress = (Float) animation.getAnimatedValue();
                int targetColor = PeUnderlinedTextView.this.applyAlpha(PeUnderlinedTextView.this.animProgress, PeUnderlinedTextView.this.baseLineColor, false);
                PeUnderlinedTextView.this.setUnderLineColor(targetColor);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(colorInterpolator);
        animatorSet.playTogether(colorAnimator, progressAnimator);
        animatorSet.setDuration(300L);
        this.colorAnimator = animatorSet;
        animatorSet.start();
        this.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public int getUnderLineColor() {
        return this.underlineColor;
    }

    public float getUnderlineWidth() {
        return this.underlineWidth;
    }

    /**
     * For each line the underline spans from the line's start offset to its end offset, capped at
     * the view width minus both paddings. The sign is kept, so right-to-left lines extend
     * leftward. It is drawn before super.onDraw so the text paints over the line.
     */
    protected void onDraw(Canvas canvas) {
        int lineCount = this.getLineCount();
        Layout layout = this.getLayout();

        for (int index = 0; index < lineCount; ++index) {
            this.getLineBounds(index, this.textBounds);
            int lineStart = layout.getLineStart(index);
            int lineEnd = layout.getLineEnd(index);
            float startOffset = layout.getPrimaryHorizontal(lineStart);
            float endOffset = layout.getSecondaryHorizontal(lineEnd);
            float lineWidth = Math.min(Math.abs(endOffset - startOffset), (float) this.getWidth() - 2.0F * this.horizontalPadding);
            lineWidth *= endOffset > startOffset ? 1.0F : -1.0F;
            if (this.textNum == 1) {
                this.linePaint.setColor(0);
            } else {
                this.linePaint.setColor(this.underlineColor);
            }

            float startX = startOffset + (float) this.getPaddingStart();
            // A selected view shortens the end by shrinkDistance * (1 - animProgress): the full 16
            // dp at progress 0, 8 dp at 0.5 and none at 1; an unselected view draws full width.
            float endX = startX + lineWidth - this.shrinkDistance * (this.isSelected() ? 1.0F - this.animProgress : 0.0F);
            // The line sits underlineOffset pixels below the bottom of the line bounds.
            canvas.drawLine(startX, (float) this.textBounds.bottom + (float) this.underlineOffset, endX, (float) this.textBounds.bottom + (float) this.underlineOffset, this.linePaint);
        }

        super.onDraw(canvas);
    }

    /**
     * Animates on every call, even when the state is unchanged, then stores the state; onDraw's
     * shrink test reads the newly stored state.
     */
    public void setSelected(boolean isSelected) {
        if (isSelected) {
            this.animateToSelected();
        } else {
            this.animateToUnselected();
        }

        super.setSelected(isSelected);
    }

    public void setTextNum(int textNum) {
        this.textNum = textNum;
    }

    /**
     * Invalidates so the next onDraw uses the new color; the progress animators call this on every
     * frame.
     */
    public void setUnderLineColor(int color) {
        this.underlineColor = color;
        this.invalidate();
    }

    public void setUnderlineWidth(float underlineWidth) {
        this.underlineWidth = underlineWidth;
        this.invalidate();
    }
}
