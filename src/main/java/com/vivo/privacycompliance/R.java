package com.vivo.privacycompliance;

/**
 * Resource ids of the vendor privacy compliance library (com.vivo.privacycompliance), as
 * decompiled: plain constant holders, one nested class per resource type.
 */
public final class R {
    /**
     * Attribute resource ids. The same three values appear, in this order, in
     * R.styleable.privacy_compliance_view.
     */
    public static final class attr {
        public static final int is_adapter_text_size = 2130968977;
        public static final int is_observer_navigationBar = 2130968978;
        public static final int start_anim_bottom = 2130969269;

        private attr() {
        }
    }

    /**
     * Color resource ids. Fields are not in numeric order, and lookups go by value, so their order
     * here has no effect.
     */
    public static final class color {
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

        private color() {
        }
    }

    /**
     * Dimension resource ids. Each value must match the compiled resource table, so the numbers are
     * not edited by hand.
     */
    public static final class dimen {
        public static final int origin_privacy_dialog_A_content_topMargin_rom13_5 = 2131165639;
        public static final int origin_privacy_dialog_B_content_topMargin_rom13_5 = 2131165640;
        public static final int origin_privacy_dialog_B_privacy_topMargin_rom13_5 = 2131165641;
        public static final int origin_privacy_dialog_checkArea_topMargin_rom13_5 = 2131165642;
        public static final int origin_privacy_dialog_content_bottomMargin_rom13_5 = 2131165643;
        public static final int origin_privacy_dialog_dialog_radiobutton_margin_start_rom13_5 = 2131165644;
        public static final int origin_privacy_dialog_dialog_view_margin_rom13_5 = 2131165645;
        public static final int origin_privacy_dialog_operation_topMargin_rom13_5 = 2131165646;
        /**
         * The rom14 entries sit beside their rom13_5 counterparts with ids of their own. Both variants
         * exist side by side, and neither replaces the other.
         */
        public static final int origin_privacy_dialog_operation_topMargin_rom14 = 2131165647;
        public static final int origin_privacy_dialog_privacy_topMargin_rom13_5 = 2131165648;
        public static final int origin_privacy_dialog_privacy_topMargin_rom14 = 2131165649;
        public static final int origin_privacy_dialog_scroller_topMargin_rom13_5 = 2131165650;
        public static final int origin_privacy_retain_dialog_funcitem_endMargin_rom13_5 = 2131165651;
        public static final int origin_privacy_retain_dialog_funcitem_innerPaddind_rom13_5 = 2131165652;
        public static final int origin_privacy_retain_dialog_state_bottomMargin_rom13_5 = 2131165653;
        public static final int origin_privacy_retain_dialog_state_topMargin_rom13_5 = 2131165654;
        public static final int origin_privacy_retain_dialog_title_bottomMargin_rom13_5 = 2131165655;
        public static final int origin_privacy_retain_dialog_title_topMargin_rom13_5 = 2131165656;
        /**
         * Declaration order differs from numeric order: icon size is 2131165662, while the next field
         * is 2131165657. Nothing depends on the order.
         */
        public static final int origin_privacy_view_app_icon_size_rom13_5 = 2131165662;
        public static final int origin_privacy_view_appContent_topmargin_rom13_5 = 2131165657;
        public static final int origin_privacy_view_appName_text_size_rom13_5 = 2131165658;
        public static final int origin_privacy_view_appName_topMargin_rom13_5 = 2131165659;
        public static final int origin_privacy_view_appSlogan_text_size_rom13_5 = 2131165660;
        /**
         * The landscape and portrait pad values are separate resources with distinct ids.
         */
        public static final int origin_privacy_view_buttonView_bottommargin_pad_landscape = 2131165663;
        public static final int origin_privacy_view_buttonView_bottommargin_pad_portrait = 2131165664;
        public static final int origin_privacy_view_buttonView_bottommargin_rom13_5 = 2131165665;
        public static final int origin_privacy_view_button_bottomMargin_pad_split_landscape_rom13_5 = 2131165666;
        public static final int origin_privacy_view_button_bottomMargin_pad_split_portrait_rom13_5 = 2131165667;
        public static final int origin_privacy_view_button_bottomMargin_rom13_5 = 2131165668;
        public static final int origin_privacy_view_button_minHeight_pad_rom13_5 = 2131165669;
        public static final int origin_privacy_view_button_minHeight_rom13_5 = 2131165670;
        public static final int origin_privacy_view_button_space_pad_landscape_one_third_rom13_5 = 2131165671;
        public static final int origin_privacy_view_button_space_pad_rom13_5 = 2131165672;
        public static final int origin_privacy_view_button_space_rom13_5 = 2131165673;
        public static final int origin_privacy_view_button_start_end_margin_rom13_5 = 2131165674;
        public static final int origin_privacy_view_button_topMargin_rom13_5 = 2131165675;
        public static final int origin_privacy_view_checkArea_topMargin_rom13_5 = 2131165676;
        public static final int origin_privacy_view_content_margin_rom13_5 = 2131165677;
        public static final int origin_privacy_view_content_margin_start_end_pad_landscape_one_third_rom13_5 = 2131165680;
        public static final int origin_privacy_view_content_topMargin_pad_landscape_rom13_5 = 2131165683;
        public static final int origin_privacy_view_content_topMargin_pad_portrait_rom13_5 = 2131165684;
        public static final int origin_privacy_view_content_topMargin_pad_split_landscape_rom13_5 = 2131165685;
        public static final int origin_privacy_view_content_topMargin_pad_split_portrait_rom13_5 = 2131165686;
        public static final int origin_privacy_view_content_topMargin_rom13_5 = 2131165687;
        public static final int origin_privacy_view_content_width_pad_rom13_5 = 2131165688;
        public static final int origin_privacy_view_operationArea_topmargin_rom13_5 = 2131165689;
        public static final int origin_privacy_view_operation_topMargin_rom13_5 = 2131165690;
        public static final int origin_privacy_view_privacy_topMargin_rom13_5 = 2131165691;
        public static final int origin_privacy_view_private_state_text_size_rom13_5 = 2131165692;
        public static final int origin_privacy_view_scrollView_bottommargin_rom13_5 = 2131165693;
        public static final int origin_privacy_view_scroll_content_topMargin_rom13_5 = 2131165694;
        /**
         * The number in each text_size name is only part of the name. The size itself comes from the
         * resource, not from this constant.
         */
        public static final int origin_privacy_view_text_size_11_sp_rom13_5 = 2131165695;
        public static final int origin_privacy_view_text_size_12_sp_rom13_5 = 2131165696;
        public static final int origin_privacy_view_text_size_15_sp_rom13_5 = 2131165697;
        public static final int origin_privacy_view_text_size_16_dp_rom13_5 = 2131165698;
        public static final int origin_privacy_view_text_size_16_sp_rom13_5 = 2131165699;
        public static final int origin_privacy_view_text_size_24_sp_rom13_5 = 2131165700;
        /**
         * The suffix here is rom14_0, not the rom14 used above.
         */
        public static final int origin_privacy_view_appSlogan_topMargin_rom14_0 = 2131165661;
        /**
         * The four start/end margin variants fill ids 2131165678 to 2131165682, except 2131165680,
         * which belongs to the landscape one-third entry.
         */
        public static final int origin_privacy_view_content_margin_start_end_pad_first_portrait = 2131165679;
        public static final int origin_privacy_view_content_margin_start_end_pad_first_landscape = 2131165678;
        public static final int origin_privacy_view_content_margin_start_end_pad_second_portrait = 2131165682;
        public static final int origin_privacy_view_content_margin_start_end_pad_second_landscape = 2131165681;

