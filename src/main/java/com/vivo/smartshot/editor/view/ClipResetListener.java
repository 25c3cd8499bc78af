/*
 * Animator listener that clears the clip bounds of an AttributePanelLayout when an animation ends
 * or is cancelled, so the panel is not left clipped either way.
 */
package com.vivo.smartshot.editor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * 清除裁剪区域
 */
public final class ClipResetListener extends AnimatorListenerAdapter {

    final AttributePanelLayout panel;

    ClipResetListener(AttributePanelLayout panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        panel.setClipBounds(null);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        panel.setClipBounds(null);
    }
}
