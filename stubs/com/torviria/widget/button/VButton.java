// Stand-in for com.torviria.widget.button.VButton, the button of the vendor UI-component library (absent
// here). Like the vendor widget it is a container holding an icon view and a text view (the code reaches
// both), laid out in a row on a rounded background whose fill colour can be set. It reads android:text
// and android:enabled from the layout and dims itself while disabled. Only the members the code calls are here.
package com.torviria.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VButton extends LinearLayout {
    private static final float DISABLED_ALPHA = 0.3f;

    private final ImageView iconView;
    private final TextView textView;
    private final GradientDrawable background = new GradientDrawable();
    private int maxWidth = Integer.MAX_VALUE;

    public VButton(Context context) {
        this(context, null);
    }

    public VButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        float density = getResources().getDisplayMetrics().density;
        background.setCornerRadius(24 * density);
        background.setColor(Color.TRANSPARENT);
        setBackground(background);
        int padding = Math.round(12 * density);
        setPadding(padding, padding / 2, padding, padding / 2);

        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // attribute ids in ascending order, as obtainStyledAttributes wants them
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.enabled, android.R.attr.text},
                defStyleAttr, 0);
        boolean enabled = a.getBoolean(0, true);
        CharSequence text = a.getText(1);
        a.recycle();
        if (text != null) {
            textView.setText(text);
        }
        if (!enabled) {
            setEnabled(false);
        }
    }

    public TextView getButtonTextView() {
        return textView;
    }

    public ImageView getButtonIconView() {
        return iconView;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setFillColor(int color) {
        background.setColor(color);
        invalidate();
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (maxWidth != Integer.MAX_VALUE
                && (mode == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(widthMeasureSpec) > maxWidth)) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth,
                    mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return Button.class.getName();
    }
}
