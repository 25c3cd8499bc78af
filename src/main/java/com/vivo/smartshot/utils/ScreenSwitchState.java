/*
 * Holds process-wide static switch state with no synchronization; values live until overwritten.
 * MultiWindowManager clears each skip flag before posting its delayed message and again after
 * handling it, so a true value affects only the pending switch.
 */
package com.vivo.smartshot.utils;

public abstract class ScreenSwitchState {
    /**
     * Stored and returned as given; no range is enforced.
     */
    private static int switchState;
    private static int switchLevel;
    private static boolean skipRecordSwitch;
    private static boolean skipRenneBexSwitch;
    private static boolean skipWindowShotSwitch;

    public static int getSwitchState() {
        return switchState;
    }

    public static int getSwitchLevel() {
        return switchLevel;
    }

    public static boolean isSkipRecordSwitch() {
        return skipRecordSwitch;
    }

    public static boolean isSkipRenneBexSwitch() {
        return skipRenneBexSwitch;
    }

    public static boolean isSkipWindowShotSwitch() {
        return skipWindowShotSwitch;
    }

    public static void setSwitchState(int newSwitchState) {
        switchState = newSwitchState;
    }

    public static void setSkipRecordSwitch(boolean skip) {
        skipRecordSwitch = skip;
    }

    public static void setSkipRenneBexSwitch(boolean skip) {
        skipRenneBexSwitch = skip;
    }

    public static void setSkipWindowShotSwitch(boolean skip) {
        skipWindowShotSwitch = skip;
    }

    public static void setSwitchLevel(int level) {
        switchLevel = level;
    }
}
