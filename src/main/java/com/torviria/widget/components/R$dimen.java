package com.torviria.widget.components;

/**
 * Dimension resource IDs. VDivider reads torviria_divider_default_height_rom13_0 as a pixel offset
 * when no dividerHeight attribute resolves.
 */
public final class R$dimen {
    public static final int torviria_divider_default_height_rom13_0 = 2131165796;

    public static final int globaltheme_moveboolbutton_bottompadding = 2131165547;
    public static final int globaltheme_moveboolbutton_toppadding  = 2131165548;

    public static final int moveboolbutton_bg_off_width               = 2131165614;
    public static final int moveboolbutton_bg_on_height               = 2131165615;
    public static final int moveboolbutton_radius_endX                 = 2131165616;
    public static final int moveboolbutton_thumb_maxR                  = 2131165617;
    public static final int moveboolbutton_thumb_minR                  = 2131165618;
    public static final int moveboolbutton_thumb_off_feedback_radius   = 2131165619;
    public static final int moveboolbutton_thumb_on_feedback_radius    = 2131165620;

    private R$dimen() {
    }
}
