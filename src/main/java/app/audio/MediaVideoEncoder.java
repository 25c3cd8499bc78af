/*
 * Drives a surface-input MediaCodec video encoder and passes its output to the shared
 * MediaMuxerWrapper. The constructor creates and starts the codec with its input surface, and
 * start runs encodePerFrame on a pool thread until encodeDone, then releases the surface, virtual
 * display and base resources. On the first output-format change a muxer track is added and the
 * thread polls until muxing begins. After that, buffers are written while recording, or after a
 * resume only from the first key frame onward. Stopping takes two steps: once the base reports
 * stopped, end of input is signalled, and the loop ends when an end-of-stream buffer comes out.
 */
package app.audio;

import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Surface;

import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.ThreadPoolUtils;

import java.nio.ByteBuffer;

import app.recorder2.StringPair;
import app.shot.report.ShotReportUtils;

import org.greenrobot.eventbus.EventBus;

import vivo.util.VLog;

public class MediaVideoEncoder extends MediaEncoder {

    private final String TAG = "MediaVideoEncoder";

    private Surface inputSurface;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Ends the encode loop; set by an end-of-stream buffer or by setEncodeDone.
     */
    private boolean encodeDone = false;

    private VirtualDisplay virtualDisplay;
    /**
     * Ensures only the first format change adds a muxer track.
     */
    private boolean formatChanged = false;

    /**
     * Stays -1 until addMuxerTrack runs; end of input is not signalled before then.
     */
    private int muxerTrackIndex = -1;

    private MediaFormat outputFormat;

    /**
     * Gates writing after a resume until a key frame has been seen.
     */
    private boolean keyFrameReceived = false;
    /**
     * Ensures signalEndOfInputStream is called only once.
     */
    private boolean eosSignaled = false;


    public MediaVideoEncoder(MediaProjection mediaProjection, MediaMuxerWrapper mediaMuxerWrapper,
                             MediaFormat format, String mimeType) {
        super(mediaProjection, mediaMuxerWrapper);
        // createCodec may return null, in which case no surface is made and nothing is started.
        codec = createCodec(mimeType, format);
        bufferInfo = new MediaCodec.BufferInfo();
        try {
            if (codec != null) {
                // The input surface must be created before start, as MediaCodec requires; errors
                // here are reported and posted, not rethrown.
                inputSurface = codec.createInputSurface();
                codec.start();
                LogUtils2.debug(TAG, "created, encoder start");
            }
        } catch (Exception e) {
            ShotReportUtils.buildReport(1, 1)
                    .setEventId("10034_25")
                    .setSubEventId("10034_25_13")
                    .putParam(0, "epm_needlog")
                    .putParam(1, VLog.getStackTraceString(e))
                    .report();
            EventBus.getDefault().post(new StringPair("start MediaCodec error:" + e.toString()));
        }
    }

