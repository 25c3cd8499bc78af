package com.vivo.privacycompliance;

/**
 * Attribute resource ids. The same three values appear, in this order, in
 * R$styleable.privacy_compliance_view.
 */
public final class R$attr {
    public static final int is_adapter_text_size = 2130968977;
    public static final int is_observer_navigationBar = 2130968978;
    public static final int start_anim_bottom = 2130969269;

    private R$attr() {
    }
}
