package com.torviria.widget.tipspopupwindow;

/**
 * String resource ID. Resolve it through resources to get the text.
 */
public final class R$string {
    public static final int torviria_vtipspopupwindow_dismiss_action_rom14_0 = 2131689621;

    private R$string() {
    }
}