        private dimen() {
        }
    }

    /**
     * View id resources. Values must be unique within this class, and each must match the compiled
     * resource table.
     */
    public static final class id {
        public static final int accessibility_app_content = 2131296280;
        public static final int appCenter = 2131296345;
        public static final int appContent = 2131296346;
        public static final int appCustomContent = 2131296347;
        public static final int appCustomContentCenter = 2131296348;
        /**
         * Most app ids have a Center twin holding the next id, e.g. appIcon 2131296349 and
         * appIconCenter 2131296350.
         */
        public static final int appIcon = 2131296349;
        public static final int appIconCenter = 2131296350;
        public static final int appImag = 2131296351;
        public static final int appImagCenter = 2131296352;
        public static final int appName = 2131296353;
        public static final int appNameCenter = 2131296354;
        public static final int appSlogan = 2131296355;
        public static final int appSloganCenter = 2131296356;
        /**
         * base_fun and full_fun each carry the same four parts: button, container, desc and title.
         */
        public static final int base_fun_button = 2131296378;
        public static final int base_fun_container = 2131296379;
        public static final int base_fun_desc = 2131296380;
        public static final int base_fun_title = 2131296381;
        public static final int bottom_space_navigationbar = 2131296388;
        public static final int buttonArea = 2131296417;
        public static final int checkboxArea = 2131296431;
        public static final int empty_barrier = 2131296507;
        public static final int full_fun_button = 2131296531;
        public static final int full_fun_container = 2131296532;
        public static final int full_fun_desc = 2131296533;
        public static final int full_fun_title = 2131296534;
        public static final int negativeButton = 2131296661;
        public static final int operationArea = 2131296675;
        public static final int positiveButton = 2131296735;
        public static final int privacyContent = 2131296743;
        public static final int privacyState = 2131296744;
        public static final int privacyStateContent = 2131296745;
        public static final int privacy_compliance_content = 2131296746;
        public static final int privacy_compliance_root = 2131296747;
        public static final int privacy_state = 2131296748;
        public static final int retain_dialog_title = 2131296768;
        public static final int scrollerContent = 2131296819;

        private id() {
        }
    }

    /**
     * Layout resource ids. The rom13, rom13_5 and rom14 variants each have their own id.
     */
    public static final class layout {
        public static final int torviria_dialog_a_privacycompliance_rom13 = 2131492957;
        public static final int torviria_dialog_a_privacycompliance_rom14 = 2131492958;
        public static final int torviria_dialog_b_privacycompliance_rom14 = 2131492959;
        public static final int torviria_dialog_privacy_retain_rom13_5 = 2131492965;
        public static final int torviria_layout_privacycompliance_rom14 = 2131492979;
        public static final int torviria_dialog_privacy_retain_rom14 = 2131492966;

        private layout() {
        }
    }

    /**
     * String resource id. The value must match the compiled resource table.
     */
    public static final class string {
        public static final int origin_privacy_dialog_radio_button_name_rom13_5 = 2131689606;

        private string() {
        }
    }

    /**
     * Style resource ids. The private constructor blocks creating instances.
     */
    public static final class style {
        public static final int PrivacyButton = 2131755260;
        public static final int VCheckBoxTextAppearance = 2131755414;

        private style() {
        }
    }

    public static final class styleable {
        public static final int privacy_compliance_view_is_adapter_text_size = 0;
        public static final int privacy_compliance_view_is_observer_navigationBar = 1;
        public static final int privacy_compliance_view_start_anim_bottom = 2;
        /**
         * The index constants above point into this array. Index 0 holds 2130968977, matching
         * R.attr.is_adapter_text_size.
         */
        public static final int[] privacy_compliance_view = {2130968977, 2130968978, 2130969269};

        private styleable() {
        }
    }
}
