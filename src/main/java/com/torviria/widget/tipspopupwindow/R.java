package com.torviria.widget.tipspopupwindow;

/**
 * Resource ids of the vendor tips popup window library (com.torviria.widget.tipspopupwindow), as
 * decompiled: plain constant holders, one nested class per resource type.
 */
public final class R {
    /**
     * Color resource IDs for the tips popup. They are compile-time constants, so code compiled against
     * this class embeds the numbers and must be rebuilt if an ID changes.
     */
    public static final class color {
        public static final int torviria_vtipspopupwindow_background_color_dark_rom13_5 = 2131099941;
        public static final int torviria_vtipspopupwindow_background_color_rom13_5 = 2131099942;
        public static final int torviria_vtipspopupwindow_help_background_color_rom14_0 = 2131099943;
        public static final int torviria_vtipspopupwindow_help_btn_color_rom14_0 = 2131099944;
        public static final int torviria_vtipspopupwindow_help_close_color_rom14_0 = 2131099945;
        public static final int torviria_vtipspopupwindow_help_stroke_color_rom_14_0 = 2131099946;
        public static final int torviria_vtipspopupwindow_help_text_color_rom14_0 = 2131099947;
        public static final int torviria_vtipspopupwindow_text_color_rom13_5 = 2131099948;
        public static final int torviria_vtipspopupwindow_tool_background_color_rom14_0 = 2131099949;
        public static final int torviria_vtipspopupwindow_tool_close_color_rom14_0 = 2131099950;
        public static final int torviria_vtipspopupwindow_tool_shadow_color_rom_14_0 = 2131099951;
        public static final int torviria_vtipspopupwindow_tool_text_color_rom14_0 = 2131099952;

        /**
         * Private so this constant holder is never instantiated.
         */
        private color() {
        }
    }

    /**
     * Dimension resource IDs. Each value is an identifier resolved to a size through resources at run
     * time, never a size itself.
     */
    public static final class dimen {
        public static final int torviria_vtipspopupwindow_arrow_height_rom13_5 = 2131165861;
        public static final int torviria_vtipspopupwindow_arrow_width_rom13_5 = 2131165862;
        public static final int torviria_vtipspopupwindow_elevation_rom14_0 = 2131165863;
        public static final int torviria_vtipspopupwindow_image_height_rom14_0 = 2131165864;
        public static final int torviria_vtipspopupwindow_image_width_rom14_0 = 2131165865;
        public static final int torviria_vtipspopupwindow_text_size_rom13_5 = 2131165866;

        private dimen() {
        }
    }

    /**
     * Drawable resource IDs for the exit icons. They are constants that are inlined into callers.
     */
    public static final class drawable {
        public static final int torviria_vtipspopupwindow_exit_rom13_5 = 2131231552;
        public static final int torviria_vtipspopupwindow_help_exit_rom14_0 = 2131231553;
        public static final int torviria_vtipspopupwindow_tool_exit_rom14_0 = 2131231554;

        private drawable() {
        }
    }

    /**
     * View IDs for findViewById lookups. A lookup returns null when the inflated layout does not
     * contain that ID.
     */
    public static final class id {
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

        private id() {
        }
    }

    /**
     * Layout resource IDs passed to inflation. Being static final, they are copied into calling code
     * when it is compiled.
     */
    public static final class layout {
        public static final int torviria_tipspopupwindow_button_text_rom13_5 = 2131492983;
        public static final int torviria_tipspopupwindow_content_text_rom13_5 = 2131492984;
        public static final int torviria_tipspopupwindow_help_text_button_rom14_0 = 2131492985;
        public static final int torviria_tipspopupwindow_help_text_image_rom14_0 = 2131492986;
        public static final int torviria_tipspopupwindow_layout_rom13_5 = 2131492987;
        public static final int torviria_tipspopupwindow_text_rom14_0 = 2131492988;

        private layout() {
        }
    }

    /**
     * String resource ID. Resolve it through resources to get the text.
     */
    public static final class string {
        public static final int torviria_vtipspopupwindow_dismiss_action_rom14_0 = 2131689621;

        private string() {
        }
    }
}
