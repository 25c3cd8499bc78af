/*
 * Records a chosen screen area to an MP4 through MediaProjection. A mirrored virtual display draws
 * into a surface owned by ScreenRecordWrapper, which crops and scales each frame onto the input
 * surface of a surface-input AVC encoder; an optional AAC audio encoder writes to the same muxer.
 * The constructor reads display metrics, quality preferences and the audio setting to work out a
 * full-screen video size and an output path, then starts a private handler thread. startRecording
 * scales that size to the crop rect and posts encoder setup to the thread, and frames, pause,
 * resume and stop all run as messages on that same thread. When the video encoder reports that it
 * has stopped, the renderer and display are torn down, and the save listener gets the result once
 * the muxer's trackCount reads zero.
 */
package app.recorder

import android.content.Context
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.projection.MediaProjection
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.SystemClock
import android.util.DisplayMetrics
import android.util.Size
import android.view.Surface
import android.view.WindowManager
import com.vivo.smartshot.R
import com.vivo.smartshot.baserecorder.encoder.AudioEncoder
import com.vivo.smartshot.baserecorder.encoder.MediaMuxerWrapper
import com.vivo.smartshot.baserecorder.encoder.VideoEncoder
import com.vivo.smartshot.listener.SaveResultListener
import com.vivo.smartshot.model.AudioSourceType
import com.vivo.smartshot.ui.FensaBexApp
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.PermissionChecker
import com.vivo.smartshot.utils.SavedFileUtils
import com.vivo.smartshot.utils.FensaBexUtil
import com.vivo.smartshot.utils.XSpaceUtils
import app.shot.info.ForegroundDumpPresenter
import prefs.FensaBexPrefs
import app.model.AudioEncoderModel
import app.model.AudioRecorderModel
import app.model.ScreenDisplayModel
import app.model.VideoEncoderModel
import audio.AudioDialogUtils
import recordutil.EncoderStopListener
import app.screenrecord.RecordCallback
import app.screenrecord.ScreenRecordWrapper

/**
 * 区域截屏录制器
 */
