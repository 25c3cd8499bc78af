/*
 * Wraps an inflated seek bar layout in a vertical LinearLayout and exposes the SeekBar directly.
 * The range is fixed at 0..100. setDefaultValue only stores a value, and syncSeekBar is what
 * applies it to the bar.
 */
package com.vivo.smartshot.ui;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.vivo.smartshot.R;

/**
 * @Description: seekbar布局
 */

public class FensaBexSeekBarView extends LinearLayout {
    private SeekBar seekBar;
    /**
     * Progress applied by syncSeekBar; stays 0 until setDefaultValue is called.
     */
    private int defaultValue = 0;

    public FensaBexSeekBarView(Context context) {
        this(context, null);
    }

    public FensaBexSeekBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
        // Inflated with a null root, so the XML root's layout params are dropped; addView below
        // gives it MATCH_PARENT in both directions.
        View mContent = LayoutInflater.from(context).inflate(R.layout.smart_shot_seekbar_layout, null);
        seekBar = (SeekBar) mContent.findViewById(R.id.seekbar);
        // At construction defaultValue is still 0, so the bar always starts at progress 0.
        syncSeekBar();

        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void syncSeekBar() {
        seekBar.setMax(100);
        seekBar.setMin(0);
        // ProgressBar clamps to the range, so setDefaultValue(150) followed by this call shows
        // 100.
        seekBar.setProgress(defaultValue);
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    /**
     * Does not move the bar by itself; call syncSeekBar afterwards, e.g. setDefaultValue(40) then
     * syncSeekBar() shows progress 40.
     */
    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }
}
