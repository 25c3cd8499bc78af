/*
 * Keeps one shared ShotSettings bean in an enum singleton and converts between it and the app's
 * stored settings. setInTransBean reads the current switches, preferences and counters into a
 * fresh bean; setOutTransBean replaces the bean with one parsed from JSON; setData writes the held
 * bean back to the same stores. The backup path therefore has to call setInTransBean before
 * reading the bean, and the restore path setOutTransBean before setData. Because the bean is a
 * single mutable field, whichever of these runs last decides what the others see.
 */
package com.vivo.smartshot.trans;

import android.content.Context;

import com.google.gson.Gson;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.FensaBexUtil;

import app.backup.ShotSettings;

import java.util.Arrays;
import java.util.List;

import audio.AudioDialogUtils;

import prefs.FensaBexPrefs;

public enum TransUtils {
    /**
     * The single enum constant gives one shared instance per class loader.
     */
    INSTANCE;
    private static final String TAG = "TransUtils";

    /**
     * Null until a setter runs; a parse of empty input sets it back to null.
     */
    private ShotSettings mBean;

    /**
     * Decodes with the platform default charset, matching the getBytes call used when the JSON was
     * produced. Gson returns null for empty input, which makes a later setData do nothing.
     */
    public void setOutTransBean(byte[] isr) {
        mBean = new Gson().fromJson(new String(isr), ShotSettings.class);
    }

    /**
     * Same as the byte[] overload, for JSON already held as a string.
     */
    public void setOutTransBean(String isr) {
        mBean = new Gson().fromJson(isr, ShotSettings.class);
    }

    private void setStringValue(Context context, String key, String value) {
        FensaBexPrefs.putString2(context, key, value);
    }

    public ShotSettings getTransBean() {
        return mBean;
    }

