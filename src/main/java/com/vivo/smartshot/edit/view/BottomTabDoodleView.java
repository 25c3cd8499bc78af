/*
 * Doodle bottom tab: it inflates its own panel, then restores the slider width and swatch color
 * from doodle-specific preference keys, and sends swatch clicks to selectColor.
 */
package com.vivo.smartshot.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.vivo.smartshot.R;
import com.vivo.smartshot.utils.LogUtils2;

public class BottomTabDoodleView extends BaseBottomTab {

    public BottomTabDoodleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTabDoodleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LogUtils2.debug("BottomTabDoodleView", "BottomTabDoodleView init.");
        // rootView must be assigned before the loads below, because their posted setup code looks
        // views up through it.
        rootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_attribute_panel_doodle_bottom_tab, this, true);
        loadPaintWidthAsync(context, "key_edit_doodle_paint_width");
        initColorPicker(context, "key_edit_doodle_color");
    }

    @Override
    public void onClick(View v) {
        selectColor(v);
    }
}
