/*
 * Checkbox preference row that presents itself to accessibility services as a single switch.
 * onBindView hides every descendant from accessibility, then exposes only the widget frame, whose
 * description joins the title, the summary and the checkbox's own description. Hovering the row
 * puts the same text on the row view. disableChildrenAccessibility does the recursive hiding.
 */
package com.vivo.smartshot.ui;

import android.content.Context;
import android.preference.VivoCheckBoxPreference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BbkMoveBoolButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public class VivoCheckBoxCustomPref extends VivoCheckBoxPreference {
    public VivoCheckBoxCustomPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VivoCheckBoxCustomPref(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Views are looked up by framework internal ids. The bound layout must contain views of
        // these exact types under these ids.
        final TextView titleView = (TextView) view.findViewById(com.android.internal.R.id.title);
        final BbkMoveBoolButton checkBox = (BbkMoveBoolButton) view.findViewById(com.android.internal.R.id.checkbox);
        LinearLayout widgetFrame = (LinearLayout) view.findViewById(com.android.internal.R.id.widget_frame);
        disableChildrenAccessibility((ViewGroup) view);
        // Must come after the recursive call: that call also sets the widget frame to NO, and this
        // line turns it back to YES.
        ViewCompat.setImportantForAccessibility(widgetFrame, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
        view.setOnHoverListener((v, event) -> {
            // The description is rebuilt on each hover enter, so it picks up the checkbox
            // description as it is at that moment.
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                view.setContentDescription(titleView.getText().toString()
                        + getSummaryEx() + checkBox.getContentDescription());
            }
            return false;
        });
        // The frame becomes focusable so it can receive focus as the node that stands for the row.
        widgetFrame.setFocusable(true);
        widgetFrame.setFocusableInTouchMode(true);
        ViewCompat.setAccessibilityDelegate(widgetFrame, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The node adds ACTION_SELECT and reports BbkMoveBoolButton as its class name
                // instead of the frame's own LinearLayout class.
                info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SELECT);
                info.setContentDescription(titleView.getText().toString()
                        + getSummaryEx() + checkBox.getContentDescription());
                info.setClassName(BbkMoveBoolButton.class.getName());
            }
        });
    }

    /**
     * Depth-first walk that marks every descendant of parent NO, handling a nested group's
     * children before the group itself. parent is left unchanged, and a null parent is ignored.
     */
    public void disableChildrenAccessibility(ViewGroup parent) {
        if (parent == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableChildrenAccessibility((ViewGroup) child);
            }
            ViewCompat.setImportantForAccessibility(child,
                    ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }
}
