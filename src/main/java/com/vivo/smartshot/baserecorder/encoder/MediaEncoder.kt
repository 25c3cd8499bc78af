/*
 * Shared state and timing for an encoder that feeds a MediaMuxerWrapper: createEncoder builds a
 * configured codec, waitForMuxerStart blocks until the wrapper has started, and getElapsedUs
 * stamps samples. pause and resume shift an offset so paused time is left out of the timestamps.
 * release stops and frees the codec, then calls stopMuxing on the shared wrapper, which finishes
 * the file only when its track count falls to zero, and then reports outputPath to the callback.
 */
package com.vivo.smartshot.baserecorder.encoder

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.projection.MediaProjection
import com.vivo.smartshot.utils.LogUtils2
import recordutil.EncoderStopListener
import java.io.IOException

abstract class MediaEncoder(val mediaProjection: MediaProjection, val muxerWrapper: MediaMuxerWrapper) {
    var mediaCodec: MediaCodec? = null

    var outputPath: String? = null

    var isRecording = false
        private set
    var isResumed = false
        private set
    var isPaused = false
        private set

    @Volatile
    var isEndOfStream = false

    var callback: EncoderStopListener? = null

    /**
     * Subtracted from System.nanoTime in getElapsedUs; resume adds each paused span to it, and
     * getElapsedUs can lower it.
     */
    private var mTimeOffset: Long = 0
    private var pauseTime: Long = 0
    protected var lastTimestampUs: Long = 0
    fun start() {
        isPaused = false
        isRecording = true
        isResumed = false
        isEndOfStream = false
    }

    fun createEncoder(mimeType: String, format: MediaFormat): MediaCodec? {
        var encoder: MediaCodec? = null
        try {
            encoder = MediaCodec.createEncoderByType(mimeType)
            encoder.configure(format, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE)
        } catch (e: MediaCodec.CodecException) {
            LogUtils2.e(TAG, "createEncoderByFormat:$e")
            // Frees a codec that was created before configure threw; an IOException from
            // createEncoderByType leaves encoder null, so null is returned either way.
            encoder?.release()
            encoder = null
        } catch (e: IOException) {
            LogUtils2.e(TAG, "createEncoderByFormat:$e")
        }
        return encoder
    }

    open fun release() {
        try {
            mediaCodec?.stop()
        } catch (e: Exception) {
            LogUtils2.e(TAG, "error while releasing mMediaCodec:$e")
        }
        try {
            mediaCodec?.release()
        } catch (e: Exception) {
            LogUtils2.e(TAG, "error while releasing mMediaCodec:$e")
        }
        muxerWrapper.stopMuxing()
        if (callback != null) {
            callback!!.onEncoderStopped(outputPath)
        }
    }

    fun waitForMuxerStart() {
        // Polls every 50 ms and retries startMuxing, so this returns only after every expected
        // track is added and the muxer has started.
        while (!muxerWrapper.isStarted()) {
            muxerWrapper.startMuxing()
            try {
                Thread.sleep(50)
            } catch (e: InterruptedException) {
                LogUtils2.w(TAG, "InterruptedException: $e")
            }
        }
    }

    /**
     * Elapsed time in microseconds, never earlier than [lastTimestampUs].
     */
    protected fun getElapsedUs(): Long {
        var elapsedUs = (System.nanoTime() - mTimeOffset) / 1000
        // Keeps timestamps from going backwards: with lastTimestampUs 1000 and a computed 990,
        // 1000 is returned.
        if (elapsedUs < lastTimestampUs) {
            val diff = lastTimestampUs - elapsedUs
            mTimeOffset -= diff
            elapsedUs += diff
        }
        return elapsedUs
    }

    fun pause() {
        LogUtils2.i(TAG, "pauseRecording")
        isRecording = false
        isResumed = false
        isPaused = true
        isEndOfStream = false
        pauseTime = System.nanoTime()
    }

    open fun resume() {
        LogUtils2.i(TAG, "resumeRecording")
        isRecording = false
        isResumed = true
        isPaused = false
        isEndOfStream = false
        // pauseTime now holds the paused span in ns; paused at 5e9 and resumed at 8e9 adds 3e9,
        // removing 3,000,000 µs from later timestamps.
        pauseTime = System.nanoTime() - pauseTime
        mTimeOffset += pauseTime
    }

    companion object {
        private const val TAG = "MediaEncoder"
    }
}
