package com.vivo.privacycompliance;

/**
 * Style resource ids. The private constructor blocks creating instances.
 */
public final class R$style {
    public static final int PrivacyButton = 2131755260;
    public static final int VCheckBoxTextAppearance = 2131755414;

    private R$style() {
    }
}
