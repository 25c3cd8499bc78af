package audio;

import android.content.Context;
import android.text.TextUtils;

import app.recorder2.IntValue;

import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.PermissionChecker;

import org.greenrobot.eventbus.EventBus;

import prefs.FensaBexPrefs;

/**
 * Reads and encodes the screen-record audio source kept under "Key_ListPref_AudioSource":
 * "0" no sound, "1" system sound (remote submix), "2" microphone, "3" both. The default is "1".
 */
public class AudioDialogUtils {
    private static final String KEY_AUDIO_SOURCE = "Key_ListPref_AudioSource";
    private static final String DEFAULT_AUDIO_SOURCE = "1";

    private AudioDialogUtils() {
    }

    public static String getAudioSource(Context context) {
        return FensaBexPrefs.getString2(context, KEY_AUDIO_SOURCE, DEFAULT_AUDIO_SOURCE);
    }

    /**
     * The value the recorders turn into an AudioSourceType.
     */
    public static String getRecordAudioType(Context context) {
        return getAudioSource(context);
    }

    public static boolean isSystemVoiceOn(String audioSource) {
        return "1".equals(audioSource) || "3".equals(audioSource);
    }

    public static boolean isMicVoiceOn(String audioSource) {
        return "2".equals(audioSource) || "3".equals(audioSource);
    }

    /**
     * Any source other than "0" records sound.
     */
    public static boolean isSoundRecordSource(String audioSource) {
        return isSystemVoiceOn(audioSource) || isMicVoiceOn(audioSource);
    }

    /**
     * System sound adds 1 and the microphone adds 2, so both on gives 3.
     */
    public static int toAudioSource(boolean systemVoiceOn, boolean micVoiceOn) {
        return (systemVoiceOn ? 1 : 0) + (micVoiceOn ? 2 : 0);
    }

    /**
     * The package the compliance dialog is shown for: this app.
     */
    public static String getDialogPackage(Context context) {
        return context.getPackageName();
    }

    /**
     * This app keeps no per-package switch for the dialog, and a missing switch counts as on.
     */
    public static boolean isAudioDialogEnabled(String dialogPackage) {
        return true;
    }

    public static boolean isDialogShowEnabled(String dialogPackage) {
        return !TextUtils.isEmpty(dialogPackage);
    }

    /**
     * Switches the sound of a running recording: its audio capture (app.audio.AudioCapture) takes
     * the new source from the IntValue on the event bus (0 none, 1 system sound, 2 microphone,
     * 3 both). Without the microphone permission the microphone is left out.
     */
    public static void updateRecordingAudio(boolean micVoiceOn, boolean systemVoiceOn, Context context, boolean newValue) {
        boolean mic = micVoiceOn && PermissionChecker.hasRecordAudioPermission(context);
        int type = toAudioSource(systemVoiceOn, mic);
        LogUtils2.debug("AudioDialogUtils", "updateRecordingAudio: " + type + ", switched to " + newValue);
        EventBus.getDefault().post(new IntValue(type));
    }

    /**
     * Logs the chosen sources and where they were chosen ("1" settings, "2" record guide).
     */
    public static void reportAudioSource(boolean systemVoiceOn, boolean micVoiceOn, String from) {
        LogUtils2.info("AudioDialogUtils", "audio source: system=" + systemVoiceOn + ", mic=" + micVoiceOn + ", from=" + from);
    }
}
