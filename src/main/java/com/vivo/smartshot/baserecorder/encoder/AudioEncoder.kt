/*
 * Captures PCM audio through AudioCapture, encodes it with a MediaCodec and writes the encoded
 * samples into the shared MediaMuxerWrapper. recordAudio launches a coroutine that sets up
 * capture, starts the codec and recorder, and then calls feedAudioInput until encodeFinished is
 * set. A child coroutine calls drainEncoderOutput in a loop until stopAudioRecord sets stopped,
 * and then releases the codec. encodeFinished and stopped are volatile because the two coroutines
 * run on Dispatchers.Default threads and signal each other through them. setSourceType must be
 * called before recordAudio, because the source type is read only when capture is set up.
 */
package com.vivo.smartshot.baserecorder.encoder

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioPlaybackCaptureConfiguration
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.projection.MediaProjection
import app.audio.AudioCapture
import com.vivo.smartshot.model.AudioSourceType
import com.vivo.smartshot.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AudioEncoder(
    mediaProjection: MediaProjection,
    muxerWrapper: MediaMuxerWrapper,
    encoderConfig: MediaFormat,
    mime: String
) : MediaEncoder(mediaProjection, muxerWrapper) {
    /**
     * Read once by initAudioRecord. A null value maps to requestType 0.
     */
    private var sourceType: AudioSourceType? = null
    private var audioRecord: AudioCapture? = null
    /**
     * Set on INFO_OUTPUT_FORMAT_CHANGED. addOutputTrack needs it to be non-null.
     */
    private var format: MediaFormat? = null //for mp4 muxer
    /**
     * Becomes true once the END_OF_STREAM input buffer has been queued, so that flag is sent at
     * most once.
     */
    private var inputEnded = false
    @Volatile
    private var stopped = false
    @Volatile
    private var encodeFinished = false
    private val scope = CoroutineScope(Dispatchers.Default)

    private val bufferInfo: MediaCodec.BufferInfo //音频编码信息
    /**
     * The minimum size for 48 kHz mono 16-bit capture. It is also passed to AudioCapture and used
     * as the length of each read.
     */
    private val bufferSize: Int  //audio record读取buffer大小
    private val buffer: ByteArray // audio record读取buffer
    /**
     * Stays -1 until the muxer track is added. End of stream is only queued once it is above -1.
     */
    private var trackIndex = -1 //当前使用的AudioTrack索引

    companion object {
        private const val TAG = "AudioEncoder"
        private const val AUDIO_SAMPLING_RATE = 48000
        private const val TIMEOUT_US = 10000L
    }

    init {
        // The codec is only created here. It is started later, inside recordAudio.
        mediaCodec = createEncoder(mime, encoderConfig)
        LogUtils2.b(TAG, "mMediaCodec: ${mediaCodec}")
        bufferInfo = MediaCodec.BufferInfo()
        bufferSize = AudioRecord.getMinBufferSize(
            AUDIO_SAMPLING_RATE,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )
        buffer = ByteArray(bufferSize)
    }

    /**
     * Runs one pass of the input loop. On the normal path it reads one chunk, waits up to 10 000
     * µs for a codec input buffer and queues the chunk with the elapsed time as its timestamp.
     * When end of stream has been requested and not yet queued, it reads one more chunk and queues
     * it with END_OF_STREAM. Any caught codec exception marks encoding finished, which stops the
     * loop.
     */
    private fun feedAudioInput() {
        try {
            if (!isEndOfStream || inputEnded) {
                // While paused it sleeps 50 ms per pass instead of reading, so the loop does not
                // spin and no audio reaches the codec.
                if (isPaused) {
                    try {
                        Thread.sleep(50)
                    } catch (e: InterruptedException) {
                        LogUtils2.b(TAG, "InterruptedException:  $e")
                    }
                } else {
                    // A null recorder, because setup failed or it was already released, ends
                    // encoding at once.
                    val readBytes = audioRecord?.read(buffer, 0, bufferSize)
                        ?: run { encodeFinished = true; return }
                    val presentationTimeUs = getElapsedUs()
                    val inputBufferIndex = mediaCodec?.dequeueInputBuffer(TIMEOUT_US)!!
                    // A negative index means no input buffer freed up within the timeout. The
                    // chunk just read is then dropped.
                    if (inputBufferIndex >= 0) {
                        val inputBuffer = mediaCodec!!.getInputBuffer(inputBufferIndex)
                        inputBuffer!!.put(buffer)
                        mediaCodec!!.queueInputBuffer(
                            inputBufferIndex, 0, readBytes, presentationTimeUs, 0
                        )
                    }
                }
            } else {
                val audioInput = audioRecord?.read(buffer, 0, bufferSize)
                    ?: run { encodeFinished = true; return }
                val presentationTimeUs = getElapsedUs()
                val inputBufferIndex = mediaCodec?.dequeueInputBuffer(TIMEOUT_US)!!
                // If there is no free buffer or no track yet, nothing is queued. The next pass
                // reads a fresh chunk and tries again.
                if (inputBufferIndex >= 0 && !inputEnded && trackIndex > -1) {   //录屏结束时告诉buffer硬解
                    var eosTail: Int = 0
                    // A negative read result is sent as size 0, so the EOS buffer carries no data.
                    // For example, a read of -3 gives eosTail 0.
                    if (audioInput >= 0) {
                        eosTail = audioInput
                    }
                    mediaCodec?.queueInputBuffer(
                        inputBufferIndex,
                        0,
                        eosTail,
                        presentationTimeUs,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM
                    )
                    LogUtils2.b(TAG, "queueInputBuffer: MediaCodec.BUFFER_FLAG_END_OF_STREAM")
                    inputEnded = true
                }
            }
        } catch (e: IllegalStateException) {
            encodeFinished = true
            LogUtils2.d(TAG, "handleAudioRecord, IllegalStateException: $e")
        } catch (e: MediaCodec.CryptoException) {
            encodeFinished = true
            LogUtils2.d(TAG, "handleAudioRecord, CryptoException: $e")
        } catch (e: IllegalArgumentException) {
            encodeFinished = true
            LogUtils2.d(TAG, "handleAudioRecord, IllegalArgumentException: $e")
        }
    }

    private fun initAudioRecord(sourceType: AudioSourceType?) {
        val audioFormat = AudioFormat.Builder().setSampleRate(
            AUDIO_SAMPLING_RATE
        ).setEncoding(
            AudioFormat.ENCODING_PCM_16BIT
        ).setChannelMask(
            AudioFormat.CHANNEL_IN_MONO
        ).build()

        // Stays null when there is no projection, and is passed to AudioCapture as null.
        var configuration: AudioPlaybackCaptureConfiguration? = null
        // request type handed to AudioCapture
        var requestType = 0
        if (mediaProjection != null) {
            // Playback capture only picks up audio whose usage matches one of the usages added
            // here.
            configuration = AudioPlaybackCaptureConfiguration.Builder(
                mediaProjection!!
            ).addMatchingUsage(
                AudioAttributes.USAGE_UNKNOWN
            ).addMatchingUsage(
                AudioAttributes.USAGE_MEDIA
            ).addMatchingUsage(
                AudioAttributes.USAGE_VOICE_COMMUNICATION
            ).addMatchingUsage(
                AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING
            ).addMatchingUsage(
                AudioAttributes.USAGE_ALARM
            ).addMatchingUsage(
                AudioAttributes.USAGE_NOTIFICATION
            ).addMatchingUsage(
                AudioAttributes.USAGE_NOTIFICATION_RINGTONE
            ).addMatchingUsage(
                AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_REQUEST
            ).addMatchingUsage(
                AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT
            ).addMatchingUsage(
                AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_DELAYED
            ).addMatchingUsage(
                AudioAttributes.USAGE_NOTIFICATION_EVENT
            ).addMatchingUsage(
                AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY
            ).addMatchingUsage(
                AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE
            ).addMatchingUsage(
                AudioAttributes.USAGE_ASSISTANCE_SONIFICATION
            ).addMatchingUsage(
                AudioAttributes.USAGE_GAME
            ).addMatchingUsage(
                AudioAttributes.USAGE_ASSISTANT
            ).build()
        }

        // Maps the source type to the number AudioCapture takes: remote submix 1, mic 2, both 3,
        // and anything else, including null, 0.
        when (sourceType) {
            AudioSourceType.AUDIO_SOURCE_REMOTE_SUBMIX -> requestType = 1

            AudioSourceType.AUDIO_SOURCE_MIC -> requestType = 2
            AudioSourceType.AUDIO_SOURCE_MIC_AND_REMOTE_SUBMIX -> requestType = 3

            else -> {}
        }
        // If construction fails, audioRecord stays null and the first feedAudioInput pass ends
        // encoding.
        try {
            audioRecord =
                AudioCapture(audioFormat, bufferSize, configuration, requestType)
        } catch (e: Exception) {
            LogUtils2.d(TAG, "initAudioRecorder: $e")
        }
    }

    /**
     * Stop errors are only logged. Release, nulling and setting stopped still happen, and setting
     * stopped is what lets the drain coroutine exit and release the codec. Repeat calls are
     * harmless because audioRecord is null after the first.
     */
    private fun stopAudioRecord() {
        LogUtils2.b(TAG, "stopAudioRecord")
        try {
            if (audioRecord != null) {
                audioRecord!!.stop()
            }
        } catch (e: Exception) {
            LogUtils2.d(TAG, "stopAudioRecord error: $e")
        }
        audioRecord?.release()
        audioRecord = null
        stopped = true
    }

    //添加输出Track
    fun addOutputTrack() {
        // Only called from the format-change branch, after format has been assigned.
        trackIndex = muxerWrapper.addTrack(format!!)
    }

    //写入音频编解码数据
    fun drainEncoderOutput() {
        // Waits up to 10 000 µs for one output buffer. The status codes handled below return
        // without touching any buffer.
        val outputBufferIndex = mediaCodec!!.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)
        when(outputBufferIndex) {
            MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                LogUtils2.b(TAG, "INFO_OUTPUT_BUFFERS_CHANGED")
                return
            }
            MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                LogUtils2.b(TAG, "INFO_OUTPUT_FORMAT_CHANGED")
                format = mediaCodec!!.outputFormat
                // Registers the track and then calls waitForMuxerStart before any sample is
                // written for this encoder.
                addOutputTrack()
                waitForMuxerStart()
                return
            }
            MediaCodec.INFO_TRY_AGAIN_LATER -> {
                return
            }
        }
        // Codec-config buffers are released without being written to the muxer.
        if ((bufferInfo.flags and  MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            LogUtils2.b(TAG, "BUFFER_FLAG_CODEC_CONFIG")
            bufferInfo.size = 0
            mediaCodec!!.releaseOutputBuffer(outputBufferIndex, false)
            return
        }
        // Any other negative status is not a buffer index, so there is nothing to release.
        if (outputBufferIndex < 0) {
            return
        }
        // Data is written only once the muxer has started and while recording or resumed.
        // Otherwise the buffer is released and its data dropped. The timestamp is replaced with
        // the elapsed time.
        if (bufferInfo.size > 0 && muxerWrapper.isStarted()) {
            if (isRecording || isResumed) {
                bufferInfo.presentationTimeUs = getElapsedUs()
                val encodedData = mediaCodec!!.getOutputBuffer(outputBufferIndex)!!
                encodedData.position(bufferInfo.offset)
                encodedData.limit(bufferInfo.offset + bufferInfo.size)
                muxerWrapper.writeSampleData(trackIndex, encodedData, bufferInfo)
                lastTimestampUs = bufferInfo.presentationTimeUs
            }
        }
        if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            LogUtils2.b(TAG, "dequeueOutputBuffer: BUFFER_FLAG_END_OF_STREAM")
            encodeFinished = true
        }
        // Every real output buffer goes back to the codec, whether or not it was written.
        mediaCodec!!.releaseOutputBuffer(outputBufferIndex, false)
    }

    //AudioEncoder录音完成标志位
    fun isEncodeFinished(): Boolean {
        return encodeFinished
    }

    //开始AudioRecorder子线程录音
    fun recordAudio(): Job {
        // Steps run in order: set up capture, start the codec, start recording, launch the drain
        // loop, then feed input. The returned Job completes only after the child drain coroutine
        // has also finished.
        return scope.launch {
            LogUtils2.b(TAG, "run AudioRecorderThread:${isEncodeFinished()}")
            initAudioRecord(sourceType)
            try {
                mediaCodec?.start()
            } catch (e: Exception) {
                LogUtils2.d(TAG, "run AudioRecorderThread, start Exception: $e")
            }

            try {
                audioRecord?.startRecording()
            } catch (e: Exception) {
                // On a start failure the recorder is released. The first feedAudioInput pass then
                // finds it null and ends encoding.
                stopAudioRecord()
                LogUtils2.d(TAG, "startRecording error:$e")
            }

            // Runs concurrently with the feeding loop below, on the same scope.
            launch {
                LogUtils2.b(TAG, "run AudioEncoderThread: ${isEncodeFinished()}")
                var exitLoop = false
                while (!exitLoop) {
                    try {
                        drainEncoderOutput()
                    } catch (e: Exception) {
                        LogUtils2.d(TAG, "AudioDecoderThread encodePerFrame occur exception!: $e")
                        encodeFinished = true
                        exitLoop = true
                    }
                    // The loop exits normally only after stopped is set, and the codec is released
                    // from this coroutine.
                    if (!exitLoop && stopped) {
                        exitLoop = true
                        release()
                    }
                }
            }

            LogUtils2.b(TAG, "audio encoder and recorder init done!")
            while(!isEncodeFinished()) {
                feedAudioInput()
            }
            // Runs after the feeding loop ends and sets stopped, which lets the drain loop release
            // the codec.
            stopAudioRecord()
        }
    }

    fun setSourceType(sourceType: AudioSourceType?) {
        this.sourceType = sourceType
    }

    override fun release() {
        LogUtils2.b(TAG, "finishAndReleaseRes")
        super.release()
        LogUtils2.b(TAG, "finishAndReleaseRes done")
    }
}
