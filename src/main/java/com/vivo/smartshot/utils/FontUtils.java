package com.vivo.smartshot.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.vivo.smartshot.R;

import fontscale.FontSizeLimitUtils;

/**
 * Keeps text from growing past a font-scale level (FontSizeLimitUtils levels, 1-based).
 */
public final class FontUtils {
    private FontUtils() {
    }

    /**
     * Rescales the view's text so that the system font scale counts at most up to the given
     * level's limit. The size the view had first is kept in a tag, so repeated calls don't shrink
     * it further.
     */
    public static void applyTextSize(Context context, TextView textView, int level) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        float limited = FontSizeLimitUtils.getLimitedFontScale(context, level);
        if (fontScale <= 0f || limited >= fontScale) {
            return;
        }
        Object base = textView.getTag(R.id.tag_font_base_size);
        float baseSize = base instanceof Float ? (Float) base : textView.getTextSize();
        textView.setTag(R.id.tag_font_base_size, baseSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize / fontScale * limited);
    }

    /**
     * The system font scale is above the fourth level (1.12 in the default table): labels get
     * room to wrap instead of a fixed width.
     */
    public static boolean isLargeFont(Context context) {
        return context.getResources().getConfiguration().fontScale > FontSizeLimitUtils.getScaleLimit(4);
    }
}
