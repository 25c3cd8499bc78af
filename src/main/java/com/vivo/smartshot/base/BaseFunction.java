/*
 * Enumerates the six capture and recording modes; each constant carries a short action string that
 * the constructor receives.
 */
package com.vivo.smartshot.base;

public enum BaseFunction {
    SCROLL_SHOT("rennebex"), //长截屏
    AREA_SHOT("quavito"), //局部截屏
    RECT_SHOT("rectshot"), //任意形状截屏
    FULL_SCREEN_RECORD("screenrecord"), //全屏录制
    AREA_SCREEN_RECORD("arearecord"), //区域录制
    SCREEN_SHOT("screenshot"),//屏幕截屏
    ;

    BaseFunction(String action) {
    }
}
