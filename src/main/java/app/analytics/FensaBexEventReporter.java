/*
 * Builds analytics records for screenshot features and sends them on. Four report methods post
 * work to a private background thread started in the constructor; there, each one builds a
 * FensaBexEvent from fixed parameter values, logs it and hands it to VdcDataWriter. The daily
 * state report runs on the caller's thread instead. It gathers current settings from system
 * settings, preferences and helper utilities and sends them through EventReporter at most once per
 * stored day key. All callers share one instance, created on the first getInstance call, which
 * keeps only the application context.
 */
package app.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.smartshot.R;
import com.vivo.smartshot.ui.SettingMenuActivity;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.vdc.BaseParamValue;
import com.vivo.vdc.OperationType;
import com.vivo.vdc.FensaBexEventParams;
import com.vivo.vdc.SubFunctionEvent;

import java.util.Calendar;
import java.util.HashMap;

import audio.AudioDialogUtils;
import prefs.FensaBexPrefs;

public class FensaBexEventReporter extends FensaBexLogger implements UsageReporter {

    /**
     * Created on the first getInstance call and returned unchanged afterwards, whatever context
     * later calls pass.
     */
    private static UsageReporter instance;

    private Context context;

    /**
     * Stays null if the thread gives no looper; every posting method then drops its report without
     * error.
     */
    private Handler handler;

    private HandlerThread thread;

    /**
     * Only the first call's context is used, and the constructor reduces it to its application
     * context.
     */
    public static UsageReporter getInstance(Context context) {
        if (instance == null)
            instance = new FensaBexEventReporter(context);
        return instance;
    }

    private FensaBexEventReporter(Context context) {
        this.context = context.getApplicationContext();
        // The thread is started before its looper is requested, because getLooper returns null for
        // a thread that is not running.
        this.thread = new HandlerThread("vdc");
        this.thread.start();
        Looper looper = this.thread.getLooper();
        if (looper != null)
            this.handler = new Handler(looper);
    }

