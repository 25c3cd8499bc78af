package com.vivo.smartshotsdk.rennebex.manager;

/**
 * 意外事件类型
 */
public enum UnexpectedEventManager$UnexpectedEvent {
    /**
     * 打开最近任务列表
     */
    RECENT_APP,
    /**
     * 窗口切换
     */
    ACTIVITY_CHANGED,
    /**
     * 来电
     */
    INCOMING_CALL,
    /**
     * 呼出侧面板
     */
    SIDE_BAR,
    /**
     * 显示悬浮球
     */
    FLOATING_BALL,
    /**
     * 锁屏 / 灭屏
     */
    SCREEN_OFF,
    /**
     * 点击 home 键
     */
    HOME_KEY,

    /**
     * 出现上划手势
     */
    UP_SLIDE_GESTURE_START,

    /**
     * 退出长截屏
     */
    EXIT_RENNEBEX,

    /**
     * Night mode switching is reported as an unexpected event, like the values above.
     */
    NIGHT_MODE_CHANGE,


    ENTER_POWER_OFF_BROADCAST_ACTION    //关机广播
}
