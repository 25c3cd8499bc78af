/*
 * Finds the share title text and the share button in the root layout once, at construction, and
 * exposes them through getters. The root is also passed to ScreenshotViewHolder.
 */
package com.vivo.smartshot.thumbnail.impl;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.smartshot.R;

import screenshot.ui.ScreenshotViewHolder;

public final class TitleViewHolder extends ScreenshotViewHolder {
	private final TextView titleView;
	private final View shareButton;

	public TitleViewHolder(FrameLayout rootView) {
		super(rootView);
		this.titleView = rootView.findViewById(R.id.tv_screenshot_share_title);
		this.shareButton = rootView.findViewById(R.id.thumbnail_share_button);
	}

	public final TextView getTitleView() {
		return titleView;
	}

	public final View getShareButton() {
		return shareButton;
	}
}
