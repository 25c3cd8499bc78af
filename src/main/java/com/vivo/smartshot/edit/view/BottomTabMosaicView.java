/*
 * Mosaic bottom tab: a width slider plus a style list made of two fixed leading icons followed by
 * every mosaic style. loadMosaicList reads the saved style on the background pool, then on the
 * main thread builds the adapter, marks the saved style and attaches both listeners. Until that
 * posted step runs, the adapter is null.
 */
package com.vivo.smartshot.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import app.editor.adapter.EditBottomAdapter;

import com.vivo.smartshot.R;
import com.vivo.smartshot.editor.Mosaic;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import prefs.FensaBexPrefs;

public class BottomTabMosaicView extends BaseBottomTab {

    /**
     * Styles in list order; the saved style's index in this array becomes the adapter's selected
     * position, with Grey at index 0 as the default.
     */
    public static final Mosaic[] mosaics = {Mosaic.Grey, Mosaic.EraseColor, Mosaic.Pixel, Mosaic.Starlight, Mosaic.Diamond, Mosaic.WhiteHeart, Mosaic.Fish, Mosaic.Cat, Mosaic.GreenWithFlowers, Mosaic.GreenLeaf};

    public BottomTabMosaicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTabMosaicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LogUtils2.debug("BottomTabMosaicView", "BottomTabMosaicView init.");
        rootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_attribute_panel_mosaic_bottom_tab, this, true);
        recyclerView = rootView.findViewById(R.id.rv_tool_items);
        loadPaintWidthAsync(context, "key_edit_mosaic_paint_width");
    }

    /**
     * Does nothing while the adapter is null, so a listener passed before populateMosaics runs is
     * lost; populateMosaics calls this again itself.
     */
    public void setSmartMosaicOnClickListener(EditBottomAdapter.OnSelectListener onSelectListener) {
        if (adapter != null) {
            adapter.setSelectListener(onSelectListener);
        }
    }

    public void loadMosaicList(Context context, EditBottomAdapter.OnItemSelectedListener styleChangedListener, EditBottomAdapter.OnSelectListener listener) {
        // The list starts with the setting and smart icons; populateMosaics appends the style
        // icons after them.
        final List list = new ArrayList();
        list.add(R.drawable.ic_mosaic_seting_n);
        list.add(R.drawable.ic_mosaic_smart_n);
        ThreadPoolUtils.getSingleThreadPool().execute(() -> restoreMosaicSelection(context, list, styleChangedListener, listener));
    }

    private void restoreMosaicSelection(Context context, List list, EditBottomAdapter.OnItemSelectedListener styleChangedListener, EditBottomAdapter.OnSelectListener listener) {
        // With no saved type the default is Grey.
        String mosaicType = FensaBexPrefs.getString2(context, "key_edit_mosaic_type", Mosaic.Grey.name());
        handler.post(() -> populateMosaics(list, mosaicType, styleChangedListener, listener));
    }

    private void populateMosaics(List list, String mosaicType, EditBottomAdapter.OnItemSelectedListener styleChangedListener, EditBottomAdapter.OnSelectListener listener) {
        // Index into mosaics, not into the list: a saved "Pixel" gives 2. An unknown name keeps 0.
        int selectedIndex = 0;
        for (int i = 0; i < mosaics.length; i++) {
            list.add(mosaics[i].getResId());
            if (mosaics[i].name().equals(mosaicType)) {
                selectedIndex = i;
            }
        }
        // Both listeners are attached only after this call creates the adapter, because each
        // setter skips a null adapter.
        setupRecyclerView(getContext(), rootView, list, 2, selectedIndex);
        setPainterStyleChangedListener(styleChangedListener);
        setSmartMosaicOnClickListener(listener);
    }
}
