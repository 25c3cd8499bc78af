/*
 * Action and Type turn enum constants into the strings carried in intents and back. getValue gives
 * a constant's string, and Action.fromValue looks a received string up to its constant. Only
 * Action can be read back; Type strings are used as extra keys through getValue alone.
 */
package com.vivo.vdc;

import java.util.HashMap;

/**
 * Intent extras of data-collection requests: Action says where a request comes from, Type names
 * the extra that an intent carries.
 */
public final class EventIntent {
    public enum Action {
        LAUNCH_MAIN_FLOATING_WINDOW("launch_main_floating_window"),
        LAUNCH_SCROLL_SHOT("launch_scroll_shot"),
        LAUNCH_RECT_SHOT("launch_rect_shot"),
        LAUNCH_AREA_SHOT("launch_area_shot"),
        LAUNCH_AREA_SHOT_TIP("launch_area_shot_tip"),
        REMOVE_TIP_VIEW("remove_area_shot_tip"),
        LAUNCH_WINDOW_SHOT("launch_window_shot"),
        LAUNCH_SCREEN_RECORD("launch_screen_record"),
        STOP_SCREEN_RECORD("stop_screen_record"),
        LAUNCH_AREA_RECORD("launch_area_record"),
        STOP_AREA_RECORD("stop_area_record"),
        LAUNCH_PREVIEW("launch_preview"),
        REMOVE_PREVIEW_THUMBNAIL("remove_preview_thumbnail"),
        UI_MODE_CHANGE("ui_mode_change");

        /**
         * Filled once by the static block below and only read afterwards; keyed by the string each
         * constant sends.
         */
        private static HashMap<String, Action> valueToAction = new HashMap();
        private String value;

        static {
            // An enum's static block runs after all its constants are built, so values() here
            // already holds all fourteen.
            Action[] actions = values();
            int value = actions.length;

            for(int action= 0; action < value; ++action) {
                Action type = actions[action];
                valueToAction.put(type.getValue(), type);
            }
        }

        private Action(String value) {
            this.value = value;
        }

        /**
         * Matches the string, not the constant name: "remove_area_shot_tip" gives REMOVE_TIP_VIEW,
         * while an unknown string or null gives null, so callers must handle null.
         */
        public static Action fromValue(String value) {
            return valueToAction.get(value);
        }

        public String getValue() {
            return this.value;
        }
    }

    public enum Type {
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
         * Same string as SET_SCREEN_RECORD_DURATION_INTENT, so both constants name one extra key.
         */
        RECORD_DURATION("set_screen_record_duration_intent"),
        FEEDBACK_SCREEN_RECORD("feedback_screen_record");

        private String value;

        private Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }
}
