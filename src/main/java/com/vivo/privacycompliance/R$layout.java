package com.vivo.privacycompliance;

/**
 * Layout resource ids. The rom13, rom13_5 and rom14 variants each have their own id.
 */
public final class R$layout {
    public static final int torviria_dialog_a_privacycompliance_rom13 = 2131492957;
    public static final int torviria_dialog_a_privacycompliance_rom14 = 2131492958;
    public static final int torviria_dialog_b_privacycompliance_rom14 = 2131492959;
    public static final int torviria_dialog_privacy_retain_rom13_5 = 2131492965;
    public static final int torviria_layout_privacycompliance_rom14 = 2131492979;
    public static final int torviria_dialog_privacy_retain_rom14 = 2131492966;

    private R$layout() {
    }
}
