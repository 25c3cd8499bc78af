/*
 * LinearLayoutManager that reports no scrolling on either axis, so a RecyclerView using it lays
 * items out in a line but never scrolls; FrameSelector uses it when scrolling is disabled.
 */
package com.vivo.smartshot.editor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class DisableScrollLayoutManager extends LinearLayoutManager {

    public DisableScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public DisableScrollLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

}
