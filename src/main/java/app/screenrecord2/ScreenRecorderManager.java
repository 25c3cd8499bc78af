/*
 * Process-wide singleton that drives one FullScreenRecorder at a time and holds the recording's
 * bookkeeping: state, start time, pause count, paused duration, output path and URI. Callers set
 * the context and path with setContextAndPath, use resolveAudioMode to settle the audio source,
 * then call startRecording with a MediaProjection; pause, resume, stop and release calls forward
 * to the current recorder when one exists. It also builds the recorder service's intents and can
 * schedule a delayed auto-pause on a thread pool. Start results are posted on the EventBus.
 */
package app.screenrecord2;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import app.config.DeviceConfig2;
import audio.AudioDialogUtils;
import app.recorder2.RecordingSession;
import app.recorder2.StringPair;
import app.shot.report.ShotReportUtils;

import com.vivo.smartshot.R;
import com.vivo.smartshot.fullscreenrecorder.FullScreenRecorderService;
import com.vivo.smartshot.screenrecorder.RecordingState;
import com.vivo.smartshot.model.AudioSourceType;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.PermissionChecker;
import com.vivo.smartshot.utils.ToastUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScreenRecorderManager {
    private String outputPath;
    /**
     * Resolved from the saved setting by updateAudioType; startRecording passes whatever was last
     * resolved, NONE if nothing was.
     */
    private AudioSourceType audioSourceType = AudioSourceType.AUDIO_SOURCE_NONE;

    private Context context;
    private ScheduledFuture scheduledTask;
    /**
     * Runs the scheduleAutoStop task off the caller's thread, with 10 core threads.
     */
    private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(10);
    public List recordedFiles = new ArrayList<>();
    private int pauseCount = 0;
    private long pausedDuration;
    private long startTime;
    /**
     * Written only through setState; start, pause, resume and stop set it here, and callers can
     * set other states.
     */
    private RecordingState state;
    private FullScreenRecorder recorder;
    /**
     * volatile so a thread that passes getInstance's unlocked check sees a fully built instance.
     */
    private static volatile ScreenRecorderManager instance = null;
    private boolean autoPaused;
    /**
     * Read by the auto-pause task: while set, the timed pause is skipped.
     */
    private boolean stopRequested;
    private Uri outputUri;

    private ScreenRecorderManager() {
        this.state = RecordingState.RECORDING_UNSTATED;
        this.stopRequested = false;
        this.autoPaused = false;
    }

    /**
     * Maps the setting string: "1" remote submix, "2" microphone, "3" both, anything else
     * (including empty or null) none. Without microphone permission "2" falls back to none and "3"
     * to remote submix only.
     */
    private void setAudioSourceType(Context context, String audioType) {
        if (TextUtils.equals(audioType, "2")) {
            audioSourceType = AudioSourceType.AUDIO_SOURCE_MIC;
            if (!PermissionChecker.hasMicPermission(context)) {
                audioSourceType = AudioSourceType.AUDIO_SOURCE_NONE;
            }
        } else if (TextUtils.equals(audioType, "1")) {
            audioSourceType = AudioSourceType.AUDIO_SOURCE_REMOTE_SUBMIX;
        } else if (TextUtils.equals(audioType, "3")) {
            audioSourceType = AudioSourceType.AUDIO_SOURCE_MIC_AND_REMOTE_SUBMIX;
            if (!PermissionChecker.hasMicPermission(context)) {
                audioSourceType = AudioSourceType.AUDIO_SOURCE_REMOTE_SUBMIX;
            }
        } else {
            audioSourceType = AudioSourceType.AUDIO_SOURCE_NONE;
        }
    }

    /**
     * Re-reads the saved setting on each call, so hasAudioSource, hasMicSource and
     * resolveAudioMode always see the current choice; a fixed package name in
     * DeviceConfig2.defaultValue forces "3".
     */
    private void updateAudioType() {
        String audioType = readAudioTypeSetting();
        if ("com.bbk.iqoo.feedback".equals(DeviceConfig2.defaultValue)) {
            audioType = "3";
        }
        setAudioSourceType(context, audioType);
        LogUtils2.debug("ScreenRecorderManager", "getAudioType: " + audioType + ", audioSourceType: " + audioSourceType);
    }

    /**
     * The lock is taken only while instance is null, and the second check stops two racing callers
     * from building two managers.
     */
    public static ScreenRecorderManager getInstance() {
        if (instance == null) {

            synchronized (ScreenRecorderManager.class) {
                if (instance == null) {
                    instance = new ScreenRecorderManager();
                }
            }
        }
        return instance;
    }

    /**
     * All four intent builders target FullScreenRecorderService and carry the projection result
     * code and data; pause adds whether the user paused manually, and stop adds where the stop
     * came from.
     */
    public static Intent createPauseIntent(Context context, int resultCode, Intent data, boolean isPauseManually) {
        return new Intent(context, FullScreenRecorderService.class)
                .setAction("com.vivo.smartshot.fullscreenrecorder.PAUSE")
                .putExtra("extra_resultCode", resultCode)
                .putExtra("extra_pause_manually", isPauseManually)
                .putExtra("extra_data", data);
    }

    /**
     * Yields an empty string when the read throws, which setAudioSourceType turns into no audio;
     * the failure is reported.
     */
    private String readAudioTypeSetting() {
        String audioSource = "";
        try {
            audioSource = AudioDialogUtils.getRecordAudioType(context);
        } catch (Exception e) {
            LogUtils2.error("ScreenRecorderManager", "getRecordAudioType: " + e);
            ShotReportUtils.buildReport(1, 1).setEventId("10034_25").setSubEventId("10034_25_5").setResult(1, "SharedPreference read failed").report();
        }
        return audioSource;
    }

    public static Intent createResumeIntent(Context context, int resultCode, Intent data) {
        return new Intent(context, FullScreenRecorderService.class)
                .setAction("com.vivo.smartshot.fullscreenrecorder.RESUME")
                .putExtra("extra_resultCode", resultCode)
                .putExtra("extra_data", data);
    }

    public static Intent createStartIntent(Context context, int resultCode, Intent data) {
        return new Intent(context, FullScreenRecorderService.class)
                .setAction("com.vivo.smartshot.fullscreenrecorder.START")
                .putExtra("extra_resultCode", resultCode)
                .putExtra("extra_data", data);
    }

    public static Intent createStopIntent(Context context, int resultCode, Intent data, int recordStartType) {
        return new Intent(context, FullScreenRecorderService.class)
                .setAction("com.vivo.smartshot.fullscreenrecorder.STOP")
                .putExtra("extra_resultCode", resultCode)
                .putExtra("stop_record_from", recordStartType)
                .putExtra("extra_data", data);
    }

    /**
     * Looks up a platform permission manager by reflection and asks whether stealth-mode sensor
     * privacy is on for the uid and package. Any failure, such as the class not existing on the
     * device, is logged and read as false.
     */
    private boolean isStealthModeEnabled(int id, String packageName) {
        try {
            Class<?> cls = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
            Method method = cls.getMethod("isStealthModeSensorPrivacyEnabled", new Class[]{Integer.TYPE, String.class});
            return ((Boolean) method.invoke(cls.newInstance(), new Object[]{Integer.valueOf(id), packageName})).booleanValue();
        } catch (Exception e) {
            LogUtils2.warn("ScreenRecorderManager", "isStealthModeSensorPrivacyEnabled: e=" + e);
            return false;
        }
    }


    public long getPausedDuration() {
        return pausedDuration;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Runs on the executor thread when the auto-pause delay ends; if no stop was requested it
     * flags the recorder's encoders done through pauseAll.
     */
    private void pauseIfNotStopped() {
        if (!isStopRequested()) {
            FullScreenRecorder fullScreenRecorder = this.recorder;
            if (fullScreenRecorder != null) {
                fullScreenRecorder.pauseAll();
            }
            getInstance().setStopRequested(false);
        }
    }

    public void releaseVirtualDisplay() {
        FullScreenRecorder recorder = this.recorder;
        if (recorder != null) {
            recorder.releaseVirtualDisplay();
        }
    }

    /**
     * The state ends at RESUMED even when there is no recorder.
     */
    public void resumeRecording() {
        setState(RecordingState.RECORDING_RESUMING);
        LogUtils2.debug("ScreenRecorderManager", "resumeRecording");
        FullScreenRecorder recorder = this.recorder;
        if (recorder != null) {
            recorder.resumeRecording();
        }
        setState(RecordingState.RECORDING_RESUMED);
    }

    public void setAudioMuted(boolean bool) {
        FullScreenRecorder recorder = this.recorder;
        if (recorder != null) {
            recorder.setAudioMuted(bool);
        }
    }

    public void setPausedDuration(long j) {
        this.pausedDuration = j;
    }

    public void setStopRequested(boolean bool) {
        this.stopRequested = bool;
    }

    public void setStartTime(long j) {
        this.startTime = j;
    }

    public void setPauseCount(int i) {
        this.pauseCount = i;
    }

    public void setAutoPaused(boolean bool) {
        this.autoPaused = bool;
    }

    /**
     * Must run before startRecording or resolveAudioMode, which both read context.
     */
    public void setContextAndPath(Context context, String str) {
        this.context = context;
        this.outputPath = str;
    }

    public void setState(RecordingState state) {
        this.state = state;
    }

    public void setOutputUri(Uri uri) {
        this.outputUri = uri;
    }

    /**
     * Builds a new recorder on each call and prepares it with the current path and audio source; z
     * reaches runEncode as isRecursion. Success posts RecordingSession(RECORDING_STARTED) and sets
     * that state; failure posts a StringPair error and leaves the state unchanged.
     */
    public void startRecording(MediaProjection mediaProjection, boolean z) {
        this.recorder = new FullScreenRecorder(mediaProjection);
        this.recorder.prepare(context, this.outputPath, this.audioSourceType);
        boolean runEncode = this.recorder.runEncode(z);
        EventBus defaultEventBus = EventBus.getDefault();
        if (runEncode) {
            defaultEventBus.post(new RecordingSession(RecordingState.RECORDING_STARTED));
            setState(RecordingState.RECORDING_STARTED);
        } else {
            defaultEventBus.post(new StringPair("startRecording error."));
        }
    }

    /**
     * synchronized, so concurrent stop calls run one at a time; the state becomes STOPPED even
     * without a recorder.
     */
    public synchronized void stopRecording() {
        LogUtils2.debug("ScreenRecorderManager", "stopRecording.");
        FullScreenRecorder recorder = this.recorder;
        if (recorder != null) {
            recorder.stopRecording();
        }
        setState(RecordingState.RECORDING_STOPPED);
    }

    /**
     * cancel(true) interrupts the task if it is already running.
     */
    public void cancelScheduledTask() {
        ScheduledFuture scheduledFuture = this.scheduledTask;
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
    }

    public void releaseMuxer() {
        FullScreenRecorder recorder = this.recorder;
        if (recorder != null) {
            recorder.stopMuxer();
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public int getPauseCount() {
        return pauseCount;
    }

    public RecordingState getState() {
        return state;
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    public void incrementPauseCount() {
        pauseCount++;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * True only while a recorder exists and its muxer reports muxing.
     */
    public boolean isRecordingActive() {
        FullScreenRecorder recorder = this.recorder;
        return recorder != null && recorder.isMuxerActive();
    }

    public boolean isAutoPaused() {
        return autoPaused;
    }

    // 0: remote submix already in use; 1: no conflict; 2: call audio mode; 3: stealth mic; 4: both
    public int resolveAudioMode(int uid) {
        // Checks run in order: a remote submix already active returns 0 after a toast, before the
        // setting is read; with no audio source the result stays 1; otherwise the call-mode flag
        // and the stealth check pick 2, 3 or 4. E.g. mode MODE_IN_CALL, a microphone source and
        // stealth on give 4.
        int mode = 1;
        // "audio" is Context.AUDIO_SERVICE; a null manager gives "null" here and -2 as the mode,
        // so neither check can match.
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        String subMixActiveParam = (audioManager == null) ? "null" : audioManager.getParameters("Remote_Submix Active");
        LogUtils2.debug("ScreenRecorderManager", "subMixActiveParam:" + subMixActiveParam);
        if ("true".equals(subMixActiveParam)) {
            ToastUtils.show(context, context.getString(R.string.other_recording_subMix_active_toast));
            return 0;
        }
        updateAudioType();
        // 3 is AudioManager.MODE_IN_COMMUNICATION and 2 is MODE_IN_CALL; the results are also
        // written to DeviceConfig2's static flags.
        int audioMode = (audioManager == null) ? -2 : audioManager.getMode();
        DeviceConfig2.isRecording = 3 == audioMode;
        DeviceConfig2.isPaused = 2 == audioMode;
        boolean isTranscribeRecordingScenario = DeviceConfig2.isRecording || DeviceConfig2.isPaused;
        LogUtils2.debug("ScreenRecorderManager", "audioMode = " + audioMode);
        if (hasAudioSource()) {
            LogUtils2.debug("ScreenRecorderManager", "audioMode: " + audioMode);
            // Stealth is asked about only when the source includes the microphone, so a
            // submix-only source can give 2 but never 3 or 4.
            boolean isStealth = hasMicSource() && isStealthModeEnabled(uid, "com.vivo.smartshot");
            if (isTranscribeRecordingScenario && !isStealth) {
                mode = 2;
            } else if (!isTranscribeRecordingScenario && isStealth) {
                mode = 3;
            } else if (isTranscribeRecordingScenario && isStealth) {
                mode = 4;
            }
            return mode;
        }
        return mode;
    }

    /**
     * Both checks re-resolve the source, microphone-permission fallback included, before
     * comparing.
     */
    public boolean hasAudioSource() {
        updateAudioType();
        return (audioSourceType != AudioSourceType.AUDIO_SOURCE_NONE);
    }

    public boolean hasMicSource() {
        updateAudioType();
        return (audioSourceType == AudioSourceType.AUDIO_SOURCE_MIC
                || audioSourceType == AudioSourceType.AUDIO_SOURCE_MIC_AND_REMOTE_SUBMIX);
    }

    public void pauseRecording() {
        setState(RecordingState.RECORDING_PAUSING);
        LogUtils2.debug("ScreenRecorderManager", "pauseRecording");
        FullScreenRecorder recorder = this.recorder;
        if (recorder != null) {
            recorder.pauseRecording();
        }
        setState(RecordingState.RECORDING_PAUSED);
    }

    /**
     * Each call stores its future in scheduledTask, replacing any earlier one, and
     * cancelScheduledTask cancels only the stored future.
     */
    public void scheduleAutoStop() {
        this.scheduledTask = this.executor.schedule(() -> {
            pauseIfNotStopped();
        }, DeviceConfig2.timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
