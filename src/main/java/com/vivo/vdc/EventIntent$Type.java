package com.vivo.vdc;

/**
 * There is no reverse lookup here, so the duplicate value below does not collide.
 */
public enum EventIntent$Type {
    ACTION_INTENT("action_intent"),
    REDIRECT_SCROLL_SHOT_INTENT("redirect_scroll_shot_intent"),
    REDIRECT_SCREEN_RECORD_INTENT("redirect_screen_record_intent"),
    SET_SCREEN_RECORD_DURATION_INTENT("set_screen_record_duration_intent"),
    HIDE_SCREEN_RECORD_BUTTON_INTENT("hide_screen_record_button_intent"),
    KEEP_RECORDING_WHEN_SCREEN_OFF("keep_recording_when_screen_off"),
    SEND_PACKAGE_NAME_INTENT("send_package_name_intent"),
    SEND_FAST_SHOT_PATH_INTENT("send_fast_shot_path_intent"),
    SEND_PREVIEW_URI("send_preview_uri"),
    SEND_PREVIEW_TYPE("send_preview_type"),
    SEND_PREVIEW_FLOATING_WINDOW_ON("send_preview_floating_window_on"),
    AREA_SHOT_POINTS("area_shot_points"),
    /**
     * Shares its value with SET_SCREEN_RECORD_DURATION_INTENT, so a receiver cannot tell the two
     * apart by value alone.
     */
    RECORD_DURATION("set_screen_record_duration_intent"),
    FEEDBACK_SCREEN_RECORD("feedback_screen_record");

    private String value;

    private EventIntent$Type(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
