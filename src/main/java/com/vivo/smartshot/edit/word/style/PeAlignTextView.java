package com.vivo.smartshot.edit.word.style;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vivo.smartshot.R;

/**
 * 文字对齐TextView
 */
@SuppressLint("AppCompatCustomView")
public class PeAlignTextView extends TextView {

    /**
     * This path delegates to the three-argument constructor with the default text view style,
     * so PeAlignTextView attributes and icon tint are applied here too.
     */
    public PeAlignTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public PeAlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PeAlignTextView, defStyleAttr, 0);
        applyAttributes(a);
        // Recycle the TypedArray once read. It must not be used after this.
        a.recycle();
    }

    /**
     * 设置控件属性
     * @param a  {@link TypedArray}
     */
    private void applyAttributes(TypedArray a) {
        // The indexes refer to entries of R.styleable.PeAlignTextView. Each falls back to a
        // resource color when the attribute is absent.
        int fontColor = a.getColor(2, getContext().getColor(2131099761));
        setTextColor(fontColor);

        int iconColor = a.getColor(1, getContext().getColor(2131099759));
        setIconColor(iconColor);
    }

    /**
     * 设置图标填充色
     * @param color  {@link Integer}
     */
    private void setIconColor(int color) {
        // This tints only the compound drawables present now. Drawables set later stay untinted
        // until this runs again.
        Drawable[] drawables = getCompoundDrawables();
        for (Drawable d : drawables) {
            // Sides without a drawable are null. SRC_IN keeps each icon's alpha shape and replaces
            // its color.
            if (d != null) d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    /**
     * 暴露给外部的填充颜色设置方法
     * @param color  {@link Integer}
     */
    public void setAllColor(int color) {
        setTextColor(color);
        setIconColor(color);
    }
}
