/*
 * Holds a mutable snapshot of capture status, mode, optional region and label. The derived flags
 * compare screenStatus and captureMode with the companion's integer constants each time they are
 * read, so they follow later reassignments.
 */
package app.capture

import android.graphics.Rect

/**
 * 录屏状态模型
 *
 * <p>在录屏程序中，通过该类统一定义当前录屏状态、录屏模式和录屏区域。外部可以通过该模型获取当前录屏状态、录屏模式和录屏区域。
 */
class CaptureState(
    var screenStatus: Int,               //录屏状态
    var shotRegion: Rect?,               //自选矩形
    var captureMode: Int,                //录屏模式
    var label: String?                   //状态信息描述
) {
    /**
     * Status and mode constants reuse the same values, 0x01 to 0x04, so the Int type does not tell
     * a status from a mode; the JvmName getters give Java callers distinct static accessors.
     */
    companion object CaptureConstants {
        /**录屏模式：全屏。 */
        @JvmStatic @get:JvmName("getCompanionModeFullScreen")
        val MODE_FULL_SCREEN = 0x01

        /**录屏模式：区域。 */
        @JvmStatic @get:JvmName("getCompanionModeRegion")
        val MODE_REGION = 0x02

        /**录屏模式：窗口。 */
        @JvmStatic @get:JvmName("getCompanionModeWindow")
        val MODE_WINDOW = 0x03

        /**录屏模式：屏幕录制。 */
        @JvmStatic @get:JvmName("getCompanionModeRecording")
        val MODE_RECORDING = 0x04

        /**录屏状态：空闲。 */
        @JvmStatic @get:JvmName("getCompanionStatusIdle")
        val STATUS_IDLE = 0x01

        /**录屏状态：投屏。 */
        @JvmStatic @get:JvmName("getCompanionStatusProjecting")
        val STATUS_PROJECTING = 0x02

        /**录屏状态：暂停。 */
        @JvmStatic @get:JvmName("getCompanionStatusPaused")
        val STATUS_PAUSED = 0x03

        /**录屏状态：停止投屏。 */
        @JvmStatic @get:JvmName("getCompanionStatusStopped")
        val STATUS_STOPPED = 0x04
    }

    val isProjectingOrPaused: Boolean
        //判断投屏或者暂停状态
        get() = isProjecting || screenStatus == STATUS_PAUSED

    val isProjecting: Boolean
        //判断是否投屏中
        get() = screenStatus == STATUS_PROJECTING

    /**
     * Example: status 0x02 with window mode 0x03 gives false, while full-screen or region mode
     * gives true; paused status always gives false.
     */
    val isProjectionCapture: Boolean
        //判断是否属于投屏捕获
        get() = if (!isProjecting) {
            false
        } else {
            captureMode == MODE_FULL_SCREEN || captureMode == MODE_REGION
        }

    /**
     * Reads only captureMode, so it is true even when status is idle or stopped.
     */
    val isRecording: Boolean
        //判断是否属于屏幕录制
        get() = captureMode == MODE_RECORDING

    override fun toString(): String {
        return "screenStatus: $screenStatus, shotRegion: $shotRegion, captureMode=$captureMode,  $label"
    }
}
