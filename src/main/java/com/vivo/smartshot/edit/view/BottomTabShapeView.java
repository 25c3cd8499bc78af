/*
 * Shape bottom tab: a width slider, color swatches and a shape list restored from shape-specific
 * preference keys. loadShapeList reads the saved shape off the UI thread and builds the list on
 * the main thread. applyOverlay later copies an existing overlay's shape, color and width back
 * into the panel and saves the shape and width.
 */
package com.vivo.smartshot.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import app.editor.adapter.EditBottomAdapter;

import com.torviria.widget.vgearseekbar.VProgressSeekbarCompat;
import com.vivo.smartshot.R;
import com.vivo.smartshot.editor.PaintColor;
import com.vivo.smartshot.editor.Shape;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.ThreadPoolUtils;

import app.editor.overlay.ShapeOverlay;

import java.util.ArrayList;
import java.util.List;

import prefs.FensaBexPrefs;

public class BottomTabShapeView extends BaseBottomTab {

    /**
     * Order defines adapter positions; indexOfShape and the saved-selection restore both rely on
     * it.
     */
    public static final Shape[] shapes = {Shape.Rectangle, Shape.Round, Shape.Circle, Shape.Triangle, Shape.Star, Shape.Line, Shape.Arrow};

    public BottomTabShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTabShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LogUtils2.debug("BottomTabShapeView", "BottomTabShapeView init.");
        rootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_attribute_panel_shape_bottom_tab, this, true);
        loadPaintWidthAsync(context, "key_edit_shape_paint_width");
        initColorPicker(context, "key_edit_shape_color");
    }

    public void loadShapeList(Context context, EditBottomAdapter.OnItemSelectedListener styleChangedListener) {
        ThreadPoolUtils.getSingleThreadPool().execute(() -> restoreShapeSelection(context, styleChangedListener));
    }

    private void restoreShapeSelection(Context context, EditBottomAdapter.OnItemSelectedListener styleChangedListener) {
        String shapeType = FensaBexPrefs.getString2(context, "key_edit_shape_type", Shape.Rectangle.name());
        handler.post(() -> populateShapes(shapeType, context, styleChangedListener));
    }

    private void populateShapes(String shapeType, Context context, EditBottomAdapter.OnItemSelectedListener styleChangedListener) {
        // A saved name that matches no shape leaves Rectangle, at index 0, selected.
        int selectedIndex = 0;
        List list = new ArrayList();
        for (int i = 0; i < shapes.length; i++) {
            list.add(shapes[i].getResId());
            if (shapes[i].name().equals(shapeType)) {
                selectedIndex = i;
            }
        }
        setupRecyclerView(context, rootView, list, 4, selectedIndex);
        setPainterStyleChangedListener(styleChangedListener);
    }

    @Override
    public void onClick(View v) {
        selectColor(v);
    }

    /**
     * Changes nothing and returns false when the overlay's shape is not listed or its color
     * matches no palette entry exactly. It needs loadShapeList's posted setup to have run, since
     * it uses adapter directly.
     */
    public boolean applyOverlay(ShapeOverlay shapeOverlay) {
        int shapeIndex = indexOfShape(shapeOverlay.getShape());
        if (shapeIndex == -1) {
            LogUtils2.debug("BottomTabShapeView", "applyOverlay: error shapeIndex");
            return false;
        }
        PaintColor paintColor = findPaintColor(shapeOverlay.getColor());
        if (paintColor == null) {
            LogUtils2.debug("BottomTabShapeView", "applyOverlay: error paintColor");
            return false;
        }
        adapter.setSelectedPosition(shapeIndex);
        adapter.notifyDataSetChanged();
        // Also notifies colorChangedListener and saves the color, unless that swatch is already
        // selected.
        selectColor(rootView.findViewById(paintColor.getViewId()));
        VProgressSeekbarCompat seekBar = rootView.findViewById(R.id.seekBar);
        PaintWidthChangedListener listener = widthChangedListener;
        // Detach the listener so restoring the width does not report a user change
        setPaintWidthChangedListener(null);
        // The slider value is truncated to int, so 42.9 shows as 42.
        seekBar.setProgress((int) shapeOverlay.getSliderValue());
        setPaintWidthChangedListener(listener);
        // Color was already saved by selectColor; only shape and width are written here.
        ThreadPoolUtils.getSingleThreadPool().execute(() -> {
            FensaBexPrefs.putString2(getContext(), "key_edit_shape_type", shapeOverlay.getShape().name());
            FensaBexPrefs.putFloat2(getContext(), "key_edit_shape_paint_width", seekBar.getProgress());
        });
        return true;
    }

    /**
     * Identity comparison against the shapes array; -1 means the shape is not offered in this tab.
     */
    private int indexOfShape(Shape shape) {
        for (int i = 0; i < shapes.length; i++) {
            if (shapes[i] == shape) {
                return i;
            }
        }
        return -1;
    }
}