    /**
     * Writes each value back under the same key, and through the same kind of store, that
     * setInTransBean reads it from. The stored resolution name is not written back; it is only
     * used to derive the video level below.
     */
    public void setData() {
        if (null == mBean) {
            return;
        }
        Context context = FensaBexApp.getInstance();
        FensaBexUtil.setThreeFingerShotSwitch(mBean.getSmartKeyShotSwitch());
        FensaBexUtil.setScreenshotSoundsEnabled(mBean.getScreenshotSoundsEnabled());
        FensaBexUtil.setShareAutoDelete(mBean.getShareAutoDeleteSwitch());

        FensaBexPrefs.putBoolean2(context,
                "Key_Switch_Record_Track", mBean.getRecordTrackSwitch());
        setStringValue(context, "Key_ListPref_AudioSource",
                mBean.getAudioSource());
        // Device class decides the fallback video level when the resolution cannot be matched.
        boolean highConfig = FensaBexUtil.isHighResDevice(context);

        // Runs when the bean carries no video level (-1, the default setInTransBean reads) but
        // does name a resolution. The level counts from the end of the list: for [a, b, c], b at
        // index 1 gives 3 - 1 - 1 = 1, c gives 0 and a gives 2.
        if (mBean.getVideoQualityLevel() == -1
                && !mBean.getResolution().isEmpty()) {
            List resolutionList = mBean.getResolutionList();
            int nResolution = resolutionList.indexOf(mBean.getResolution());

            // An unmatched resolution or empty list falls back to 1 on high-resolution devices and
            // 2 otherwise.
            if (resolutionList.isEmpty() || nResolution == -1) {
                mBean.setVideoQualityLevel(highConfig ?
                        1 :
                        2);
            } else {
                int level = resolutionList.size() - nResolution - 1;
                mBean.setVideoQualityLevel(level);
            }
            LogUtils2.debug(TAG, " mBean.getKeyListprefResolution()  = " + mBean.getResolution()
                    + ", mBean.getKeyVideoQualityLevel() =  " + mBean.getVideoQualityLevel()
                    + ", highConfig = " + highConfig);
        }
        // Stores the possibly converted level; with an empty resolution no conversion happens and
        // -1 is written as is.
        FensaBexPrefs.putInt2(context,
                "Key_ListPref_VIDEO_LEVEL", mBean.getVideoQualityLevel());
        LogUtils2.debug(TAG, " mBean.getKeyVideoQualityLevel()  = "
                + mBean.getVideoQualityLevel() + ", highConfig = " + highConfig);

        FensaBexPrefs.putBoolean2(context,
                "Key_Switch_Record_DndMode", mBean.getRecordDndMode());
        FensaBexPrefs.putBoolean2(context, "key_of_auto_detect_dynamic_region",
                mBean.getAutoDetectDynamicRegion());
        // Floating window, three-finger shot, sound and auto-delete go through FensaBexUtil
        // setters rather than direct preference writes.
        FensaBexUtil.setFloatingWindowSwitch(mBean.getFloatingWindowSwitch());
        FensaBexPrefs.putBoolean2(context, "key_of_switch_no_stop_record",
                mBean.getNoStopRecord());
        FensaBexPrefs.putBoolean2(context, "key_pen_hint_message",
                mBean.getPenHintMessage());
        // Gesture and fast-shot keys use their own store methods, the same ones setInTransBean
        // reads them with; mixing them up would write to a different store than the one read.
        FensaBexPrefs.putGestureBoolean(context,
                "key_first_use_gesture_full_shot_not_need_push",
                mBean.getFirstUseGestureFullShotNoPush());
        FensaBexPrefs.putFastShotBoolean(context,
                "key_first_use_gesture_split_shot", mBean.getFirstUseGestureSplitShot());
        FensaBexPrefs.putFastShotBoolean(context,
                "key_first_use_gesture_full_shot", mBean.getFirstUseGestureFullShot());
        FensaBexPrefs.putBoolean2(context,
                "key_first_use_gesture_rect_shot", mBean.getFirstUseGestureRectShot());
        FensaBexPrefs.putBoolean2(context,
                "key_of_is_audio_tips_show", mBean.getAudioTipsShow());
        FensaBexPrefs.putBoolean2(context,
                "key_is_used_gesture_area_shot", mBean.getQuaviToGestureUsed());
        // Usage counters are restored as absolute values, replacing any local count.
        FensaBexPrefs.putInt2(context,
                "key_times_use_scroll_shot", mBean.getRenneBexUseCount());
        FensaBexPrefs.putFastShotInt(context,
                "key_times_use_fast_shot_not_a_gesture", mBean.getFastShotUseCount());
        FensaBexPrefs.putInt2(context,
                "key_times_use_area_shot_not_a_gesture", mBean.getQuaviToUseCount());

        FensaBexPrefs.putBoolean2(context, "key_edit_first_save", mBean.getEditFirstSave());
        FensaBexPrefs.putBoolean2(context, "key_edit_open_cover", mBean.getEditOpenCover());
        FensaBexPrefs.putInt2(context, "key_edit_gesture_tip_times",
                mBean.getEditGestureTipTimes());
        FensaBexPrefs.putBoolean2(context, "key_edit_zoom_tip", mBean.getEditZoomTip());

        // These two values are public fields on the bean, read and written directly rather than
        // through accessors.
        FensaBexPrefs.putBoolean2(context, "key_first_enter_record", mBean.firstEnterRecord);
        FensaBexPrefs.putBoolean2(context, "key_shot_selector_tip", mBean.shotSelectorTip);

    }

