/*
 * Lists the status values reported while a long screenshot scrolls: start, cover set, success,
 * timeout, failure, unsupported or no scrollable view, and length or bottom limits. Left-side and
 * right-side variants of the bottom signals exist alongside the single-side ones.
 */
package com.vivo.smartshotsdk.rennebex.global;

public enum ScrollFeedback {
    /**
     * 开始滚动长截屏
     */
    START_SCROLL,
    /**
     * 设置初始的长截屏图片
     */
    COVER_SET,
    /**
     * 长截屏成功状态
     */
    SUCCESS,
    /**
     * 操作超时状态
     */
    TIME_OUT,
    /**
     * 长截屏失败状态
     */
    FAILED,
    /**
     * 长截屏不支持这个接口
     */
    UNSUPPORTED_INTERFACE,
    /**
     * 没有可滚动的视图
     */
    NO_SCROLLABLE_VIEW,
    /**
     * 长截屏到达限制的最大长度
     */
    REACH_MAX_LENGTH,
    /**
     * 长截屏滚动到底部的预判型的反馈
     */
    APP_REACH_PRE_BOTTOM,
    /**
     * 长截屏滚动到底部的反馈
     */
    APP_REACH_BOTTOM,
    /**
     * 动态范围过大
     */
    TOO_BIG_DYNAMIC_AREA,
    /**
     * 左侧到达预底
     */
    APP_LEFT_REACH_PRE_BOTTOM,
    /**
     * 右侧到达预底
     */
    APP_RIGHT_REACH_PRE_BOTTOM,
    /**
     * 左侧到达底部
     */
    APP_LEFT_REACH_BOTTOM,
    /**
     * 右侧到达底部
     */
    APP_RIGHT_REACH_BOTTOM,

    APP_ROOT_VIEW_INVALID;
}
