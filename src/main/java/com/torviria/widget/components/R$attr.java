package com.torviria.widget.components;

/**
 * Attribute resource IDs; the VDivider and VProgressBar_SvgColor styleable arrays are built from
 * these values.
 */
public final class R$attr {
    public static final int dividerColor = 2130968849;

    public static final int dividerHeight = 2130968850;

    public static final int VProgressBar_Circle = 2130968588;
    public static final int VProgressBar_Point   = 2130968589;

    private R$attr() {
    }
}
