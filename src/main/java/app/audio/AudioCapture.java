/*
 * Records screen-recording audio from the microphone, from playback capture, or from both, and
 * hands it out through read calls. When both are active, it adds the mic samples to the playback
 * samples with clipping. The constructor builds the recorders the record type needs, sets the
 * audio parameter and registers for EventBus IntValue events. Then startRecording starts the
 * recorders, readInto is called repeatedly, and stop and release end it. changeRecordType, called
 * directly or from an event, starts and stops recorders and replaces recordType; readInto checks
 * recordType and the started flags on every call. In NO_AUDIO mode, readInto returns zeros and
 * sleeps to keep real-time pacing.
 */
package app.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.AndroidRuntimeException;

import androidx.annotation.NonNull;

import app.recorder2.IntValue;
import app.shot.report.ShotReportUtils;

import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.FensaBexUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import vivo.util.VLog;

public class AudioCapture {
    // Record types, also passed to the audio HAL as "screenrecordtype".
    private static final int NO_AUDIO = 0;
    private static final int REMOTE_SUBMIX = 1;
    private static final int MIC = 2;
    /**
     * Needs both recorders; readInto mixes their samples into the caller's buffer.
     */
    private static final int REMOTE_SUBMIX_MIC = 3;

    /**
     * Used only by initPlaybackRecord, which passes it to setAudioPlaybackCaptureConfig each time
     * it builds a playback recorder.
     */
    private AudioPlaybackCaptureConfiguration captureConfig;
    private AudioFormat audioFormat;
    /**
     * Picks which recorders readInto reads. After construction only changeRecordType changes it. A
     * value outside 0..3 makes initRecorders and startRecording do nothing, and makes readInto
     * return sizeInBytes without touching the buffer.
     */
    private int recordType;
    /**
     * Internal buffer size for both AudioRecord builders; it is independent of the sizeInBytes the
     * caller asks readInto for.
     */
    private int bufferSize;
    /**
     * Both flags are set only after startRecording returns on the matching recorder, and cleared
     * before stop. isMicStopped and isPlaybackStopped combine them with a null check, so readInto
     * reads only started recorders.
     */
    private boolean playbackStarted;
    private boolean micStarted;
    private AudioRecord playbackRecord;
    private AudioRecord micRecord;
    /**
     * May be null if the service lookup fails; setAudioParameter checks for that before every
     * call.
     */
    private AudioManager audioManager = (AudioManager) FensaBexApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
    /**
     * Fixed at construction. When true, MIC mode also builds, starts and reads the playback
     * recorder, so MIC reads behave like REMOTE_SUBMIX_MIC.
     */
    private final boolean playbackSupported = FensaBexUtil.isMtkPlatform();

    public AudioCapture(AudioFormat audioFormat, int bufferSize, AudioPlaybackCaptureConfiguration captureConfig, int recordType) {
        this.audioFormat = audioFormat;
        this.bufferSize = bufferSize;
        this.captureConfig = captureConfig;
        this.recordType = recordType;
        this.micStarted = false;
        this.playbackStarted = false;
        // The recorders are built but not started here; readInto returns no recorder data until
        // startRecording or changeRecordType has started them.
        this.initRecorders();
        // Registering after initRecorders means a record-type event can only arrive once the
        // recorders for the initial type have been attempted.
        EventBus.getDefault().register(this);
    }


