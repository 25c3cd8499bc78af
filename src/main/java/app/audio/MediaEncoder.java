/*
 * Base for the encoders: it holds the MediaCodec, the muxer wrapper and the media projection, plus
 * the recording state flags that subclasses read. begin, pause, resume and stop each set exactly
 * one of recording, paused, resumed or stopped to true and clear the other three; muted is set on
 * its own. pause and resume add up the time spent paused, and getPresentationTimeUs removes that
 * total from System.nanoTime so timestamps continue across a pause.
 */
package app.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;

import com.vivo.smartshot.utils.LogUtils2;

import java.io.IOException;

import app.shot.report.ShotReportUtils;
import vivo.util.VLog;

public abstract class MediaEncoder {
    private static final String TAG = "MediaEncoder";
    protected MediaCodec codec;
    public MediaMuxerWrapper muxer;
    private boolean recording;
    private boolean resumed;
    public MediaProjection projection;
    private boolean stopped;
    private boolean paused;
    private boolean muted;

    /**
     * Holds the nanoTime at which the pause began; resume overwrites it with the pause length.
     */
    protected long pauseTimeNs = 0;
    // 每次暂停录制时保存的时间差
    protected long pausedDurationUs = 0;
    /**
     * Last timestamp a subclass wrote; getPresentationTimeUs never returns less than this.
     */
    protected long timeOffsetUs = 0;

    public MediaEncoder(MediaProjection paramMediaProjection, MediaMuxerWrapper mediaMuxerWrapper) {
        projection = paramMediaProjection;
        muxer = mediaMuxerWrapper;
    }

    /**
     * Returns a configured encoder, or null if creation or configuration throws
     * IllegalStateException or IOException. A codec that was created but failed to configure is
     * released first. Other exception types propagate.
     */
    public MediaCodec createCodec(String paramString, MediaFormat paramMediaFormat) {
        MediaCodec result = null;

        try {
            result = MediaCodec.createEncoderByType(paramString);
            result.configure(paramMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IllegalStateException | IOException localException) {
            LogUtils2.error(TAG, "createEncoderByFormat:" + localException);
            if (result != null) {
                result.release();
                result = null;
            }
            ShotReportUtils
                    .buildReport(1, 1)
                    .setEventId("10034_25")
                    .setSubEventId("10034_25_9")
                    .putParam(0, "epm_needlog")
                    .putParam(1, VLog.getStackTraceString(localException))
                    .report();
        }

        return result;
    }

    /**
     * The codec is stopped and released first; stopMuxing runs afterwards even when the codec is
     * null or its release failed.
     */
    public void release() {
        if (codec != null) {
            try {
                codec.stop();
                codec.release();
            } catch (Exception localException) {
                LogUtils2.error(TAG, "error while releasing mMediaCodec:" + localException);
                ShotReportUtils
                        .buildReport(2, 1)
                        .setEventId("10034_27")
                        .setSubEventId("10034_27_6")
                        .putParam(0, "epm_needlog")
                        .putParam(1, VLog.getStackTraceString(localException))
                        .report();
            }

        }
        muxer.stopMuxing();
    }

    public MediaCodec getCodec(){
        return codec;
    }

    /**
     * Example: nanoTime 20,000,000,000 with pausedDurationUs 2,500,000,000 gives 17,500,000. If
     * timeOffsetUs is 17,600,000, the method returns 17,600,000 and lowers pausedDurationUs by the
     * gap of 100,000.
     */
    protected long getPresentationTimeUs() {
        final long result = (System.nanoTime() - pausedDurationUs) / 1000L;
        if (result < timeOffsetUs) {
            pausedDurationUs -= (timeOffsetUs - result);
            return (timeOffsetUs - result) + result;
        } else
            return result;
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void pause() {
        LogUtils2.debug(TAG, "pauseRecording");
        recording = false;
        resumed = false;
        paused = true;
        stopped = false;

        pauseTimeNs = System.nanoTime();
    }

    /**
     * Example: a pause at nanoTime 10,000,000,000 that is resumed at 12,500,000,000 adds
     * 2,500,000,000 to pausedDurationUs.
     */
    public void resume(){
        LogUtils2.debug(TAG, "resumeRecording");
        recording = false;
        resumed = true;
        paused = false;
        stopped = false;

        long nowNs = System.nanoTime();
        pauseTimeNs = nowNs - pauseTimeNs;
        pausedDurationUs += pauseTimeNs;
    }

    /**
     * Subclasses override this to start their workers and call it to set the recording flag.
     */
    public void start(){
        begin();
    }

    public void setMuted(boolean paramBoolean) {
        muted = paramBoolean;
    }

    public void begin() {
        recording = true;
        resumed = false;
        paused = false;
        stopped = false;
    }

    public void stop() {
        LogUtils2.debug(TAG, "stopRecording");
        recording = false;
        resumed = false;
        paused = false;
        stopped = true;
    }
}
