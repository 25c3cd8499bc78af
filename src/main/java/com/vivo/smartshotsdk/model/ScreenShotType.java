package com.vivo.smartshotsdk.model;

/**
 * 截屏类型
 */
public enum ScreenShotType {
    /**
     * 快速截图
     */
    SHOT_TYPE_FAST_SCREENSHOT,
    /**
     * 长截屏
     */
    SHOT_TYPE_SCROLL_SCREENSHOT;
}
