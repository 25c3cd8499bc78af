/*
 * Preference category header that, on every bind, takes the row out of accessibility importance
 * and asks AccessibilityUtils to treat the title as a heading.
 */
package com.vivo.smartshot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.vivo.smartshot.utils.AccessibilityUtils;

public class VivoPreferenceCategory extends PreferenceCategory {
    public VivoPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public VivoPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VivoPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VivoPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Runs after the superclass bind so it acts on the freshly bound views. The row view is
        // passed with IMPORTANT_FOR_ACCESSIBILITY_NO, and the title view is passed on for heading
        // treatment.
        AccessibilityUtils.setImportantForAccessibility(TextView.IMPORTANT_FOR_ACCESSIBILITY_NO, holder.itemView);
        AccessibilityUtils.setHeading((TextView) holder.findViewById(android.R.id.title));
    }
}
