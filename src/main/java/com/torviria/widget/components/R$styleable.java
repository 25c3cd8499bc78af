package com.torviria.widget.components;

public final class R$styleable {
    /**
     * Indices into the VDivider array below. Each must equal its attribute's position; for
     * example, dividerHeight sits at index 2.
     */
    public static final int VDivider_android_orientation = 0;
    public static final int VDivider_dividerColor        = 1;

    public static final int VDivider_dividerHeight     = 2;
    public static final int VProgressBar_SvgColor_VProgressBar_Circle = 0;
    public static final int VProgressBar_SvgColor_VProgressBar_Point = 1;
    public static final int[] VDivider = {android.R.attr.orientation, R$attr.dividerColor, R$attr.dividerHeight};
    public static final int[] VProgressBar_SvgColor = {R$attr.VProgressBar_Circle, R$attr.VProgressBar_Point};

    private R$styleable() {
    }
}
