/*
 * Encodes video fed through an input Surface created by the MediaCodec and writes the encoded
 * frames into the shared MediaMuxerWrapper. The codec is created, given its surface and started in
 * init, so getInputSurface is usable right after construction. videoRecord launches a coroutine
 * that drains output until END_OF_STREAM output or an exception, then releases the surface and
 * codec. signalEndOfStream ends input only once a muxer track exists. After a resume, output is
 * dropped until a key frame arrives.
 */
package com.vivo.smartshot.baserecorder.encoder

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.projection.MediaProjection
import android.view.Surface
import com.vivo.smartshot.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VideoEncoder(
    mediaProjection: MediaProjection,
    muxerWrapper: MediaMuxerWrapper,
    encoderConfig: MediaFormat,
    mime: String
) : MediaEncoder(mediaProjection, muxerWrapper) {

    private var format: MediaFormat? = null
    /**
     * Ensures signalEndOfInputStream is called at most once.
     */
    private var eosSignaled = false
    /**
     * Set when END_OF_STREAM output is seen. It ends the videoRecord loop.
     */
    private var outputEnded = false
    /**
     * Cleared by resume, so writing while resumed waits for the next key frame.
     */
    private var keyFrameSeen = false
    /**
     * Stays -1 until addOutputTrack runs, and signalEndOfStream checks it.
     */
    private var trackIndex = -1
    private val scope = CoroutineScope(Dispatchers.Default)

    private val bufferInfo: MediaCodec.BufferInfo
    private var inputSurface: Surface? = null

    init {
        mediaCodec = createEncoder(mime, encoderConfig)

        bufferInfo = MediaCodec.BufferInfo()
        try {
            // The surface is created before start. If either call throws, the error is only logged
            // and inputSurface may stay null.
            inputSurface = mediaCodec?.createInputSurface()
            mediaCodec?.start()
            LogUtils2.b(TAG, "created, encoder start")
        } catch (e: MediaCodec.CodecException) {
            LogUtils2.d(
                TAG,
                "init-CodecException: errorCode=${e.errorCode}, message=${e.message}, diagnosticInfo=${e.diagnosticInfo}"
            )
        } catch (e: Exception) {
            LogUtils2.d(TAG, "init: $e")
        }
    }

    override fun release() {
        LogUtils2.b(TAG, "finishAndReleaseRes")
        // The input surface is released before the base release.
        if (inputSurface != null) {
            try {
                inputSurface!!.release()
            } catch (e: Exception) {
                LogUtils2.d(TAG, "finishAndReleaseRes: $e")
            }
            inputSurface = null
        }
        super.release()
        LogUtils2.b(TAG, "finishAndReleaseRes done")
    }

    override fun resume() {
        super.resume()
        keyFrameSeen = false
    }

    fun addOutputTrack() {
        format?.setInteger("param-use-64bit-offset", 1)
        trackIndex = muxerWrapper.addTrack(format!!)
    }

    fun drainEncoderOutput() {
        val outputBufferIndex = mediaCodec!!.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)
        when (outputBufferIndex) {
            MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                LogUtils2.b(TAG, "INFO_OUTPUT_BUFFERS_CHANGED")
                return
            }
            
            MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                LogUtils2.b(TAG, "INFO_OUTPUT_FORMAT_CHANGED")
                // A second format change after the muxer has started throws. That exception ends
                // the videoRecord loop, which then releases the encoder.
                if (muxerWrapper.isStarted()) {
                    throw RuntimeException("format changed twice")
                }
                format = mediaCodec!!.outputFormat
                addOutputTrack()
                waitForMuxerStart()
                return
            }

            MediaCodec.INFO_TRY_AGAIN_LATER -> {
                return
            }
        }
        if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            bufferInfo.size = 0
            mediaCodec!!.releaseOutputBuffer(outputBufferIndex, false)
            return
        }
        if (outputBufferIndex < 0) {
            return
        }
        if (bufferInfo.size > 0 && muxerWrapper.isStarted()) {
            if (isRecording) {
                writeOutputBuffer(outputBufferIndex)
            } else if (isResumed) {
                // Tested as a bit, so a key frame carrying any other flag still counts.
                if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                    keyFrameSeen = true
                }
                if (keyFrameSeen) {
                    writeOutputBuffer(outputBufferIndex)
                }
            }
        }
        if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            LogUtils2.g(TAG, "dequeueOutputBuffer: BUFFER_FLAG_END_OF_STREAM")
            outputEnded = true
        }
        mediaCodec!!.releaseOutputBuffer(outputBufferIndex, false)
    }

    fun writeOutputBuffer(outputBufferIndex: Int) {
        // The codec's timestamp is replaced with the elapsed time, which is also kept in
        // lastTimestampUs.
        bufferInfo.presentationTimeUs = getElapsedUs()
        val encodedData = mediaCodec?.getOutputBuffer(outputBufferIndex)
        if (encodedData != null) {
            encodedData.position(bufferInfo.offset)
            encodedData.limit(bufferInfo.offset + bufferInfo.size)
            muxerWrapper.writeSampleData(trackIndex, encodedData, bufferInfo)
            lastTimestampUs = bufferInfo.presentationTimeUs
        }
    }

    fun getInputSurface(): Surface? {
        return inputSurface
    }

    fun isEncodeFinished(): Boolean {
        return outputEnded
    }

    fun signalEndOfStream() {
        // Called before the first format change, this does nothing, so a later call is needed to
        // end input.
        if (!eosSignaled && trackIndex > -1) {
            mediaCodec!!.signalEndOfInputStream()
            LogUtils2.g(TAG, "signalEndOfInputStream")
            eosSignaled = true
        }
    }

    fun videoRecord(): Job {
        return scope.launch {
            LogUtils2.b(TAG, "run VideoEncoderThread: ${isEncodeFinished()}")
            var exitLoop = false
            // Stops on END_OF_STREAM output or on the first exception from draining.
            while (!exitLoop && !isEncodeFinished()) {
                try {
                    drainEncoderOutput()
                } catch (e: Exception) {
                    LogUtils2.d(TAG, "VideoEncoder encodePerFrame occur exception!: $e")
                    exitLoop = true
                }
            }
            // Runs on both normal and exceptional exit, releasing the surface and the codec.
            release()
        }
    }

    companion object {
        private const val TAG = "VideoEncoder"
        private const val TIMEOUT_US = 10000L
    }
}
