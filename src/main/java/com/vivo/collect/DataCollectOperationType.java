/*
 * Tags a user operation with a key/value pair in which the key is always "type" and the value
 * names the operation. A value string maps back to its constant through a lookup table that is
 * built once when the enum class initializes.
 */
package com.vivo.collect;

import java.util.HashMap;

/**
 * 用于标识用户操作的类型type
 *
 */
public enum DataCollectOperationType {
    SCREEN_RECORD("type", "screen_record"),  // 屏幕录制
    SCROLL_SHOT("type", "longshot"),         // 滚动截屏
    RECT_SHOT("type", "rectshot"),           // 框选截屏
    PATTERN_SHOT("type", "patternshot"),     // 样式截屏
    LASSO_SHOT("type", "lassoshot"),         // 套索截屏
    DAUB_SHOT("type", "daubshot"),           // 涂抹截屏
    FAST_SHOT("type", "fastshot");           // 快速截屏

    private static HashMap<String, DataCollectOperationType> typeLookup = new HashMap<>();

    static {
        for (DataCollectOperationType type : DataCollectOperationType.values()) {
            typeLookup.put(type.getValue(), type);
        }
    }


    private String name;
    private String value;

    DataCollectOperationType(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Returns null for any string that matches no constant's value, null included.
     */
    public static DataCollectOperationType fromValue(String value) {
        return typeLookup.get(value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }


}
