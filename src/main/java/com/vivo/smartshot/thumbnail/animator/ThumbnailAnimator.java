package com.vivo.smartshot.thumbnail.animator;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vivo.smartshot.R;
import com.vivo.smartshot.thumbnail.ThumbnailView;

import app.fensabex.util.ShotUtils;
import screenshot.ui.AnimatorProvider;
import screenshot.ui.ThumbnailHolder;

/**
 * Provides the thumbnail animation through {@link SimpleDropAnimator}.
 */
public final class ThumbnailAnimator implements AnimatorProvider {
	private final Context context;
	private final ViewGroup parentView;
	private final ThumbnailView thumbnailView;
	private final ImageView startImage;
	private final ImageView endImage;
	private final SimpleDropAnimator animationController;

	/**
	 * Looks up the thumbnail views inside the parent view.
	 *
	 * @param context    used for dimension conversion
	 * @param parentView the view holding the thumbnail views
	 */
	public ThumbnailAnimator(Context context, ViewGroup parentView) {
		this.context = context;
		this.parentView = parentView;
		// All three ids must exist under parentView, because the views go to ThumbnailHolder
		// unchecked.
		this.thumbnailView = parentView.findViewById(R.id.iv_screenshot_thumbnail);
		this.startImage = parentView.findViewById(R.id.start);
		this.endImage = parentView.findViewById(R.id.end);
		// endImage is passed before startImage.
		this.animationController =
				new SimpleDropAnimator(context, new ThumbnailHolder(parentView, thumbnailView, endImage, startImage));
	}

	@Override
	public Animator createAnimator() {
		return animationController.createAnimator();
	}

	/**
	 * Resets the views and the thumbnail border.
	 */
	public void resetBorder() {
		// Alpha 0 hides the border while its white color and 3 dp width stay set for the next
		// draw.
		animationController.resetViews();
		thumbnailView.resetPaints();
		thumbnailView.setBorderAlpha(0);
		thumbnailView.setBorderColor(Color.WHITE);
		thumbnailView.setBorderWidth(ShotUtils.dpToPx(context, 3.0F));
	}

	/**
	 * Passes the point to the drop animator.
	 *
	 * @param screenSize The size of the screen
	 */
	public final void setPosition(Point screenSize) {
		animationController.setScreenSize(screenSize);
	}
}
