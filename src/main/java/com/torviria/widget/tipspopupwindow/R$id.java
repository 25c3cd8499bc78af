package com.torviria.widget.tipspopupwindow;

/**
 * View IDs for findViewById lookups. A lookup returns null when the inflated layout does not
 * contain that ID.
 */
public final class R$id {
    public static final int button_layout = 2131296419;
    public static final int content_tip = 2131296462;
    public static final int iv_vimg = 2131296616;
    public static final int main_button = 2131296647;
    public static final int secondary_button = 2131296830;
    public static final int tips_content = 2131296930;
    public static final int tips_img = 2131296931;
    public static final int tips_root = 2131296932;
    public static final int tips_text = 2131296933;
    public static final int tv_vtip = 2131296957;

    private R$id() {
    }
}
