/*
 * Runnable posted after the toolbar recycler stops scrolling; it adds the recycler's current
 * children as hover targets through the listener's hover effect and then refreshes their
 * positions.
 */
package com.vivo.smartshot.quavito.view;

import com.vivo.widget.hover.scene.HorizontalScene;

class HoverUpdateTask implements Runnable {
    final ScrollHideListener listener;

    HoverUpdateTask(ScrollHideListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ScrollHideListener scrollListener = this.listener;
        // Uses the same scene and the 60, 60, 8 arguments as setupHoverEffect, so children that
        // scroll into view get the same hover settings.
        scrollListener.hoverEffect.updateHoverTargets(scrollListener.homeView.recyclerView, new HorizontalScene(340L, 0.01F, 0.01F, 0.01F, 0.01F), 60, 60, 8);
        scrollListener = this.listener;
        scrollListener.hoverEffect.updateTargetsPosition(scrollListener.homeView.recyclerView);
    }
}
