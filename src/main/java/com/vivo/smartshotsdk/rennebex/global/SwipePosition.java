package com.vivo.smartshotsdk.rennebex.global;

/**
 * 长截屏的滚动位置
 */
public enum SwipePosition {
    /**
     * 滚动容器顶部
     */
    TOP,
    /**
     * 中间
     */
    MIDDLE,
    /**
     * 底部
     */
    BOTTOM,
    /**
     * 底部区域, 和{@link #BOTTOM}区分
     */
    BOTTOM_AREA,
    /**
     * 不确定
     */
    UNKNOWN
}