    @Override
    public void reportSettingsMain() {
        // Queuing the work moves event building and writing off the caller's thread and runs the
        // reports in the order they were posted.
        if (this.handler != null)
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    FensaBexEvent fensaBexEvent = new FensaBexEvent(SubFunctionEvent.SETTINGS_MAIN.getEventId(), SubFunctionEvent.SETTINGS_MAIN.getEventLabel());
                    // Two extras: the app version and the settings-entry flag, both taken from
                    // their predefined parameter values.
                    HashMap<Object, Object> hashMap = new HashMap<Object, Object>(2);
                    hashMap.put(FensaBexEventParams.APP_VERSION.getName(), FensaBexEventParams.APP_VERSION.getValue());
                    hashMap.put(FensaBexEventParams.ENTER_SETTINGS_MAIN.getName(), FensaBexEventParams.ENTER_SETTINGS_MAIN.getValue());
                    fensaBexEvent.setExtras(hashMap);
                    // The event's toString lists its extras, so this log line shows every key and
                    // value being written.
                    FensaBexEventReporter.this.log("VDC_FENSABEX_F_10: dataValue: " + fensaBexEvent);
                    VdcDataWriter.getInstance(FensaBexEventReporter.this.context).writeEvent(fensaBexEvent);
                }
            });
    }

    @Override
    public void reportThumbnail() {
        if (this.handler != null)
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    FensaBexEvent fensaBexEvent = new FensaBexEvent(SubFunctionEvent.THUMBNAIL.getEventId(), SubFunctionEvent.THUMBNAIL.getEventLabel());
                    // Four predefined values: app version, launch way, operation type and
                    // movement.
                    HashMap<Object, Object> hashMap = new HashMap<Object, Object>(4);
                    hashMap.put(FensaBexEventParams.APP_VERSION.getName(), FensaBexEventParams.APP_VERSION.getValue());
                    hashMap.put(FensaBexEventParams.THUMBNAIL_LAUNCH_WAY.getName(), FensaBexEventParams.THUMBNAIL_LAUNCH_WAY.getValue());
                    hashMap.put(FensaBexEventParams.OPERATION_TYPE.getName(), FensaBexEventParams.OPERATION_TYPE.getValue());
                    hashMap.put(FensaBexEventParams.THUMBNAIL_MOVEMENT.getName(), FensaBexEventParams.THUMBNAIL_MOVEMENT.getValue());
                    fensaBexEvent.setExtras(hashMap);
                    FensaBexEventReporter.this.log("VDC_FENSABEX_F_8: dataValue: " + fensaBexEvent);
                    VdcDataWriter.getInstance(FensaBexEventReporter.this.context).writeEvent(fensaBexEvent);
                }
            });
    }

    // Reports the settings state at most once per calendar day.
    @Override
    public void reportDailyState() {
        // Setup runs before any of the preference or settings reads below.
        AnalyticsSetup.getInstance().init(this.context);
        String lastLaunchDay = FensaBexPrefs.getString2(this.context, "recent_day_app_launch", "");
        Calendar calendar = Calendar.getInstance();
        StringBuilder stringBuilder = new StringBuilder();
        // Builds the day key by appending the year, the zero-based month and the day of month
        // (Calendar fields 1, 2 and 5) with no separators.
        stringBuilder.append(calendar.get(1));
        stringBuilder.append(calendar.get(2));
        stringBuilder.append(calendar.get(5));
        String today = stringBuilder.toString();
        // A key equal to the stored one means this day was already reported, so nothing is read or
        // sent.
        if (!today.equals(lastLaunchDay)) {
            BaseParamValue.BoolFlag boolFlag;
            HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
            StringBuilder comboBuilder = new StringBuilder();
            // Read from system settings with 0 when unset, then turned into text; for example, a
            // stored 1 becomes "1".
            comboBuilder.append(Settings.System.getInt(this.context.getContentResolver(), "combo_keys_press_shot_switch", 0));
            comboBuilder.append("");
            String comboSwitch = comboBuilder.toString();
            hashMap.put(FensaBexEventParams.COMBINATION.getName(), comboSwitch);
            String switchValue = FensaBexUtil.isScreenshotSoundEnabled() ? "1" : "0";
            hashMap.put(FensaBexEventParams.SWITCH_STATE.getName(), switchValue);
            // switchValue is reused here. From this line on it holds the floating-window state,
            // and that state is what the separate preview report below sends under the
            // SWITCH_STATE name.
            switchValue = FensaBexUtil.isFloatingWindowEnabled() ? "1" : "0";
            hashMap.put(FensaBexEventParams.PREVIEW_FLOAT.getName(), switchValue);
            HashMap<Object, Object> previewMap = new HashMap<Object, Object>();
            previewMap.put(FensaBexEventParams.SWITCH_STATE.getName(), switchValue);
            // Sent on its own, before the main report and before the day key is saved.
            EventReporter.reportEvent("A346|10027", previewMap);
            // Track recording counts as on when the preference is missing. The same flag value is
            // copied into BUTTON_TRACK further down.
            if (FensaBexPrefs.getBoolean2(this.context, "Key_Switch_Record_Track", true)) {
                boolFlag = BaseParamValue.BoolFlag.TRUE;
            } else {
                boolFlag = BaseParamValue.BoolFlag.FALSE;
            }
            String touchTrack = boolFlag.getValue();
            hashMap.put(FensaBexEventParams.TOUCH_TRACK.getName(), touchTrack);
            if (FensaBexPrefs.getBoolean2(this.context, "Key_Switch_Record_DndMode", false)) {
                boolFlag = BaseParamValue.BoolFlag.TRUE;
            } else {
                boolFlag = BaseParamValue.BoolFlag.FALSE;
            }
            String dndMode = boolFlag.getValue();
            // The audio source is read once and then checked twice: once for the system-sound
            // entry and once for the microphone entry.
            String audioSource = AudioDialogUtils.getAudioSource(this.context);
            hashMap.put(FensaBexEventParams.NOT_DISTURB.getName(), dndMode);
            hashMap.put(FensaBexEventParams.SYSTEM_AUDIO.getName(), AudioDialogUtils.isSystemVoiceOn(audioSource) ? "1" : "0");
            hashMap.put(FensaBexEventParams.MAC_AUDIO.getName(), AudioDialogUtils.isMicVoiceOn(audioSource) ? "1" : "0");
            // High-resolution devices use one pair of string arrays and other devices another. The
            // first array of the pair supplies the default resolution and the second the reported
            // quality labels.
            boolean highRes = FensaBexUtil.isHighResDevice(this.context);
            String[] head;
            if (highRes) {
                head = this.context.getResources().getStringArray(2130903045);
            } else {
                head = this.context.getResources().getStringArray(2130903046);
            }
            String[] tail = highRes ? this.context.getResources().getStringArray(2130903041) : this.context.getResources().getStringArray(2130903042);
            // With no stored resolution, high-resolution devices default to the first array's
            // second entry and other devices to its first entry. On high-resolution devices that
            // array must therefore have at least two entries.
            String resolution = FensaBexPrefs.getString2(this.context, "Key_ListPref_Resolution", highRes ? head[1] : head[0]);
            hashMap.put(FensaBexEventParams.QUALITY.getName(), mapQuality(resolution, tail));
            // Starts as false and becomes true only when the cover preference is set.
            String coverValue = BaseParamValue.BoolFlag.FALSE.getValue();
            if (FensaBexPrefs.getBoolean2(this.context, "key_edit_open_cover", false))
                coverValue = BaseParamValue.BoolFlag.TRUE.getValue();
            hashMap.put(FensaBexEventParams.COVER_OLD.getName(), coverValue);
            StringBuilder autoDeleteBuilder = new StringBuilder();
            autoDeleteBuilder.append(FensaBexUtil.getShareAutoDeleteSwitch(this.context));
            autoDeleteBuilder.append("");
            String autoDelete = autoDeleteBuilder.toString();
            hashMap.put(FensaBexEventParams.AUTO_DELETE.getName(), autoDelete);
            if (FensaBexPrefs.getBoolean2(this.context, "key_of_auto_detect_dynamic_region", true)) {
                boolFlag = BaseParamValue.BoolFlag.TRUE;
            } else {
                boolFlag = BaseParamValue.BoolFlag.FALSE;
            }
            String smartDetection = boolFlag.getValue();
            hashMap.put(FensaBexEventParams.SMART_DETECTION.getName(), smartDetection);
            String gestureSwitch;
            if (FensaBexUtil.isSmartKeyShotEnabled()) {
                gestureSwitch = "1";
            } else {
                gestureSwitch = "0";
            }
            hashMap.put(FensaBexEventParams.GESTURE_SWITCH.getName(), gestureSwitch);
            // Copies the track-recording flag into the BUTTON_TRACK parameter; it is not added to
            // this map.
            FensaBexEventParams.BUTTON_TRACK.setValue(touchTrack);
            hashMap.put(FensaBexEventParams.CLASS_NAME.getName(), SettingMenuActivity.class.getName());
            hashMap.put(FensaBexEventParams.PAGE.getName(), this.context.getResources().getString(R.string.app_name));
            // The day key is saved before the main event is sent. If sending then fails, no second
            // report is made for the same day.
            FensaBexPrefs.putString2(this.context, "recent_day_app_launch", today);
            EventReporter.reportEvent("A346|10029", hashMap);
        }
    }

    @Override
    public void reportRenneBex() {
        if (this.handler != null)
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    FensaBexEvent fensaBexEvent = new FensaBexEvent(SubFunctionEvent.SCROLL_SHOT.getEventId(), SubFunctionEvent.SCROLL_SHOT.getEventLabel());
                    // Five extras; one of them comes from the scroll-shot operation type rather
                    // than from the event parameters.
                    HashMap<Object, Object> hashMap = new HashMap<Object, Object>(5);
                    hashMap.put(FensaBexEventParams.APP_VERSION.getName(), FensaBexEventParams.APP_VERSION.getValue());
                    hashMap.put(FensaBexEventParams.SCREENSHOT_LAUNCH_WAY.getName(), FensaBexEventParams.SCREENSHOT_LAUNCH_WAY.getValue());
                    hashMap.put(OperationType.SCROLL_SHOT.getName(), OperationType.SCROLL_SHOT.getValue());
                    hashMap.put(FensaBexEventParams.SCREENSHOT_AT_APP.getName(), FensaBexEventParams.SCREENSHOT_AT_APP.getValue());
                    hashMap.put(FensaBexEventParams.LONGSHOT_ORIENTATION.getName(), FensaBexEventParams.LONGSHOT_ORIENTATION.getValue());
                    fensaBexEvent.setExtras(hashMap);
                    FensaBexEventReporter.this.log("VDC_FENSABEX_F_3: dataValue: " + fensaBexEvent);
                    VdcDataWriter.getInstance(FensaBexEventReporter.this.context).writeEvent(fensaBexEvent);
                }
            });
    }

    @Override
    public void reportDynamicPositionClick() {
        if (this.handler != null)
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    FensaBexEvent fensaBexEvent = new FensaBexEvent(SubFunctionEvent.DYNAMIC_POSITION_CLICK.getEventId(), SubFunctionEvent.DYNAMIC_POSITION_CLICK.getEventLabel());
                    HashMap<Object, Object> hashMap = new HashMap<Object, Object>(2);
                    hashMap.put(FensaBexEventParams.APP_VERSION.getName(), FensaBexEventParams.APP_VERSION.getValue());
                    hashMap.put(FensaBexEventParams.DYNAMIC_POSITION_CLICK.getName(), FensaBexEventParams.DYNAMIC_POSITION_CLICK.getValue());
                    fensaBexEvent.setExtras(hashMap);
                    FensaBexEventReporter.this.log("VDC_FENSABEX_F_16: dataValue: " + fensaBexEvent);
                    VdcDataWriter.getInstance(FensaBexEventReporter.this.context).writeEvent(fensaBexEvent);
                }
            });
    }

    /**
     * Maps a stored resolution to a label in qualityArray. "1080" gives index 0, "720" gives index
     * 1, and "480" gives index 2, or an empty string when the array has fewer than three entries.
     * Any other value also gives an empty string. For example, "720" with a two-entry array
     * returns its second entry. quality must not be null, because switching on a null string
     * throws NullPointerException.
     */
    private String mapQuality(String quality, String[] qualityArray) {
        switch(quality){
            case "1080" :
                return qualityArray[0];
            case "720" :
                return qualityArray[1];
            case "480" :
                if(qualityArray.length < 3){
                    return "";
                }
                return qualityArray[2];
        }
        return "";
    }
}
