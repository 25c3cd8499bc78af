// Stand-in for com.torviria.widget.recyclerview.VRecyclerView, the list of the vendor UI-component library
// (absent here; its one-letter methods are the obfuscated names the code calls). It is an AndroidX
// RecyclerView. Only the members the code calls are here.
package com.torviria.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class VRecyclerView extends RecyclerView {
    private static final long HIGHLIGHT_MILLIS = 1000;

    public VRecyclerView(Context context) {
        super(context);
    }

    public VRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Scrolls back to the first item, smoothly when smooth is true. */
    public void o(boolean smooth) {
        if (smooth) {
            smoothScrollToPosition(0);
        } else {
            scrollToPosition(0);
        }
    }

    /** Scrolls the item at position to offset pixels from the top. */
    public void q(int position, int offset) {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        } else {
            scrollToPosition(position);
        }
    }

    /** Highlights the item at position: it is shown pressed for a moment once laid out. */
    public void k(int position) {
        post(() -> {
            ViewHolder holder = findViewHolderForAdapterPosition(position);
            if (holder != null) {
                View item = holder.itemView;
                item.setPressed(true);
                item.postDelayed(() -> item.setPressed(false), HIGHLIGHT_MILLIS);
            }
        });
    }
}
