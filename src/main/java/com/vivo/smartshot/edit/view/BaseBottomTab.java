/*
 * Shared base for the editor's bottom attribute tabs: it keeps a brush-width slider, an optional
 * row of color swatches and an optional horizontal style list, all restored from preferences. Each
 * restore reads preferences on the single-thread pool and then posts the view setup to the
 * main-thread handler, so subclasses must assign rootView before starting these loads. Width
 * changes flow from the slider through SeekBarListener to widthChangedListener, and color clicks
 * flow through onClick into selectColor, which notifies colorChangedListener. Both the chosen
 * color and the final width are written back to preferences off the UI thread.
 */
package com.vivo.smartshot.edit.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.editor.adapter.EditBottomAdapter;

import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.vgearseekbar.VProgressSeekbarCompat;
import com.vivo.smartshot.R;
import com.vivo.smartshot.editor.PaintColor;
import com.vivo.smartshot.editor.view.AttributePanelLayout;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.utils.AccessibilityUtils;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.ThreadPoolUtils;
import com.vivo.smartshot.utils.NightModeManager;

import java.util.List;

import prefs.FensaBexPrefs;

public abstract class BaseBottomTab extends FrameLayout implements View.OnClickListener, ShowHideable {

    /**
     * Order matters: entry i is paired with entry i of the paint_colors string array for content
     * descriptions, and entry 0 (Black) is the fallback in getPaintColor.
     */
    public static final PaintColor[] paintColors = {PaintColor.Black, PaintColor.White, PaintColor.Red, PaintColor.Orange, PaintColor.Green, PaintColor.Blue, PaintColor.Purple};
    /**
     * Preference key for the saved color, set only by initColorPicker and reused by selectColor
     * when it stores a new choice.
     */
    private String mColorKey;
    protected PainterColorChangedListener colorChangedListener;
    protected PaintWidthChangedListener widthChangedListener;
    protected EditBottomAdapter adapter;
    protected View rootView;
    protected VRecyclerView recyclerView;
    /**
     * Posts work back to the main thread after preference reads on the background pool, because
     * views may only be touched there.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The swatch currently marked selected; selectColor uses it to ignore repeat clicks and to
     * clear the old selection.
     */
    private View selectedColorView;

    public BaseBottomTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBottomTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        NightModeManager.getInstance().clearViewNightMode(this);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    public AttributePanelLayout.PanelCallback getCallback() {
        // Throws ClassCastException unless this tab is placed directly inside an
        // AttributePanelLayout.
        return ((AttributePanelLayout) getParent()).getCallback();
    }

    /**
     * Returns the first swatch whose view is selected, scanning in paintColors order, or Black
     * when none is selected.
     */
    public PaintColor getPaintColor() {
        for (PaintColor paintColor : paintColors) {
            View colorView = rootView.findViewById(paintColor.getViewId());
            if (colorView.isSelected()) {
                return paintColor;
            }
        }
        return paintColors[0];
    }

    /**
     * Matches a resolved color int, not a resource id, against each palette entry; an overlay
     * color outside the palette returns null.
     */
    public PaintColor findPaintColor(int color) {
        for (PaintColor paintColor : paintColors) {
            int paintColorValue = ContextCompat.getColor(getContext(), paintColor.getResId());
            if (paintColorValue == color) {
                return paintColor;
            }
        }
        return null;
    }

    protected void initColorPicker(Context context, String colorKey) {
        mColorKey = colorKey;
        // The preference read runs off the UI thread, and the view setup is posted back to it;
        // with no saved value the default is Red.
        ThreadPoolUtils.getSingleThreadPool().execute(() -> {
            String colorName = FensaBexPrefs.getString2(context, colorKey, PaintColor.Red.name());
            String[] colorDescriptions = getResources().getStringArray(R.array.paint_colors);
            handler.post(() -> setupColorViews(colorName, colorDescriptions));
        });
    }

    private void setupColorViews(String colorName, String[] colorDescriptions) {
        // Wires every swatch to this view's onClick and selects the one whose enum name matches
        // the saved name; if no name matches, nothing starts selected.
        for (int i = 0; i < paintColors.length; i++) {
            PaintColor paintColor = paintColors[i];
            rootView.findViewById(paintColor.getViewId()).setOnClickListener(BaseBottomTab.this);
            View colorView = rootView.findViewById(paintColor.getViewId());
            if (paintColor.name().equals(colorName)) {
                selectedColorView = colorView;
                colorView.setSelected(true);
            }
            colorView.setContentDescription(colorDescriptions[i]);
            AccessibilityUtils.setSwitchAccessibility(colorView, colorView.isSelected());
        }
    }

