package com.vivo.smartshot.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.VPreference;

import com.torviria.widget.components.switches.VMoveBoolButton;
import com.vivo.smartshot.R;

/**
 * The settings screen's switch row. Besides a plain check box row it has a second summary line, a
 * hook on the bound row view, and a "wait" mode: with a wait listener set, a tap does not toggle
 * the switch but hands it to the listener, which later ends the wait with stopWaiting.
 */
public class VCheckBoxPreference extends CheckBoxPreference {
    private VMoveBoolButton.OnWaitListener waitListener;
    private VPreference.ViewListener viewListener;
    private VMoveBoolButton switchButton;
    private String summaryEx;

    public VCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_widget_move_bool_button);
    }

    public VCheckBoxPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_widget_move_bool_button);
    }

    /**
     * Second summary line; shown as the row's summary.
     */
    public void setSummaryEx(String summary) {
        summaryEx = summary;
        setSummary(summary);
    }

    public String getSummaryEx() {
        return summaryEx;
    }

    public void setViewListener(VPreference.ViewListener listener) {
        viewListener = listener;
        notifyChanged();
    }

    public void setOnWaitListener(VMoveBoolButton.OnWaitListener listener) {
        waitListener = listener;
    }

    /**
     * Ends a wait with the state the user asked for: the change listener may still refuse it, as
     * for a tap.
     */
    public void stopWaiting(boolean checked, int animationType) {
        if (callChangeListener(checked)) {
            setChecked(checked);
        }
    }

    /**
     * The second argument asks for the switch animation; the state is the same either way.
     */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View widget = holder.findViewById(android.R.id.checkbox);
        switchButton = widget instanceof VMoveBoolButton ? (VMoveBoolButton) widget : null;
        if (viewListener != null) {
            viewListener.viewInit(holder.itemView);
        }
    }

    @Override
    protected void onClick() {
        if (waitListener != null && switchButton != null) {
            waitListener.a(switchButton);
            return;
        }
        super.onClick();
    }
}
