/*
 * Binds a RecyclerView to a ColorPaletteAdapter filled with the default palette, laid out
 * horizontally and, on request, unscrollable. The adapter reports a click as an index, which is
 * resolved to the ColorItem at that position and passed to the select listener if one is set.
 */
package com.vivo.smartshot.editor.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import color.ColorItem;
import color.ColorPalette;
import color.ColorPaletteAdapter;

import java.util.List;
import java.util.function.Consumer;

/**
 * 框架选择器。
 *
 */
public final class FrameSelector {

    private final List items;
    private final ColorPaletteAdapter adapter;
    private Consumer<ColorItem> selectListener;

    public FrameSelector(Context context, RecyclerView list, boolean enableScroll) {
        this.items = ColorPalette.createDefaultPalette(context);
        this.adapter = new ColorPaletteAdapter(context);
        adapter.setItems(items);
        // The lambda reads selectListener at click time, so a listener set after construction
        // still gets clicks; with none set, clicks are ignored.
        adapter.setListener(index -> {
            final ColorItem item = (ColorItem) items.get(index);
            if (selectListener != null) {
                selectListener.accept(item);
            }
        });
        if (enableScroll) {
            list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        } else {
            list.setLayoutManager(new DisableScrollLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
        list.setAdapter(adapter);
    }

    /**
     * 选中对应位置
     *
     * @param position 位置
     */
    public final void selectPosition(int position) {
        // Moves the highlight and redraws every row, without calling the select listener.
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置选择器的监听
     *
     * @param selectListener 选择回调
     */
    public final void setSelectListener(Consumer<ColorItem> selectListener) {
        this.selectListener = selectListener;
    }

}
