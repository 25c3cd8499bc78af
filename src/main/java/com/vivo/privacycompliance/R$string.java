package com.vivo.privacycompliance;

/**
 * String resource id. The value must match the compiled resource table.
 */
public final class R$string {
    public static final int origin_privacy_dialog_radio_button_name_rom13_5 = 2131689606;

    private R$string() {
    }
}
