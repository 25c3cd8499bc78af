/*
 * Lists data-collection parameters as key/value pairs in which the key is fixed and the value is
 * mutable shared state. setValue changes the single enum instance that every caller in the process
 * sees, so a reporter fills in values before it reports. Several constants share a key, such as
 * the five "way" entries and the two "at_app" entries, so the constant and not the key picks the
 * slot.
 */
package com.vivo.collect;

public enum DataCollectParams {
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
    /**
     * Only this constant and the next two start with a non-empty value; every other constant
     * defaults to an empty string.
     */
    EDIT_FROM("from", "screen_shot"),   // Editor界面的启动来源
    ENTER_SETTINGS_MAIN("enter", "1"),  // 进入Settings主界面
    ENTER_SETTINGS_GUIDE("click_instruction", "1"), // 由点击Instruction进入Settings guide界面
    BUTTON_TRACK("button_track", ""),                   // Settings main界面中的按钮
    CHOICE_RECORD_VOICE("choice_record_voice", ""),     // Settings main界面中录屏声音选择
    BUTTON_RECORD_DISTURB("button_no_disturb", ""),     // Settings main界面中录屏免打扰按钮
    CHOICE_PICTURE_QUALITY("picture_quality", ""),      // Settings main界面中画质选择
    SAVE_RECORD_TIME("time_last", ""),                  // 录屏保存时间
    RECORD_FILE_SIZE("size", ""),                       // 录屏文件大小
    RECORD_NOTIFICATION_MOVEMENT("notice_movement", ""),// 录屏通知栏操作
    RECORD_PAUSE_MOVEMENT("record_pause", ""),          // 录屏暂停功能状态
    RECORD_TIME("record_time", ""),                     // 录屏时长
    PAINT_BRUSH_SIZE("pensize", ""),                    // 画笔大小
    AUTO_DELETE_SHARED("auto_delete_sw", "");        // 分享后自动删除开关状态

    private String name;
    private String value;

    DataCollectParams(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The new value lasts for the life of the process until it is set again, and nothing here
     * resets it to its default.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
