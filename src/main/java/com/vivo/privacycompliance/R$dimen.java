package com.vivo.privacycompliance;

/**
 * Dimension resource ids. Each value must match the compiled resource table, so the numbers are
 * not edited by hand.
 */
public final class R$dimen {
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

    private R$dimen() {
    }
}
