package com.vivo.smartshot.thumbnail;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The shot's image in a thumbnail window. Behind the image it fills a background colour, and on
 * top it draws a cover (rounded corners in the window's background colour) and a border. The
 * cover, border and image ("stuff") each have their own alpha, so animators can fade them apart.
 * A change of orientation is reported to the listener, which discards the thumbnail.
 */
public class ThumbnailView extends ImageView {

    public interface OrientationListener {
        void onOrientationChanged(int orientation);
    }

    private static final float CORNER_RADIUS_DP = 8f;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint();
    private final Path coverPath = new Path();
    private final RectF bounds = new RectF();
    private float coverAlpha;
    private float stuffAlpha = 1f;
    private int bgColor;
    private int orientation;
    private int compensateLen;
    private boolean simpleAnimator;
    private View iconView;
    private OrientationListener orientationListener;

    public ThumbnailView(Context context) {
        this(context, null);
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        orientation = context.getResources().getConfiguration().orientation;
        resetPaints();
    }

    /**
     * Default paints: a white border 2 dp wide, fully opaque, and a black cover.
     */
    public void resetPaints() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        borderPaint.setAlpha(255);
        coverPaint.setStyle(Paint.Style.FILL);
        coverPaint.setColor(Color.BLACK);
        invalidate();
    }

    public void resetPivot() {
        setPivotX(getWidth() / 2f);
        setPivotY(getHeight() / 2f);
    }

    /**
     * Back to an untransformed, fully visible view with no cover.
     */
    public void resetState() {
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0f);
        setTranslationY(0f);
        setAlpha(1f);
        coverAlpha = 0f;
        stuffAlpha = 1f;
        invalidate();
    }

    public void setAllAlpha(float alpha) {
        setBorderAlpha((int) (255 * alpha));
        coverAlpha = alpha;
        stuffAlpha = alpha;
        if (iconView != null) {
            iconView.setAlpha(alpha);
        }
        invalidate();
    }

    public void setBorderAlpha(int alpha) {
        borderPaint.setAlpha(alpha);
        invalidate();
    }

    public void setBorderColor(int color) {
        int alpha = borderPaint.getAlpha();
        borderPaint.setColor(color);
        borderPaint.setAlpha(alpha);
        invalidate();
    }

    public void setBorderWidth(float width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public float getCoverAlpha() {
        return coverAlpha;
    }

    public void setCoverAlpha(float alpha) {
        coverAlpha = alpha;
        invalidate();
    }

    public void setStuffAlpha(float alpha) {
        stuffAlpha = alpha;
        invalidate();
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setOnOrientationChangeListener(OrientationListener listener) {
        orientationListener = listener;
    }

    /**
     * Pixels by which the border is pulled inside the image (1 for screen recordings, whose frame
     * has an extra edge row).
     */
    public void setCompensateLen(int len) {
        compensateLen = len;
        invalidate();
    }

    /**
     * While a simple (drop) animation runs, no cover is drawn.
     */
    public void setSimpleAnimator(boolean simple) {
        simpleAnimator = simple;
        invalidate();
    }

    /**
     * A view (the shot-type icon) that fades together with the thumbnail.
     */
    public void setIconView(View view) {
        iconView = view;
    }

    /**
     * A drag shadow has the thumbnail's size on screen and is held at its centre.
     */
    public void provideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        int width = Math.max(1, (int) (getWidth() * getScaleX()));
        int height = Math.max(1, (int) (getHeight() * getScaleY()));
        outShadowSize.set(width, height);
        outShadowTouchPoint.set(width / 2, height / 2);
    }

    public void drawShadow(Canvas canvas) {
        canvas.scale(getScaleX(), getScaleY());
        draw(canvas);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            if (orientationListener != null) {
                orientationListener.onOrientationChanged(orientation);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(compensateLen, compensateLen, getWidth() - compensateLen, getHeight() - compensateLen);
        if (bgColor != 0) {
            bgPaint.setColor(bgColor);
            canvas.drawRect(bounds, bgPaint);
        }
        int save = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), (int) (255 * stuffAlpha));
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (!simpleAnimator && coverAlpha > 0f) {
            float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
            coverPath.reset();
            coverPath.addRect(bounds, Path.Direction.CW);
            coverPath.addRoundRect(bounds, radius, radius, Path.Direction.CCW);
            coverPaint.setAlpha((int) (255 * coverAlpha));
            canvas.drawPath(coverPath, coverPaint);
        }
        float half = borderPaint.getStrokeWidth() / 2f;
        bounds.inset(half, half);
        canvas.drawRect(bounds, borderPaint);
    }
}
