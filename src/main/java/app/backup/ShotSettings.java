/*
 * Holds switches, preference values, usage counters and one-time tip flags as a plain bean that
 * Gson maps to and from JSON. Each field's @SerializedName gives the exact JSON key, so the keys,
 * not the Java names, define the stored format. Field initializers supply the values kept when a
 * key is missing, since Gson builds the object through the implicit no-argument constructor. Gson
 * reads and writes the fields directly, so the getters and setters serve other callers.
 */
package app.backup;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ShotSettings {

    /**
     * Boxed Boolean fields can be set to null by a JSON null, and their getters then return null,
     * unlike the primitive fields further down.
     */
    @SerializedName("smartkey_shot_switch")
    private Boolean smartKeyShotSwitch = Boolean.TRUE;
    @SerializedName("screenshot_sounds_enabled")
    private Boolean screenshotSoundsEnabled = Boolean.TRUE;
    @SerializedName("share_auto_delete_switch")
    private Boolean shareAutoDeleteSwitch = Boolean.FALSE;

    /**
     * Keys in this group use mixed case; Gson matches keys case-sensitively, so they must stay
     * exactly as written for stored JSON to map back.
     */
    @SerializedName("Key_Switch_Record_Track")
    private Boolean recordTrackSwitch = Boolean.TRUE;
    @SerializedName("Key_ListPref_AudioSource")
    private String audioSource = "1";
    @SerializedName("Key_ListPref_Resolution")
    private String resolution = "";
    @SerializedName("Key_Switch_Record_DndMode")
    private Boolean recordDndMode = Boolean.FALSE;

    @SerializedName("key_of_auto_detect_dynamic_region")
    private Boolean autoDetectDynamicRegion = Boolean.TRUE;
    @SerializedName("vivo_screen_shot_floating_window_switch")
    private Boolean floatingWindowSwitch = Boolean.TRUE;

    /**
     * The key ends with a space, and Gson matches it character for character, so JSON written by
     * this class carries the space and a key without it is not read into this field. The list
     * starts empty; 3 is only its initial capacity.
     */
    @SerializedName("Key_ListPref_Resolution_List ")
    private List<String> resolutionList = new ArrayList<>(3);
    /**
     * This key also ends with a space, under the same exact-match rule.
     */
    @SerializedName("key_of_switch_no_stop_record ")
    private Boolean noStopRecord = Boolean.FALSE;
    /**
     * Same trailing space as the two keys above.
     */
    @SerializedName("key_pen_hint_message ")
    private Boolean penHintMessage = Boolean.TRUE;
    /**
     * The four first-use flags start true; besides Gson, their setters are the only code here that
     * changes them.
     */
    @SerializedName("key_first_use_gesture_full_shot_not_need_push")
    private Boolean firstUseGestureFullShotNoPush = Boolean.TRUE;
    @SerializedName("key_first_use_gesture_split_shot")
    private Boolean firstUseGestureSplitShot = Boolean.TRUE;
    @SerializedName("key_first_use_gesture_full_shot")
    private Boolean firstUseGestureFullShot = Boolean.TRUE;
    @SerializedName("key_first_use_gesture_rect_shot")
    private Boolean firstUseGestureRectShot = Boolean.TRUE;


    /**
     * From here on the fields are public, so callers can also change them without going through
     * the setters.
     */
    @SerializedName("key_of_is_audio_tips_show")
    public Boolean audioTipsShow = Boolean.FALSE;

    /**
     * Use counters start at 0; as boxed Integer they can become null after a JSON null, so
     * unboxing them needs a null check.
     */
    @SerializedName("key_times_use_scroll_shot")
    public Integer renneBexUseCount = 0;
    @SerializedName("key_times_use_fast_shot_not_a_gesture")
    public Integer fastShotUseCount = 0;
    @SerializedName("key_times_use_area_shot_not_a_gesture")
    public Integer quaviToUseCount = 0;
    @SerializedName("key_is_used_gesture_area_shot")
    public Boolean quaviToGestureUsed = Boolean.FALSE;

    @SerializedName("key_edit_open_cover")
    public Boolean editOpenCover = Boolean.FALSE;
    @SerializedName("key_edit_first_save")
    public Boolean editFirstSave = Boolean.FALSE;
    /**
     * editGestureTipTimes, editZoomTip and firstEnterRecord are primitives, so a missing key
     * leaves 0 or false and they can never be null.
     */
    @SerializedName("key_edit_gesture_tip_times")
    public int editGestureTipTimes = 0;
    @SerializedName("key_edit_zoom_tip")
    public boolean editZoomTip = false;
    @SerializedName("key_first_enter_record")
    public boolean firstEnterRecord = false;

    /**
     * Defaults to -1 rather than 0, so the untouched default and a stored 0 stay distinguishable.
     */
    @SerializedName("key_video_quality_level")
    public Integer videoQualityLevel = -1;

    @SerializedName("key_shot_selector_tip")
    public Boolean shotSelectorTip = Boolean.FALSE;

    /**
     * Setters assign directly with no validation, and the boxed ones accept null.
     */
    public void setEditFirstSave(Boolean editFirstSave) {
        this.editFirstSave = editFirstSave;
    }

    public void setEditGestureTipTimes(int editGestureTipTimes) {
        this.editGestureTipTimes = editGestureTipTimes;
    }

    public void setEditOpenCover(Boolean editOpenCover) {
        this.editOpenCover = editOpenCover;
    }

    public void setEditZoomTip(boolean editZoomTip) {
        this.editZoomTip = editZoomTip;
    }

    public void setFirstUseGestureFullShot(Boolean firstUseGestureFullShot) {
        this.firstUseGestureFullShot = firstUseGestureFullShot;
    }

    public void setFirstUseGestureFullShotNoPush(Boolean firstUseGestureFullShotNoPush) {
        this.firstUseGestureFullShotNoPush = firstUseGestureFullShotNoPush;
    }

    public void setFirstUseGestureRectShot(Boolean firstUseGestureRectShot) {
        this.firstUseGestureRectShot = firstUseGestureRectShot;
    }

    public void setFirstUseGestureSplitShot(Boolean firstUseGestureSplitShot) {
        this.firstUseGestureSplitShot = firstUseGestureSplitShot;
    }

    public void setAudioSource(String audioSource) {
        this.audioSource = audioSource;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    /**
     * Takes a raw List and stores that same object as the List<String> field, with no copy and no
     * element check.
     */
    public void setResolutionList(List resolutionList) {
        this.resolutionList = resolutionList;
    }

    public void setAutoDetectDynamicRegion(Boolean autoDetectDynamicRegion) {
        this.autoDetectDynamicRegion = autoDetectDynamicRegion;
    }

    public void setAudioTipsShow(Boolean audioTipsShow) {
        this.audioTipsShow = audioTipsShow;
    }

    public void setQuaviToGestureUsed(Boolean quaviToGestureUsed) {
        this.quaviToGestureUsed = quaviToGestureUsed;
    }

    public void setQuaviToUseCount(Integer quaviToUseCount) {
        this.quaviToUseCount = quaviToUseCount;
    }

    public void setFastShotUseCount(Integer fastShotUseCount) {
        this.fastShotUseCount = fastShotUseCount;
    }

    public void setRenneBexUseCount(Integer renneBexUseCount) {
        this.renneBexUseCount = renneBexUseCount;
    }

    public void setPenHintMessage(Boolean penHintMessage) {
        this.penHintMessage = penHintMessage;
    }

    public void setNoStopRecord(Boolean noStopRecord) {
        this.noStopRecord = noStopRecord;
    }

    public void setRecordDndMode(Boolean recordDndMode) {
        this.recordDndMode = recordDndMode;
    }

    public void setRecordTrackSwitch(Boolean recordTrackSwitch) {
        this.recordTrackSwitch = recordTrackSwitch;
    }

    public void setVideoQualityLevel(Integer videoQualityLevel) {
        this.videoQualityLevel = videoQualityLevel;
    }

    public void setScreenshotSoundsEnabled(Boolean screenshotSoundsEnabled) {
        this.screenshotSoundsEnabled = screenshotSoundsEnabled;
    }

    public void setShareAutoDeleteSwitch(Boolean shareAutoDeleteSwitch) {
        this.shareAutoDeleteSwitch = shareAutoDeleteSwitch;
    }

    public void setSmartKeyShotSwitch(Boolean smartKeyShotSwitch) {
        this.smartKeyShotSwitch = smartKeyShotSwitch;
    }

    public void setFloatingWindowSwitch(Boolean floatingWindowSwitch) {
        this.floatingWindowSwitch = floatingWindowSwitch;
    }

    public Boolean getEditFirstSave() {
        return editFirstSave;
    }

    public int getEditGestureTipTimes() {
        return editGestureTipTimes;
    }

    public Boolean getEditOpenCover() {
        return editOpenCover;
    }

    /**
     * A primitive getter, so it cannot return null, unlike the Boolean getters.
     */
    public boolean getEditZoomTip() {
        return editZoomTip;
    }

    public Boolean getFirstUseGestureFullShot() {
        return firstUseGestureFullShot;
    }

    public Boolean getFirstUseGestureFullShotNoPush() {
        return firstUseGestureFullShotNoPush;
    }

    public Boolean getFirstUseGestureRectShot() {
        return firstUseGestureRectShot;
    }

    public Boolean getFirstUseGestureSplitShot() {
        return firstUseGestureSplitShot;
    }

    public String getAudioSource() {
        return audioSource;
    }

    public String getResolution() {
        return resolution;
    }

    /**
     * Returns the stored list itself as a raw List, so changes made through it change this bean.
     */
    public List getResolutionList() {
        return resolutionList;
    }

    public Boolean getAutoDetectDynamicRegion() {
        return autoDetectDynamicRegion;
    }

    public Boolean getAudioTipsShow() {
        return audioTipsShow;
    }

    public Boolean getQuaviToGestureUsed() {
        return quaviToGestureUsed;
    }

    public Integer getQuaviToUseCount() {
        return quaviToUseCount;
    }

    public Integer getFastShotUseCount() {
        return fastShotUseCount;
    }

    public Integer getRenneBexUseCount() {
        return renneBexUseCount;
    }

    public Boolean getPenHintMessage() {
        return penHintMessage;
    }

    public Boolean getNoStopRecord() {
        return noStopRecord;
    }

    public Boolean getRecordDndMode() {
        return recordDndMode;
    }

    public Boolean getRecordTrackSwitch() {
        return recordTrackSwitch;
    }

    public Integer getVideoQualityLevel() {
        return videoQualityLevel;
    }

    public Boolean getScreenshotSoundsEnabled() {
        return screenshotSoundsEnabled;
    }

    public Boolean getShareAutoDeleteSwitch() {
        return shareAutoDeleteSwitch;
    }

    public Boolean getSmartKeyShotSwitch() {
        return smartKeyShotSwitch;
    }

    public Boolean getFloatingWindowSwitch() {
        return floatingWindowSwitch;
    }

}
