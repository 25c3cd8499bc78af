package com.vivo.smartshot.arearecorder

import android.content.Intent
import android.graphics.Rect

/**
 * One area recording, video (AreaRecordVideoPresenter) or GIF (AreaRecordAnimPresenter). The two
 * name the same steps differently; each implements one name of every pair and the other name
 * forwards to it.
 */
interface AreaRecordPresenter {
    /**
     * Starts recording rect, asking for capture consent first when none is at hand.
     */
    fun startRecord(rect: Rect) {
        startRecording(rect)
    }

    fun startRecording(rect: Rect?) {
        if (rect != null) startRecord(rect)
    }

    /**
     * Starts recording rect with the consent result data.
     */
    fun startRecordWithIntent(rect: Rect, intent: Intent) {
        startProjection(rect, intent)
    }

    fun startProjection(rect: Rect?, intent: Intent?) {
        if (rect != null && intent != null) startRecordWithIntent(rect, intent)
    }

    fun pauseRecord() {
        pauseRecording()
    }

    fun pauseRecording() {
        pauseRecord()
    }

    fun resumeRecord() {
        resumeRecording()
    }

    fun resumeRecording() {
        resumeRecord()
    }

    fun stopRecord() {
        requestStop()
    }

    fun requestStop() {
        stopRecord()
    }

    /**
     * Ends the recording because of a rotation (1), a screen size change (2) or a fold change (3).
     */
    fun interrupt(reason: Int)
}
