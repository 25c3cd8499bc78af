/*
 * Maps screenshot and recording operation kinds to the string values reported under the shared key
 * "type", and looks a kind up again from its value.
 */
package com.vivo.vdc;

import java.util.HashMap;

public enum OperationType {
    SCREEN_RECORD("type", "screen_record"),
    SCROLL_SHOT("type", "longshot"),
    RECT_SHOT("type", "rectshot"),
    PATTERN_SHOT("type", "patternshot"),
    LASSO_SHOT("type", "lassoshot"),
    DAUB_SHOT("type", "daubshot"),
    FAST_SHOT("type", "fastshot"),
    PARTIAL_RECORD("type", "partial_record");

    /**
     * Filled once by the static block below, which runs after all constants exist; every value is
     * distinct, so no entry overwrites another.
     */
    private static HashMap<String, OperationType> valueToType = new HashMap();
    private String name;
    private String value;


    static {
        OperationType[] types = values();
        int value = types.length;

        for(int type = 0; type < value; ++type) {
            OperationType operationType = types[type];
            valueToType.put(operationType.getValue(), operationType);
        }
    }

    private OperationType(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Any string not in the table, such as "screenshot", returns null, so callers must check the
     * result.
     */
    public static OperationType fromValue(String value) {
        return valueToType.get(value);
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}
