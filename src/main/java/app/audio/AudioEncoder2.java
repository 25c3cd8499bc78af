/*
 * Captures 48 kHz mono 16-bit audio through an AudioCapture built from the media projection, feeds
 * the PCM into a MediaCodec encoder and writes the encoded samples to the shared muxer. start()
 * does the setup on a pool thread. That thread then loops on feedAudioInput while a second pool
 * thread loops on drainEncoder, and both loops end once encodeDone turns true. The state flags
 * inherited from MediaEncoder steer both paths: after stop(), the feeder queues an end-of-stream
 * buffer, and the drainer sets encodeDone when that flag comes out of the codec. The drainer then
 * releases the codec and stops the muxer, and the feeder stops the recorder. Failures at each
 * stage are reported through ShotReportUtils and posted on the EventBus.
 */
package app.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;

import com.vivo.smartshot.model.AudioSourceType;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.ThreadPoolUtils;

import java.nio.ByteBuffer;

import app.config.DeviceConfig2;
import org.greenrobot.eventbus.EventBus;
import app.recorder2.StringPair;
import app.shot.report.ShotReportUtils;
import vivo.util.VLog;

public class AudioEncoder2 extends MediaEncoder {
    private static final String TAG = "MediaAudioEncoder";

    /**
     * Receives one recorder read at a time; it is sized to minBufferSize, so each read asks for at
     * most that many bytes.
     */
    private byte[] pcmBuffer;
    /**
     * Taken from the codec on the first INFO_OUTPUT_FORMAT_CHANGED and passed to the muxer when
     * the track is added.
     */
    private MediaFormat outputFormat;
    private AudioCapture recorder;
    private AudioSourceType sourceType;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Stays -1 until addTrack runs in drainEncoder; feedAudioInput only queues end-of-stream once
     * this is set.
     */
    private int trackIndex = -1;
    /**
     * Makes sure the end-of-stream input buffer is queued no more than once.
     */
    private boolean eosQueued = false;
    /**
     * Set on the first output format change so later format changes neither add a second track nor
     * restart muxing.
     */
    private boolean formatReceived = false;
    /**
     * Volatile because the feeder thread, the drainer thread and setEncodeDone callers all write
     * it, and both loops poll it.
     */
    private volatile boolean encodeDone = false;
    private int minBufferSize;

    public AudioEncoder2(MediaProjection paramMediaProjection, MediaMuxerWrapper paramMediaMuxerWrapper, MediaFormat paramMediaFormat, String paramString) {
        super(paramMediaProjection, paramMediaMuxerWrapper);
        // createCodec returns null on failure; start() checks for that and aborts before
        // recording.
        codec = createCodec(paramString, paramMediaFormat);
        LogUtils2.debug(TAG, "mMediaCodec: " + codec);
        bufferInfo = new MediaCodec.BufferInfo();
        // The size matches the capture format built in initAudioRecorder (48 kHz, mono, 16-bit),
        // so reads and buffers agree.
        minBufferSize = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        pcmBuffer = new byte[minBufferSize];
    }