    /**
     * Builds a fresh adapter each time it is called and replaces recyclerView with the view found
     * under the given parent, laid out horizontally.
     */
    protected void setupRecyclerView(Context context, View view, List items, int visibleCount, int selectedPosition) {
        recyclerView = view.findViewById(R.id.rv_tool_items);
        adapter = new EditBottomAdapter(context, items, visibleCount, selectedPosition);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    protected void loadPaintWidthAsync(Context context, String widthKey) {
        ThreadPoolUtils.getSingleThreadPool().execute(() -> {
            // Width is stored as a float and truncated to int, so a stored 37.8 gives slider
            // progress 37; with no saved value the default is 50.
            int width = (int) FensaBexPrefs.getFloat2(context, widthKey, 50.0f);
            handler.post(() -> setupSeekBar(width, context, widthKey));
        });
    }

    private void setupSeekBar(int width, Context context, String widthKey) {
        VProgressSeekbarCompat seekBar = rootView.findViewById(R.id.seekBar);
        seekBar.c(false);
        seekBar.a(true);
        seekBar.setVigourStyle(true);
        // Progress is limited to 1..100, and the talkback text reads it as a percentage, for
        // example "37%".
        seekBar.getProgressBar().setMin(1);
        seekBar.getProgressBar().setMax(100);
        seekBar.setProgress(width);
        seekBar.setFollowSystemCallback(false);
        seekBar.setSeekbarTalkbackCallback(progress -> progress + "%");
        seekBar.b(true);
        seekBar.setToastListener(value -> "" + value);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(context, widthKey));
        seekBar.getProgressBar().setContentDescription(FensaBexApp.getInstance().getString(R.string.tts_seek_bar));
    }

    /**
     * No-op by default; only tabs that override it and call selectColor react to swatch clicks.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Returns early for null or already-selected views. Otherwise it finds the palette entry by
     * view id, passes its color resource id (not the color value) to the listener, moves the
     * selection, and saves the enum name under mColorKey on the background pool. A view id that
     * matches no swatch changes nothing.
     */
    protected void selectColor(View view) {
        if (view == null) {
            LogUtils2.warn("BaseBottomTab", "onClick: view is null");
            return;
        }
        if (view == selectedColorView) {
            LogUtils2.debug("BaseBottomTab", "onClick: view is mSelectedColorView  ");
            return;
        }
        for (PaintColor paintColor : paintColors) {
            if (view.getId() == paintColor.getViewId()) {
                if (colorChangedListener != null) {
                    colorChangedListener.onColorChanged(paintColor.getResId());
                }
                view.setSelected(true);
                if (selectedColorView != null) {
                    selectedColorView.setSelected(false);
                }
                selectedColorView = view;
                AccessibilityUtils.setSwitchAccessibility(selectedColorView, false);
                AccessibilityUtils.setSwitchAccessibility(selectedColorView, true);
                ThreadPoolUtils.getSingleThreadPool().execute(() -> {
                    FensaBexPrefs.putString2(getContext(), mColorKey, paintColor.name());
                });
                return;
            }
        }
    }

    public void setPaintWidthChangedListener(PaintWidthChangedListener paintWidthChangedListener) {
        this.widthChangedListener = paintWidthChangedListener;
    }

    public void setPainterColorChangedListener(PainterColorChangedListener colorChangedListener) {
        this.colorChangedListener = colorChangedListener;
    }

    protected void setPainterStyleChangedListener(EditBottomAdapter.OnItemSelectedListener listener) {
        if (adapter != null) {
            adapter.setItemClickListener(listener);
        }
    }

    /**
     * Widths arrive as Float values converted from the slider's integer progress.
     */
    public interface PaintWidthChangedListener {
        void onWidthChanged(Float width);

        void onWidthChangeStarted(Float width);

        void onWidthChangeFinished(Float width);
    }

    public interface PainterColorChangedListener {
        void onColorChanged(int colorId);
    }

    /**
     * Forwards slider events to whatever widthChangedListener holds when each event fires, so
     * replacing or nulling that field takes effect right away.
     */
    private class SeekBarListener implements VProgressSeekbarCompat.OnSeekBarChangeListener {
        final Context context;
        final String widthKey;

        SeekBarListener(Context context, String widthKey) {
            this.context = context;
            this.widthKey = widthKey;
        }

        @Override
        public void a(VProgressSeekbarCompat stateCoverSeekBar) {
            if (widthChangedListener != null) {
                widthChangedListener.onWidthChangeStarted((float) stateCoverSeekBar.getProgress());
            }
        }

        @Override
        public void b(VProgressSeekbarCompat customShapedSeekBar, int progress, boolean fromUser) {
            if (widthChangedListener == null) {
                LogUtils2.warn("BaseBottomTab", "onProgressChanged: mPaintWidthChangedListener is null");
                return;
            }
            widthChangedListener.onWidthChanged((float) progress);
        }

        @Override
        public void c(VProgressSeekbarCompat stateCoverSeekBar) {
            if (widthChangedListener != null) {
                widthChangedListener.onWidthChangeFinished((float) stateCoverSeekBar.getProgress());
            }
            ThreadPoolUtils.getSingleThreadPool().execute(() -> {
                FensaBexPrefs.putFloat2(context, widthKey, stateCoverSeekBar.getProgress());
            });
        }
    }
}
