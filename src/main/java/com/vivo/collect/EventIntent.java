/*
 * Defines the string codes passed between components for data-collection events, split into two
 * enums that implement this empty marker interface. Action names the source that raised an event
 * and can be resolved back from its string through a lookup table. Type names what an intent
 * carries, such as a URI, a package name or an on flag, and has no reverse lookup.
 */
package com.vivo.collect;

import java.util.HashMap;

public interface EventIntent {

    // ACTIONS -----------------------------------------------------------------------------------

    enum Action implements EventIntent{
        LAUNCH_MAIN_FLOATING_WINDOW("launch_main_floating_window"),  // 数据采集上报事件来自于主界面
        LAUNCH_SCROLL_SHOT("launch_scroll_shot"),                    // 数据采集上报事件来自于长截屏
        LAUNCH_RECT_SHOT("launch_rect_shot"),                        // 数据采集上报事件来自于框选截屏
        LAUNCH_WINDOW_SHOT("launch_window_shot"),                    // 数据采集上报事件来自于窗口截屏
        LAUNCH_SCREEN_RECORD("launch_screen_record"),                // 数据采集上报事件来自于屏幕录制（开始录屏）
        STOP_SCREEN_RECORD("stop_screen_record"),                    // 数据采集上报事件来自于屏幕录制（停止录屏）
        LAUNCH_PREVIEW("launch_preview"),                            // 数据采集上报事件来自于预览界面启动
        REMOVE_PREVIEW_THUMBNAIL("remove_preview_thumbnail");          // 数据采集上报事件来自于关闭缩略图

        private String value;
        /**
         * Filled by the static block below. Java runs that block only after all enum constants
         * exist, so values() returns the full set when the table is built.
         */
        private static HashMap<String, Action> actionLookup = new HashMap<>();

        static {
            for (Action action : Action.values()) {
                actionLookup.put(action.getValue(), action);
            }
        }

        Action(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Returns null when the string matches no action's value.
         */
        public static Action fromValue(String value) {
            return actionLookup.get(value);
        }
    }


    // TYPE ----------------------------------------------------------------------------------------

    enum Type implements EventIntent {
        /**
         * Unlike Action, Type keeps no lookup table, so turning a string into a Type constant
         * needs a scan of values().
         */
        ACTION_INTENT("action_intent"),
        REDIRECT_SCROLL_SHOT_INTENT("redirect_scroll_shot_intent"),         // 跳转至长截屏
        REDIRECT_SCREEN_RECORD_INTENT("redirect_screen_record_intent"),     // 跳转至录屏
        SET_SCREEN_RECORD_DURATION_INTENT("set_screen_record_duration_intent"), // 设置录屏时长
        HIDE_SCREEN_RECORD_BUTTON_INTENT("hide_screen_record_button_intent"),   // 隐藏录屏按钮
        KEEP_RECORDING_WHEN_SCREEN_OFF("keep_recording_when_screen_off"),   // 息屏时继续录屏
        SEND_PACKAGE_NAME_INTENT("send_package_name_intent"),               // 传递包名
        SEND_FAST_SHOT_PATH_INTENT("send_fast_shot_path_intent"),           // 传递快速截屏路径
        SEND_PREVIEW_URI("send_preview_uri"),                               // 启动预览界面时传递Uri信息
        SEND_PREVIEW_TYPE("send_preview_type"),                             // 启动预览界面时传递类型信息
        SEND_PREVIEW_FLOATING_WINDOW_ON("send_preview_floating_window_on");          // 预览界面悬浮球已经启动

        private String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }


}
