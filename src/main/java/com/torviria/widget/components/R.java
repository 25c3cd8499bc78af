package com.torviria.widget.components;

/**
 * Resource ids of the vendor widget components library (com.torviria.widget.components), as
 * decompiled: plain constant holders, one nested class per resource type.
 */
public final class R {
    /**
     * Attribute resource IDs; the VDivider and VProgressBar_SvgColor styleable arrays are built from
     * these values.
     */
    public static final class attr {
        public static final int dividerColor = 2130968849;

        public static final int dividerHeight = 2130968850;

        public static final int VProgressBar_Circle = 2130968588;
        public static final int VProgressBar_Point   = 2130968589;

        private attr() {
        }
    }

    /**
     * Color resource IDs. Declaration order is not ID order: for example, beginColor_rom14_0 is
     * 2131099883, while its rom13_5 twin is 2131099882.
     */
    public static final class color {
        /**
         * VDivider compares its resolved attribute color with this resource's color. A match counts as
         * "not customized", and system theme colors are applied instead.
         */
        public static final int torviria_divider_default_rom13_0 = 2131099846;

        public static final int torviria_progressbar_circle_color_rom14_0 = 2131099856;
        public static final int torviria_progressbar_point_color_rom14_0   = 2131099862;

        public static final int torviria_divider_default_pad_rom13_0 = 2131099845;
        public static final int torviria_divider_dialog_rom13_0      = 2131099847;
        public static final int torviria_divider_immerse_rom13_0     = 2131099848;

        public static final int torviria_progressbar_color_internet_center_light_rom12      = 2131099857;
        public static final int torviria_progressbar_color_progressbar_bottom_light_rom12   = 2131099858;
        public static final int torviria_progressbar_horizontal_background_rom13_5          = 2131099859;
        public static final int torviria_progressbar_horizontal_progress_rom13_5            = 2131099860;
        public static final int torviria_progressbar_horizontal_second_color_rom13_5        = 2131099861;
        /**
         * The rom13_5 and rom14_0 suffixes keep separate IDs for otherwise identical names, so
         * swapping a suffix picks a different resource.
         */
        public static final int torviria_vcomponents_moveboolbutton_bg_beginColor_rom14_0   = 2131099883;
        public static final int torviria_vcomponents_moveboolbutton_bg_beginColor_rom13_5   = 2131099882;
        public static final int torviria_vcomponents_moveboolbutton_bg_endColor_rom14_0     = 2131099885;
        public static final int torviria_vcomponents_moveboolbutton_bg_endColor_rom13_5     = 2131099884;
        public static final int torviria_vcomponents_moveboolbutton_ring_beginColor_disable_rom13_5 = 2131099886;
        public static final int torviria_vcomponents_moveboolbutton_ring_beginColor_rom14_0       = 2131099888;
        public static final int torviria_vcomponents_moveboolbutton_ring_beginColor_rom13_5       = 2131099887;
        public static final int torviria_vcomponents_moveboolbutton_ring_endColor_disable_rom13_5 = 2131099889;
        public static final int torviria_vcomponents_moveboolbutton_ring_endColor_rom14_0         = 2131099891;
        public static final int torviria_vcomponents_moveboolbutton_ring_endColor_rom13_5         = 2131099890;
        public static final int torviria_vcomponents_moveboolbutton_thumb_beginColor_disable_rom13_5 = 2131099892;
        public static final int torviria_vcomponents_moveboolbutton_thumb_beginColor_rom14_0         = 2131099894;
        public static final int torviria_vcomponents_moveboolbutton_thumb_beginColor_rom13_5         = 2131099893;
        public static final int torviria_vcomponents_moveboolbutton_thumb_endColor_disable_rom13_5    = 2131099895;
        public static final int torviria_vcomponents_moveboolbutton_thumb_endColor_rom14_0            = 2131099897;
        public static final int torviria_vcomponents_moveboolbutton_thumb_endColor_rom13_5            = 2131099896;

