package com.vivo.privacycompliance;

public final class R$styleable {
    public static final int privacy_compliance_view_is_adapter_text_size = 0;
    public static final int privacy_compliance_view_is_observer_navigationBar = 1;
    public static final int privacy_compliance_view_start_anim_bottom = 2;
    /**
     * The index constants above point into this array. Index 0 holds 2130968977, matching
     * R$attr.is_adapter_text_size.
     */
    public static final int[] privacy_compliance_view = {2130968977, 2130968978, 2130969269};

    private R$styleable() {
    }
}
