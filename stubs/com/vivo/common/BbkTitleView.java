// Stand-in for com.vivo.common.BbkTitleView, the title bar of the vendor framework (absent from
// android-all). Like the vendor view it holds the centred title (child 0) and the left and right button
// groups (children 1 and 2); the left group holds the back button. Only the members the code calls are here.
package com.vivo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BbkTitleView extends RelativeLayout {
    /** Icon code of the back arrow for setLeftButtonIcon. */
    public static final int TITLE_BTN_BACK = 1;

    private final TextView centerView;
    private final ImageButton leftButton;

    public BbkTitleView(Context context) {
        this(context, null);
    }

    public BbkTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BbkTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int minHeight = Math.round(56 * getResources().getDisplayMetrics().density);
        setMinimumHeight(minHeight);

        centerView = new TextView(context);
        centerView.setGravity(Gravity.CENTER);
        centerView.setSingleLine(true);
        LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerParams.addRule(CENTER_IN_PARENT);
        addView(centerView, centerParams);

        LinearLayout leftGroup = new LinearLayout(context);
        leftGroup.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_START);
        addView(leftGroup, leftParams);
        leftButton = new ImageButton(context);
        leftButton.setBackground(null);
        leftButton.setVisibility(View.GONE);
        leftGroup.addView(leftButton, new LinearLayout.LayoutParams(minHeight, minHeight));

        LinearLayout rightGroup = new LinearLayout(context);
        rightGroup.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_END);
        addView(rightGroup, rightParams);
    }

    public void setCenterText(CharSequence text) {
        centerView.setText(text);
    }

    public void setLeftButtonIcon(int iconCode) {
        if (iconCode == TITLE_BTN_BACK) {
            leftButton.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            leftButton.setContentDescription(
                    getContext().getText(androidx.appcompat.R.string.abc_action_bar_up_description));
        }
    }

    public void showLeftButton() {
        leftButton.setVisibility(View.VISIBLE);
    }

    public void setLeftButtonClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }
}
