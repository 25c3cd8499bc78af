/*
 * Records the screen into one file by rendering a MediaProjection virtual display into an AVC
 * video encoder and pairing it with an AAC audio encoder, both writing to one MediaMuxerWrapper.
 * prepare must run first: it stores the application context and RecorderConfig, computes the
 * output size and bitrate into that config, creates the muxer wrapper and reads the priority flag.
 * runEncode then opens the muxer, builds both encoders, points a new virtual display at the video
 * encoder's input surface and starts the encoders. The pause, resume, mute and stop methods
 * forward to whichever encoders exist, so before runEncode they do nothing.
 */
package app.screenrecord2;

import android.content.Context;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;

import app.audio.AudioEncoder2;
import app.audio.MediaMuxerWrapper;
import app.audio.MediaVideoEncoder;
import org.greenrobot.eventbus.EventBus;
import app.recorder2.RecorderConfig;
import app.recorder2.StringPair;
import app.shot.report.ShotReportUtils;

import com.vivo.smartshot.R;
import com.vivo.smartshot.model.AudioSourceType;
import com.vivo.smartshot.utils.MultiWindowManager;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.FensaBexUtil;

import java.util.Arrays;

import prefs.FensaBexPrefs;

public class FullScreenRecorder {

    /**
     * Shared config: setVideoResolution writes the computed sizes and bitrate into it, and
     * createVideoEncoder and runEncode read them back, so prepare must fill it before runEncode.
     */
    private RecorderConfig settings;
    /**
     * Created by prepare for outputPath; both encoders write into it, and isMuxerActive and
     * stopMuxer query it.
     */
    private MediaMuxerWrapper mediaMuxer;
    /**
     * Set by runEncode and null until then, which every forwarding method checks.
     */
    private MediaVideoEncoder videoEncoder;
    private AudioEncoder2 audioEncoder;
    private String outputPath;
    private AudioSourceType audioSourceType = AudioSourceType.AUDIO_SOURCE_NONE;
    private Context context;
    /**
     * Taken from the device preset list in prepare; true gives the video format priority 0 instead
     * of 1 and is passed to both encoders' setMuted.
     */
    private boolean highPriority;
    private final MediaProjection mediaProjection;
    /**
     * Created in runEncode with the video encoder's input surface as its target;
     * releaseVirtualDisplay releases it and clears the field.
     */
    private VirtualDisplay virtualDisplay;

