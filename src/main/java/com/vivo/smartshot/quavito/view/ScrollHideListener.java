/*
 * Scroll listener for the toolbar recycler, installed only by the tablet hover setup. When
 * scrolling stops, it waits 500 ms and then refreshes the hover targets through a HoverUpdateTask.
 */
package com.vivo.smartshot.quavito.view;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.widget.hover.HoverEffect;

class ScrollHideListener extends RecyclerView.OnScrollListener {
    final QuaviToHomeView homeView;
    final HoverEffect hoverEffect;

    ScrollHideListener(QuaviToHomeView homeView, HoverEffect hoverEffect) {
        this.homeView = homeView;
        this.hoverEffect = hoverEffect;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // State 0 is RecyclerView.SCROLL_STATE_IDLE; the delay is posted on the home view, not on
        // the recycler.
        if (newState == 0) {
            this.homeView.postDelayed(new HoverUpdateTask(this), 500);
        }
    }
}
