// Stand-in for com.torviria.core.utils.VTextWeightUtils of the vendor UI-component library (absent here).
// The vendor weights (40, 65, 70, ...) are tenths of the CSS font weight; they are applied through
// Typeface.create(family, weight, italic). Only the members the code calls are here.
package com.torviria.core.utils;

import android.graphics.Typeface;
import android.widget.TextView;

public class VTextWeightUtils {
    public static void setTextWeight65(TextView textView) {
        setTextWeight(textView, 65);
    }

    public static void setTextWeight70(TextView textView) {
        setTextWeight(textView, 70);
    }

    /**
     * A typeface of the given vendor weight. The other arguments select settings of the vendor's
     * own font, which the platform fonts don't have; they are not used.
     */
    public static Typeface getHanYiTypeface(int weight, int arg1, int arg2, boolean flag1,
            boolean flag2) {
        return Typeface.create(Typeface.DEFAULT, toFontWeight(weight), false);
    }

    private static void setTextWeight(TextView textView, int weight) {
        if (textView == null) {
            return;
        }
        textView.setTypeface(Typeface.create(textView.getTypeface(), toFontWeight(weight), false));
    }

    private static int toFontWeight(int weight) {
        return Math.max(1, Math.min(1000, weight * 10));
    }
}
