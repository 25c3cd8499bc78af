package com.torviria.widget.components;

/**
 * Drawable resource IDs for progress bar variants. IDs do not follow declaration order; the
 * rom12_0 drawable is 2131231542.
 */
public final class R$drawable {
    public static final int torviria_vprogress_light_rom12_0             = 2131231542;
    public static final int torviria_vprogress_light_change_color_rom12_0= 2131231540;
    public static final int torviria_vprogress_light_change_color_rom13_5= 2131231541;
    public static final int torviria_vprogress_light_rom13_5             = 2131231543;

    public static final int torviria_vprogress_horizontal_light_rom13_5   = 2131231539;

    public static final int torviria_vprogress_light_v17_change_color_rom13_5 = 2131231544;
    public static final int torviria_vprogress_light_v17_rom13_5             = 2131231545;

    private R$drawable() {
    }
}
