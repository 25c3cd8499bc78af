/*
 * Builds the attribute panel for text and shape layers: a fill toggle, a horizontal color palette
 * and a horizontal row of frame shapes. User picks go out through three Consumer listeners and are
 * also saved to preferences on a background pool. applyOverlay pulls a selected layer's frame,
 * fill and color into the controls and saves them as the new defaults. show() reads those saved
 * defaults off the UI thread, then posts applyStyle back to the UI thread, which refreshes the
 * controls and sends a Bundle to the parent AttributePanelLayout's callback. A shape's position in
 * the row, in wordTypes and in TextOverlay.FRAME_IDS is one shared index.
 */
package com.vivo.smartshot.edit.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.adapter.EditBottomAdapter;

import app.editor.overlay.TextOverlay;

import com.vivo.smartshot.R;
import com.vivo.smartshot.editor.Word;
import com.vivo.smartshot.editor.bean.WordColor;
import com.vivo.smartshot.editor.view.AttributePanelLayout;
import com.vivo.smartshot.editor.view.DisableScrollLayoutManager;
import com.vivo.smartshot.utils.AccessibilityUtils;
import com.vivo.smartshot.utils.ThreadPoolUtils;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.NightModeManager;
import log.FensaBexLog;

import color.ColorItem;
import color.ColorPalette;
import color.ColorPaletteAdapter;

import prefs.FensaBexPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * @description: 文字和形状属性菜单界面实现
 * 1、选择形状或者文字图层，调用applyOverlay更新属性；
 * 2、调整属性后，同步属性到图层上；
 */

public class BottomTabWordView extends FrameLayout implements ShowHideable {
    private final ImageView fillToggle;
    /**
     * Holds ColorItem entries; adapter positions and onColorSelected positions index straight into
     * this list.
     */
    private final List colorItems;
    private final ColorPaletteAdapter colorAdapter;
    private final EditBottomAdapter wordAdapter;
    private Consumer fillListener;
    private Consumer colorListener;
    private Consumer wordListener;
    private static final String TAG = "BottomTabWordView";
    /**
     * The order fixes list positions: position n shows wordTypes[n]'s icon, is saved under
     * wordTypes[n]'s name and maps to TextOverlay.FRAME_IDS[n], so this array and FRAME_IDS must
     * stay aligned in length and order.
     */
    public final static Word[] wordTypes = {Word.Rectangle, Word.Round, Word.Circle, Word.Cloud, Word.Label, Word.Annotation, Word.Supplement };
    public BottomTabWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public BottomTabWordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FensaBexLog.debug(TAG, "BottomTabWordView init.");
        NightModeManager.getInstance().clearViewNightMode(this);

