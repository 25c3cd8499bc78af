/*
 * Holds a view together with the geometry and tuning numbers used to animate it. These are its
 * size and corner radius, inner, outer and hot-spot rectangles, scale, alpha, move and follow
 * coefficients, and an optional scene and parent view. The view's alpha and translation are
 * captured once at construction and read back through the origin getters. The translation, scale
 * and alpha setters write straight to the view. Instances sort by their hot-spot rectangle, edge
 * by edge.
 */
package com.vivo.widget.hover.view;

import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.base.Scene;

public class TargetView implements Comparable<TargetView> {
    private int height;
    private final View target;
    private int width;
    /**
     * This is either the view's alpha at construction or the value passed in, and it is never
     * updated afterwards.
     */
    private final float originAlpha;
    /**
     * Each of the three rectangles is created once and overwritten in place by its setter. Its
     * getter returns that same object, so a caller editing it changes this target's state.
     */
    private final Rect innerRect = new Rect();
    private int radius;
    private final Rect outerRect = new Rect();
    private final Rect hotSpot = new Rect();
    private Scene scene;
    private View parent;
    /**
     * The defaults below are kept until a setter replaces them; this class only stores them and
     * never applies them to the view.
     */
    private float moveCoefficientX = 0.05f;
    private float moveCoefficientY = 0.05f;
    /**
     * Both translations are captured at construction and stay fixed for the object's lifetime.
     */
    private final float originTranslationX;
    private final float originTranslationY;
    private float scaleCoefficient = 1.08f;
    private float alphaCoefficient = 0.3f;
    private float followParam1 = 1.5f;
    private float followParam2 = 1100f;

    /**
     * This constructor reads alpha and translation from the view, so the view must not be null.
     * Width, height and radius stay 0, and scene and parent stay null.
     */
    public TargetView(View target) {
        this.target = target;
        originAlpha = target.getAlpha();
        originTranslationX = target.getTranslationX();
        originTranslationY = target.getTranslationY();
    }

    public TargetView(View target, int width, int height, int radius) {
        this.target = target;
        this.width = width;
        this.height = height;
        this.radius = radius;
        originAlpha = target.getAlpha();
        originTranslationX = target.getTranslationX();
        originTranslationY = target.getTranslationY();
    }

    public TargetView(View target, int width, int height, int radius, Scene scene, View parent) {
        this.target = target;
        this.width = width;
        this.height = height;
        this.radius = radius;
        originAlpha = target.getAlpha();
        this.scene = scene;
        this.parent = parent;
        originTranslationX = target.getTranslationX();
        originTranslationY = target.getTranslationY();
    }

    /**
     * The given alpha becomes originAlpha in place of the view's current alpha; translation is
     * still read from the view.
     */
    public TargetView(View target, int width, int height, int radius, float originAlpha) {
        this.target = target;
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.originAlpha = originAlpha;
        originTranslationX = target.getTranslationX();
        originTranslationY = target.getTranslationY();
    }

    public TargetView(View target, int width, int height, int radius, float originAlpha, Scene scene, View parent) {
        this.target = target;
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.originAlpha = originAlpha;
        this.scene = scene;
        this.parent = parent;
        originTranslationX = target.getTranslationX();
        originTranslationY = target.getTranslationY();
    }

    /**
     * Only the view changes; originTranslationX keeps its captured value.
     */
    public void setTranslationX(float translationX) {
        if (target != null) {
            target.setTranslationX(translationX);
        }
    }

    public void setTranslationY(float translationY) {
        if (target != null) {
            target.setTranslationY(translationY);
        }
    }

    /**
     * The same factor is applied to both axes.
     */
    public void setScale(float scale) {
        if (target != null) {
            target.setScaleX(scale);
            target.setScaleY(scale);
        }
    }

    public void setAlpha(float alpha) {
        if (target != null) {
            target.setAlpha(alpha);
        }
    }

    /**
     * Only the stored number changes; the view's layout is not touched.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public View getTargetView() {
        return target;
    }

    public float getOriginAlpha() {
        return originAlpha;
    }

    public View getParent() {
        return parent;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRadius() {
        return radius;
    }

    public Scene getScene() {
        return scene;
    }

    public float getMoveCoefficientX() {
        return moveCoefficientX;
    }

    public void setMoveCoefficientX(float moveCoefficientX) {
        this.moveCoefficientX = moveCoefficientX;
    }

    public float getMoveCoefficientY() {
        return moveCoefficientY;
    }

    public void setMoveCoefficientY(float moveCoefficientY) {
        this.moveCoefficientY = moveCoefficientY;
    }

    public float getScaleCoefficient() {
        return scaleCoefficient;
    }

    public void setScaleCoefficient(float scaleCoefficient) {
        this.scaleCoefficient = scaleCoefficient;
    }

    public float getAlphaCoefficient() {
        return alphaCoefficient;
    }

    public void setAlphaCoefficient(float alphaCoefficient) {
        this.alphaCoefficient = alphaCoefficient;
    }

    public float getOriginTranslationX() {
        return originTranslationX;
    }

    public float getOriginTranslationY() {
        return originTranslationY;
    }

    public float getFollowParam1() {
        return followParam1;
    }

    public void setFollowParam1(float followParam1) {
        this.followParam1 = followParam1;
    }

    public float getFollowParam2() {
        return followParam2;
    }

    public void setFollowParam2(float followParam2) {
        this.followParam2 = followParam2;
    }

    public void setInnerRect(int left, int top, int right, int bottom) {
        innerRect.set(left, top, right, bottom);
    }

    public Rect getInnerRect() {
        return innerRect;
    }

    public void setOuterRect(int left, int top, int right, int bottom) {
        outerRect.set(left, top, right, bottom);
    }

    public Rect getOuterRect() {
        return outerRect;
    }

    public void setHotSpot(int left, int top, int right, int bottom) {
        hotSpot.set(left, top, right, bottom);
    }

    public Rect getHotSpot() {
        return hotSpot;
    }

    /**
     * Orders by hot-spot left, then right, top and bottom, returning the first non-zero
     * difference. For example, lefts of 10 and 4 give 6, so this target sorts after. Equal hot
     * spots compare as 0 even when the views differ.
     */
    @Override
    public int compareTo(TargetView o) {
        int leftDiff = hotSpot.left - o.getHotSpot().left;
        if (leftDiff != 0) {
            return leftDiff;
        }
        int rightDiff = hotSpot.right - o.getHotSpot().right;
        if (rightDiff != 0) {
            return rightDiff;
        }
        int topDiff = hotSpot.top - o.getHotSpot().top;
        if (topDiff != 0) {
            return topDiff;
        }
        return hotSpot.bottom - o.getHotSpot().bottom;
    }
}
