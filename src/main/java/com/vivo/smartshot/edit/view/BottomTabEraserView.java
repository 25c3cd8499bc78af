/*
 * Eraser bottom tab with only a width slider, restored from its own preference key; it sets up no
 * color swatches and keeps the base no-op onClick.
 */
package com.vivo.smartshot.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.vivo.smartshot.R;
import com.vivo.smartshot.utils.LogUtils2;

public class BottomTabEraserView extends BaseBottomTab {

    public BottomTabEraserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTabEraserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LogUtils2.debug("BottomTabEraserView", "BottomTabEraserView init.");
        // Assigned before loadPaintWidthAsync, whose posted setup finds the slider through
        // rootView.
        rootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_attribute_panel_eraser_bottom_tab, this, true);
        loadPaintWidthAsync(context, "key_edit_eraser_paint_width");
    }
}
