package com.torviria.widget.tipspopupwindow;

/**
 * Dimension resource IDs. Each value is an identifier resolved to a size through resources at run
 * time, never a size itself.
 */
public final class R$dimen {
    public static final int torviria_vtipspopupwindow_arrow_height_rom13_5 = 2131165861;
    public static final int torviria_vtipspopupwindow_arrow_width_rom13_5 = 2131165862;
    public static final int torviria_vtipspopupwindow_elevation_rom14_0 = 2131165863;
    public static final int torviria_vtipspopupwindow_image_height_rom14_0 = 2131165864;
    public static final int torviria_vtipspopupwindow_image_width_rom14_0 = 2131165865;
    public static final int torviria_vtipspopupwindow_text_size_rom13_5 = 2131165866;

    private R$dimen() {
    }
}
