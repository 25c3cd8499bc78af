/*
 * Three preview states; NONE stands for neither zoom state.
 */
package com.vivo.smartshot.ui.preview;

/**
 * 当前展示的预览图状态
 */
public enum PreviewState {
    STATE_ZOOMOUT,
    STATE_ZOOMIN,
    NONE
}
