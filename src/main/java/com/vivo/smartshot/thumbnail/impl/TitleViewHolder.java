package com.vivo.smartshot.thumbnail.impl;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.smartshot.R;

import screenshot.ui.ScreenshotViewHolder;

/**
 * Caches the share title view. It is null if rootView lacks the id.
 */
public final class TitleViewHolder extends ScreenshotViewHolder {
	private final TextView titleView;

	public TitleViewHolder(FrameLayout rootView) {
		super(rootView);
		this.titleView = rootView.findViewById(R.id.tv_screenshot_share_title);
	}

	public final TextView getTitleView() {
		return titleView;
	}
}
