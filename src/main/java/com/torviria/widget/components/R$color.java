package com.torviria.widget.components;

/**
 * Color resource IDs. Declaration order is not ID order: for example, beginColor_rom14_0 is
 * 2131099883, while its rom13_5 twin is 2131099882.
 */
public final class R$color {
    /**
     * VDivider compares its resolved attribute color with this resource's color. A match counts as
     * "not customized", and system theme colors are applied instead.
     */
    public static final int torviria_divider_default_rom13_0 = 2131099846;

    public static final int torviria_progressbar_circle_color_rom14_0 = 2131099856;
    public static final int torviria_progressbar_point_color_rom14_0   = 2131099862;

    public static final int torviria_divider_default_pad_rom13_0 = 2131099845;
    public static final int torviria_divider_dialog_rom13_0      = 2131099847;
    public static final int torviria_divider_immerse_rom13_0     = 2131099848;

    public static final int torviria_progressbar_color_internet_center_light_rom12      = 2131099857;
    public static final int torviria_progressbar_color_progressbar_bottom_light_rom12   = 2131099858;
    public static final int torviria_progressbar_horizontal_background_rom13_5          = 2131099859;
    public static final int torviria_progressbar_horizontal_progress_rom13_5            = 2131099860;
    public static final int torviria_progressbar_horizontal_second_color_rom13_5        = 2131099861;
    /**
     * The rom13_5 and rom14_0 suffixes keep separate IDs for otherwise identical names, so
     * swapping a suffix picks a different resource.
     */
    public static final int torviria_vcomponents_moveboolbutton_bg_beginColor_rom14_0   = 2131099883;
    public static final int torviria_vcomponents_moveboolbutton_bg_beginColor_rom13_5   = 2131099882;
    public static final int torviria_vcomponents_moveboolbutton_bg_endColor_rom14_0     = 2131099885;
    public static final int torviria_vcomponents_moveboolbutton_bg_endColor_rom13_5     = 2131099884;
    public static final int torviria_vcomponents_moveboolbutton_ring_beginColor_disable_rom13_5 = 2131099886;
    public static final int torviria_vcomponents_moveboolbutton_ring_beginColor_rom14_0       = 2131099888;
    public static final int torviria_vcomponents_moveboolbutton_ring_beginColor_rom13_5       = 2131099887;
    public static final int torviria_vcomponents_moveboolbutton_ring_endColor_disable_rom13_5 = 2131099889;
    public static final int torviria_vcomponents_moveboolbutton_ring_endColor_rom14_0         = 2131099891;
    public static final int torviria_vcomponents_moveboolbutton_ring_endColor_rom13_5         = 2131099890;
    public static final int torviria_vcomponents_moveboolbutton_thumb_beginColor_disable_rom13_5 = 2131099892;
    public static final int torviria_vcomponents_moveboolbutton_thumb_beginColor_rom14_0         = 2131099894;
    public static final int torviria_vcomponents_moveboolbutton_thumb_beginColor_rom13_5         = 2131099893;
    public static final int torviria_vcomponents_moveboolbutton_thumb_endColor_disable_rom13_5    = 2131099895;
    public static final int torviria_vcomponents_moveboolbutton_thumb_endColor_rom14_0            = 2131099897;
    public static final int torviria_vcomponents_moveboolbutton_thumb_endColor_rom13_5            = 2131099896;

    /**
     * The torviria_vmoveboolbutton names are resources distinct from the
     * torviria_vcomponents_moveboolbutton ones, each with its own ID.
     */
    public static final int torviria_vmoveboolbutton_globaltheme_loadingColor_rom14_0 = 2131099923;
    public static final int torviria_vmoveboolbutton_bg_begin_color_rom13_5   = 2131099921;
    public static final int torviria_vmoveboolbutton_bg_end_color_rom13_5     = 2131099922;
    public static final int torviria_vmoveboolbutton_ring_begin_color_rom13_5 = 2131099924;
    public static final int torviria_vmoveboolbutton_ring_end_color_rom13_5   = 2131099925;
    public static final int torviria_vmoveboolbutton_thumb_begin_color_rom13_5= 2131099926;
    public static final int torviria_vmoveboolbutton_thumb_end_color_rom13_5  = 2131099927;

    private R$color() {
    }
}