        // 填充内容
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.island_panel_tab_word, this, true);

        // 是否开启填充
        fillToggle = findViewById(R.id.btn_fill_color);
        // The wireframe icon differs only by language: any Chinese locale (language code "zh")
        // gets the zh drawable, and every other language gets the en one.
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            fillToggle.setImageResource(R.drawable.ic_edit_text_wireframe_zh);
        } else {
            fillToggle.setImageResource(R.drawable.ic_edit_text_wireframe_en);
        }
        fillToggle.setOnClickListener(this::onFillToggleClick);

        // 颜色选择器
        colorItems = ColorPalette.createDefaultPalette(context);
        colorAdapter = new ColorPaletteAdapter(context);
        colorAdapter.setItems(colorItems);
        colorAdapter.setListener(this::onColorSelected);
        View colorList = findViewById(R.id.panel_color_list);
        ViewGroup.LayoutParams params = colorList.getLayoutParams();
        RecyclerView colorRecyclerView = findViewById(R.id.recyclerview_color_palette);
        // Tablets and inner foldable screens get the wide panel width and a layout manager with
        // scrolling disabled; other screens get the narrow width and a scrollable horizontal list.
        // onScreenSwitch repeats this choice when the screen mode changes.
        if (FensaBexUtil.isTablet() || FensaBexUtil.isFoldableInnerScreen(context)) {
            params.width = context.getResources().getDimensionPixelSize(R.dimen.panel_content_width_tablet);
            colorRecyclerView.setLayoutManager(new DisableScrollLayoutManager(context, RecyclerView.HORIZONTAL, false));
        } else {
            params.width = context.getResources().getDimensionPixelSize(R.dimen.panel_content_width_small);
            colorRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        }
        colorRecyclerView.setAdapter(colorAdapter);

        /// 形状选择器
        List<Integer> imgRes = new ArrayList<>();
        // Icons are collected in wordTypes order, so adapter positions equal wordTypes indexes.
        for (Word word : wordTypes) {
            imgRes.add(word.getResId());
        }
        wordAdapter = new EditBottomAdapter(context, imgRes, 5, 0);
        wordAdapter.setItemClickListener(this::onWordSelected);

        RecyclerView wordRecyclerView = findViewById(R.id.recyclerview_word_list);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        wordRecyclerView.setLayoutManager(manager);
        wordRecyclerView.setAdapter(wordAdapter);
    }

    /**
     * Returns the saved shape name, falling back to Rectangle's name when none is stored.
     */
    private String getWordType() {
        return FensaBexPrefs.getString2(getContext(), "key_edit_word_type", Word.Rectangle.name());
    }

    /**
     * Linear search of FRAME_IDS that returns the position of the first matching id, or -1 when
     * the frame id is not in the table, which applyOverlay treats as a rejection.
     */
    private int indexOfFrame(int frame) {
        for (int index = 0; index < TextOverlay.FRAME_IDS.length; ++index) {
            if (TextOverlay.FRAME_IDS[index] == frame) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Runs on the UI thread through post from restoreSettings. The controls are updated first, so
     * they show the defaults even when no callback is available; only after that is the bundle
     * built and sent.
     */
    private void applyStyle(int colorId, int frameIndex, boolean isFillColor, int direction, int align) { // 设置默认属性
        colorAdapter.selectById(colorId);
        colorAdapter.notifyDataSetChanged();

        wordAdapter.setSelectedPosition(frameIndex);
        wordAdapter.notifyDataSetChanged();

        fillToggle.setSelected(isFillColor);
        AccessibilityUtils.setButtonAccessibility(fillToggle);

        AttributePanelLayout.PanelCallback panelCallback = getCallback();
        if (panelCallback == null) {
            return;
        }


        // These keys are what the callback receives; word_color is null when colorId matches no
        // palette item, because getWordColor returns null in that case.
        Bundle bundle = new Bundle();
        bundle.putInt("frame_index", frameIndex);
        bundle.putBoolean("is_fill_color", isFillColor);
        bundle.putParcelable("word_color", getWordColor(colorId));
        bundle.putInt("direction", direction);
        bundle.putInt("align", align);

        panelCallback.onPanelStateChanged(5, bundle);
    }

    private void restoreSettings() {
        // The frame index is the enum ordinal of the saved shape, so it matches list positions
        // only while Word declares these shapes in wordTypes order.
        final int frameIndex = Word.getByWordName(getWordType()).ordinal();
        final boolean isFillColor = FensaBexPrefs.getBoolean2(getContext(), "key_edit_word_is_fill_color", false);
        final int direction = FensaBexPrefs.getInt2(getContext(), "key_edit_word_direction", 11);
        // The default alignment depends on direction: a saved or default direction of 11 gives
        // align 2, and any other direction gives 5; a saved align value overrides both.
        int align = 5;
        if (direction == 11) {
            align = 2;
        }
        final int align2 = FensaBexPrefs.getInt2(getContext(), "key_edit_word_align", align);
        // The default color is the fourth palette entry, so the default palette must hold at least
        // four items.
        final int colorId = FensaBexPrefs.getInt2(getContext(), "key_edit_word_color_id", ((ColorItem) colorItems.get(3)).getId());

        // Preference reads happen on the pool thread that show() uses; post hands the values to
        // the UI thread because applyStyle touches views.
        post(() -> applyStyle(colorId, frameIndex, isFillColor, direction, align2));
    }

    /**
     * Stores a layer's fill, shape name, text style (as direction), alignment and color id under
     * the same keys restoreSettings reads, so the next show() starts from this layer's look.
     * frameIndex must be a valid wordTypes index.
     */
    private void saveOverlay(TextOverlay overlay, int frameIndex) {
        FensaBexPrefs.putBoolean2(getContext(), "key_edit_word_is_fill_color", overlay.isFilled());
        FensaBexPrefs.putString2(getContext(), "key_edit_word_type", wordTypes[frameIndex].name());
        FensaBexPrefs.putInt2(getContext(), "key_edit_word_direction", overlay.getTextStyle());
        FensaBexPrefs.putInt2(getContext(), "key_edit_word_align", overlay.getAlign());
        FensaBexPrefs.putInt2(getContext(), "key_edit_word_color_id", overlay.getWordColor().getColorId());
    }

    private void saveFillColor(boolean isFillColor) {
        FensaBexPrefs.putBoolean2(getContext(), "key_edit_word_is_fill_color", isFillColor);
    }

    /**
     * The new state is the inverse of the button's current selection; the listener gets it as a
     * Boolean, and the save then runs off the UI thread.
     */
    private void onFillToggleClick(View view) {
        final boolean isFill = !view.isSelected();
        view.setSelected(isFill);

        if (fillListener != null) {
            fillListener.accept(isFill);
        }

        ThreadPoolUtils.getSingleThreadPool().execute(() -> saveFillColor(isFill));
    }

    private void saveColorId(ColorItem colorItem) {
        FensaBexPrefs.putInt2(getContext(), "key_edit_word_color_id", colorItem.getId());
    }

    /**
     * The position indexes colorItems directly, so the adapter's positions must follow that list.
     */
    private void onColorSelected(int position) {
        final ColorItem colorItem = (ColorItem) colorItems.get(position);
        if (colorListener != null) {
            colorListener.accept(colorItem);
        }

        ThreadPoolUtils.getSingleThreadPool().execute(() -> saveColorId(colorItem));
    }

    private void saveWordType(int position) {
        FensaBexPrefs.putString2(getContext(), "key_edit_word_type", wordTypes[position].name());
    }

    /**
     * The listener receives the frame id rather than the position, while persistence saves the
     * shape name for the same position.
     */
    private void onWordSelected(int position) {
        if (wordListener != null) {
            wordListener.accept(TextOverlay.FRAME_IDS[position]);
        }

        ThreadPoolUtils.getSingleThreadPool().execute(() -> saveWordType(position));
    }

    public void setFillListener(Consumer listener) {
        fillListener = listener;
    }

    public void setWordListener(Consumer listener) {
        wordListener = listener;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        // Visibility changes at once; the controls reflect saved defaults only after the
        // background read and the posted applyStyle have finished.
        ThreadPoolUtils.getSingleThreadPool().execute(() -> restoreSettings());
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Requires the direct parent to be an AttributePanelLayout; the cast throws otherwise.
     */
    public AttributePanelLayout.PanelCallback getCallback() {
        return ((AttributePanelLayout) getParent()).getCallback();
    }

    /**
     * Returns false and changes nothing when the overlay's frame id is unknown. Otherwise it syncs
     * the shape, fill and color controls without notifying any listener, then saves all of the
     * overlay's attributes as defaults, including direction and align, which no control here
     * displays.
     */
    public boolean applyOverlay(TextOverlay overlay) {
        // 界面展示
        final int frameIndex = indexOfFrame(overlay.getFrame());
        if (frameIndex == -1) {
            FensaBexLog.debug(TAG, "applyOverlay: error frameIndex");
            return false;
        }
        wordAdapter.setSelectedPosition(frameIndex);
        wordAdapter.notifyDataSetChanged();

        boolean isSelected = overlay.isFilled();
        fillToggle.setSelected(isSelected);
        AccessibilityUtils.setButtonAccessibility(fillToggle);
        colorAdapter.selectById(overlay.getWordColor().getColorId());
        colorAdapter.notifyDataSetChanged();
        // 保存当前图层属性
        ThreadPoolUtils.getSingleThreadPool().execute(() -> saveOverlay(overlay, frameIndex));
        return true;
    }

    public void clearFrameSelection() {
        // Position -1 leaves no shape highlighted; the saved defaults are untouched.
        wordAdapter.setSelectedPosition(-1);
        wordAdapter.notifyDataSetChanged();
    }

    public void onScreenSwitch(int currentScreenMode) {
        FensaBexLog.debug(TAG, "doOnScreenSwitch: screenType " + currentScreenMode);
        View colorLayoutList = findViewById(R.id.panel_color_list);
        ViewGroup.LayoutParams params = colorLayoutList.getLayoutParams();
        RecyclerView colorRecyclerView = findViewById(R.id.recyclerview_color_palette);
        // Mode 2 switches to the narrow scrollable layout and mode 3 to the wide non-scrolling
        // one; any other mode returns before requestLayout, leaving the width and layout manager
        // unchanged.
        switch (currentScreenMode) {
            case 2:
                params.width = getContext().getResources().getDimensionPixelSize(R.dimen.panel_content_width_small);
                colorRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                break;
            case 3:
                params.width = getContext().getResources().getDimensionPixelSize(R.dimen.panel_content_width_tablet);
                DisableScrollLayoutManager disableScrollLayoutManager = new DisableScrollLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                colorRecyclerView.setLayoutManager(disableScrollLayoutManager);
                break;
            default:
                return;
        }
        // Needed because the width was changed on the existing LayoutParams, which by itself does
        // not start a new layout pass.
        colorLayoutList.requestLayout();
    }

    /**
     * Returns a new WordColor wrapping the first palette item with this id, or null when no item
     * matches.
     */
    public WordColor getWordColor(int colorId) {
        for (int index = 0; index < colorItems.size(); ++index) {
            if (((ColorItem) colorItems.get(index)).getId() == colorId) {
                return new WordColor((ColorItem) colorItems.get(index));
            }
        }

        return null;
    }

    public void setColorListener(Consumer listener) {
        colorListener = listener;
    }
}
