/*
 * Lists the kinds of tip shown during a long screenshot, from no tip and loading, through swipe
 * hints and end or max-length notices, to failure cases.
 */
package com.vivo.smartshotsdk.rennebex.global;

public enum RennebexTipType {
    /**
     * 无提示
     */
    NONE,
    /**
     * 加载中提示
     */
    LOADING,
    /**
     * 上滑提示
     */
    SWIPE_UP,
    /**
     * 上拉及下滑提示
     */
    SWIPE_UP_AND_DOWN,
    /**
     * 到底提示
     */
    REACH_BOTTOM,
    /**
     * 长截屏达到最大长度提示
     */
    REACH_MAX_LENGTH,
    SAVING,
    /**
     * 不支持提示
     */
    UNSUPPORTED,
    /**
     * 没有可滚动视图提示
     */
    NO_SCROLLABLE_VIEW,
    /**
     * 自动滚动提示
     */
    AUTO_SCROLL,
    /**
     * 长截屏拼接失败
     */
    STITCH_FAILED;
}
