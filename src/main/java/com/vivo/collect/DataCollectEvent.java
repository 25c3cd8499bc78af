/*
 * Names each data-collection event by a pair of string codes, an event id and an event label,
 * which are read back through the two getters. Every constant shares the event id "1027", so only
 * the label tells one event from another, and each label is distinct.
 */
package com.vivo.collect;

/**
 * 数据采集上报事件所使用的事件Id
 *
 */
public enum DataCollectEvent {
    SCREEN_RECORD("1027", "102710"),                    // 录屏事件
    SCREEN_RECORD_NOTIFICATION("1027", "102711"),       // 录屏通知栏事件
    SCROLL_SHOT("1027", "102712"),                      // 长截屏事件
    RECT_SHOT("1027", "102713"),                        // 框选截屏事件
    PATTERN_SHOT("1027", "102714"),                     // 样式截屏事件
    DAUB_SHOT("1027", "102715"),                        // 涂鸦截屏事件
    LASSO_SHOT("1027", "102716"),                       // 套索截屏事件
    THUMBNAIL("1027", "102717"),                        // 缩略图事件
    PREVIEW("1027", "102718"),                          // 预览界面事件
    SETTINGS_MAIN("1027", "102719"),                    // Settings主界面
    SETTINGS_GUIDE("1027", "102720"),                   // Settings指导界面
    SETTINGS_BUTTON_STATE("1027", "102721"),            // Settings按钮状态
    PAINT_BRUSH_STATE("1027", "102723");                // 画笔状态


    /**
     * Both fields are set once by the constructor, and no method here changes either of them.
     */
    private String eventId;
    private String eventLabel;

    DataCollectEvent(String eventId, String eventLabel) {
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
