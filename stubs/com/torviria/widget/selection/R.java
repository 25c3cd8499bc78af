// Stand-in for com.torviria.widget.selection.R, the resource class of the vendor selection-control
// library (absent here). Only the drawable names the code uses are here. Their drawables are not part of
// this build, so every id is 0, Android's "no resource" id.
package com.torviria.widget.selection;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int torviria_vcheckbox_all_none_anim_off_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_all_none_anim_off_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_all_none_anim_on_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_all_none_anim_on_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_all_none_dialog_anim_off_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_all_none_dialog_anim_off_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_all_none_dialog_anim_on_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_all_none_dialog_anim_on_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_all_none_picture_anim_off_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_all_none_picture_anim_off_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_all_none_picture_anim_on_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_all_none_picture_anim_on_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_all_part_anim_off_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_all_part_anim_off_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_all_part_anim_on_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_all_part_anim_on_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_all_part_picture_anim_off_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_all_part_picture_anim_off_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_all_part_picture_anim_on_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_all_part_picture_anim_on_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_dialog_off_normal_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_dialog_off_normal_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_dialog_on_normal_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_dialog_on_normal_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_off_normal_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_off_normal_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_on_normal_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_on_normal_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_part_none_anim_off_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_part_none_anim_off_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_part_none_anim_on_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_part_none_anim_on_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_part_none_picture_anim_off_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_part_none_picture_anim_off_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_part_none_picture_anim_on_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_part_none_picture_anim_on_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_part_on_normal_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_part_on_normal_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_picture_off_normal_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_picture_off_normal_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_picture_on_normal_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_picture_on_normal_light_rom14_0 = 0;
        public static final int torviria_vcheckbox_picture_part_on_normal_light_rom13_5 = 0;
        public static final int torviria_vcheckbox_picture_part_on_normal_light_rom14_0 = 0;
        public static final int torviria_vradiobutton_light_anim_off_rom13_5 = 0;
        public static final int torviria_vradiobutton_light_anim_on_rom13_5 = 0;
        public static final int torviria_vradiobutton_off_normal_light_rom13_5 = 0;
        public static final int torviria_vradiobutton_on_normal_light_rom13_5 = 0;

        private drawable() {
        }
    }
}