    @Override
    public void start() {
        ThreadPoolUtils.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                LogUtils2.debug(TAG, "run VideoEncodeThread:" + encodeDone);
                // Any exception ends the loop after being reported; release runs on both exits,
                // and codec is cleared afterwards.
                while (!encodeDone) {
                    try {
                        encodePerFrame();
                    } catch (Exception e) {
                        ShotReportUtils.buildReport(1, 1)
                                .setEventId("10034_26")
                                .setSubEventId("10034_26_7")
                                .putParam(0, "epm_needlog")
                                .putParam(1, VLog.getStackTraceString(e))
                                .report();
                        EventBus.getDefault().post(new StringPair("video encodePerFrame error:" + e.toString()));
                        break;
                    }
                }
                release();
                codec = null;
            }
        });
        super.start();
    }

    /**
     * Only delegates; the end of stream is driven by encodePerFrame seeing isStopped.
     */
    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void release() {
        LogUtils2.debug(TAG, "finishAndReleaseRes");
        // Order is surface, then virtual display, then base resources; surface errors are posted
        // rather than thrown.
        if (inputSurface != null) {
            try {
                inputSurface.release();
            } catch (Exception e) {
                EventBus.getDefault().post(new StringPair("video surface release error: + " + e.toString()));
            }
            inputSurface = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        super.release();
        LogUtils2.debug(TAG, "finishAndReleaseRes done");
    }

    @Override
    public void resume() {
        super.resume();
        // Asks for a sync frame so the stream after the pause can restart at a key frame.
        requestKeyFrame();
        // Frames from the requested sync frame onward are written again once the resumed branch
        // sees a key frame.
        keyFrameReceived = false;
    }

    public void encodePerFrame() {
        if (codec == null) {
            return;
        }
        // If stopped before any track exists, dequeuing continues until one is added; returning
        // lets the next pass drain output.
        if (isStopped() && !eosSignaled && muxerTrackIndex > -1) {
            codec.signalEndOfInputStream();
            LogUtils2.debug(TAG, "signalEndOfInputStream");
            eosSignaled = true;
            return;
        }
        // Waits up to 250,000 µs (250 ms); on timeout a further 10 ms sleep precedes the next
        // pass.
        int outputBufferId = codec.dequeueOutputBuffer(bufferInfo, 250_000L);
        if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
            SystemClock.sleep(10);
            return;
        } else if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            LogUtils2.debug(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
            return;
        } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            LogUtils2.debug(TAG, "INFO_OUTPUT_FORMAT_CHANGED");
            if (formatChanged) {
                return;
            }
            outputFormat = codec.getOutputFormat();
            addMuxerTrack();
            formatChanged = true;
            // Blocks this thread, polling every 50 ms until all expected tracks are added; an
            // interrupt is reported and polling goes on.
            while (!muxer.isMuxing()) {
                muxer.startMuxing();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    LogUtils2.warn(TAG, "InterruptedException: " + e);
                    ShotReportUtils.buildReport(1, 1)
                            .setEventId("10034_26")
                            .setSubEventId("10034_26_8")
                            .putParam(1,"Thread was interrupted")
                            .report();
                }
            }
            return;
        }

        // Codec-config buffers are released unwritten; the output format passed to addTrack
        // carries that data.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            LogUtils2.debug(TAG, "BUFFER_FLAG_CODEC_CONFIG");
            bufferInfo.size = 0;
            codec.releaseOutputBuffer(outputBufferId, false);
            return;
        }
        // Zero-size buffers skip writing but are still checked for end of stream below.
        if (bufferInfo.size > 0) {
            if (isRecording()) {
                if (!isMuted()) {
                    // When not muted, the codec's timestamp is replaced by the base clock; when
                    // muted it is kept and timeOffsetUs is not updated.
                    bufferInfo.presentationTimeUs = getPresentationTimeUs();
                    timeOffsetUs = bufferInfo.presentationTimeUs;
                }
                ByteBuffer encodedData = codec.getOutputBuffer(outputBufferId);
                // Limits the buffer to the valid region, e.g. offset 0 and size 4,096 give
                // position 0 and limit 4,096.
                encodedData.position(bufferInfo.offset);
                encodedData.limit(bufferInfo.offset + bufferInfo.size);
                muxer.writeSampleData(muxerTrackIndex, encodedData, bufferInfo);
            } else if (isResumed()) {
                // Tested as a bit, so a key frame carrying any other flag still counts.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                    keyFrameReceived = true;
                }
                if (keyFrameReceived) {
                    if (!isMuted()) {
                        bufferInfo.presentationTimeUs = getPresentationTimeUs();
                    } else {
                        // Example: pausedDurationUs of 3,000,000 subtracts 3,000 from the codec's
                        // timestamp.
                        bufferInfo.presentationTimeUs -= pausedDurationUs / 1000;
                    }
                    ByteBuffer encodedData = codec.getOutputBuffer(outputBufferId);
                    encodedData.position(bufferInfo.offset);
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(muxerTrackIndex, encodedData, bufferInfo);
                    // In the resumed branch timeOffsetUs follows every written frame, muted or
                    // not.
                    timeOffsetUs = bufferInfo.presentationTimeUs;
                }
            }
        }
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            LogUtils2.debug(TAG, "BUFFER_FLAG_END_OF_STREAM");
            encodeDone = true;
        }
        // Every dequeued index is released here, except on the codec-config path, which releases
        // earlier.
        codec.releaseOutputBuffer(outputBufferId, false);
    }

    /**
     * 获取输入图面。
     *
     * @return 编码输入{@link Surface}。
     */
    public Surface getInputSurface() {
        return inputSurface;
    }

    public boolean isEncodeDone() {
        return encodeDone;
    }

    /**
     * Lets a caller end the encode loop without an end-of-stream buffer.
     */
    public void setEncodeDone(boolean encodeDone) {
        LogUtils2.debug(TAG, "setVideoEncoderDone:" + encodeDone);
        this.encodeDone = encodeDone;
    }

    /**
     * Kept only so release can free it along with the surface.
     */
    public void setVirtualDisplay(VirtualDisplay display) {
        virtualDisplay = display;
    }

    /**
     * Needs outputFormat, so it only works after an output-format change; the key is set on the
     * codec's format before the track is added.
     */
    public void addMuxerTrack() {
        outputFormat.setInteger("param-use-64bit-offset", 1);
        muxerTrackIndex = muxer.addTrack(outputFormat);
    }

    private void requestKeyFrame() {
        try {
            Bundle bundle = new Bundle();
            // The "request-sync" key asks MediaCodec for a sync frame; its value is ignored. An
            // IllegalStateException, such as from a released codec, is only logged.
            bundle.putInt("request-sync", 0);
            codec.setParameters(bundle);
        } catch (IllegalStateException e) {
            LogUtils2.error(TAG, "requestKeyFrame failed" + e);
        }
    }
}
