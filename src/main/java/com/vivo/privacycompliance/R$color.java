package com.vivo.privacycompliance;

/**
 * Color resource ids. Fields are not in numeric order, and lookups go by value, so their order
 * here has no effect.
 */
public final class R$color {
    /**
     * Every value must match the compiled resource table. A hand-edited number points at another
     * resource or at none.
     */
    public static final int origin_privacy_dialog_app_name_color_rom13_5 = 2131099799;
    public static final int origin_privacy_dialog_negative_button_color_rom13_5 = 2131099800;
    public static final int origin_privacy_view_positive_button_alpha_color_rom13_5 = 2131099806;
    public static final int origin_privacy_view_positive_button_color_rom13_5 = 2131099807;
    public static final int origin_retain_dialog_func_desc_color_rom13_5 = 2131099809;
    public static final int origin_retain_dialog_func_title_color_rom13_5 = 2131099810;
    public static final int origin_retain_dialog_privacy_state_color_rom13_5 = 2131099811;
    public static final int origin_privacy_view_app_name_color_rom13_5 = 2131099801;
    public static final int origin_privacy_view_app_slogan_color_rom13_5 = 2131099802;
    public static final int origin_privacy_view_background_color_rom13_5 = 2131099803;
    public static final int origin_privacy_view_checkbox_hint_color_rom13_5 = 2131099804;
    public static final int origin_privacy_view_negative_button_color_rom13_5 = 2131099805;
    public static final int origin_privacy_view_state_color_rom13_5 = 2131099808;

    private R$color() {
    }
}
