/*
 * Holds the parameter keys and current values for analytics events as enum constants, each pairing
 * a key name with a mutable value. Because enum constants are single instances, a value set
 * through setValue is visible to every caller in the process until it is overwritten or
 * resetParams clears it. Keys are not unique across constants: "way", "at_app", "click", "size",
 * "type" and others appear on several, so the constant, not the key, identifies a parameter.
 */
package com.vivo.vdc;

public enum FensaBexEventParams {
    /**
     * The second argument is the starting value; most start empty, while some, such as EDIT_FROM
     * ("screen_shot") or the window flags ("1"), start preset.
     */
    EVENT_ID("event_id", ""),
    EVENT_LABEL("event_label", ""),
    APP_VERSION("ver", ""),
    MAIN_FLOATING_WINDOW_LAUNCH_WAY("way", ""),
    SCREENSHOT_LAUNCH_WAY("way", ""),
    RECORD_LAUNCH_WAY("way", ""),
    THUMBNAIL_LAUNCH_WAY("way", ""),
    PREVIEW_LAUNCH_WAY("way", ""),
    OPERATION_TYPE("type", ""),
    SCREENSHOT_AT_APP("at_app", ""),
    RECORD_AT_APP("at_app", ""),
    LONGSHOT_TYPE("longshot_type", ""),
    LONGSHOT_ORIENTATION("longshot_dir", ""),
    DRAW("draw", ""),
    THUMBNAIL_MOVEMENT("movement", ""),
    PREVIEW_MOVEMENT("preview_movement", ""),
    EDIT_FROM("from", "screen_shot"),
    ENTER_SETTINGS_MAIN("enter", "1"),
    ENTER_SETTINGS_GUIDE("click_instruction", "1"),
    THREE_FINGERS_SWIPE("sw_three_fingers_swipe", ""),
    SHOT_FLOATING_WINDOW("sw_shot_floating_window", ""),
    BUTTON_TRACK("button_track", ""),
    CHOICE_RECORD_VOICE("choice_record_voice", ""),
    BUTTON_RECORD_DISTURB("button_no_disturb", ""),
    CHOICE_PICTURE_QUALITY("picture_quality", ""),
    SAVE_RECORD_TIME("time_last", ""),
    RECORD_FILE_SIZE("size", ""),
    RECORD_NOTIFICATION_MOVEMENT("notice_movement", ""),
    RECORD_PAUSE_MOVEMENT("record_pause", ""),
    RECORD_TIME("record_time", ""),
    PAINT_BRUSH_SIZE("pensize", ""),
    AUTO_DELETE_SHARED("auto_delete_sw", ""),
    CROP_REVERT("crop_revert_count", ""),
    LAUNCH_RECT_RECORD("launch_rect_record", ""),
    QUIT_PARTIAL_RECORD("quit_rect_record", ""),
    MANUAL_STOP_PARTIAL_RECORD("manual_stop_record", ""),
    AUTO_STOP_PARTIAL_RECORD("auto_stop_record", ""),
    RECT_RECORD_FILE_SIZE("size", ""),
    RECT_RECORD_TIME("record_time", ""),
    RECT_RECORD_EMOJI("suitable_emoji", ""),
    DYNAMIC_POSITION_CLICK("dynamic_position_click", ""),
    DYNAMIC_POSITION_STATE("dynamic_position_state", ""),
    SCROLL_SHOT_INITIAL_CHANGE("initial_change", "1"),
    SCROLL_SHOT_SAVE("is_keep", "1"),
    SCROLL_SHOT_QUIT("is_cancel", "1"),
    SMART_SHOT_COMBOKEYS("composite_sw", ""),
    RESOLUTION_SETTINGS("picture_type", ""),
    RECORD_NOT_DISTURB("nodisturb_sw", ""),
    RECORD_TRACK("touchgu_sw", ""),
    AUDIO_SOURCE("record_type", ""),
    AUDIO_CHANGE_PATH("is_from", ""),
    THREE_FINGER("three_fingers_sw", ""),
    SHARE_AUTO_DELETE("autodel_sw", ""),
    FLOATING_WINDOW("windows_sw", ""),
    PICTURE_SAVE_NUM("save_num", ""),
    PICTURE_SAVE_GRAPH("save_graph", ""),
    FUNNY_START("interest_type", ""),
    FUNNY_QUIT("insterst_out", "1"),
    WINDOW_SHOW("exposure", "1"),
    WINDOW_REMOVE("slide", "1"),
    WINDOW_CLICK("click", "1"),
    WINDOW_SHARE("share", "1"),
    RECORD_TYPE("class", ""),
    SWITCH_CLICK("sw_ck", ""),
    SWITCH_STATE("sw_st", ""),
    PREVIEW_FLOAT("preview_float", ""),
    NOT_DISTURB("not_disturb", ""),
    TOUCH_TRACK("touch_track", ""),
    SYSTEM_AUDIO("system_audio", ""),
    QUALITY("quality", ""),
    COMBINATION("combination", ""),
    AUTO_DELETE("auto_delete", ""),
    SMART_DETECTION("smart_detection", ""),
    COVER_OLD("cover_old", ""),
    MAC_AUDIO("mac_audio", ""),
    GESTURE_SWITCH("gesture_switch", ""),
    CLASS_NAME("class_name", ""),
    PAGE("page", ""),
    AREA_SHOT_CLICK("click", "1"),
    AREA_CHOOSE("area_choose", "0"),
    AREA_SHOT_BUTTON_CLICK("button_ck", ""),
    AREA_SHOT_UNDO("revoke_ct", ""),
    AREA_SHOT_REDO("redo_ct", ""),
    LAUNCH_AREA_SHOW_WAY("way", ""),
    AREA_SCREEN_ORIENTATION("direction", ""),
    AREA_SAVE("area_save", ""),
    GESTURE_TEACH_TYPE("type", ""),
    AREA_SHOT_LENGTH("length", ""),
    AREA_SHOT_WAY("is_from", ""),
    AREA_RECORD_CLICK("click", "1"),
    AREA_RECORD_CLICK_MENU("is_click", ""),
    AREA_RECORD_VIDEO_RESOLUTION("resolution", ""),
    AREA_RECORD_VIDEO_DURATIONS("durations", ""),
    AREA_RECORD_VIDEO_INTERRUPT("anomalous_cause", ""),
    AREA_RECORD_ANIMATION_STOP("resolution", ""),
    EXPOSURE("exp", "1"),
    CLICK("is_click", ""),
    COLOR("is_color", ""),
    VALUE("value", ""),
    /**
     * WRITE_PV and WRITE_TIME, like AREA_CHOOSE, start at "0"; after resetParams they hold an
     * empty string, not "0".
     */
    WRITE_PV("write_pv", "0"),
    WRITE_TIME("write_time", "0"),
    POP_WINDOW_TYPE("pop_name", ""),
    POP_WINDOW_CLICK_BTN_TYPE("button_name", ""),
    SHOT_EDIT_BTN_CLICK("button_name", ""),
    SHOT_EDIT_SAVE_WAY("save_way", ""),
    SHOT_EDIT_SAVE_TYPE("save_type", ""),
    SHOT_EDIT_IS_CUT("is_cut", ""),
    SHOT_EDIT_IS_OUT_SIDE("is_outside", ""),
    SHOT_RESOURCE_TYPE("screenshot_type", ""),
    SHOT_EDIT_DOODLE("doodle", ""),
    SHOT_EDIT_WIDTH("width", ""),
    SHOT_EDIT_COLOR("color", ""),
    SHOT_EDIT_BACK_COLOR("back_color", ""),
    SHOT_EDIT_FONT("font", ""),
    SHOT_EDIT_ALIGN("align", ""),
    SHOT_EDIT_MOSAIC("mosaic", ""),
    SHOT_EDIT_STYLE("style", ""),
    EDIT_MOSAIC_INTEL("intel", ""),
    SHOT_EDIT_ERASE("erase", ""),
    SHOT_EDIT_BORDERS("borders", ""),
    SHOT_EDIT_TEXT("text", ""),
    SHOT_EDIT_FUNC_NAME("func_name", ""),
    SHOT_EDIT_STEP_NUM("step_num", ""),
    SHOT_EDIT_TOOL("tool", ""),
    SHOT_EDIT_INTELLIGENT_MOSAIC_RESULT("result", ""),
    LONG_SHOT_EDIT_HANDLE_CUT("hand_cut", ""),
    LONG_SHOT_EDIT_CLICK("click", ""),
    LONG_SHOT_EDIT_DRAG("drag", ""),
    SETTING_SWITCH_NAME("switch_name", ""),
    SETTING_SWITCH_STATUS("status", ""),
    SETTING_SWITCH_COVER_OLD("cover_old", "");

    /**
     * Key sent with the event; fixed at construction.
     */
    private String name;
    /**
     * Current value; starts at the constructor default and is changed in place by setValue.
     */
    private String value;

    private FensaBexEventParams(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Clears every constant's value to an empty string except APP_VERSION, which keeps whatever
     * was last set. Defaults are not restored: EDIT_FROM goes from "screen_shot" to "" and
     * SCROLL_SHOT_SAVE from "1" to "", and they stay so until set again.
     */
    public static void resetParams() {
        FensaBexEventParams[] params = values();
        int length = params.length;

        for(int i = 0; i < length; ++i) {
            FensaBexEventParams param = params[i];
            // Skipping APP_VERSION lets a version set once survive across resets.
            if (param != APP_VERSION) {
                param.setValue("");
            }
        }

    }

    /**
     * May equal another constant's key; for example RECORD_FILE_SIZE and RECT_RECORD_FILE_SIZE
     * both return "size".
     */
    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Overwrites the shared value for every holder of this constant; null is stored as given.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
