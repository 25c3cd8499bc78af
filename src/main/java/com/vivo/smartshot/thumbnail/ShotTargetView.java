/*
 * Draws two centered drawables divided by a pill-shaped clip: the outside drawable is painted
 * everywhere except inside the pill, and the inside drawable only within it. The pill is as wide
 * and tall as the view and shifts horizontally with sliderStart, so moving it changes which part
 * shows the inside drawable. Drawables come from XML attributes or setDrawables. Their bounds are
 * recomputed on size change and in setDrawables, and the clip path on size change and in
 * setSliderStart.
 */
package com.vivo.smartshot.thumbnail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.vivo.smartshot.R;

import kotlin.NoWhenBranchMatchedException;

public final class ShotTargetView extends View {
	private Drawable outsideDrawable;
	private Drawable insideDrawable;
	private final Path clipPath = new Path();
	private float sliderStart;
	private SelectorSizeMode selectorSizeMode = SelectorSizeMode.medium; // Default mode

	public ShotTargetView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Without a context or attributes, both drawables stay null until setDrawables supplies
		// them, and onDraw skips any null drawable.
		if (context == null) {
			return;
		}

		if (attrs == null) {
			return;
		}

		final TypedArray attrsArray = context.obtainStyledAttributes(
				attrs,
				R.styleable.ShotTargetView
		);

		// Index 0 of the styleable is read as the outside drawable and index 1 as the inside one.
		outsideDrawable = attrsArray.getDrawable(0);
		insideDrawable = attrsArray.getDrawable(1);

		// The TypedArray must be recycled after use so the framework can reuse it.
		attrsArray.recycle();
	}

	public ShotTargetView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private void setDrawableBounds(Drawable drawable, int width, int height) {
		int size;
		switch (selectorSizeMode) {
			case medium:
				size = getContext().getResources().getDimensionPixelSize(2131166097);
				break;
			case small:
				size = getContext().getResources().getDimensionPixelSize(2131166098);
				break;
			default:
				// The enum has only the two constants handled above, so this branch is reached for
				// none of them; a null mode fails earlier at the switch with a
				// NullPointerException.
				throw new NoWhenBranchMatchedException();
		}
		// Centers a square of the chosen size; for example width 200, height 80 and size 60 give
		// bounds 70,10 to 130,70.
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		drawable.setBounds(left, top, left + size, top + size);
	}

	private void updateDrawableBounds(int width, int height) {
		// Skipped while the view is unmeasured; onSizeChanged applies the bounds once a real size
		// arrives.
		if (width <= 0 || height <= 0) {
			return;
		}

		if (outsideDrawable != null) {
			setDrawableBounds(outsideDrawable, width, height);
		}

		if (insideDrawable != null) {
			setDrawableBounds(insideDrawable, width, height);
		}
	}

	private void updateClipPath(float start, int width, int height) {
		clipPath.reset();

		if (width <= 0 || height <= 0) {
			return;
		}
		// getLeft() is this view's left edge within its parent, so sliderStart is treated as a
		// parent x; left 100 and sliderStart 150 put the pill's left edge at 50.
		start -= getLeft();
		// A radius of half the height turns both ends into semicircles, e.g. height 40 gives
		// radius 20.
		float cornerRadius = height / 2f;
		clipPath.addRoundRect(start, 0f, start + width, height,
				cornerRadius, cornerRadius, Path.Direction.CW);
	}

	public final void setDrawables(int outside, int inside) {
		this.outsideDrawable = ContextCompat.getDrawable(getContext(), outside);
		this.insideDrawable = ContextCompat.getDrawable(getContext(), inside);
		// Before layout the width and height are 0, so bounds are set later by onSizeChanged.
		updateDrawableBounds(getWidth(), getHeight());
	}

	public final SelectorSizeMode getSelectorSizeMode() {
		return selectorSizeMode;
	}

	public final float getSliderStart() {
		return sliderStart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The path is empty before the first size change or when the size is zero; then only the
		// outside drawable is drawn, without clipping.
		if (clipPath.isEmpty()) {
			if (outsideDrawable != null) {
				outsideDrawable.draw(canvas);
			}
		} else {
			canvas.save();
			canvas.clipOutPath(clipPath);
			if (outsideDrawable != null) {
				outsideDrawable.draw(canvas);
			}
			canvas.restore();

			canvas.save();
			canvas.clipPath(clipPath);
			if (insideDrawable != null) {
				insideDrawable.draw(canvas);
			}
			canvas.restore();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateClipPath(sliderStart, w, h);
		updateDrawableBounds(w, h);
	}

	/**
	 * The mode is read only in setDrawableBounds, so a change takes effect at the next
	 * setDrawables call or size change.
	 */
	public final void setSelectorSizeMode(SelectorSizeMode selectorSizeMode) {
		this.selectorSizeMode = selectorSizeMode;
	}

	public final void setSliderStart(float sliderStart) {
		this.sliderStart = sliderStart;
		updateClipPath(sliderStart, getWidth(), getHeight());
	}
}
