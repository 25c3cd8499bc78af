package com.vivo.vdc;

import java.util.HashMap;

public enum EventIntent$Action {
    LAUNCH_MAIN_FLOATING_WINDOW("launch_main_floating_window"),
    LAUNCH_SCROLL_SHOT("launch_scroll_shot"),
    LAUNCH_RECT_SHOT("launch_rect_shot"),
    LAUNCH_AREA_SHOT("launch_area_shot"),
    LAUNCH_AREA_SHOT_TIP("launch_area_shot_tip"),
    /**
     * The value differs from the constant name; fromValue matches on the value.
     */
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
     * Built once in the static block below, after all constants exist. The values must stay
     * unique, or a later constant replaces an earlier one.
     */
    private static HashMap<String, EventIntent$Action> valueToAction = new HashMap();
    private String value;

    static {
        EventIntent$Action[] actions = values();
        int value = actions.length;

        for(int action= 0; action < value; ++action) {
            EventIntent$Action type = actions[action];
            valueToAction.put(type.getValue(), type);
        }
    }

    private EventIntent$Action(String value) {
        this.value = value;
    }

    /**
     * Returns null for an unknown or null value, so callers must check the result.
     */
    public static EventIntent$Action fromValue(String value) {
        return (EventIntent$Action)valueToAction.get(value);
    }

    public String getValue() {
        return this.value;
    }
}
