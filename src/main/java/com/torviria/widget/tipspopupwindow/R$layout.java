package com.torviria.widget.tipspopupwindow;

/**
 * Layout resource IDs passed to inflation. Being static final, they are copied into calling code
 * when it is compiled.
 */
public final class R$layout {
    public static final int torviria_tipspopupwindow_button_text_rom13_5 = 2131492983;
    public static final int torviria_tipspopupwindow_content_text_rom13_5 = 2131492984;
    public static final int torviria_tipspopupwindow_help_text_button_rom14_0 = 2131492985;
    public static final int torviria_tipspopupwindow_help_text_image_rom14_0 = 2131492986;
    public static final int torviria_tipspopupwindow_layout_rom13_5 = 2131492987;
    public static final int torviria_tipspopupwindow_text_rom14_0 = 2131492988;

    private R$layout() {
    }
}