    /**
     * Stops and releases the capture. A failed stop is reported, but release still runs, and
     * clearing the field makes a repeated call do nothing.
     */
    private void stopRecorder() {
        LogUtils2.debug(TAG, "stopAudioRecord");
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                ShotReportUtils
                        .buildReport(2, 1)
                        .setEventId("10034_27")
                        .setSubEventId("10034_27_5")
                        .putParam(0, "epm_needlog")
                        .putParam(1, VLog.getStackTraceString(e))
                        .report();
                EventBus.getDefault().post(new StringPair("stopAudioRecord error:" + e, DeviceConfig2.deviceRegion));
            }
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Called repeatedly by the feeder loop in start(). Each call does one step chosen by the state
     * flags: end-of-stream after stop, idle while paused, or one read queued into the encoder
     * while recording or resumed.
     */
    private void feedAudioInput() {
        if (codec == null)
            return;
        try {
            // After stop(), one last read is taken and its length goes into a buffer flagged
            // end-of-stream, so the drainer can see the stream end.
            if (isStopped() && !eosQueued) {
                int read = recorder.read(pcmBuffer, 0, minBufferSize);
                long presentationUs = getPresentationTimeUs();
                int index = codec.dequeueInputBuffer(250000L);
                // The end-of-stream flag is only sent once a muxer track exists. Before that, an
                // empty normal buffer is queued and this branch runs again on the next call.
                if (index >= 0 && !eosQueued && trackIndex > -1) {
                    // A negative read (an error code) is queued as a zero-length buffer.
                    int length = (read < 0) ? 0 : read;
                    codec.queueInputBuffer(index, 0, length, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    LogUtils2.debug(TAG, "queueInputBuffer MediaCodec.BUFFER_FLAG_END_OF_STREAM");
                    eosQueued = true;
                } else if (index >= 0) {
                    codec.queueInputBuffer(index, 0, 0, presentationUs, 0);
                }
                return;
            }
            // Neither recording nor resumed means paused (or not yet started). Nothing is encoded
            // here.
            if (!isRecording() && !isResumed()) {
                if (isPaused()) {
                    // While paused and muted, the capture is still read and the data thrown away.
                    // Otherwise the thread sleeps 50 ms so the loop does not spin.
                    if (isMuted()) {
                        recorder.read(pcmBuffer, 0, minBufferSize);
                    } else {
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException e) {
                            LogUtils2.warn(TAG, "InterruptedException: " + e);
                            ShotReportUtils
                                    .buildReport(1, 1)
                                    .setEventId("10034_26")
                                    .setSubEventId("10034_26_1")
                                    .putParam(1, "Thread was interrupted")
                                    .report();
                        }
                    }
                }
                return;
            }
            int read = recorder.read(pcmBuffer, 0, minBufferSize);
            long presentationTimeUs = getPresentationTimeUs();
            // Waits up to 250 ms (the timeout is in microseconds) for a free input buffer.
            int index = codec.dequeueInputBuffer(250000L);
            // With no free input buffer, this read is dropped and the loop backs off for 10 ms.
            if (index < 0) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {

                }
                return;
            }
            if (read >= 0) {
                codec.getInputBuffer(index).put(pcmBuffer);
                codec.queueInputBuffer(index, 0, read, presentationTimeUs, 0);
            }
        } catch (IllegalStateException | MediaCodec.CryptoException | IllegalArgumentException localException) {
            String paramErrorCode;
            if (localException instanceof IllegalStateException) {
                paramErrorCode = "10034_26_2";
            } else if (localException instanceof MediaCodec.CryptoException) {
                paramErrorCode = "10034_26_3";
            } else if (localException instanceof IllegalArgumentException) {
                paramErrorCode = "10034_26_4";
            } else {
                paramErrorCode = "";
            }
            EventBus.getDefault().post(new StringPair("handleAudioRecord error found：" + localException, DeviceConfig2.deviceRegion));
            encodeDone = true;
            ShotReportUtils
                    .buildReport(1, 1)
                    .setEventId("10034_26")
                    .setSubEventId(paramErrorCode)
                    .putParam(0, "epm_needlog")
                    .putParam(1, VLog.getStackTraceString(localException))
                    .report();
        }
    }

    private void initAudioRecorder(AudioSourceType inputSource) {
        AudioFormat format = new AudioFormat.Builder()
                .setSampleRate(48000)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                .build();

        // Playback capture only picks up audio from the usages listed here.
        AudioPlaybackCaptureConfiguration captureConfiguration = new AudioPlaybackCaptureConfiguration.Builder(projection)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .addMatchingUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING)
                .addMatchingUsage(AudioAttributes.USAGE_ALARM)
                .addMatchingUsage(AudioAttributes.USAGE_NOTIFICATION)
                .addMatchingUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .addMatchingUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_REQUEST)
                .addMatchingUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                .addMatchingUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_DELAYED)
                .addMatchingUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                .addMatchingUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                .addMatchingUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                .addMatchingUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_ASSISTANT)
                .build();
        // capture source flags for AudioCapture: 1 = remote submix, 2 = microphone, 3 = both
        int audioSource = 0;

        // Any source type not matched below leaves audioSource at 0.
        switch (inputSource){
            case AUDIO_SOURCE_REMOTE_SUBMIX:
                audioSource = 1;
                break;
            case AUDIO_SOURCE_MIC:
                audioSource = 2;
                break;
            case AUDIO_SOURCE_MIC_AND_REMOTE_SUBMIX:
                audioSource = 3;
                break;
        }

        // On failure the recorder stays null; start() checks for this after the codec has started.
        try {
            recorder = new AudioCapture(format, minBufferSize, captureConfiguration, audioSource);
        } catch (Exception localException) {
            LogUtils2.error(TAG, "initAudioRecorder: " + localException);
            ShotReportUtils
                    .buildReport(1, 1)
                    .setEventId("10034_25")
                    .setSubEventId("10034_25_8")
                    .putParam(0, "epm_needlog")
                    .putParam(1, VLog.getStackTraceString(localException))
                    .report();
            EventBus.getDefault().post(new StringPair("initAudioRecorder: " + localException, DeviceConfig2.deviceRegion));
        }
    }

    public boolean isEncodeDone() {
        return encodeDone;
    }

    /**
     * Setting true from outside ends both worker loops on their next check.
     */
    public void setEncodeDone(boolean paramBoolean) {
        LogUtils2.debug(TAG, "setAudioEncoderDone:" + paramBoolean);
        encodeDone = paramBoolean;
    }

    /**
     * Must be set before start(), because the setup thread passes it to initAudioRecorder.
     */
    public void setSourceType(AudioSourceType paramSource) {
        sourceType = paramSource;
    }

    /**
     * Runs on the drainer thread once its loop ends: it stops and releases the codec, then stops
     * the muxer.
     */
    @Override
    public void release() {
        LogUtils2.debug(TAG, "finishAndReleaseRes");
        super.release();
        LogUtils2.debug(TAG, "finishAndReleaseRes done");
    }

    /**
     * Hands setup and feeding to one pool task, which starts a second task for draining. Each
     * setup failure stops the recorder where one exists and returns before any loop runs.
     */
    @Override
    public void start() {
        ThreadPoolUtils.getFixedThreadPool().execute(new Runnable() {
            public void run() {
                LogUtils2.debug(TAG, "run AudioRecorderThread:" + encodeDone);
                initAudioRecorder(sourceType);
                if (codec == null) {
                    EventBus.getDefault().post(new StringPair("media codec is null: ", DeviceConfig2.deviceRegion));
                    stopRecorder();
                    return;
                }
                try {
                    codec.start();
                } catch (Exception localException) {
                    LogUtils2.error(TAG, "run AudioRecorderThread, start Exception: " + localException);
                    ShotReportUtils
                            .buildReport(1, 1)
                            .setEventId("10034_25")
                            .setSubEventId("10034_25_6")
                            .putParam(0, "epm_needlog")
                            .putParam(1, VLog.getStackTraceString(localException))
                            .report();
                    EventBus.getDefault().post(new StringPair("mediacodec start error.", DeviceConfig2.deviceRegion));
                    stopRecorder();
                    return;
                }
                // Reached with the codec already started when the capture could not be created;
                // this returns without starting either loop.
                if (recorder == null) {
                    EventBus.getDefault().post(new StringPair("vivoAudioRecord is null: ", DeviceConfig2.deviceRegion));
                    return;
                }
                try {
                    recorder.startRecording();
                } catch (Exception e) {
                    LogUtils2.error(TAG, "startRecording error:" + e);
                    ShotReportUtils
                            .buildReport(1, 1)
                            .setEventId("10034_25")
                            .setSubEventId("10034_25_7")
                            .putParam(0, "epm_needlog")
                            .putParam(1, VLog.getStackTraceString(e))
                            .report();
                    EventBus.getDefault().post(new StringPair("vivoAudioRecord startRecording: " + e, DeviceConfig2.deviceRegion));
                    stopRecorder();
                    return;
                }
                LogUtils2.debug(TAG, "audio encoder and recorder init done!");
                // Drainer thread: it runs until encodeDone and always releases afterwards,
                // including after an exception.
                ThreadPoolUtils.getFixedThreadPool().execute(new Runnable() {
                    public void run() {
                        LogUtils2.debug(TAG, "run AudioEncoderThread:" + encodeDone);
                        while (!encodeDone){
                            try{
                                drainEncoder();
                            }catch (Exception localException) {
                                LogUtils2.error(TAG, "AudioDecoderThread encodePerFrame occur exception!: " + localException);
                                ShotReportUtils
                                        .buildReport(1, 1)
                                        .setEventId("10034_26")
                                        .setSubEventId("10034_26_6")
                                        .putParam(0, "epm_needlog")
                                        .putParam(1, VLog.getStackTraceString(localException))
                                        .report();
                                EventBus.getDefault().post(new StringPair("encodePerFrame: " + localException, DeviceConfig2.deviceRegion));
                                encodeDone = true;
                                break;
                            }
                        }
                        release();
                    }
                });

                // The setup thread becomes the feeder and stops the capture once encoding is done.
                while (!encodeDone) {
                    feedAudioInput();
                }
                stopRecorder();
            }
        });
        // Sets the recording flag right away, without waiting for the setup task.
        super.start();
    }

    /**
     * Must run only after outputFormat is set; drainEncoder calls it from the format-change
     * branch.
     */
    public void addTrack() {
        trackIndex = muxer.addTrack(outputFormat);
    }

    /**
     * Takes one output buffer or event from the codec per call. On the first format change it adds
     * the track and waits for muxing to start. It writes a sample only while muxing and recording
     * or resumed, and sets encodeDone on end-of-stream.
     */
    public void drainEncoder() {
        if (muxer == null || codec == null)
            return;
        // Waits up to 250 ms for output; on timeout it sleeps a further 10 ms before returning.
        int dequeueOutputBuffer = codec.dequeueOutputBuffer(bufferInfo, 250000L);
        if (dequeueOutputBuffer == MediaCodec.INFO_TRY_AGAIN_LATER) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException ignored) {
                // ignored
            }
            return;
        }
        if (dequeueOutputBuffer == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            LogUtils2.debug(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
            return;
        }
        if (dequeueOutputBuffer == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            LogUtils2.debug(TAG, "INFO_OUTPUT_FORMAT_CHANGED");
            if (formatReceived) {
                return;
            }
            outputFormat = codec.getOutputFormat();
            addTrack();
            formatReceived = true;
            // Calls startMuxing again every 50 ms until the wrapper reports it is muxing, so this
            // thread blocks until then.
            while (!muxer.isMuxing()) {
                muxer.startMuxing();
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    LogUtils2.warn(TAG, "InterruptedException: " + e);
                    ShotReportUtils
                            .buildReport(1, 1)
                            .setEventId("10034_26")
                            .setSubEventId("10034_26_5")
                            .putParam(1, "Process was interrupted")
                            .report();
                }
            }
            return;
        }

        // Codec config buffers are released without being written as samples.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            LogUtils2.debug(TAG, "BUFFER_FLAG_CODEC_CONFIG");
            bufferInfo.size = 0;
            codec.releaseOutputBuffer(dequeueOutputBuffer, false);
            return;
        }
        // Empty buffers, and buffers that arrive while the muxer is not running or while paused or
        // stopped, are discarded. End-of-stream is still detected here, because after stop() the
        // flags always lead to this branch.
        if (bufferInfo.size <= 0 || !muxer.isMuxing() || (!isRecording() && !isResumed())) {
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                LogUtils2.debug(TAG, "BUFFER_FLAG_END_OF_STREAM");
                encodeDone = true;
            }
            codec.releaseOutputBuffer(dequeueOutputBuffer, false);
            return;
        }
        // When not muted, the codec timestamp is replaced with the clock-based one, and it is
        // recorded so later timestamps never go below it. When muted, the codec's own timestamp is
        // kept.
        if (!isMuted()) {
            bufferInfo.presentationTimeUs = getPresentationTimeUs();
            timeOffsetUs = bufferInfo.presentationTimeUs;
        }
        ByteBuffer buffer = codec.getOutputBuffer(dequeueOutputBuffer);
        // Limits the buffer to the valid range the codec reported before it is handed to the
        // muxer.
        buffer.position(bufferInfo.offset);
        buffer.limit(bufferInfo.offset + bufferInfo.size);
        muxer.writeSampleData(trackIndex, buffer, bufferInfo);
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            LogUtils2.debug(TAG, "BUFFER_FLAG_END_OF_STREAM");
            encodeDone = true;
        }
        codec.releaseOutputBuffer(dequeueOutputBuffer, false);
    }
}
