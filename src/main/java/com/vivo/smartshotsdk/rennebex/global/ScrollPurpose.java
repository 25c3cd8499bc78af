/*
 * States why a scroll is made: for no purpose, for stitching captures, to load more, or to remove
 * the background.
 */
package com.vivo.smartshotsdk.rennebex.global;

public enum ScrollPurpose {
    /**
     * 无滚动目的
     */
    NONE,
    /**
     * 拼接首张长截屏截图
     */
    CAPTURE_COVER,
    /**
     * 拼接新的长截屏截图
     */
    CAPTURE_NEW_PAGE,
    /**
     * 底部上拉加载更多页
     */
    LOAD_MORE,
    /**
     * 背景消除
     */
    BACKGROUND_ELIMINATION
}
