/*
 * Looks up the tip text, the selector view and the notice view inside the given root layout once,
 * at construction, and hands them out through getters. The same root is also passed to
 * ScreenshotViewHolder.
 */
package com.vivo.smartshot.thumbnail.impl;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.smartshot.R;
import com.vivo.smartshot.thumbnail.ShotSelectorView;

import screenshot.ui.ScreenshotViewHolder;

public final class ShotSelectorViewHolder extends ScreenshotViewHolder {
	private final TextView tipView;
	private final ShotSelectorView selectorView;
	private final View noticeView;

	/**
	 * findViewById returns null for an id that is absent from the layout, so any getter here can
	 * return null.
	 */
	public ShotSelectorViewHolder(FrameLayout rootView) {
		super(rootView);
		this.tipView = rootView.findViewById(R.id.tv_shot_selector_tip);
		this.selectorView = rootView.findViewById(R.id.ssv_shot_selector);
		this.noticeView = rootView.findViewById(R.id.screenshot_notice);
	}

	public final TextView getTipView() {
		return tipView;
	}

	public final ShotSelectorView getSelectorView() {
		return selectorView;
	}

	public final View getNoticeView() {
		return noticeView;
	}
}