    /**
     * Native byte order, as recorded, 4 bytes per float. Trailing bytes beyond a multiple of 4
     * are dropped, so 10 bytes give 2 floats.
     */
    private float[] bytesToFloats(byte[] inBuf) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(inBuf).order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        // A view buffer has no backing array, so copy the values out.
        float[] floats = new float[floatBuffer.remaining()];
        floatBuffer.get(floats);
        return floats;
    }

    /**
     * Big-endian, unlike bytesToFloats. The result is always 4 * vals.length bytes.
     */
    public static byte[] floatsToBytes(float[] vals) {
        int length = vals.length;
        // allocate gives a heap buffer that defaults to big-endian, so array() returns exactly the
        // bytes written, with no copy or flip.
        ByteBuffer buffer = ByteBuffer.allocate(4 * length);

        for (float f : vals) {
            buffer.putFloat(f);
        }
        return buffer.array();
    }

    /**
     * Mixes the first needRead unsigned bytes into array1 around silence at 128, clamped to the
     * sample range. For example, 100 + 60 = 160 above silence is stored as 127 above silence.
     */
    private void mixBytes(byte[] array1, byte[] array2, int needRead) {
        for (int i = 0; i < needRead; i++) {
            int mixedSample = (array1[i] & 0xff) - 128 + (array2[i] & 0xff) - 128;
            if (mixedSample > Byte.MAX_VALUE) {
                mixedSample = Byte.MAX_VALUE;
            } else if (mixedSample < Byte.MIN_VALUE) {
                mixedSample = Byte.MIN_VALUE;
            }
            array1[i] = (byte) (mixedSample + 128);
        }
    }

    private void mixFloats(float[] array1, float[] array2, int needRead) {
        for (int i = 0; i < needRead; i++) {
            // Summed in double and clamped to [-1, 1], the range of float PCM. For example, 0.7 +
            // 0.6 = 1.3 is stored as 1.0. Only the first needRead floats change.
            double mixedSample = array1[i] + array2[i];
            if (mixedSample > 1.0) {
                mixedSample = 1.0;
            } else if (mixedSample < -1.0) {
                mixedSample = -1.0;
            }
            array1[i] = (float) mixedSample;
        }
    }

    // mixType: 0 = 8-bit, 1 = 16-bit, 2 = float samples
    private void mixPcm(byte[] array1, byte[] array2, int needRead, int mixType) {
        if (mixType == 0) {
            mixBytes(array1, array2, needRead);
        } else if (mixType == 1) {
            // Both buffers are decoded as little-endian shorts, so needRead bytes mix needRead / 2
            // samples; 960 bytes give 480 samples.
            short[] sArray1 = bytesToShorts(array1);
            short[] sArray2 = bytesToShorts(array2);
            mixShorts(sArray1, sArray2, needRead / 2);
            byte[] bArray = shortsToBytes(sArray1);
            // Only the first needRead bytes are written back; any bytes after that in array1 keep
            // their values.
            System.arraycopy(bArray, 0, array1, 0, needRead);
        } else if (mixType == 2) {
            float[] fArray1 = bytesToFloats(array1);
            float[] fArray2 = bytesToFloats(array2);
            mixFloats(fArray1, fArray2, needRead / 4);
            // Re-encoded in native order to match bytesToFloats; floatsToBytes is not used here
            // because it writes big-endian.
            ByteBuffer outBuffer = ByteBuffer.allocate(4 * fArray1.length).order(ByteOrder.nativeOrder());
            outBuffer.asFloatBuffer().put(fArray1);
            byte[] bArray = outBuffer.array();
            System.arraycopy(bArray, 0, array1, 0, needRead);
        }
    }

    private void mixShorts(short[] array1, short[] array2, int needRead) {
        for (int i = 0; i < needRead; i++) {
            // The sum is formed in int, so it cannot wrap before the clamp; 30000 + 10000 = 40000
            // is stored as 32767.
            int mixedSample = array1[i] + array2[i];
            if (mixedSample > Short.MAX_VALUE) {
                mixedSample = Short.MAX_VALUE;
            } else if (mixedSample < Short.MIN_VALUE) {
                mixedSample = Short.MIN_VALUE;
            }
            array1[i] = (short) mixedSample;
        }
    }

    private void initRecorders() {
        try {
            // Sets the HAL parameter, then builds only the recorders this type needs. MIC also
            // builds playback when playbackSupported, because startRecording requires that
            // recorder in that case.
            switch (recordType) {
                case REMOTE_SUBMIX:
                    LogUtils2.i("VivoAudioRecord", "use remote_submix.");
                    setAudioParameter("screenrecordtype=" + REMOTE_SUBMIX);
                    this.initPlaybackRecord();
                    return;
                case MIC:
                    LogUtils2.i("VivoAudioRecord", "use mic.");
                    setAudioParameter("screenrecordtype=" + MIC);
                    this.initMicRecord();
                    if (playbackSupported) {
                        this.initPlaybackRecord();
                    }
                    return;
                case REMOTE_SUBMIX_MIC:
                    LogUtils2.i("VivoAudioRecord", "use mic and remote_submix.");
                    setAudioParameter("screenrecordtype=" + REMOTE_SUBMIX_MIC);
                    this.initMicRecord();
                    this.initPlaybackRecord();
                    return;
                case NO_AUDIO:
                    LogUtils2.i("VivoAudioRecord", "audio none");
                    setAudioParameter("screenrecordtype=" + NO_AUDIO);
                    return;
            }
        } catch (Exception e) {
            // Any failure other than a SecurityException caught inside the builders lands here,
            // for example a builder rejecting the format. It is logged and reported, and the
            // recorder is left null, so startRecording throws for the types that need it.
            LogUtils2.e("VivoAudioRecord", "initAudioRecorder: " + e);
            ShotReportUtils.buildReport(1, 1)
                    .setEventCode("10034_25")
                    .setErrorCode("10034_25_14")
                    .putParam(0, "epm_needlog")
                    .putParam(1, VLog.getStackTraceString(e))
                    .report();
        }
    }

    private void initMicRecord() {
        try {
            // A SecurityException leaves micRecord null; startMic tries to build it again.
            micRecord = new AudioRecord.Builder()
                    .setAudioFormat(audioFormat)
                    .setBufferSizeInBytes(bufferSize)
                    .setAudioSource(MediaRecorder.AudioSource.MIC)
                    .build();
        } catch (SecurityException exception) {
            LogUtils2.w("VivoAudioRecord" + "initMicAudioRecord :Error " + exception);
        }
    }

    private void initPlaybackRecord() {
        try {
            // The capture config decides which playback is recorded. A SecurityException leaves
            // playbackRecord null, and startPlayback retries.
            playbackRecord = new AudioRecord.Builder()
                    .setAudioFormat(audioFormat)
                    .setBufferSizeInBytes(bufferSize)
                    .setAudioPlaybackCaptureConfig(captureConfig)
                    .build();
        } catch (SecurityException exception) {
            LogUtils2.w("VivoAudioRecord" + "initPlaybackAudioRecord :Error " + exception);
        }
    }

    private boolean isMicStopped() {
        // True when the mic is either not built or not started; readInto then skips it.
        return micRecord == null || !micStarted;
    }

    private boolean isPlaybackStopped() {
        return playbackRecord == null || !playbackStarted;
    }

    private void startMic() {
        // Building lazily lets changeRecordType move to a type whose recorder was not made at
        // construction, such as REMOTE_SUBMIX to REMOTE_SUBMIX_MIC.
        if (micRecord == null) {
            initMicRecord();
        }

        if (micRecord != null) {
            micRecord.startRecording();
            // The flag is set only after startRecording returns, so if that call throws, the
            // recorder still counts as stopped.
            micStarted = true;
        }
    }

    private void startPlayback() {
        if (playbackRecord == null) {
            initPlaybackRecord();
        }

        if (playbackRecord != null) {
            playbackRecord.startRecording();
            playbackStarted = true;
        }
    }

    private void stopMic() {
        if (micRecord != null) {
            // Cleared before stop, so isMicStopped reports stopped even if stop throws.
            micStarted = false;
            micRecord.stop();
        }
    }

    private void stopPlayback() {
        if (playbackRecord != null) {
            playbackStarted = false;
            playbackRecord.stop();
        }
    }

    private byte[] shortsToBytes(short[] data) {
        // Little-endian, low byte first: 0x1234 becomes {0x34, 0x12}.
        byte[] byteBuffer = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            byteBuffer[i * 2] = (byte) data[i];
            byteBuffer[i * 2 + 1] = (byte) (data[i] >> 8);
        }
        return byteBuffer;
    }

    private short[] bytesToShorts(byte[] buffer) {
        short[] data = new short[buffer.length / 2];
        for (int i = 0; i < data.length; i++) {
            // Inverse of shortsToBytes. The low byte is masked so its sign bit is not extended:
            // {0x34, 0x12} gives 0x1234. An odd trailing byte is dropped.
            data[i] = (short) (buffer[i * 2 + 1] << 8 | buffer[i * 2] & 0xff);
        }
        return data;
    }

    private void setAudioParameter(String keyValuePairs) {
        if (audioManager != null) {
            audioManager.setParameters(keyValuePairs);
        }
    }

    public void changeRecordType(int type) {
        LogUtils2.i("VivoAudioRecord", "changeAudioRecord: before, " + type + ", " + this.recordType);
        // Unlike initRecorders, this starts and stops recorders at once, so a switch during
        // recording takes effect on the next readInto. recordType is stored even for an unknown
        // type, after which readInto returns sizeInBytes without filling data.
        switch (type) {
            case REMOTE_SUBMIX:
                setAudioParameter("screenrecordtype=" + REMOTE_SUBMIX);
                stopMic();
                startPlayback();
                break;
            case MIC:
                setAudioParameter("screenrecordtype=" + MIC);
                if (playbackSupported) {
                    startMic();
                    startPlayback();
                } else {
                    // Without playback capture, MIC reads only the mic, so playback is stopped;
                    // the other branch keeps both running for mixing.
                    stopPlayback();
                    startMic();
                }
                break;
            case REMOTE_SUBMIX_MIC:
                setAudioParameter("screenrecordtype=" + REMOTE_SUBMIX_MIC);
                startMic();
                startPlayback();
                break;
            case NO_AUDIO:
                setAudioParameter("screenrecordtype=" + NO_AUDIO);
                stopMic();
                stopPlayback();
                break;
        }

        this.recordType = type;
        LogUtils2.i("VivoAudioRecord", "changeAudioRecord: after, " + type + ", " + this.recordType);
    }

    /**
     * EventBus calls this for each posted IntValue. No thread mode is given, so it runs on the
     * posting thread.
     */
    @Subscribe
    public void changeAudio(@NonNull IntValue intValue) {
        this.changeRecordType(intValue.getValue());
    }

    public int read(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        // Mode 0 is AudioRecord.READ_BLOCKING, so each read waits until sizeInBytes is filled or
        // an error occurs.
        return this.readInto(audioData, offsetInBytes, sizeInBytes, 0);
    }

    public int readInto(byte[] audioData, int offsetInBytes, int sizeInBytes, int readMode) {
        int read = 0;
        // The result is the byte count or error code from the underlying AudioRecord read. It is 0
        // when the needed recorder is stopped.
        switch (recordType) {
            case REMOTE_SUBMIX:
                if (!isPlaybackStopped()) {
                    return playbackRecord.read(audioData, offsetInBytes, sizeInBytes, readMode);
                }
                return read;
            case MIC:
                if (!playbackSupported) {
                    if (!isMicStopped()) {
                        return micRecord.read(audioData, offsetInBytes, sizeInBytes, readMode);
                    }
                    return read;
                }
                // With playback capture the mic is mixed in as for REMOTE_SUBMIX_MIC.
            case REMOTE_SUBMIX_MIC:
                // A fresh silent buffer each call means a stopped or short mic read mixes in as
                // silence.
                byte[] bufferMic = new byte[sizeInBytes];
                // 8-bit PCM is unsigned with silence at 0x80, so leaving zeros would mix in full
                // negative amplitude; 16-bit and float silence is already zero.
                if (audioFormat.getEncoding() == AudioFormat.ENCODING_PCM_8BIT) {
                    Arrays.fill(bufferMic, (byte) 0x80);
                }
                int read_playback = 0;
                int read_mic = 0;

                // The mic reads into its own buffer; playback reads straight into audioData at the
                // caller's offset.
                if (!isMicStopped()) {
                    read_mic = micRecord.read(bufferMic, 0, sizeInBytes, readMode);
                }

                if (!isPlaybackStopped()) {
                    read_playback = playbackRecord.read(audioData, offsetInBytes, sizeInBytes, readMode);
                }

                // A short or failed read is only logged. The full sizeInBytes is still mixed, so
                // bytes no read filled contribute what audioData already held (playback) or
                // silence (mic).
                if (read_playback != sizeInBytes || read_mic != sizeInBytes) {
                    LogUtils2.warn("VivoAudioRecord", "read size abnormal "
                            + "mic read:" + read_mic
                            + ",playback read:" + read_playback
                            + ",need size:" + sizeInBytes);
                }
                // Add the mic samples to the playback samples, clipped to the sample range
                byte[] bufferPlayback = Arrays.copyOfRange(audioData, offsetInBytes, offsetInBytes + sizeInBytes);
                // Copied out because mixPcm works from index 0, while the caller's data starts at
                // offsetInBytes.
                if (audioFormat.getEncoding() == AudioFormat.ENCODING_PCM_8BIT) {
                    mixPcm(bufferPlayback, bufferMic, sizeInBytes, 0);
                } else if (audioFormat.getEncoding() == AudioFormat.ENCODING_PCM_16BIT) {
                    mixPcm(bufferPlayback, bufferMic, sizeInBytes, 1);
                } else if (audioFormat.getEncoding() == AudioFormat.ENCODING_PCM_FLOAT) {
                    mixPcm(bufferPlayback, bufferMic, sizeInBytes, 2);
                }
                // Writes the mixed bytes back over the same range of audioData that playback
                // filled.
                System.arraycopy(bufferPlayback, 0, audioData, offsetInBytes, sizeInBytes);
                // Returns the playback count, so with playback stopped the caller gets 0 even
                // though mic samples were written.
                return read_playback;
            case NO_AUDIO:
                // no data, just make silence data.
                int rate = audioFormat.getSampleRate() * audioFormat.getChannelCount()
                        * AudioFormat.getBytesPerSample(audioFormat.getEncoding());
                // Sleeps as long as sizeInBytes of real audio would last, to pace the caller. At
                // 48000 Hz, stereo, 16-bit, rate is 192000, so 3840 bytes sleep 20 ms.
                long timeSleep = sizeInBytes * 1000 / rate;
                try {
                    Arrays.fill(audioData, (byte) 0);
                    Thread.sleep(timeSleep);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the calling thread can still see it; zeros
                    // and sizeInBytes are returned anyway.
                    Thread.currentThread().interrupt();
                    LogUtils2.e("VivoAudioRecord", "error found. " + e);
                    ShotReportUtils.buildReport(1, 1)
                            .setEventCode("10034_26")
                            .setErrorCode("10034_26_9")
                            .putParam(1, "Process was interrupted")
                            .report();
                }
                return sizeInBytes;
        }
        // Reached only for an unknown record type: it reports sizeInBytes without writing
        // audioData.
        return sizeInBytes;
    }

    public void release() {
        LogUtils2.i("VivoAudioRecord", "release");

        // Nulling each recorder makes isMicStopped and isPlaybackStopped true, so readInto stops
        // reading it; startMic and startPlayback would rebuild it.
        if (micRecord != null) {
            micRecord.release();
            micRecord = null;
        }

        if (playbackRecord != null) {
            playbackRecord.release();
            playbackRecord = null;
        }

        // The check lets release be called more than once without unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void startRecording() {
        LogUtils2.i("VivoAudioRecord", "startRecording");

        // Each recorder the current type needs must exist and be initialized, or
        // AndroidRuntimeException is thrown. In the two-recorder cases, the mic is already started
        // when the playback check throws. NO_AUDIO and unknown types start nothing.
        switch (recordType) {
            case REMOTE_SUBMIX:
                if (playbackRecord == null
                        || playbackRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new AndroidRuntimeException();
                }
                startPlayback();
                break;
            case MIC:
                if (playbackSupported) {
                    if (micRecord == null
                            || micRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                        throw new AndroidRuntimeException();
                    }
                    startMic();

                    if (playbackRecord == null
                            || playbackRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                        throw new AndroidRuntimeException();
                    }
                    startPlayback();
                } else {
                    if (micRecord == null
                            || micRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                        throw new AndroidRuntimeException();
                    }
                    startMic();
                }
                break;
            case REMOTE_SUBMIX_MIC:
                if (micRecord == null
                        || micRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new AndroidRuntimeException();
                }
                startMic();

                if (playbackRecord == null
                        || playbackRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new AndroidRuntimeException();
                }
                startPlayback();
                break;
        }
    }

    public void stop() {
        LogUtils2.i("VivoAudioRecord", "stop");
        // Stops both recorders whatever the type. They stay allocated, so startRecording or
        // changeRecordType can restart them until release.
        stopMic();
        stopPlayback();
    }
}
