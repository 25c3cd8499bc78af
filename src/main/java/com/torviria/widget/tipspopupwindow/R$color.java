package com.torviria.widget.tipspopupwindow;

/**
 * Color resource IDs for the tips popup. They are compile-time constants, so code compiled against
 * this class embeds the numbers and must be rebuilt if an ID changes.
 */
public final class R$color {
    public static final int torviria_vtipspopupwindow_background_color_dark_rom13_5 = 2131099941;
    public static final int torviria_vtipspopupwindow_background_color_rom13_5 = 2131099942;
    public static final int torviria_vtipspopupwindow_help_background_color_rom14_0 = 2131099943;
    public static final int torviria_vtipspopupwindow_help_btn_color_rom14_0 = 2131099944;
    public static final int torviria_vtipspopupwindow_help_close_color_rom14_0 = 2131099945;
    public static final int torviria_vtipspopupwindow_help_stroke_color_rom_14_0 = 2131099946;
    public static final int torviria_vtipspopupwindow_help_text_color_rom14_0 = 2131099947;
    public static final int torviria_vtipspopupwindow_text_color_rom13_5 = 2131099948;
    public static final int torviria_vtipspopupwindow_tool_background_color_rom14_0 = 2131099949;
    public static final int torviria_vtipspopupwindow_tool_close_color_rom14_0 = 2131099950;
    public static final int torviria_vtipspopupwindow_tool_shadow_color_rom_14_0 = 2131099951;
    public static final int torviria_vtipspopupwindow_tool_text_color_rom14_0 = 2131099952;

    /**
     * Private so this constant holder is never instantiated.
     */
    private R$color() {
    }
}
