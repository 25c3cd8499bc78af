package com.vivo.smartshot.arearecorder

import android.content.Context

/**
 * What an area-record presenter needs from the screen part (AreaRecordViewImpl).
 */
interface AreaRecordHost {
    val context: Context

    fun showToast(text: String)

    /**
     * Ends the area recording session.
     */
    fun finish()

    /**
     * The video recording runs.
     */
    fun notifyRecordStarted()

    fun showResult(result: RecordResultVideo)

    fun hideView()

    fun refreshView()

    fun onStartFailed()

    /**
     * The GIF recording runs.
     */
    fun onStarted()

    /**
     * The GIF recording stops by itself after durationMs.
     */
    fun startTimer(durationMs: Long)

    /**
     * The GIF recording stopped; its result follows through onRecordResult once saved. Called on
     * the recording thread.
     */
    fun onStopped()

    fun onRecordResult(result: RecordResultAnim)
}
