package com.torviria.widget.components;

public final class R$style {
    public static final int TorviRia_VProgressBar_Horizontal_Rom13_5 = 2131755198;

    public static final int VDivider           = 2131755421;
    /**
     * VDivider passes this as its default style resource, so its values apply where the layout and
     * theme set none.
     */
    public static final int VDivider_Default   = 2131755422;
    public static final int VDivider_Dialog    = 2131755423;
    public static final int VDivider_Dialog_Horizontal = 2131755424;
    public static final int VDivider_Dialog_Vertical   = 2131755425;
    public static final int VDivider_Immersive = 2131755426;
    public static final int Vigour_Widget_VProgressBar = 2131755487;

    public static final int Vigour_Widget   = 2131755486;

    public static final int Vigour         = 2131755475;

    private R$style() {
    }
}