    /**
     * Replaces any held bean, including a restored one not yet applied by setData. Each read
     * supplies a default that is used when the preference was never written.
     */
    public void setInTransBean() {
        Context context = FensaBexApp.getInstance();
        mBean = new ShotSettings();
        mBean.setSmartKeyShotSwitch(FensaBexUtil.isSmartKeyShotEnabled());
        mBean.setScreenshotSoundsEnabled(FensaBexUtil.isScreenshotSoundEnabled());
        mBean.setShareAutoDeleteSwitch(FensaBexUtil.isShareAutoDelete());
        mBean.setRecordTrackSwitch(FensaBexPrefs.getBoolean2(context,
                "Key_Switch_Record_Track", true));

        mBean.setAudioSource(AudioDialogUtils.getAudioSource(context));
        boolean highConfig = FensaBexUtil.isHighResDevice(context);
        // One of two string-array resources is chosen by device class; its entries are the
        // resolution names that setData later matches by position.
        String[] resolutionArr = highConfig ?
                context.getResources().getStringArray(2130903045) :
                context.getResources().getStringArray(2130903046);
        // Arrays.asList gives a fixed-size list view backed by the array.
        List resolutionList = Arrays.asList(resolutionArr);
        mBean.setResolutionList(resolutionList);

        // The default is the second entry on high-resolution devices and the first otherwise, so
        // the high-resolution array needs at least two entries.
        String defaultValue = highConfig ? resolutionArr[1] : resolutionArr[0];
        String strPictureQuality = FensaBexPrefs.getString2(context,
                "Key_ListPref_Resolution", defaultValue);
        mBean.setResolution(strPictureQuality);
        LogUtils2.debug(TAG, "setInTransBean strPictureQuality :  " + strPictureQuality);

        // -1 means no level was ever stored; on restore that value makes setData derive the level
        // from the resolution name.
        int mVideoLevel =
                FensaBexPrefs.getInt2(context, "Key_ListPref_VIDEO_LEVEL", -1);
        mBean.setVideoQualityLevel(mVideoLevel);
        LogUtils2.debug(TAG, "setInTransBean mVideoLevel :  " + mVideoLevel
                + ",mBean.setKeyVideoQualityLevel = " + mBean.getVideoQualityLevel());

        mBean.setRecordDndMode(FensaBexPrefs.getBoolean2(context,
                "Key_Switch_Record_DndMode", false));
        mBean.setAutoDetectDynamicRegion(FensaBexPrefs.getBoolean2(context,
                "key_of_auto_detect_dynamic_region", true));
        mBean.setFloatingWindowSwitch(FensaBexUtil.isFloatingWindowEnabled());
        mBean.setNoStopRecord(FensaBexPrefs.getBoolean2(context,
                "key_of_switch_no_stop_record", false));
        boolean penHintMessage = FensaBexPrefs.getBoolean2(context,
                "key_pen_hint_message", true);
        mBean.setPenHintMessage(penHintMessage);
        mBean.setFirstUseGestureFullShotNoPush(FensaBexPrefs.getGestureBoolean(context,
                "key_first_use_gesture_full_shot_not_need_push", true));
        mBean.setFirstUseGestureFullShot(FensaBexPrefs.getFastShotBoolean(context,
                "key_first_use_gesture_full_shot", true));
        mBean.setFirstUseGestureSplitShot(FensaBexPrefs.getFastShotBoolean(context,
                "key_first_use_gesture_split_shot", true));
        mBean.setFirstUseGestureRectShot(FensaBexPrefs.getBoolean2(context,
                "key_first_use_gesture_rect_shot", true));
        mBean.setAudioTipsShow(FensaBexPrefs.getBoolean2(context,
                "key_of_is_audio_tips_show", false));
        mBean.setQuaviToGestureUsed(FensaBexPrefs.getBoolean2(context,
                "key_is_used_gesture_area_shot", false));
        mBean.setRenneBexUseCount(FensaBexPrefs.getInt2(context,
                "key_times_use_scroll_shot", 0));
        mBean.setFastShotUseCount(FensaBexPrefs.getFastShotInt(context,
                "key_times_use_fast_shot_not_a_gesture", 0));
        mBean.setQuaviToUseCount(FensaBexPrefs.getInt2(context,
                "key_times_use_area_shot_not_a_gesture", 0));

        mBean.setEditFirstSave(FensaBexPrefs.getBoolean2(context,
                "key_edit_first_save", false));
        mBean.setEditOpenCover(FensaBexPrefs.getBoolean2(context,
                "key_edit_open_cover", false));
        mBean.setEditGestureTipTimes(FensaBexPrefs.getInt2(context,
                "key_edit_gesture_tip_times", 0));
        mBean.setEditZoomTip(FensaBexPrefs.getBoolean2(context,
                "key_edit_zoom_tip", false));

        // Written straight to the bean's public fields, mirroring the direct reads in setData.
        mBean.firstEnterRecord = FensaBexPrefs.getBoolean2(context,
                "key_first_enter_record", false);
        mBean.shotSelectorTip = FensaBexPrefs.getBoolean2(context,
                "key_shot_selector_tip", false);
    }

}
