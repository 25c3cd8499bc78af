/*
 * Holds the motion state of a scroll: stopped, dragged or flinging.
 */
package com.vivo.smartshotsdk.rennebex.global;

public enum SwipeState {
    /**
     * 静止
     */
    STOP,
    /**
     * 直接滚动
     */
    SCROLLING,
    /**
     * 惯性甩动
     */
    FLINGING
}