    public FullScreenRecorder(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    /**
     * Builds an AAC-LC format (48 kHz, mono, 156000 bit/s, priority 0, input buffers up to 204800
     * bytes) and wraps it in an AudioEncoder2 tagged with the requested source type. Every listed
     * type, AUDIO_SOURCE_NONE included, yields an encoder; only an unlisted value or a constructor
     * exception leaves null, which runEncode treats as a failed start. The exception path also
     * sends a failure report.
     */
    private AudioEncoder2 createAudioEncoder(MediaProjection mediaProjection, MediaMuxerWrapper mediaMuxer, AudioSourceType audioSourceType) {
        MediaFormat audioFormat;
        LogUtils2.debug("FullScreenRecorder", "createMediaAudioEncoder: audioSourceType=" + audioSourceType);
        audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 1);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 156000);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_PRIORITY, 0);
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 204800);
        AudioEncoder2 mediaAudioEncoder = null;
        try {
            switch (audioSourceType) {
                case AUDIO_SOURCE_REMOTE_SUBMIX:
                    mediaAudioEncoder = new AudioEncoder2(mediaProjection, mediaMuxer, audioFormat, "audio/mp4a-latm");
                    mediaAudioEncoder.setSourceType(AudioSourceType.AUDIO_SOURCE_REMOTE_SUBMIX);
                    break;
                case AUDIO_SOURCE_MIC:
                    mediaAudioEncoder = new AudioEncoder2(mediaProjection, mediaMuxer, audioFormat, "audio/mp4a-latm");
                    mediaAudioEncoder.setSourceType(AudioSourceType.AUDIO_SOURCE_MIC);
                    break;
                case AUDIO_SOURCE_MIC_AND_REMOTE_SUBMIX:
                    mediaAudioEncoder = new AudioEncoder2(mediaProjection, mediaMuxer, audioFormat, "audio/mp4a-latm");
                    mediaAudioEncoder.setSourceType(AudioSourceType.AUDIO_SOURCE_MIC_AND_REMOTE_SUBMIX);
                    break;
                case AUDIO_SOURCE_NONE:
                    mediaAudioEncoder = new AudioEncoder2(mediaProjection, mediaMuxer, audioFormat, "audio/mp4a-latm");
                    mediaAudioEncoder.setSourceType(AudioSourceType.AUDIO_SOURCE_NONE);
                    break;
                default:
                    LogUtils2.warn("FullScreenRecorder", "wrong audioSourceType:" + audioSourceType);
                    break;
            }
        } catch (Exception e) {
            LogUtils2.error("FullScreenRecorder", "createMediaAudioEncoder:" + e.toString());
            ShotReportUtils.buildReport(1, 1).setEventId("10034_25").setSubEventId("10034_25_1").setResult(1, "Failed to create encoder").report();
        }
        return mediaAudioEncoder;
    }


    /**
     * Builds the AVC format at the width and height that setVideoResolution stored in settings,
     * with surface input so the virtual display renders straight into the codec, bitrate mode 1
     * (BITRATE_MODE_VBR in MediaCodecInfo.EncoderCapabilities) and the configured bitrate and
     * frame rate. settings must already be set by prepare.
     */
    private MediaVideoEncoder createVideoEncoder(MediaProjection mMediaProjection, MediaMuxerWrapper muxer) {
        MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, settings.getWidth(), settings.getHeight());
        LogUtils2.debug("FullScreenRecorder", "createMediaVideoEncoder");
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, 1);
        if (highPriority) {
            videoFormat.setInteger(MediaFormat.KEY_PRIORITY, 0);
        } else {
            videoFormat.setInteger(MediaFormat.KEY_PRIORITY, 1);
        }

        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, settings.getBitRate());
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, settings.getFrameRate());
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, settings.getRotation());

        return new MediaVideoEncoder(mMediaProjection, muxer, videoFormat, MediaFormat.MIMETYPE_VIDEO_AVC);
    }

    /**
     * Passes the flag to the video encoder's setEncodeDone; pauseAll calls it with true.
     */
    private void updateVideoPriority(boolean videoEncodeDone) {
        if (videoEncoder != null) {
            videoEncoder.setEncodeDone(videoEncodeDone);
        }
    }

    /**
     * Picks a target width from a string resource array and the saved preferences, derives a
     * height that keeps the screen's aspect ratio, and stores both with a bitrate in settings. The
     * video_resolution_value_2345 array is used on high-res devices or when isDPD2345 holds. A
     * saved video quality level (anything but -1) overrides the saved resolution string.
     */
    private void setVideoResolution() {

        DisplayMetrics metrics = MultiWindowManager.getInstance(context).getRealMetrics2();
        LogUtils2.debug("FullScreenRecorder", "screenWidth:" + metrics.widthPixels + ", screenHeight:" + metrics.heightPixels);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        boolean isHighResDevice = FensaBexUtil.isHighResDevice(context);
        String[] resourcesArray;
        if (isHighResDevice) {
            resourcesArray = context.getResources().getStringArray(R.array.video_resolution_value_2345);
        } else if (FensaBexUtil.isDPD2345()) {
            resourcesArray = context.getResources().getStringArray(R.array.video_resolution_value_2345);
        } else {
            resourcesArray = context.getResources().getStringArray(R.array.video_resolution_value);
        }
        // Default entry: index 1 on high-res devices, index 0 otherwise; also the fallback when
        // the saved string is not in the array.
        String defValue = isHighResDevice ? resourcesArray[1] : resourcesArray[0];
        String resolution = FensaBexPrefs.getString2(context, "Key_ListPref_Resolution", defValue);
        // indexOf gives -1 when the saved string is absent, which sends the non-special branch
        // below to the default entry.
        int index = Arrays.asList(resourcesArray).indexOf(resolution);
        int videoQualityLevel = FensaBexPrefs.getInt2(context, "Key_ListPref_VIDEO_LEVEL", -1);
        if (videoQualityLevel != -1) {
            // Level 0 picks index 2 on devices using the 2345 array and index 1 otherwise, level 2
            // picks index 0, and any other level picks the default entry.
            switch (videoQualityLevel) {
                case 0:
                    resolution = (isHighResDevice)
                            ? resourcesArray[2]
                            : FensaBexUtil.isDPD2345()
                            ? resourcesArray[2]
                            : resourcesArray[1];
                    break;
                case 2:
                    resolution = resourcesArray[0];
                    break;
                default:
                    resolution = isHighResDevice ? resourcesArray[1] : resourcesArray[0];
                    break;
            }
        } else {
            // Special devices map the saved string by value: on high-res devices "1600" goes to
            // index 0, "720" to index 2 and anything else to index 1; otherwise "720" goes to
            // index 1 and anything else to index 0.
            if (FensaBexUtil.isSpecialDevice()) {
                if (isHighResDevice) {
                    switch (resolution) {
                        case "1600":
                            resolution = resourcesArray[0];
                            break;
                        case "720":
                            resolution = resourcesArray[2];
                            break;
                        default:
                            resolution = resourcesArray[1];
                            break;
                    }
                } else {
                    switch (resolution) {
                        case "720":
                            resolution = resourcesArray[1];
                            break;
                        default:
                            resolution = resourcesArray[0];
                            break;
                    }
                }
            } else if (index >= 0 && index < resourcesArray.length) {
                resolution = resourcesArray[index];
            } else {
                resolution = isHighResDevice ? resourcesArray[1] : resourcesArray[0];
            }
        }

        // Only on foldables can the no-stop-record preference switch sizing to the inner screen.
        boolean isDualScreenTableDevice = false;
        if (FensaBexUtil.isFoldable()) {
            isDualScreenTableDevice = FensaBexPrefs.getBoolean2(context, "key_of_switch_no_stop_record", false);
        }

        // parseInt throws NumberFormatException unless the chosen entry is a plain integer, so
        // every array entry must be numeric.
        int targetVideoWidth = Integer.parseInt(resolution);
        LogUtils2.debug("FullScreenRecorder", "setVideoResolution convertResolutionForTable highConfig:  "
                + isHighResDevice + ",resolution = " + resolution + ", targetWidth = " + targetVideoWidth + ", videoQualityLevel = " + videoQualityLevel);
        int targetVideoHeight;
        // Inner-screen sizing: height is the inner screen's height/width ratio times the mapped
        // width, truncated; e.g. an 1800x2000 inner screen and width 1080 give 1200.
        if (isDualScreenTableDevice) {
            float innerWidth = MultiWindowManager.getInstance(context).getInnerScreenWidth();
            float innerHeight = MultiWindowManager.getInstance(context).getInnerScreenHeight();
            if (FensaBexUtil.getScreenAspectType(context) == 3) {
                targetVideoWidth = FensaBexUtil.mapResolution(targetVideoWidth, screenWidth, screenHeight);
            } else {
                targetVideoWidth = FensaBexUtil.mapResolution(targetVideoWidth, (int) innerWidth, (int) innerHeight);
            }
            float ratio_width_height = innerHeight / innerWidth;
            targetVideoHeight = (int) (ratio_width_height * targetVideoWidth);
        } else {
            // Aspect type 3 on a foldable maps the width against the full screen, scales by long
            // side over short side, then rounds an odd height up to even with ((h + 1) >> 1) << 1.
            if (FensaBexUtil.isFoldable() && (FensaBexUtil.getScreenAspectType(context) == 3)){
                targetVideoWidth = FensaBexUtil.mapResolution(targetVideoWidth, screenWidth, screenHeight);
                targetVideoHeight = targetVideoWidth * Math.max(screenWidth, screenHeight)  / Math.min(screenWidth, screenHeight);
                targetVideoHeight = ((targetVideoHeight + 1) >> 1) << 1;
            } else  if (FensaBexUtil.isTablet()) {
                targetVideoWidth = FensaBexUtil.convertResolutionForTable(context, targetVideoWidth, screenWidth, screenHeight);
                // Tablets round the float product instead of truncating; e.g. a 1600x2560 screen
                // with width 1200 gives round(2560 * 1200 / 1600) = 1920.
                targetVideoHeight = Math.round(Math.max(screenWidth, screenHeight) * targetVideoWidth * 1.0f / Math.min(screenWidth, screenHeight));
                LogUtils2.debug("FullScreenRecorder", "convertResolutionForTable targetWidth = " + targetVideoWidth + ", targetHeight = " + targetVideoHeight);
            } else {
                // Integer division truncates, then 2 * ((h + 1) >> 1) makes the height even; e.g.
                // 1080x2400 at width 720 gives 2400 * 720 / 1080 = 1600, kept as is, while 1601
                // would become 1602.
                targetVideoHeight = Math.max(screenWidth, screenHeight) * targetVideoWidth / Math.min(screenWidth, screenHeight);
                targetVideoHeight = 2*((targetVideoHeight + 1) >> 1);
            }
        }
        if(FensaBexUtil.isBitSet(targetVideoHeight)){
            targetVideoHeight++;
        }
        if(FensaBexUtil.isBitSet(targetVideoWidth)){
            targetVideoWidth++;
        }
        LogUtils2.debug("FullScreenRecorder", "setVideoResolution: mSize=" + targetVideoWidth + "x" + targetVideoHeight);
        // Bitrate is 17,200,000 bit/s when the shorter target side is at least 1080 and 8,000,000
        // otherwise (720x1600 gets 8,000,000); frame rate is 30. The real screen size is stored
        // alongside the target size.
        settings.initRecorderConfig(screenWidth, screenHeight, targetVideoWidth, targetVideoHeight,
                (Math.min(targetVideoHeight, targetVideoWidth) >= 1080) ? 17200000 : 8000000, 30, 1);
    }


    public void stopMuxer() {
        if (mediaMuxer != null) {
            mediaMuxer.deleteVideo();
        }
    }


    /**
     * True only after prepare has created the wrapper and it reports muxing; ScreenRecorderManager
     * uses this as its is-recording test.
     */
    public boolean isMuxerActive() {

        return mediaMuxer != null && mediaMuxer.isMuxing();
    }

    /**
     * 暂停编码
     */
    public boolean pauseRecording() {
        LogUtils2.debug("FullScreenRecorder", "pauseRecording");
        //暂停视频编码
        if (videoEncoder != null) {
            videoEncoder.pause();
        }
        //暂停音频编码
        if (audioEncoder != null) {
            audioEncoder.pause();
        }
        return true;
    }


    /**
     * 释放 VirtualDisplay
     */
    public void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    /**
     * 重启编码
     */
    public boolean resumeRecording() {
        // Always returns true, so a caller cannot tell from the result whether any encoder
        // existed.
        LogUtils2.debug("FullScreenRecorder", "resumeRecording");
        //开始视频编码
        if (videoEncoder != null) {
            videoEncoder.resume();
        }
        //启动音频编码
        if (audioEncoder != null) {
            audioEncoder.resume();
        }
        return true;
    }

    /**
     * Passes the flag to the audio encoder's setEncodeDone; pauseAll sets it to true, and
     * runEncode checks isEncodeDone before starting each encoder.
     */
    public void setAudioMuted(boolean bool) {
        if (audioEncoder != null) {
            audioEncoder.setEncodeDone(bool);
        }
    }

    /**
     * Must run before runEncode. Keeps the application context rather than the caller's, resolves
     * the output size into the shared config, then creates the muxer wrapper for the path;
     * highPriority is read last and is first used by createVideoEncoder inside runEncode.
     */
    public void prepare(Context context, String mOutputPath, AudioSourceType audioSourceType) {
        this.context = context.getApplicationContext();
        this.settings = RecorderConfig.getInstance();
        this.outputPath = mOutputPath;
        this.audioSourceType = audioSourceType;
        setVideoResolution();
        this.mediaMuxer = new MediaMuxerWrapper(outputPath);
        this.highPriority = FensaBexUtil.isInPresetList(this.context);
    }

    /**
     * Returns false without starting an encoder when the muxer cannot be opened, the audio encoder
     * cannot be built, or the virtual display fails; the last case also sends a report and posts a
     * StringPair error on EventBus. isRecursion goes unchanged to createMuxer. On success the
     * video encoder starts before the audio encoder.
     */
    public boolean runEncode(boolean isRecursion) {
        //开启多路复用器
        MediaMuxer mediaMuxer_ = mediaMuxer.createMuxer(context, isRecursion);
        if (mediaMuxer_ == null) {
            LogUtils2.warn("FullScreenRecorder", "runEncode, mediaMuxer is null");
            return false;
        }
        // MediaMuxer accepts an orientation hint only before it starts, so it is set here, before
        // any encoder runs.
        mediaMuxer_.setOrientationHint(ScreenRecorderUtils.getRotationDegree(context));
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        LogUtils2.debug("FullScreenRecorder", "densityDpi: " + density);
        MediaVideoEncoder mVideoEncoder = this.createVideoEncoder(this.mediaProjection, mediaMuxer);
        this.videoEncoder = mVideoEncoder;
        AudioEncoder2 mAudioEncoder = this.createAudioEncoder(this.mediaProjection, mediaMuxer, this.audioSourceType);
        if (mAudioEncoder == null) {
            LogUtils2.warn("FullScreenRecorder", "runEncode: can't start ScreenRecord because mediaAudioEncoder is null.");
            return false;
        }
        this.audioEncoder = mAudioEncoder;
        try {
            // Width and height are read again from RecorderConfig.getInstance(), the accessor
            // prepare stored in settings, so display and encoder sizes match; density comes from
            // the application context's display metrics.
            virtualDisplay = mediaProjection.createVirtualDisplay("ExampleScreenRecorder",
                    RecorderConfig.getInstance().getWidth(),
                    RecorderConfig.getInstance().getHeight(),
                    density,
                    144,
                    videoEncoder.getInputSurface(),
                    null,
                    null);
        }catch (Exception e){
            ShotReportUtils.buildReport(2, 1).setEventId("10034_31").setSubEventId("10034_31_6").setResult(0, e.getMessage()).report();
            EventBus defaultEventBus = EventBus.getDefault();
            defaultEventBus.post(new StringPair("createVirtualDisplay:" + e));

            return false;
        }

        mVideoEncoder = this.videoEncoder;
        // The expected track count becomes 1 for video and 2 once audio also starts. An encoder
        // already flagged done is skipped and adds no track. Both tracks are counted before the
        // video encoder starts: its first format change may come at once and would otherwise
        // start the muxer with the video track alone, so the audio track could not be added.
        boolean audioStarts = this.audioEncoder != null && this.audioEncoder.getCodec() != null && !this.audioEncoder.isEncodeDone();
        if (mVideoEncoder != null && mVideoEncoder.getCodec() != null && !mVideoEncoder.isEncodeDone()) {
            mediaMuxer.setExpectedTracks(audioStarts ? 2 : 1);
            mVideoEncoder.setMuted(this.highPriority);
            mVideoEncoder.setVirtualDisplay(virtualDisplay);
            mVideoEncoder.start();
        }

        //开启音频编码
        if (audioStarts) {
            this.mediaMuxer.setExpectedTracks(2);
            this.audioEncoder.setMuted(this.highPriority);
            this.audioEncoder.start();
        }
        LogUtils2.debug("FullScreenRecorder", "curent encoder count: " + this.mediaMuxer.getExpectedTracks());
        return true;
    }

    /**
     * Flags both encoders done through setEncodeDone(true) rather than calling pause;
     * ScreenRecorderManager's timed auto-pause uses it.
     */
    public void pauseAll() {
        updateVideoPriority(true);
        setAudioMuted(true);
    }


    /**
     * Stops video before audio and always returns true; the muxer and virtual display are released
     * separately through stopMuxer and releaseVirtualDisplay.
     */
    public boolean stopRecording() {
        LogUtils2.debug("FullScreenRecorder", "stopRecording");
        if (videoEncoder != null) {
            videoEncoder.stop();
        }
        if (this.audioEncoder != null) {
            this.audioEncoder.stop();
        }
        return true;
    }

}
