/*
 * Lists exposure and click events for the smart screenshot feature, each as an event ID plus a
 * label; all share ID "1027" and are told apart by the label, which begins with that ID.
 */
package com.vivo.vdc;

/**
 * 智能截屏埋点参数
 */
public enum SubFunctionEvent {

    SCREEN_RECORD("1027", "102710"),       // 录屏曝光
    SCROLL_SHOT("1027", "102712"),         // 长截屏曝光
    THUMBNAIL("1027", "102717"),           // 缩略图曝光埋点
    SETTINGS_MAIN("1027", "102719"),       // 主页面曝光
    SETTINGS_BUTTON_STATE("1027", "102721"),// 主页面开关状态曝光
    PARTIAL_SCREEN_RECORD("1027", "102724"),//局部录屏曝光
    DYNAMIC_POSITION_CLICK("1027", "102725");//动态岛入口点击

    private String eventId;
    private String eventLabel;

    SubFunctionEvent(String eventId, String eventLabel) {
        this.eventId = eventId;
        this.eventLabel = eventLabel;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventLabel() {
        return eventLabel;
    }
}