        /**
         * The torviria_vmoveboolbutton names are resources distinct from the
         * torviria_vcomponents_moveboolbutton ones, each with its own ID.
         */
        public static final int torviria_vmoveboolbutton_globaltheme_loadingColor_rom14_0 = 2131099923;
        public static final int torviria_vmoveboolbutton_bg_begin_color_rom13_5   = 2131099921;
        public static final int torviria_vmoveboolbutton_bg_end_color_rom13_5     = 2131099922;
        public static final int torviria_vmoveboolbutton_ring_begin_color_rom13_5 = 2131099924;
        public static final int torviria_vmoveboolbutton_ring_end_color_rom13_5   = 2131099925;
        public static final int torviria_vmoveboolbutton_thumb_begin_color_rom13_5= 2131099926;
        public static final int torviria_vmoveboolbutton_thumb_end_color_rom13_5  = 2131099927;

        private color() {
        }
    }

    /**
     * Dimension resource IDs. VDivider reads torviria_divider_default_height_rom13_0 as a pixel offset
     * when no dividerHeight attribute resolves.
     */
    public static final class dimen {
        public static final int torviria_divider_default_height_rom13_0 = 2131165796;

        public static final int globaltheme_moveboolbutton_bottompadding = 2131165547;
        public static final int globaltheme_moveboolbutton_toppadding  = 2131165548;

        public static final int moveboolbutton_bg_off_width               = 2131165614;
        public static final int moveboolbutton_bg_on_height               = 2131165615;
        public static final int moveboolbutton_radius_endX                 = 2131165616;
        public static final int moveboolbutton_thumb_maxR                  = 2131165617;
        public static final int moveboolbutton_thumb_minR                  = 2131165618;
        public static final int moveboolbutton_thumb_off_feedback_radius   = 2131165619;
        public static final int moveboolbutton_thumb_on_feedback_radius    = 2131165620;

        private dimen() {
        }
    }

    /**
     * Drawable resource IDs for progress bar variants. IDs do not follow declaration order; the
     * rom12_0 drawable is 2131231542.
     */
    public static final class drawable {
        public static final int torviria_vprogress_light_rom12_0             = 2131231542;
        public static final int torviria_vprogress_light_change_color_rom12_0= 2131231540;
        public static final int torviria_vprogress_light_change_color_rom13_5= 2131231541;
        public static final int torviria_vprogress_light_rom13_5             = 2131231543;

        public static final int torviria_vprogress_horizontal_light_rom13_5   = 2131231539;

        public static final int torviria_vprogress_light_v17_change_color_rom13_5 = 2131231544;
        public static final int torviria_vprogress_light_v17_rom13_5             = 2131231545;

        private drawable() {
        }
    }

    public static final class style {
        public static final int TorviRia_VProgressBar_Horizontal_Rom13_5 = 2131755198;

        public static final int VDivider           = 2131755421;
        /**
         * VDivider passes this as its default style resource, so its values apply where the layout and
         * theme set none.
         */
        public static final int VDivider_Default   = 2131755422;
        public static final int VDivider_Dialog    = 2131755423;
        public static final int VDivider_Dialog_Horizontal = 2131755424;
        public static final int VDivider_Dialog_Vertical   = 2131755425;
        public static final int VDivider_Immersive = 2131755426;
        public static final int Vigour_Widget_VProgressBar = 2131755487;

        public static final int Vigour_Widget   = 2131755486;

        public static final int Vigour         = 2131755475;

        private style() {
        }
    }

    public static final class styleable {
        /**
         * Indices into the VDivider array below. Each must equal its attribute's position; for
         * example, dividerHeight sits at index 2.
         */
        public static final int VDivider_android_orientation = 0;
        public static final int VDivider_dividerColor        = 1;

        public static final int VDivider_dividerHeight     = 2;
        public static final int VProgressBar_SvgColor_VProgressBar_Circle = 0;
        public static final int VProgressBar_SvgColor_VProgressBar_Point = 1;
        public static final int[] VDivider = {android.R.attr.orientation, R.attr.dividerColor, R.attr.dividerHeight};
        public static final int[] VProgressBar_SvgColor = {R.attr.VProgressBar_Circle, R.attr.VProgressBar_Point};

        private styleable() {
        }
    }
}
