/*
 * Reports a click as rapid when it comes within 500 ms of the last accepted click; only accepted
 * clicks update the static timestamp.
 */
package com.vivo.smartshot.edit;

/**
 * 通过时间差来判断是否快速点击
 */
public abstract class ClickThrottle {
    private static long lastTime;

    /**
     * 是否快速点击
     * @return true or false
     */
    public static boolean isRapidClick() {
        long curTime = System.currentTimeMillis();
        long diff = Math.abs(curTime - lastTime);
        if(diff < 500L) {
            return true;
        }
        lastTime = curTime;
        return false;
    }
}