class AreaScreenRecorder(private val context: Context, private val mediaProjection: MediaProjection) :
    Handler.Callback {
    /**
     * Message codes that handleMessage switches on; they only need to be distinct from one
     * another.
     */
    private val msgFrameAvailable = 1
    private val msgStopEncoder = 2
    private val msgPause = 3
    private val msgResume = 4

    /**
     * Connects the virtual display to the encoder. Its updateTexImage and render calls are both
     * wrapped in lock so they never run at the same time.
     */
    private val textureRenderer: ScreenRecordWrapper
    private val displayInfo: ScreenDisplayModel
    private var audioModel: AudioRecorderModel
    /**
     * Full-screen recording size fixed in init, with the sides swapped in landscape;
     * startRecording scales it down by the crop rect.
     */
    private val videoSize: Size
    /**
     * Stays null until startRecording runs. postStartEncoders and getVideoSize dereference it with
     * !!, so calling them earlier throws.
     */
    private var videoModel: VideoEncoderModel? = null
    private val handlerThread = HandlerThread("AreaScreenRecorder")
    private var handler: Handler
    private var muxer: MediaMuxerWrapper? = null
    private var virtualDisplay: VirtualDisplay? = null
    private var videoEncoder: VideoEncoder? = null
    private var audioEncoder: AudioEncoder? = null
    private val lock = Any()
    /**
     * One 4x4 matrix buffer reused for every frame; sendFrameMessage fills it and passes it to
     * render as the message object.
     */
    private val transformMatrix = FloatArray(16)
    private var cropRect = Rect()
    /**
     * Set from the dump info in init, then passed to muxer creation and to the success callback.
     */
    private var xSpaceStart = false
    private var outputPath: String?

    private val encoderStopListener: EncoderStopListener = object : EncoderStopListener {
        // Encoders call this when they finish. Only the "VIDEO" label starts teardown. The success
        // report depends only on trackCount being zero at the moment of the call, whichever
        // encoder made it.
        override fun onEncoderStopped(encoderType: String?) {
            LogUtils2.i(TAG, "onEncoderStopped: $encoderType")
            if (encoderType == "VIDEO") {
                postRelease()
            }
            muxer?.let {
                if (it.trackCount == 0) {
                    it.updateVideoMetadata()
                    stopListener?.onRecordSuccess(it.videoUri, outputPath, xSpaceStart)
                }
            }
        }
    }

    private var stopListener: SaveResultListener? = null

    /**
     * onFrameAvailable posts this after removing any pending copy, so at most one texture update
     * waits in the queue.
     */
    private val updateTexRunnable = object : Runnable {
        override fun run() {
            LogUtils2.verbose(TAG, "mEngine.updateTexImage")
            synchronized(lock) { textureRenderer.updateTexImage() }
        }
    }


    /**
     * Runs on the handler thread. After the renderer stops, clearing the queue drops any pending
     * frame renders and texture updates before the virtual display is released.
     */
    private fun postRelease() {
        handler.post {
            textureRenderer.stop()
            handler.removeCallbacksAndMessages(null)
            virtualDisplay?.release()
            LogUtils2.d(TAG, "release: ")
        }
    }

    private fun setVirtualDisplaySurface(surface: Surface?) {
        LogUtils2.d(TAG, "setSurface: $surface")
        virtualDisplay?.setSurface(surface)
    }

    /**
     * Flipped at the end of the setup block. Until then, incoming frames only refresh the texture
     * and are never sent for encoding.
     */
    private var started = false

    /**
     * Setup order matters. The virtual display is created first, with no surface. Then the muxer
     * and encoders are built. The renderer starts last and hands back its own surface through
     * onSurfaceReady, which becomes the display's output. expectedTrackCount is 1 when only video
     * starts and is raised to 2 if audio starts too. outputPath and videoModel must be non-null
     * here.
     */
    fun postStartEncoders() {
        handler.post {
            createVirtualDisplay()
            muxer = MediaMuxerWrapper(context, outputPath!!, videoModel!!)
            muxer?.createMuxer(xSpaceStart)
            videoEncoder = createVideoEncoder(videoModel!!, muxer!!)
            videoEncoder?.callback = encoderStopListener
            audioEncoder = createAudioEncoder(AudioEncoderModel(), muxer!!)
            videoEncoder?.let {
                if (it.mediaCodec != null && !it.isEncodeFinished()) {
                    it.outputPath = "VIDEO"
                    it.start()
                    muxer?.expectedTrackCount = 1
                }
            }
            audioEncoder?.let {
                if (it.mediaCodec != null && !it.isEncodeFinished()) {
                    it.outputPath = "AUDIO"
                    it.callback = encoderStopListener
                    it.start()
                    it.recordAudio()
                    muxer?.expectedTrackCount = 2
                }
            }
            // The renderer receives the full display size as the source, the encoder size as the
            // target, the crop rect, and whether the size was clamped.
            textureRenderer.start(videoEncoder?.getInputSurface(),
                Size(displayInfo.width, displayInfo.height),
                Size(videoModel!!.width, videoModel!!.height),
                cropRect,
                sizeAdjusted,
                object : RecordCallback {
                    private var firstFrameTime: Long = 0
                    private var videoFrame: Long = 0
                    override fun onSurfaceReady(surface: Surface?) {
                        LogUtils2.i(TAG, "onInputSurfacePrepared: $surface")
                        setVirtualDisplaySurface(surface)
                    }

                    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
                        if (projectionStopped) {
                            LogUtils2.verbose(TAG, "onFrameAvailable: stop projection.")
                            return
                        }
                        LogUtils2.verbose(
                            TAG,
                            "onFrameAvailable: " + started + "," + surfaceTexture.timestamp
                        )
                        // Removing the pending runnable before posting collapses bursts of frames
                        // into a single texture update.
                        synchronized(lock) {
                            handler.removeCallbacks(updateTexRunnable)
                            handler.post(updateTexRunnable)
                        }
                        if (!started) return
                        val timestamp = surfaceTexture?.timestamp ?: return
                        if (timestamp == 0L) return
                        // The first frame with a real timestamp is sent immediately, starts the
                        // encoder's recording, and becomes the time base for pacing.
                        if (videoFrame == 0L) {
                            onFrameTexture(surfaceTexture)
                            videoFrame++
                            videoEncoder?.videoRecord()
                            firstFrameTime = SystemClock.uptimeMillis()
                        } else {
                            // 按约 33ms 一帧的间隔送帧
                            if (SystemClock.uptimeMillis() - firstFrameTime > videoFrame * 33) {
                                // Example: with firstFrameTime 1000 and videoFrame 3, a frame at
                                // uptime 1100 is sent because 100 > 99, and the next frame then
                                // needs more than 132 ms. Faster frames are dropped, which keeps
                                // output near 30 frames per second.
                                onFrameTexture(surfaceTexture)
                                videoFrame++
                            }
                        }
                    }
                })
            started = true
        }
    }

    /**
     * Builds an AAC-LC format from the AudioEncoderModel defaults and picks the encoder source by
     * audioSourceType. NONE and any other value return null, so postStartEncoders skips audio and
     * the muxer expects one track.
     */
    private fun createAudioEncoder(
        encoderModel: AudioEncoderModel, muxer: MediaMuxerWrapper,
    ): AudioEncoder? {
        LogUtils2.d(TAG, "createAudioEncoder: audioEncoderModel=$audioModel")
        val audioFormat = MediaFormat.createAudioFormat(
            MediaFormat.MIMETYPE_AUDIO_AAC,
            encoderModel.audioSampleRate,
            encoderModel.audioChannelCount
        )
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, encoderModel.bitRate)
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
            MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        audioFormat.setInteger(MediaFormat.KEY_PRIORITY, 0)
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, encoderModel.maxInputSize)
        var audioEncoder: AudioEncoder? = null
        // Uses audioSourceType, which updateAudioSource and refreshMicAudio re-read.
        when (audioSourceType) {
            AudioSourceType.AUDIO_SOURCE_MIC ->                 // mic audio
                audioEncoder =
                    AudioEncoder(mediaProjection, muxer, audioFormat, MediaFormat.MIMETYPE_AUDIO_AAC)
                        .apply { setSourceType(AudioSourceType.AUDIO_SOURCE_MIC) }

            AudioSourceType.AUDIO_SOURCE_REMOTE_SUBMIX ->                 // playback audio
                audioEncoder =
                    AudioEncoder(mediaProjection, muxer, audioFormat, MediaFormat.MIMETYPE_AUDIO_AAC)
                        .apply { setSourceType(AudioSourceType.AUDIO_SOURCE_REMOTE_SUBMIX) }

            AudioSourceType.AUDIO_SOURCE_MIC_AND_REMOTE_SUBMIX ->                 // mic & playback
                audioEncoder =
                    AudioEncoder(mediaProjection, muxer, audioFormat, MediaFormat.MIMETYPE_AUDIO_AAC)
                        .apply { setSourceType(AudioSourceType.AUDIO_SOURCE_MIC_AND_REMOTE_SUBMIX) }

            AudioSourceType.AUDIO_SOURCE_NONE -> // just record video frame without audio.
                LogUtils2.d(TAG, "just record without audio.")

            else -> {}
        }
        return audioEncoder
    }

    /**
     * Uses a surface color format so frames arrive through the input surface, not through buffers.
     * KEY_PRIORITY is 0 (realtime) for preset-list packages and 1 (best effort) otherwise.
     */
    private fun createVideoEncoder(
        encoderModel: VideoEncoderModel, muxer: MediaMuxerWrapper,
    ): VideoEncoder {
        val videoFormat = MediaFormat.createVideoFormat(
            MediaFormat.MIMETYPE_VIDEO_AVC,
            encoderModel.width,
            encoderModel.height
        )
        videoFormat.setInteger(
            MediaFormat.KEY_COLOR_FORMAT,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
        )
        videoFormat.setInteger(
            MediaFormat.KEY_BITRATE_MODE,
            MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR
        )
        if (FensaBexUtil.isInPresetList(context)) {
            videoFormat.setInteger(MediaFormat.KEY_PRIORITY, 0)
        } else {
            videoFormat.setInteger(MediaFormat.KEY_PRIORITY, 1)
        }
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, encoderModel.bitRate)
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, encoderModel.frameRate)
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, encoderModel.iFrameInterval)
        val videoEncoder = VideoEncoder(
            mediaProjection,
            muxer,
            videoFormat,
            MediaFormat.MIMETYPE_VIDEO_AVC
        )
        return videoEncoder
    }

    /**
     * Mirrors the whole display at its real size and density. The surface is null here and is
     * attached later by setVirtualDisplaySurface once the renderer is ready.
     */
    private fun createVirtualDisplay() {
        LogUtils2.d(TAG, "createVirtualDisplay")
        virtualDisplay = mediaProjection?.createVirtualDisplay("VivoAreaScreenRecorder",
            displayInfo.width,
            displayInfo.height,
            displayInfo.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
            null, null,
            handler)
    }


    private fun onFrameTexture(surfaceTexture: SurfaceTexture) {
        sendFrameMessage(surfaceTexture, surfaceTexture.timestamp)
    }

    // 时间戳拆成高低 32 位放入 arg1/arg2
    private fun sendFrameMessage(surfaceTexture: SurfaceTexture, timestamp: Long) {
        // Copies the texture's current transform into the shared matrix before the frame is queued
        // for render.
        surfaceTexture?.getTransformMatrix(transformMatrix)
        // A Message holds only Int arguments, so the 64-bit timestamp is split into two parts. For
        // example, 0x100000002 becomes arg1 = 1 and arg2 = 2, and handleMessage joins them back
        // together.
        handler.sendMessage(handler.obtainMessage(msgFrameAvailable,
            (timestamp shr 32).toInt(),
            timestamp.toInt(),
            transformMatrix))
    }

    /**
     * Returns the minimum width and height of the first AVC encoder in the codec list. If no AVC
     * encoder exists, it returns 0x0, which makes startRecording's clamping a no-op.
     */
    private fun findMinEncoderSize(): Size {
        val minSize = Size(0, 0)
        val mediaCodecList = MediaCodecList.getCodecCount()
        for (index in 0 until mediaCodecList) {
            val info = MediaCodecList.getCodecInfoAt(index)
            if (!info.isEncoder) continue
            val caps = info.supportedTypes
            for (type in caps) {
                if (type.equals(MediaFormat.MIMETYPE_VIDEO_AVC, true)) {
                    val caps = info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC)
                    val capabilities = caps.videoCapabilities
                    return Size(
                        capabilities.supportedWidths.lower.toInt(),
                        capabilities.supportedHeights.lower.toInt()
                    )
                }
            }
        }
        LogUtils2.d(TAG, "default width:${minSize.width};default height:${minSize.height}")
        return minSize
    }


    /**
     * Read once in init, before audioModel captures it. Any value set later through the update
     * methods takes effect only when postStartEncoders builds the audio encoder.
     */
    private var audioSourceType: AudioSourceType

    /**
     * Once true, onFrameAvailable returns at its first check, so later frames neither update the
     * texture nor reach the encoder.
     */
    private var projectionStopped = false

    /**
     * Fallbacks: if reading the setting throws, the value stays empty and the result is NONE. "2"
     * without record-audio permission gives NONE. "3" without that permission falls back to
     * playback-only submix.
     */
    private fun getAudioSourceType(context: Context): AudioSourceType {
        // set audio source as default.
        var audioType = AudioSourceType.AUDIO_SOURCE_NONE
        var recordAudioType = ""
        try {
            recordAudioType = AudioDialogUtils.getRecordAudioType(context)
        } catch (e: Exception) {
            LogUtils2.e(TAG, "getRecordAudioType: $e")
        }
        // 1-播放声音， 2-麦克风，3-播放声音和麦克风
        when (recordAudioType) {
            "1" -> audioType = AudioSourceType.AUDIO_SOURCE_REMOTE_SUBMIX
            "2" -> if (PermissionChecker.hasRecordAudioPermission(context)) {
                audioType = AudioSourceType.AUDIO_SOURCE_MIC
            }

            "3" -> if (PermissionChecker.hasRecordAudioPermission(context)) {
                audioType = AudioSourceType.AUDIO_SOURCE_MIC_AND_REMOTE_SUBMIX
            } else {
                audioType = AudioSourceType.AUDIO_SOURCE_REMOTE_SUBMIX
            }

            else -> {}
        }
        return audioType
    }

    /**
     * 重新读取录制音频类型。
     * @return 录制音频时返回true
     */
    fun updateAudioSource(context: Context): Boolean {
        // createAudioEncoder reads the new type when it builds the audio encoder.
        audioSourceType = getAudioSourceType(context)
        return audioSourceType != AudioSourceType.AUDIO_SOURCE_NONE
    }

    /**
     * 重新读取录制音频类型。
     * @return true仅在MIC或MIC_AND_REMOTE_SUBMIX时返回true
     */
    fun refreshMicAudio(context: Context): Boolean {
        audioSourceType = getAudioSourceType(context)
        return (audioSourceType == AudioSourceType.AUDIO_SOURCE_MIC) or
            (audioSourceType == AudioSourceType.AUDIO_SOURCE_MIC_AND_REMOTE_SUBMIX)
    }

    /**
     * Removing any queued pause first means repeated calls leave only one pending pause. Going
     * through the handler keeps pause ordered after frames that were already queued.
     */
    fun pauseEncoders() {
        handler.removeMessages(msgPause)
        handler.sendEmptyMessage(msgPause)
    }

    /**
     * Set by startRecording when either side is raised to the encoder minimum, then passed to the
     * renderer. Nothing in this class resets it.
     */
    private var sizeAdjusted = false
    /**
     * Uses the same collapse-and-queue pattern as pauseEncoders, so a resume runs after an earlier
     * pause on the handler thread.
     */
    fun resumeEncoders() {
        handler.removeMessages(msgResume)
        handler.sendEmptyMessage(msgResume)
    }

    init {
        // Real metrics include system-bar areas, so displayInfo is the full physical resolution
        // the virtual display mirrors.
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay?.getRealMetrics(metrics)
        displayInfo =
            ScreenDisplayModel(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi)
        audioSourceType = getAudioSourceType(context)
        audioModel = AudioRecorderModel(mediaProjection, audioSourceType)
        val fullWidth = metrics.widthPixels
        val fullHeight = metrics.heightPixels
        val isHighResDevice = FensaBexUtil.isHighResDevice(context)
        // High-res devices default to the second resolution entry and other devices to the first,
        // when no preference is stored.
        val resolutionArray = if (isHighResDevice) {
            context.resources.getStringArray(R.array.resolution_setting_values)
        } else {
            context.resources.getStringArray(R.array.resolution_setting_values_non_high_rate)
        }
        val widthValue = FensaBexPrefs.getString2(
            context,
            "Key_ListPref_Resolution",
            if (isHighResDevice) resolutionArray[1] else resolutionArray[0]
        )
        val levelValue = FensaBexPrefs.getInt2(context,
            "Key_ListPref_VIDEO_LEVEL",
            1)
        // Only used when the quality level is outside 0 to 2. Integer.parseInt throws
        // NumberFormatException if the stored value is not numeric.
        val width1 = Integer.parseInt(widthValue)

        // 按视频质量等级选择录制宽度，其他等级使用分辨率设置
        val width = if (levelValue == 0) {
            if (FensaBexUtil.isTablet()) {
                1080
            } else {
                480
            }
        } else if (levelValue == 1) {
            if (FensaBexUtil.isTablet()) {
                1600
            } else {
                720
            }
        } else if (levelValue == 2) {
            if (FensaBexUtil.isTablet()) {
                1968
            } else {
                1080
            }
        } else {
            width1
        }

        var recordingWidth: Int = width
        // On foldables, mapResolution replaces the width only when getScreenAspectType returns 3.
        if (FensaBexUtil.isFoldable()) {
            val screenAspectType = FensaBexUtil.getScreenAspectType(context)
            if (screenAspectType == 3) {
                recordingWidth =
                    FensaBexUtil.mapResolution(recordingWidth, fullWidth, fullHeight)
            }
        }
        // The long side is derived from the chosen short side and the screen ratio. Example: a
        // 1080x2400 screen at width 720 gives 2400*720/1080 = 1600, then +1 = 1601.
        val maxSize = fullHeight.coerceAtLeast(fullWidth)
        val minSize = fullWidth.coerceAtMost(fullHeight)
        // 按屏幕长宽比换算另一边，并取偶数
        val min = (maxSize * recordingWidth) / minSize + 1
        // Clearing the low bit after the +1 rounds an odd quotient up to even and leaves an even
        // one unchanged. In the example, 1601 becomes 1600; a quotient of 1561 would become 1562.
        val recordingHeight = (min shr 1) shl 1
        // In landscape, the computed long side becomes the width.
        videoSize = if (FensaBexUtil.isLandscape(context)) {
            Size(recordingHeight, recordingWidth)
        }else{
            Size(recordingWidth, recordingHeight)
        }

        // The dump info decides both the storage-mode flag and the saved .mp4 path used by the
        // muxer.
        val dumpInfoBuilder = ForegroundDumpPresenter(context).buildDumpInfo()
        xSpaceStart = dumpInfoBuilder.isStartInXSpace
        FensaBexApp.getInstance().setKeepRecordingFlag(xSpaceStart)
        XSpaceUtils.resetXSpaceState(xSpaceStart)
        outputPath = SavedFileUtils.getSavedFilePath(context, dumpInfoBuilder, ".mp4")
        LogUtils2.i(TAG,
            "init: $displayInfo, $audioModel, $videoSize, $outputPath")
        textureRenderer = ScreenRecordWrapper()
        // The thread must be started before its looper is read. This instance is the handler's
        // callback, so every message reaches handleMessage.
        handlerThread.start()
        handler = Handler(handlerThread.looper, this)
    }

    fun quitHandlerThread() {
        // Queued work is cleared before quitting. After this, posts and sends to the handler no
        // longer run.
        handler.removeCallbacksAndMessages(null)
        handlerThread.quitSafely()
        LogUtils2.d(TAG, "mHandlerThread quitSafely")
    }

    /**
     * A null rect records the whole screen. Example: on a 1080x2400 display with videoSize
     * 720x1600, a 500x301 crop gives 500*720/1080 = 333, rounded to even as 334, and 301*1600/2400
     * = 200, so the encoder size is 334x200.
     */
    fun startRecording(rect: Rect?) {
        LogUtils2.d(TAG, "startRecording: $rect")
        cropRect = rect ?: Rect(0, 0, displayInfo.width, displayInfo.height)
        LogUtils2.d(TAG, "width: ${cropRect.width()};height:${cropRect.height()}")
        var recordingWidthL = cropRect.width() * videoSize.width / displayInfo.width
        var recordingHeightL = cropRect.height() * videoSize.height / displayInfo.height
        if (recordingWidthL % 2 != 0) {
            recordingWidthL++
        }
        if (recordingHeightL % 2 != 0) {
            recordingHeightL++
        }
        // Each side is raised on its own to the minimum AVC encoder size, and sizeAdjusted tells
        // the renderer the output no longer matches the crop scale.
        val encoderMinSize = findMinEncoderSize()
        LogUtils2.d(TAG,
            "videoWidth: $recordingWidthL, videoHeight: $recordingHeightL, minSupportedSize: $encoderMinSize")
        if (recordingWidthL < encoderMinSize.width) {
            sizeAdjusted = true
            recordingWidthL = encoderMinSize.width
        }
        if (recordingHeightL < encoderMinSize.height) {
            sizeAdjusted = true
            recordingHeightL = encoderMinSize.height
        }
        videoModel = VideoEncoderModel(recordingWidthL, recordingHeightL)
        LogUtils2.i(TAG, "mVideoEncoderModel: $videoModel")
        postStartEncoders()
    }

    fun stopProjection() {
        LogUtils2.d(TAG, "stopProjection")
        // Only sets the flag that onFrameAvailable checks; encoders keep running until
        // stopRecording.
        projectionStopped = true
    }

    /**
     * The listener is stored before the stop message is queued, so it is in place when the
     * encoders report completion through encoderStopListener. Repeated calls leave a single
     * pending stop.
     */
    fun stopRecording(listener: SaveResultListener?) {
        LogUtils2.d(TAG, "stopRecording. ${listener}")
        stopListener = listener
        handler.removeMessages(msgStopEncoder)
        handler.sendEmptyMessage(msgStopEncoder)
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            msgFrameAvailable -> {
                // Masking both halves with 0xffffffff keeps a negative low Int from sign-extending
                // into the high bits while joining the timestamp.
                val timestamp =
                    ((msg.arg1.toLong() and 0xffffffffL) shl 32) or (msg.arg2.toLong() and 0xffffffffL)
                LogUtils2.verbose(TAG,
                    "MSG_FRAME_AVAILABLE  arg1: ${msg.arg1},arg2:${msg.arg2},time:${timestamp}")
                synchronized(lock) {
                    // Runs under lock so it cannot overlap updateTexImage from updateTexRunnable.
                    textureRenderer.render(msg.obj as FloatArray, timestamp)
                }
            }

            msgStopEncoder -> {
                LogUtils2.d(TAG, "MSG_REQUSET_STOP_ENCODER")
                // Video is ended through the codec, while audio is ended by a flag that its
                // encoder reads. Completion then comes back through encoderStopListener.
                videoEncoder?.signalEndOfStream()
                audioEncoder?.isEndOfStream = true
            }

            msgPause -> {
                videoEncoder?.pause()
                audioEncoder?.pause()
            }

            msgResume -> {
                videoEncoder?.resume()
                audioEncoder?.resume()
            }

            else -> {
                LogUtils2.w(TAG, "handleMessage: " + msg.what)
            }
        }

        // Returning true for every code, unknown ones included, marks each message as handled
        // here.
        return true
    }

    fun releaseMuxer() {
        // Forwards to the muxer's deleteVideo; does nothing before postStartEncoders has created
        // the muxer.
        muxer?.deleteVideo()
    }

    fun getVideoSize(): Size {
        // Reports the final encoder size after even rounding and clamping, and throws before
        // startRecording.
        return Size(videoModel!!.width, videoModel!!.height)
    }

    fun isMuxerStarted(): Boolean {
        // Reports false while no muxer exists.
        return muxer?.isStarted() ?: false
    }

    companion object {
        private const val TAG: String = "AreaScreenRecorder"
    }
}
