package com.torviria.widget.tipspopupwindow;

/**
 * Drawable resource IDs for the exit icons. They are constants that are inlined into callers.
 */
public final class R$drawable {
    public static final int torviria_vtipspopupwindow_exit_rom13_5 = 2131231552;
    public static final int torviria_vtipspopupwindow_help_exit_rom14_0 = 2131231553;
    public static final int torviria_vtipspopupwindow_tool_exit_rom14_0 = 2131231554;

    private R$drawable() {
    }
}
