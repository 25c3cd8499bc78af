/*
 * Builds the screenshot and screen-recording settings screen, loads each option's stored value,
 * and writes user changes back to system settings, app preferences and analytics events.
 * onCreatePreferences inflates the preference XML, finds every row, removes rows the device does
 * not support, and attaches this fragment as the single change listener. onResume reads values
 * from system settings on the main thread and stored preferences on a worker thread. It then posts
 * updatePreference back to the main thread, which sets the check states and calls
 * changeCheckBoxPreference for the enabled states. onPreferenceChange routes each change by key,
 * and a broadcast receiver, EventBus subscribers and a TalkBack listener keep the rows in step
 * with recording state, audio changes and accessibility. Every row field is assigned in
 * onCreatePreferences, so that method must have run before onCreateView, onResume or any callback
 * touches them.
 */
package com.vivo.smartshot.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceRecyclerViewAccessibilityDelegate;
import androidx.preference.VPreference;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import floatwindow.SystemPropertiesHelper;
import floatwindow.WindowFlagUtils;

import com.torviria.core.utils.VCollectionUtils;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.smartshot.R;
import com.vivo.smartshot.event.HighLightEvent;
import com.vivo.smartshot.listener.TalkBackListener;
import com.vivo.smartshot.search.ResultPayload;
import com.vivo.smartshot.ui.SettingMenuActivity;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.utils.GalleryAppUtils;
import com.vivo.smartshot.utils.GalleryFileUtils;
import com.vivo.smartshot.utils.GalleryRecycleHelper;
import com.vivo.smartshot.utils.ListenerUtils;
import com.vivo.smartshot.utils.AccessibilityUtils;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.ThreadPoolUtils;
import com.vivo.smartshot.utils.ToastUtils;
import com.vivo.smartshot.utils.PermissionChecker;
import com.vivo.tipshelper.TipsHelperSdk;
import com.vivo.vdc.BaseParamValue;
import com.vivo.vdc.FensaBexEventParams;

import searchindex.SearchIndexDataProvider;
import searchindex.SearchIndexProviderAdapter;
import searchindex.SearchResultItem2;

import app.analytics.EventReporter;
import app.analytics.FensaBexEventReporter;

import app.config.DeviceConfig2;

import app.listener.StepListener;

import app.recorder2.BooleanPair;

import app.shot.ui.AutoDeleteDialog;

import prefs.FensaBexPrefs;

import app.shot.report.ShotReportUtils;

import audio.AudioDialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as both the preference change listener for almost every row and a TalkBack state listener,
 * so one onPreferenceChange and one onStateChange cover the whole screen.
 */
@Keep
public class FensaBexPrefsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener,
        TalkBackListener.StateChangeListener {
    private static final String TAG = "FensaBexPrefsFragment";

    private static final String KEY_SHARE_AUTO_DELETE = "share_auto_delete";
    private static final String KEY_CAPTURE_BY_PEN = "capture_by_pen";
    private static final String KEY_COMBO_KEYS_PRESS = "combo_keys_press";
    private static final String KEY_SCREENSHOTS_TO_LEARN = "screenshots_to_learn";
    private static final String KEY_THREE_FINGERS_SWIPE = "three_fingers_swipe";
    private static final String KEY_SCREEN_SHOT_FLOATING_WINDOW = "screen_shot_floating_window";
    private static final String KEY_SCREEN_SHOT_SOUND = "screen_shot_sound";
    private static final String KEY_SCREEN_SHOT_FLOATING_WINDOW_EXPLANATION = "screen_shot_floating_window_explanation";
    /**
     * Read once when the class loads. It is true only when the system property equals 1, and the
     * default of 0 means a missing property hides the combo-keys row both from the screen and from
     * search.
     */
    private static final boolean IS_SUPPORT_VIRTUAL_KEY =
            1 == SystemPropertiesHelper.getInt("persist.vivo.support_press_key", 0);
    private static final String KEY_OF_OF_RECORD_TRACK = "key_of_record_track";
    private static final String KEY_OF_AUDIO_SOURCE = "key_of_audiosource";
    private static final String KEY_OF_RESOLUTION = "key_of_resolution";
    private static final String KEY_OF_DND_MODE = "key_of_dnd_mode";
    private static final String KEY_OF_DND_MODE_EXPLANATION = "record_dndmode_explanation";
    public static final String KEY_OPEN_EDIT_COVER = "open_edit_cover";
    public static final String KEY_OF_RECORD_FUNCTION_DECLARATION = "record_function_declaration";
    private static final String KEY_OF_AUTO_DETECT_DYNAMIC_REGION = "key_of_auto_detect_dynamic_region";
    /**
     * Tells settings search which keys to skip and which XML to index. The exclusion conditions
     * match the removals in onCreatePreferences and initFastScreenShotViews, so search results
     * never lead to a row that was removed from the screen.
     */
    public static final SearchIndexDataProvider SEARCH_INDEX_DATA_PROVIDER =
            new SearchIndexProviderAdapter() {
                @Override
                public List getNonIndexableKeys(Context context) {
                    List<String> keysList = new ArrayList<>();
                    keysList.add(KEY_OF_DND_MODE_EXPLANATION);
                    // Mirrors onCreatePreferences, which hides the share auto-delete row when the
                    // gallery does not report support or when DeviceConfig2.isEnabled is set.
                    if (!GalleryFileUtils.getInstance().isShareAutoDeleteEnabled()
                            || DeviceConfig2.isEnabled) {
                        keysList.add(KEY_SHARE_AUTO_DELETE);
                    }
                    // The pen row is kept only on tablets that are not special tablets, which is
                    // the same test initFastScreenShotViews uses before removing it.
                    if (!FensaBexUtil.isTablet() || FensaBexUtil.isSpecialTablet()) {
                        keysList.add(KEY_CAPTURE_BY_PEN);
                    }
                    if (!IS_SUPPORT_VIRTUAL_KEY) {
                        keysList.add(KEY_COMBO_KEYS_PRESS);
                    }
                    keysList.add(KEY_SCREEN_SHOT_FLOATING_WINDOW_EXPLANATION);

                    // The no-stop-record row exists only on foldables, matching the removal in
                    // onCreatePreferences.
                    if (!FensaBexUtil.isFoldable()) {
                        keysList.add("key_of_switch_no_stop_record");
                    }
                    return keysList;
                }

                @Override
                public List getXmlResourcesToIndex(Context context, boolean update) {
                    List<SearchResultItem2> result = new ArrayList<>();
                    SearchResultItem2 resultItem = new SearchResultItem2(context);
                    resultItem.payload = new ResultPayload(null, null, null, null);
                    resultItem.xmlResId =
                            DeviceConfig2.isThreeFingerGesture
                                    ? 2131886087
                                    : 2131886088;
                    resultItem.className = "com.vivo.smartshot.ui.SettingMenuActivity";
                    resultItem.intentAction = "com.vivo.smartshot.ui.SettingMenuActivity";
                    resultItem.intentTargetPackage = "com.vivo.smartshot";
                    result.add(resultItem);
                    return result;
                }
            };

    /**
     * Static, so it keeps the value last written by any instance. onCreatePreferences sets it from
     * GalleryFileUtils, and both setShareDeleteSwitch and the share auto-delete wait listener
     * combine it with the gallery recycle state.
     */
    protected static boolean canShow;
    /**
     * Action, category and an explicit package together build the intent that opens the gallery's
     * settings from the start-recycle dialog.
     */
    private final String GALLERY_ACTION = "com.vivo.gallery.ACTOION_SET";
    private final String GALLERY_CATEGORY = "android.intent.category.DEFAULT";
    private Context mContext;
    /**
     * Display labels for the resolution list, filled by initResolutionConfig and indexed by
     * setResolutionPref when it picks a summary.
     */
    private String[] mResolutionEntries;
    /**
     * Used only in onResume's migration, where the index of an old stored resolution string is
     * looked up in this array.
     */
    private String[] mResolutionValues;
    private String[] mAudioSourceEntries;
    private String[] mAudioSourceValues;
    private VCheckBoxPreference mEditCover;
    private VCheckBoxPreference mDetectDynamicRegion;
    private VCheckBoxPreference mShareAutoDelete;
    private ListPreference mListPrefResolution;
    private AutoDeleteDialog mShareAutoDeleteDialog;
    private VCheckBoxPreference mCaptureByPenPref;
    private VCheckBoxPreference mComboKeysPressPref;
    private VCheckBoxPreference mThreeFingersSWipePref;
    private VCheckBoxPreference mFloatingWindowPref;
    private VCheckBoxPreference mCheckBoxScreenShotSound;
    private VCheckBoxPreference mSwitchNoStopRecord;
    /**
     * This field and the switch-state fields below are written on the worker thread in onResume
     * and applied to the rows by updatePreference on the main thread.
     */
    private boolean mSwitchValeNoStop;
    private VCheckBoxPreference mCheckBoxPrefTrack;
    private VCheckBoxPreference mCheckBoxPrefDndMode;
    private VCheckBoxPreference mCheckBoxSystemAudio;
    private VCheckBoxPreference mCheckBoxMicrophoneAudio;
    private boolean mSwitchValueTrack;
    private boolean mSwitchValueDndMode;
    private boolean mIsEditCover;
    private boolean mIsDetectDynamicRegion;
    /**
     * Screenshot permission flag from onResume. It stays false until the first load finishes, so
     * changeCheckBoxPreference disables the dependent rows until then.
     */
    private boolean mIsScreenShotEnabled;
    /**
     * Record-audio permission flag from onResume. onPreferenceChange uses it to refuse turning the
     * microphone on.
     */
    private boolean mIsMicrophoneEnabled;
    private VRecyclerView mVRecyclerView;
    /**
     * These hold the dialog panel's original margins, captured once in showShareAutoDeleteDialog,
     * so adjustDialogParameters can restore them after multi-window mode has zeroed them.
     */
    private int mDialogMarginTop;
    private int mDialogMarginBottom;
    private ViewGroup.MarginLayoutParams mDialogLP;
    private LinearLayout mDialogLayout;
    private boolean mIsInMultiWindowMode;
    private boolean isGalleryRecycleOpen;
    /**
     * The host activity cast in onCreatePreferences, so this fragment must be hosted by
     * SettingMenuActivity. It supplies the toolbar and the multi-window state.
     */
    private SettingMenuActivity mSettingMenuActivity;
    private boolean mHighConfig = false;
    private ScreenRecordReceiver mReceiver;
    /**
     * Set only after a successful registration, so vivoUnRegisterReceiver does not try to
     * unregister a receiver twice.
     */
    private boolean mHasRegistered;

    /**
     * -1 means no video level has been stored yet. onResume then derives one from the older
     * resolution setting, and setResolutionPref maps the result to a summary.
     */
    private int mVideoLevelHis = -1;
    private String mHistoryAudioSource;

    boolean mSystemVoiceStatus;
    boolean mMicrophoneStatus;
    boolean mDetectDynamicStatus;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. onResume uses it to get back from the thread pool, and onStateChange uses it
     * for a delayed uncheck.
     */
    private final Handler mHandler = new Handler();
    /**
     * Makes sure the dialog's original margins are recorded only on the first showing, before any
     * multi-window adjustment changes them.
     */
    private boolean mIsFirstTime = true;

    // Reports a failure event to the fault monitoring service.
    private void accessToFFPM(int type, String ruleId, String msgId, String desc) {
        // Callers pass type 2 for most write failures and type 3 for the do-not-disturb write,
        // each with its own rule and message id pair.
        ShotReportUtils.buildReport(type, 1).setEventId(ruleId).setSubEventId(msgId).putExtra(1, desc).report();
    }

    /**
     * Returns at once until showShareAutoDeleteDialog has captured the panel's layout params;
     * mDialogLayout is set at the same time, so it is non-null here. Margins are zeroed only in
     * multi-window mode on phones, flip devices, or foldables whose aspect type is 2. In every
     * other case the margins saved on the first showing are restored.
     */
    private void adjustDialogParameters(boolean isInMultiWindowMode) {
        if (mDialogLP == null) {
            return;
        }
        if (isInMultiWindowMode
                && (FensaBexUtil.isPhone()
                || FensaBexUtil.isFlipDevice()
                || (FensaBexUtil.isFoldable()
                && FensaBexUtil.getScreenAspectType(mContext) == 2))) {
            mDialogLP.topMargin = 0;
            mDialogLP.bottomMargin = 0;
        } else {
            mDialogLP.topMargin = mDialogMarginTop;
            mDialogLP.bottomMargin = mDialogMarginBottom;
        }
        mDialogLayout.setLayoutParams(mDialogLP);
    }

    /**
     * Recomputes which rows the user may change. Called by updatePreference after a load and by
     * the receiver when recording starts. Recording rows are also locked while a recording runs or
     * a power-save restore is pending, and the track, do-not-disturb and dynamic-region rows are
     * locked while DeviceConfig2.isScrolling is set.
     */
    private void changeCheckBoxPreference() {

        boolean isRecording = FensaBexApp.getInstance().isOnRecording();
        boolean isRecordBusy = isRecording || FensaBexApp.getInstance().isNeedRestoreAfterPowerSave();

        // With TalkBack on, three-finger swipe is forced off and disabled whatever the screenshot
        // permission says. Otherwise it follows only that permission.
        if (FensaBexUtil.isTalkBackEnabled(mContext)) {
            mThreeFingersSWipePref.setEnabled(false);
            mThreeFingersSWipePref.setChecked(false);
        } else {
            mThreeFingersSWipePref.setEnabled(mIsScreenShotEnabled);
        }

        mCheckBoxScreenShotSound.setEnabled(mIsScreenShotEnabled);
        mShareAutoDelete.setEnabled(mIsScreenShotEnabled);
        mFloatingWindowPref.setEnabled(mIsScreenShotEnabled);
        if (mSwitchNoStopRecord != null) {
            mSwitchNoStopRecord.setEnabled(mIsScreenShotEnabled && !isRecordBusy);
        }
        if (mCaptureByPenPref != null) {
            mCaptureByPenPref.setEnabled(mIsScreenShotEnabled);
        }

        if (mComboKeysPressPref != null) {
            mComboKeysPressPref.setEnabled(mIsScreenShotEnabled);
        }

        if (mEditCover != null) {
            mEditCover.setEnabled(mIsScreenShotEnabled);
        }
        // Example: permission granted, no recording, no scrolling gives true. Once a recording
        // starts, isRecordBusy makes it false until the next recompute.
        mCheckBoxPrefTrack.setEnabled(mIsScreenShotEnabled && !isRecordBusy && !DeviceConfig2.isScrolling);
        mCheckBoxPrefDndMode.setEnabled(mIsScreenShotEnabled && !isRecordBusy && !DeviceConfig2.isScrolling);
        mListPrefResolution.setEnabled(mIsScreenShotEnabled && !isRecordBusy);
        mDetectDynamicRegion.setEnabled(mIsScreenShotEnabled && !DeviceConfig2.isScrolling);
        mCheckBoxMicrophoneAudio.setEnabled(mIsScreenShotEnabled);
        mCheckBoxSystemAudio.setEnabled(mIsScreenShotEnabled);
    }

    private boolean getCaptureByPenSwitch() {
        // A missing setting reads as 1, so the pen switch counts as on by default. Any stored
        // value other than 1 counts as off.
        return Settings.System.getInt(mContext.getContentResolver(),
                "vivo_capture_by_pen_switch", 1) == 1;
    }

    private boolean getComboKeysPressSwitch() {
        // Same rule as the pen switch: a missing value reads as 1 and counts as on, and anything
        // but 1 counts as off.
        return Settings.System.getInt(mContext.getContentResolver(),
                "combo_keys_press_shot_switch", 1) == 1;
    }

    /**
     * The row fields keep their references even after a row is taken off the screen, so later
     * calls such as setChecked in onResume still reach them. The flip-device branch runs before
     * the foldable branch, so on a device that passes both tests the foldable summary for
     * three-finger swipe is the one that remains.
     */
    private void initFastScreenShotViews() {
        mCaptureByPenPref = (VCheckBoxPreference) findPreference(KEY_CAPTURE_BY_PEN);
        if (!FensaBexUtil.isTablet() || FensaBexUtil.isSpecialTablet()) {
            getPreferenceScreen().removePreference(mCaptureByPenPref);
        }
        mComboKeysPressPref = (VCheckBoxPreference) findPreference(KEY_COMBO_KEYS_PRESS);
        if (!IS_SUPPORT_VIRTUAL_KEY) {
            getPreferenceScreen().removePreference(mComboKeysPressPref);
        }
        mThreeFingersSWipePref = (VCheckBoxPreference) findPreference(KEY_THREE_FINGERS_SWIPE);
        mFloatingWindowPref =
                (VCheckBoxPreference) findPreference(KEY_SCREEN_SHOT_FLOATING_WINDOW);
        removeClickAction(mCaptureByPenPref);
        removeClickAction(mComboKeysPressPref);
        removeClickAction(mThreeFingersSWipePref);
        removeClickAction(mFloatingWindowPref);
        if (FensaBexUtil.isFlipDevice()) {
            mThreeFingersSWipePref.setSummaryEx(getResources().
                    getString(DeviceConfig2.isThreeFingerGesture
                            ? 2131689740 :
                            2131689741));
            mFloatingWindowPref.setSummaryEx(getResources().
                    getString(2131689742));
        }
        if (FensaBexUtil.isFoldable()) {
            mThreeFingersSWipePref.setSummaryEx(getResources().
                    getString(2131689743));
        }

    }

    /**
     * Must run after mListPrefResolution is found. The high-resolution flag picks between two sets
     * of arrays: the first gives the labels, the second fills mResolutionValues for migration, and
     * the third becomes the list's entry values. The entry values are parsed as integer video
     * levels in onPreferenceChange and setResolutionPref.
     */
    private void initResolutionConfig() {
        mHighConfig = FensaBexUtil.isHighResDevice(mContext);
        mResolutionEntries = mContext.getResources().getStringArray(
                mHighConfig ? 2130903041 :
                        2130903042);
        mResolutionValues = mContext.getResources().getStringArray(
                mHighConfig ? 2130903045 :
                        2130903046);
        String[] resolutionValuesHigh = mContext.getResources()
                .getStringArray(mHighConfig ? 2130903043 :
                        2130903044);
        mListPrefResolution.setEntries(mResolutionEntries);
        mListPrefResolution.setEntryValues(resolutionValuesHigh);
    }

    private boolean isTalkBackEnable() {
        // Checks through the application context rather than the activity.
        return FensaBexUtil.isTalkBackEnabled(mContext.getApplicationContext());
    }

    // Keeps the switch out of accessibility click handling.
    private void removeClickAction(final VCheckBoxPreference checkBoxPreference) {
        if (checkBoxPreference != null) {
            // The delegate is installed each time the row's view is initialised. It marks the node
            // as not clickable and removes ACTION_CLICK after the default node setup has run. Null
            // rows are skipped.
            checkBoxPreference.setViewListener(new VPreference.ViewListener() {
                @Override
                public void viewInit(View v) {
                    ViewCompat.setAccessibilityDelegate(v, new AccessibilityDelegateCompat() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host,
                                AccessibilityNodeInfoCompat info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setClickable(false);
                            info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat
                                    .ACTION_CLICK);
                        }
                    });
                }
            });
        }
    }

    private void setAudioSourcePref(String[] entries, String[] entryValues,
                                    String audioSourceStr) {
        // Only logs the three inputs when any of them is null; it sets nothing on any row.
        if (entries == null || entryValues == null || audioSourceStr == null) {
            LogUtils2.warn(TAG, "audioSourceEntries:" + Arrays.toString(entries)
                    + "audioSourceValues"
                    + Arrays.toString(entryValues)
                    + "historyAudioSource:" + audioSourceStr);
        }
    }

    private void setComboKeysPressSwitch(boolean enable) {
        // Stores 1 or 0 in the system setting that getComboKeysPressSwitch reads in onResume, then
        // reports the new state as "1" or "0" in an analytics event.
        Settings.System.putInt(mContext.getContentResolver(),
                "combo_keys_press_shot_switch", enable ? 1 : 0);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put(FensaBexEventParams.SMART_SHOT_COMBOKEYS.getName(),
                (enable ? "1" : "0"));
        EventReporter.report("A346|10001", paramsMap);
    }

    private void setKeyCaptureByPenSwitch(boolean enable) {
        // Same 1 or 0 encoding that getCaptureByPenSwitch reads back.
        Settings.System.putInt(mContext.getContentResolver(),
                "vivo_capture_by_pen_switch", enable ? 1 : 0);
    }

    /**
     * Selects the list value as the level's string, then picks the summary label by level and
     * config. Example: high config with level 0 shows entries[2], low config with level 0 shows
     * entries[1]. Level 1 shows entries[1] when high and entries[0] when low. Level 2 shows
     * entries[0], and any other level, including -1, shows entries[1].
     */
    private void setResolutionPref() {
        LogUtils2.debug(TAG, "setResolutionPref mVideoLevelHis: " + mVideoLevelHis
                + ", mHighConfig = " + mHighConfig);
        mListPrefResolution.setValue(String.valueOf(mVideoLevelHis));
        switch (mVideoLevelHis) {
            case 0:
                if (mHighConfig) {
                    mListPrefResolution.setSummary(
                            mResolutionEntries[2]);
                } else {
                    mListPrefResolution.setSummary(
                            mResolutionEntries[1]);
                }
                break;
            case 1:
                if (mHighConfig) {
                    mListPrefResolution.setSummary(
                            mResolutionEntries[1]);
                } else {
                    mListPrefResolution.setSummary(
                            mResolutionEntries[0]);
                }
                break;
            case 2:
                mListPrefResolution.setSummary(
                        mResolutionEntries[0]);
                break;
            default:
                mListPrefResolution.setSummary(mResolutionEntries[1]);
                break;
        }
    }

    private void setShareDeleteSwitch() {
        // The switch shows as checked only when the gallery supports auto-delete, its recycle bin
        // is enabled and the stored flag is on. Example: recycle bin disabled but flag stored as
        // true gives an unchecked switch, and the flag is rewritten to false so the two agree.
        isGalleryRecycleOpen = canShow && GalleryRecycleHelper.isRecycleEnabled(mContext);
        LogUtils2.debug(TAG, "isGalleryRecycleOpen:" + isGalleryRecycleOpen);
        boolean isShareAuto = FensaBexUtil.isShareAutoDelete();
        LogUtils2.debug(TAG, "getShareAutoDeleteSwitch():" + isShareAuto);
        mShareAutoDelete.setChecked(isGalleryRecycleOpen && isShareAuto);
        if (!isGalleryRecycleOpen && isShareAuto) {
            LogUtils2.debug(TAG, "Sync status");
            FensaBexUtil.setShareAutoDelete(false);
        }
    }

    /**
     * Sets the summary first, then stores the string, and reports a failure event when the
     * preference write returns false.
     */
    private void setSource(String string, ListPreference pref, CharSequence entry, String key) {
        pref.setSummary(entry);
        if (!FensaBexPrefs.putString2(mContext, key, string)) {
            accessToFFPM(2, "10034_10", "10034_10_1",
                    "SharedPreference write failed");
        }
    }

    /**
     * Reuses one dialog instance across showings. The step listener is registered with the
     * ListenerUtils singleton, which is how the dialog's buttons reach this fragment. Start and
     * cancel leave the switch off, and next ends the switch's waiting state with the inverse of
     * its current check state.
     */
    private void showShareAutoDeleteDialog() {
        if (mShareAutoDeleteDialog == null) {
            mShareAutoDeleteDialog = new AutoDeleteDialog(mContext);
        }
        mShareAutoDeleteDialog.setTitleAndMessage(getString(2131689534),
                getString(2131689605));
        mShareAutoDeleteDialog.setPositiveButtonText(
                getString(2131689715));
        ListenerUtils.getInstance().setShareAutoDialogListener(new StepListener() {
            @Override
            public void onStart() {
                mShareAutoDelete.setChecked(false);
            }

            @Override
            public void cancel() {
                mShareAutoDelete.setChecked(false);
            }

            @Override
            public void next() {
                mShareAutoDelete.stopWaiting(
                        !mShareAutoDelete.isChecked(),
                        1);
            }
        });
        // create() must come before the lookup so the dialog window's views exist. The panel is
        // found through the platform's "parentPanel" id resolved at runtime.
        mShareAutoDeleteDialog.create();
        mIsInMultiWindowMode = mSettingMenuActivity.isInMultiWindowMode();
        int resID = getResources().getIdentifier("parentPanel", "id", "android");
        View contentView = mShareAutoDeleteDialog.getWindow().findViewById(resID);
        if (contentView != null && contentView instanceof LinearLayout) {
            mDialogLayout = (LinearLayout) contentView;
            mDialogLayout.setElevation(0f);
            final ViewGroup.LayoutParams lp = mDialogLayout.getLayoutParams();
            // Assumes the panel's parent supplies margin layout params, since the cast is
            // unchecked.
            mDialogLP = (ViewGroup.MarginLayoutParams) lp;
            // Remember the original margins only once so they can be restored later.
            if (mIsFirstTime) {
                mDialogMarginTop = mDialogLP.topMargin;
                mDialogMarginBottom = mDialogLP.bottomMargin;
                mIsFirstTime = false;
            }
            adjustDialogParameters(mIsInMultiWindowMode);
        }
        mShareAutoDeleteDialog.show();
    }

    /**
     * Shown when the user turns auto-delete on while the gallery recycle bin is off. Every path,
     * including next, leaves the switch unchecked. Next opens the gallery settings, and onResume
     * later re-reads the real state through setShareDeleteSwitch once this dialog is no longer
     * showing.
     */
    private void showStartGalleryRecycleDialog() {
        if (mShareAutoDeleteDialog == null) {
            mShareAutoDeleteDialog = new AutoDeleteDialog(mContext);
        }
        mShareAutoDeleteDialog.setTitleAndMessage(
                getString(2131689534), getString(2131689717));
        mShareAutoDeleteDialog.setPositiveButtonText(getString(2131689718));
        ListenerUtils.getInstance().setShareAutoDialogListener(new StepListener() {
            @Override
            public void onStart() {
                mShareAutoDelete.setChecked(false);
            }

            @Override
            public void cancel() {
                mShareAutoDelete.setChecked(false);
            }

            @Override
            public void next() {
                Intent intent = new Intent();
                intent.setAction(GALLERY_ACTION);
                intent.addCategory(GALLERY_CATEGORY);
                intent.setPackage("com.vivo.gallery");
                // Launched through startActivitySafely with an explicit package, action and
                // category, so only the gallery app can handle it.
                FensaBexUtil.startActivitySafely(mContext, intent, null);
                mShareAutoDelete.setChecked(false);
            }
        });
        mShareAutoDeleteDialog.show();
    }

    /**
     * Runs on the main thread after onResume's worker has loaded the fields, and copies them onto
     * the rows. changeCheckBoxPreference comes last so the enabled states use the freshly loaded
     * permission flag.
     */
    private void updatePreference() {
        LogUtils2.debug(TAG, "updatePreference");
        mEditCover.setChecked(mIsEditCover);
        setResolutionPref();
        setAudioSourcePref(mAudioSourceEntries, mAudioSourceValues, mHistoryAudioSource);
        mCheckBoxPrefTrack.setChecked(mSwitchValueTrack);
        mCheckBoxPrefDndMode.setChecked(mSwitchValueDndMode);
        mSwitchNoStopRecord.setChecked(mSwitchValeNoStop);
        mDetectDynamicRegion.setChecked(mIsDetectDynamicRegion);
        mCheckBoxSystemAudio.setChecked(mSystemVoiceStatus);
        mCheckBoxMicrophoneAudio.setChecked(mMicrophoneStatus);
        mDetectDynamicRegion.setChecked(mDetectDynamicStatus);
        changeCheckBoxPreference();
    }

    /**
     * Registration is exported but restricted by a sender permission, so only senders holding that
     * permission reach the receiver. Nothing is registered when mContext is null.
     */
    private void vivoRegisterReceiver() {
        if (mContext != null) {
            mReceiver = new ScreenRecordReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.start_screen_record");
            mContext.registerReceiver(mReceiver, intentFilter,
                    "com.vivo.smartshot.record_status_change", null,
                    Context.RECEIVER_EXPORTED);
            mHasRegistered = true;
        }
    }

    private void vivoUnRegisterReceiver() {
        // Both checks must pass. Clearing the flag and the receiver makes a second call do
        // nothing.
        if (mReceiver != null) {
            if (mHasRegistered) {
                mContext.unregisterReceiver(mReceiver);
                mHasRegistered = false;
                mReceiver = null;
            }
        }
    }

    /**
     * Uses EventBus's default thread mode, so it runs on the posting thread. onPreferenceChange
     * posts on the main thread and this fragment is registered too, so it also receives its own
     * post. The first value drives the system-audio row and the second the microphone row.
     */
    @Subscribe
    public void changeAudioChecked(BooleanPair param) {
        mCheckBoxSystemAudio.setChecked(param.getFirst(), true);
        mCheckBoxMicrophoneAudio.setChecked(param.getSecond(), true);
    }

    /**
     * Scans the adapter in order and acts on the first row whose key equals the argument. No match
     * does nothing. Because TextUtils.equals treats two nulls as equal, a null key matches the
     * first row that has no key. The edit-cover row gets an extra list call before the common one.
     */
    @SuppressLint({"RestrictedApi"})
    public void hightLight(String key) {
        PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) ((VRecyclerView) getListView()).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Preference preference = adapter.getItem(i);
            if (preference != null && TextUtils.equals(preference.getKey(), key)) {
                if (KEY_OPEN_EDIT_COVER.equals(key)) {
                    ((VRecyclerView) getListView()).q(i, 0);
                }
                ((VRecyclerView) getListView()).k(i);
                return;
            }
        }
    }

    /**
     * Delivered on the main thread, since it touches the list view. A null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void makeHighLight(HighLightEvent highLightEvent) {
        if (highLightEvent != null) {
            hightLight(highLightEvent.getKey());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                try {
                    String highLightKey = intent.getStringExtra(
                            ":settings:fragment_args_key");
                    hightLight(highLightKey);
                } catch (Exception exception) {
                    LogUtils2.error(TAG, "Intent getStringExtra exception: " + exception);
                }
            }
        }
        VToolbar tb = mSettingMenuActivity.getToolbar();
        if (tb != null) {
            if (TalkBackListener.Companion.isTalkBackEnabled()) {
                tb.setTitle(getString(R.string.app_name) + " ");
            }
            tb.setOnTitleClickListener(view -> {
                if (mVRecyclerView != null) {
                    mVRecyclerView.o(true);
                }
            });
        }
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        mContext = getActivity();
        if (mContext == null) {
            LogUtils2.debug(TAG, "mContext = null.");
            return;
        }
        mSettingMenuActivity = (SettingMenuActivity) mContext;
        EventBus.getDefault().register(this);

        // Uses the same flag as SEARCH_INDEX_DATA_PROVIDER, so the screen and the search index
        // describe the same layout.
        if (DeviceConfig2.isThreeFingerGesture) {
            addPreferencesFromResource(2131886087);
        } else {
            addPreferencesFromResource(2131886088);
        }
        initFastScreenShotViews();

        Preference screenshotToLearn = findPreference(KEY_SCREENSHOTS_TO_LEARN);
        if (screenshotToLearn != null) {
            // Returns false, so the default preference click handling still runs after the tips
            // screen is opened and the click is reported.
            screenshotToLearn.setOnPreferenceClickListener(preference -> {
                TipsHelperSdk.getInstance()
                        .jumpToTips(mContext, 1,
                                true);
                HashMap<String, String> paramsMap = new HashMap<>(1);
                paramsMap.put("click", "1");
                EventReporter.report("A346|10052", paramsMap);
                return false;
            });
        }

        Preference recordFunctionDeclaration =
                findPreference(KEY_OF_RECORD_FUNCTION_DECLARATION);
        if (recordFunctionDeclaration != null) {
            recordFunctionDeclaration.setOnPreferenceClickListener(preference -> {
                Intent intent = new Intent(mContext,
                        RecordFunctionDeclarationActivity.class);
                FensaBexUtil.startActivitySafely(mContext, intent, null);
                return false;
            });
        }

        mCheckBoxPrefTrack = (VCheckBoxPreference) findPreference(KEY_OF_OF_RECORD_TRACK);
        removeClickAction(mCheckBoxPrefTrack);

        mListPrefResolution = (ListPreference) findPreference(KEY_OF_RESOLUTION);
        initResolutionConfig();

        mCheckBoxPrefDndMode = (VCheckBoxPreference) findPreference(KEY_OF_DND_MODE);
        removeClickAction(mCheckBoxPrefDndMode);
        mShareAutoDelete = (VCheckBoxPreference) findPreference(KEY_SHARE_AUTO_DELETE);
        removeClickAction(mShareAutoDelete);
        // Taps on the switch go through the wait listener rather than toggling it directly. The
        // requested state is the inverse of the current one. Missing gallery is handled by
        // GalleryAppUtils and logged. Turning on with the recycle bin closed opens the
        // start-recycle dialog, and turning on with it open opens the confirmation dialog. Turning
        // off just unchecks. With TalkBack on, accessibility feedback is interrupted after 100 ms.
        mShareAutoDelete.stopWaiting(false, 1);
        mShareAutoDelete.setOnWaitListener(new VMoveBoolButton.OnWaitListener() {
            @Override
            public void a(VMoveBoolButton vMoveBoolButton) {
                if (!GalleryAppUtils.isInstalled(mContext)) {
                    GalleryAppUtils.onNotInstalled(mContext);
                    LogUtils2.warn(TAG,
                            "Set Gallery recycle open error! Gallery has not been installed.");
                } else {
                    boolean checkBoxValue = !vMoveBoolButton.isChecked();
                    isGalleryRecycleOpen = canShow && GalleryRecycleHelper.isRecycleEnabled(mContext);
                    if (TalkBackListener.Companion.isTalkBackEnabled()) {
                        vMoveBoolButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AccessibilityUtils.interruptAccessibility(vMoveBoolButton);
                            }
                        }, 100);
                    }
                    if (Boolean.valueOf(checkBoxValue) && !isGalleryRecycleOpen) {
                        showStartGalleryRecycleDialog();
                    } else if (Boolean.valueOf(checkBoxValue)) {
                        showShareAutoDeleteDialog();
                    } else {
                        mShareAutoDelete.setChecked(false);
                    }
                }
            }
        });
        // Refreshed on every creation, which also updates the static value other instances see.
        // When unsupported, the switch starts unchecked.
        canShow = GalleryFileUtils.getInstance().isShareAutoDeleteEnabled();
        if (!canShow) {
            mShareAutoDelete.setChecked(false);
        }
        if (DeviceConfig2.isEnabled) {
            // The field still points at the removed row, so later setChecked and setEnabled calls
            // on it are harmless.
            getPreferenceScreen().removePreference(mShareAutoDelete);
        }
        mShareAutoDelete.setOnPreferenceChangeListener(this);

        mEditCover = (VCheckBoxPreference) findPreference("open_edit_cover");
        removeClickAction(mEditCover);
        mEditCover.setOnPreferenceChangeListener(this);

        mDetectDynamicRegion = (VCheckBoxPreference) findPreference(KEY_OF_AUTO_DETECT_DYNAMIC_REGION);
        mCheckBoxSystemAudio = (VCheckBoxPreference) findPreference("key_of_system_voice");
        mCheckBoxSystemAudio.setOnPreferenceChangeListener(this);
        mCheckBoxMicrophoneAudio =
                (VCheckBoxPreference) findPreference("key_of_microphone_voice");
        mCheckBoxMicrophoneAudio.setOnPreferenceChangeListener(this);
        mCheckBoxScreenShotSound =
                (VCheckBoxPreference) findPreference(KEY_SCREEN_SHOT_SOUND);
        mCheckBoxScreenShotSound.setOnPreferenceChangeListener(this);
        mSwitchNoStopRecord = (VCheckBoxPreference) findPreference("key_of_switch_no_stop_record");

        removeClickAction(mDetectDynamicRegion);
        removeClickAction(mCheckBoxSystemAudio);
        removeClickAction(mCheckBoxMicrophoneAudio);
        removeClickAction(mCheckBoxScreenShotSound);
        removeClickAction(mSwitchNoStopRecord);

        mSwitchNoStopRecord.setOnPreferenceChangeListener(this);
        // Removed on every non-foldable device, the same condition under which search excludes
        // this key.
        if (!FensaBexUtil.isFoldable()) {
            getPreferenceScreen().removePreference(mSwitchNoStopRecord);
        }
        mDetectDynamicRegion.setOnPreferenceChangeListener(this);
        mCheckBoxPrefTrack.setOnPreferenceChangeListener(this);
        mCheckBoxPrefDndMode.setOnPreferenceChangeListener(this);
        mListPrefResolution.setOnPreferenceChangeListener(this);
        mCaptureByPenPref.setOnPreferenceChangeListener(this);
        mComboKeysPressPref.setOnPreferenceChangeListener(this);
        // The listener is attached here only when TalkBack is off at creation. A later TalkBack
        // change is handled by onStateChange, which disables the switch or attaches the listener.
        if (!isTalkBackEnable()) {
            mThreeFingersSWipePref.setOnPreferenceChangeListener(this);
        }
        mFloatingWindowPref.setOnPreferenceChangeListener(this);
        // Registered after all rows exist, because the receiver calls changeCheckBoxPreference,
        // which touches them.
        vivoRegisterReceiver();
        FensaBexEventReporter.getInstance(mContext).reportSettingsMain();
    }

    @Override
    @NonNull
    public RecyclerView onCreateRecyclerView(@NonNull LayoutInflater inflater,
                                             @NonNull ViewGroup parent, @Nullable Bundle savedInstanceState) {
        PackageManager packageManager = getActivity().getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)) {
            RecyclerView recyclerView = parent.findViewById(androidx.preference.R.id.recycler_view);
            if (recyclerView != null) {
                return recyclerView;
            }
        }
        VRecyclerView recyclerView = (VRecyclerView) inflater.inflate(2131493027,
                parent, true).findViewById(androidx.preference.R.id.recycler_view);
        recyclerView.setLayoutManager(onCreateLayoutManager());
        recyclerView.setAccessibilityDelegateCompat(new PreferenceRecyclerViewAccessibilityDelegate(recyclerView));
        return recyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        mVRecyclerView = (VRecyclerView) getListView();
        mVRecyclerView.setPadding(0, 0, 0,
                FensaBexUtil.dpToPx(mContext, 46.0F));
        // Shows the toolbar divider once the list is scrolled away from the top.
        mVRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Both arrays are keyed by the adapter position that was first visible when a scroll
            // event arrived. Only positions seen that way are recorded.
            private SparseIntArray childHeights = new SparseIntArray(0);
            private SparseIntArray childTops = new SparseIntArray(0);
            private int lastFirstPosition = 0;

            // Estimates how far the list has scrolled. It sums the recorded heights of the rows
            // above the first visible one and adds how far that row's top sits above the list.
            // Example: heights 100 and 120 at positions 0 and 1, first visible 2 with top -30,
            // gives 220 - (-30) = 250. Unrecorded positions add 0.
            private int getScrollOffset() {
                int offset = 0;
                for (int i = 0; i < lastFirstPosition; ++i) {
                    offset += childHeights.get(i);
                }
                return offset - childTops.get(lastFirstPosition);
            }

            // Returns -1 for any other layout manager. For a staggered grid it takes the first
            // span's position, with -1 passed as the fallback.
            public int getFirstVisiblePosition() {
                RecyclerView.LayoutManager layoutManager = mVRecyclerView.getLayoutManager();
                int firstPosition = -1;
                if (layoutManager instanceof LinearLayoutManager) {
                    firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    int[] firstVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager)
                            .findFirstVisibleItemPositions(null);
                    firstPosition = VCollectionUtils.getItem(firstVisibleItemPositions, 0, -1);
                }
                return firstPosition;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // append overwrites an earlier entry for the same position, so each cache keeps
                // the latest height and top. The divider shows whenever the estimated offset is
                // not zero.
                if (recyclerView.getChildCount() > 0) {
                    lastFirstPosition = getFirstVisiblePosition();
                    View view = recyclerView.getChildAt(0);
                    if (view != null) {
                        childHeights.append(lastFirstPosition, view.getHeight());
                        childTops.append(lastFirstPosition, view.getTop());
                    }
                    if (mSettingMenuActivity.getToolbar() != null) {
                        mSettingMenuActivity.getToolbar().setTitleDividerVisibility(
                                (getScrollOffset() != 0));
                    }
                }
            }
        });
        TalkBackListener.Companion.addListener(this);
        return parent;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        vivoUnRegisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TalkBackListener.Companion.removeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        if (preference == null) {
            return false;
        }
        String key = preference.getKey();
        if (KEY_SHARE_AUTO_DELETE.equals(key)) {
            FensaBexUtil.setShareAutoDelete((Boolean) obj);
        } else if (KEY_OF_OF_RECORD_TRACK.equals(key)) {
            boolean value = (Boolean) obj;
            FensaBexPrefs.putBoolean2(mContext, "Key_Switch_Record_Track", value);
            String paramValue = value ? "1" : "0";
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put(FensaBexEventParams.RECORD_TRACK.getName(), paramValue);
            EventReporter.report("A346|10006", paramsMap);
        } else if (KEY_OF_DND_MODE.equals(key)) {
            boolean value = (Boolean) obj;
            String paramValue = value ? "1" : "0";
            // Unlike the track switch, this write's result is checked, and a failure is reported
            // with type 3.
            boolean isDone = FensaBexPrefs.putBoolean2(mContext, "Key_Switch_Record_DndMode", value);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put(FensaBexEventParams.RECORD_NOT_DISTURB.getName(), paramValue);
            EventReporter.report("A346|10009", paramsMap);
            if (!isDone) {
                accessToFFPM(3, "10034_11", "10034_11_1",
                        "SharedPreference write failed");
            }
        } else if (KEY_OF_RESOLUTION.equals(key)) {
            // The new value is a video level from the entry values, and its index picks the label.
            // Example: value "1" at index 1 sets entries[1] as the summary and stores 1. A value
            // that does not parse as an integer is only logged, and the stored level is left
            // unchanged.
            ListPreference listPref = (ListPreference) preference;
            CharSequence[] entries = listPref.getEntries();
            String newValue = (String) obj;
            int index = listPref.findIndexOfValue(newValue);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put(FensaBexEventParams.RESOLUTION_SETTINGS.getName(), newValue);
            EventReporter.report("A346|10008", paramsMap);
            LogUtils2.warn(TAG, "KEY_OF_RESOLUTION index = " + index + ",entries = " + entries[index] + ", newValue= " + obj);
            listPref.setSummary(entries[index]);
            try {
                if (!FensaBexPrefs.putInt2(mContext, "Key_ListPref_VIDEO_LEVEL",
                        Integer.parseInt((String) obj))) {
                    accessToFFPM(2, "10034_10", "10034_10_1",
                            "SharedPreference write failed");
                }
            } catch (Exception exception) {
                LogUtils2.warn(TAG, " error = " + exception.getMessage());
            }
        } else if (KEY_THREE_FINGERS_SWIPE.equals(key)) {
            // Each of these shortcut switches writes through FensaBexUtil, and a false return is
            // reported as a database write failure.
            if (!FensaBexUtil.setThreeFingerShotSwitch((Boolean) obj)) {
                accessToFFPM(2, "10034_12", "10034_12_3",
                        "Database field write failed");
            }
        } else if (KEY_SCREEN_SHOT_FLOATING_WINDOW.equals(key)) {
            if (!FensaBexUtil.setFloatingWindowSwitch((Boolean) obj)) {
                accessToFFPM(2, "10034_13", "10034_13_3",
                        "Database field write failed");
            }
        } else if (KEY_CAPTURE_BY_PEN.equals(key)) {
            setKeyCaptureByPenSwitch((Boolean) obj);
        } else if (KEY_COMBO_KEYS_PRESS.equals(key)) {
            setComboKeysPressSwitch((Boolean) obj);
        } else if (KEY_SCREEN_SHOT_SOUND.equals(key)) {
            FensaBexUtil.setScreenshotSoundsEnabled((Boolean) obj);
        } else if (KEY_OPEN_EDIT_COVER.equals(key)) {
            // Stores the state, reports switch id "1" with its status, and also sets the
            // first-save flag to true on every change.
            boolean value = (Boolean) obj;
            FensaBexPrefs.putBoolean2(mContext, "key_edit_open_cover", value);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put(FensaBexEventParams.SETTING_SWITCH_NAME.getName(), "1");
            paramsMap.put(FensaBexEventParams.SETTING_SWITCH_STATUS.getName(), value ? "1" : "0");
            EventReporter.report("A346|10067", paramsMap);
            FensaBexPrefs.putBoolean2(mContext, "key_edit_first_save", true);
        } else if (KEY_OF_AUTO_DETECT_DYNAMIC_REGION.equals(key)) {
            // The analytics parameter is set on the shared event-params value before the report is
            // sent, so the report carries the new state.
            boolean value = (Boolean) obj;
            FensaBexPrefs.putBoolean2(mContext,
                    "key_of_auto_detect_dynamic_region", value);
            FensaBexEventParams.DYNAMIC_POSITION_CLICK.setValue(
                    (value ? BaseParamValue.BoolFlag.TRUE :
                            BaseParamValue.BoolFlag.FALSE).getValue());
            FensaBexEventReporter.getInstance(mContext.getApplicationContext())
                    .reportDynamicPositionClick();
        } else if ("key_of_switch_no_stop_record".equals(key)) {
            FensaBexPrefs.putBoolean2(mContext, "key_of_switch_no_stop_record",
                    (Boolean) obj);
        } else if (TextUtils.equals("key_of_system_voice", key)) {
            // The new system-audio state comes from the change. The microphone state is re-derived
            // from the stored audio source, and the two are combined into one stored source.
            // During a recording or scrolling capture the change is applied live. The BooleanPair
            // post makes changeAudioChecked re-sync both rows.
            mSystemVoiceStatus = (Boolean) obj;
            mHistoryAudioSource = AudioDialogUtils.getAudioSource(mContext);
            mMicrophoneStatus = AudioDialogUtils.isMicVoiceOn(mHistoryAudioSource);
            FensaBexPrefs.putString2(mContext, "Key_ListPref_AudioSource",
                    AudioDialogUtils.toAudioSource(mSystemVoiceStatus, mMicrophoneStatus) + "");
            boolean isRecording = FensaBexApp.getInstance().isOnRecording() ||
                    DeviceConfig2.isScrolling;
            if (isRecording) {
                AudioDialogUtils.updateRecordingAudio(mMicrophoneStatus, mSystemVoiceStatus, mContext,
                        (Boolean) obj);
            }
            AudioDialogUtils.reportAudioSource(mSystemVoiceStatus, mMicrophoneStatus, "1");
            EventBus.getDefault().post(new BooleanPair(mSystemVoiceStatus, mMicrophoneStatus));
        } else if (TextUtils.equals("key_of_microphone_voice", key)) {
            boolean isMicrophoneVoice = (Boolean) obj;
            // Without record-audio permission, turning the microphone on is refused: the row is
            // unchecked, a toast is shown, and false keeps the framework from storing the value.
            // Turning it off is always allowed.
            if ((!mIsMicrophoneEnabled) && isMicrophoneVoice) {
                mCheckBoxMicrophoneAudio.setChecked(false);
                ToastUtils.show(mContext, mContext.getString(2131689756));
                return false;
            }
            // The sensor id is needed only if a recording is running, where it is used to check
            // sensor privacy and, when that blocks this package's microphone, to show the
            // sensor-use dialog before audio is updated.
            int windowType = WindowFlagUtils.getMicrophoneSensorId();
            mMicrophoneStatus = isMicrophoneVoice;
            mHistoryAudioSource = AudioDialogUtils.getAudioSource(mContext);
            mSystemVoiceStatus = AudioDialogUtils.isSystemVoiceOn(mHistoryAudioSource);
            FensaBexPrefs.putString2(mContext, "Key_ListPref_AudioSource",
                    AudioDialogUtils.toAudioSource(mSystemVoiceStatus, mMicrophoneStatus) + "");
            boolean isRecording = FensaBexApp.getInstance().isOnRecording() ||
                    DeviceConfig2.isScrolling;
            if (isRecording) {
                if (isMicrophoneVoice && WindowFlagUtils.isSensorPrivacyEnabled(windowType, "com.vivo.smartshot")) {
                    WindowFlagUtils.showSensorUseDialog(windowType, mContext);
                }
                AudioDialogUtils.updateRecordingAudio(mMicrophoneStatus, mSystemVoiceStatus,
                        mContext, isMicrophoneVoice);
            }
            AudioDialogUtils.reportAudioSource(mSystemVoiceStatus, mMicrophoneStatus, "1");
            EventBus.getDefault().post(new BooleanPair(mSystemVoiceStatus, mMicrophoneStatus));
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils2.debug(TAG, "onResume: ");
        mFloatingWindowPref.setChecked(FensaBexUtil.isFloatingWindowEnabled());
        if (mShareAutoDeleteDialog == null) {
            setShareDeleteSwitch();
        } else if (!mShareAutoDeleteDialog.isShowing()) {
            setShareDeleteSwitch();
            mShareAutoDeleteDialog = null;
        } else {
            LogUtils2.debug(TAG, "mShareAutoDeleteDialog is showing ");
        }
        mCaptureByPenPref.setChecked(getCaptureByPenSwitch());
        mComboKeysPressPref.setChecked(getComboKeysPressSwitch());
        boolean soundEnabled = FensaBexUtil.isScreenshotSoundEnabled();
        mCheckBoxScreenShotSound.setChecked(soundEnabled);
        // TalkBack forces the three-finger row off and disabled here, as in
        // changeCheckBoxPreference and onStateChange.
        if (isTalkBackEnable()) {
            mThreeFingersSWipePref.setChecked(false);
            mThreeFingersSWipePref.setEnabled(false);
        } else {
            mThreeFingersSWipePref.setChecked(FensaBexUtil.isSmartKeyShotEnabled());
        }

        // Load stored settings off the main thread, then refresh the preferences on it.
        ThreadPoolUtils.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Both the new video level and the older resolution string are read so the
                // migration below can run.
                mVideoLevelHis = FensaBexPrefs.getInt2(mContext,
                        "Key_ListPref_VIDEO_LEVEL", -1);
                String historyResValue = FensaBexPrefs.getString2(
                        mContext, "Key_ListPref_Resolution", "");
                LogUtils2.debug(TAG, "onResume getFixedThreadPool mHighConfig:" + mHighConfig +
                        " ,mVideoLevelHis = " + mVideoLevelHis + ", historyResValue = " +
                        historyResValue);

                // Migrate the older resolution setting to a video level.
                if (mVideoLevelHis == -1) {
                    if (!historyResValue.isEmpty()) {
                        int index = Arrays.asList(mResolutionValues).indexOf(historyResValue);
                        String[] resolutionValuesHigh = mContext.getResources()
                                .getStringArray(mHighConfig ?
                                        2130903043 :
                                        2130903044);
                        LogUtils2
                                .debug(TAG, "onResume getFixedThreadPool " +
                                        "FensaBexUtil.isPadFor1600():" +
                                        FensaBexUtil.isSpecialDevice());
                        if (FensaBexUtil.isSpecialDevice()) {
                            if (mHighConfig) {
                                if (!historyResValue.equals("720")) {
                                    if (!historyResValue.equals("1600")) {
                                        mVideoLevelHis = 1;
                                    } else {
                                        mVideoLevelHis = 2;
                                    }
                                } else {
                                    mVideoLevelHis = 0;
                                }
                            } else {
                                if (!historyResValue.equals("720")) {
                                    mVideoLevelHis = 2;
                                } else {
                                    mVideoLevelHis = 0;
                                }
                            }
                        } else if (index == -1) {
                            if (mHighConfig) {
                                mVideoLevelHis = 1;
                            } else {
                                mVideoLevelHis = 2;
                            }
                        } else {
                            try {
                                mVideoLevelHis = Integer.parseInt(resolutionValuesHigh[index]);
                            } catch (Exception e) {
                                if (mHighConfig) {
                                    mVideoLevelHis = 1;
                                } else {
                                    mVideoLevelHis = 2;
                                }
                                LogUtils2.error(TAG,
                                        "onResume  exception is  = " + e.getMessage());
                            }
                        }
                        LogUtils2.debug(TAG, "onResume  index = " + index +
                                ", mVideoLevelHis = " + mVideoLevelHis);
                    } else {
                        // The migrated level lives only in this field; it is stored when the user
                        // next picks a resolution in onPreferenceChange.
                        mVideoLevelHis = 1;
                    }
                }

                mAudioSourceEntries = mContext.getResources()
                        .getStringArray(2130903051);
                mAudioSourceValues = mContext.getResources()
                        .getStringArray(2130903052);
                // Stored defaults: track on, do-not-disturb off, no-stop off, edit cover off,
                // dynamic region on. Both audio states are derived from the one stored audio
                // source.
                mSwitchValueTrack = FensaBexPrefs.getBoolean2(mContext,
                        "Key_Switch_Record_Track", true);
                mSwitchValueDndMode = FensaBexPrefs.getBoolean2(mContext,
                        "Key_Switch_Record_DndMode", false);
                mSwitchValeNoStop = FensaBexPrefs.getBoolean2(mContext,
                        "key_of_switch_no_stop_record", false);
                mIsEditCover = FensaBexPrefs.getBoolean2(mContext,
                        "key_edit_open_cover", false);
                mIsDetectDynamicRegion = FensaBexPrefs.getBoolean2(
                        mContext, "key_of_auto_detect_dynamic_region", true);
                mHistoryAudioSource = AudioDialogUtils.getAudioSource(mContext);
                mSystemVoiceStatus = AudioDialogUtils.isSystemVoiceOn(mHistoryAudioSource);
                mMicrophoneStatus = AudioDialogUtils.isMicVoiceOn(mHistoryAudioSource);
                mDetectDynamicStatus = FensaBexPrefs.getBoolean2(
                        mContext, "key_of_auto_detect_dynamic_region",
                        true);
                // The record permission gates turning the microphone on, and the screenshot
                // permission gates enabling most rows in changeCheckBoxPreference.
                mIsMicrophoneEnabled = PermissionChecker.hasRecordAudioPermission(mContext);
                mIsScreenShotEnabled = PermissionChecker.isScreenShotDeclarePower(mContext);
                // Fields are written on the worker thread, and every row change is deferred to the
                // handler's thread, because preference views may only be touched there.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePreference();
                    }
                });
            }
        });
    }

    @Override
    public void onStateChange(boolean txt) {
        if (txt) {
            mThreeFingersSWipePref.setEnabled(false);
            mHandler.postDelayed(() -> mThreeFingersSWipePref.setChecked(false), 50);
        } else {
            mThreeFingersSWipePref.setEnabled(mIsScreenShotEnabled);
            mThreeFingersSWipePref.setChecked(FensaBexUtil.isSmartKeyShotEnabled());
            mThreeFingersSWipePref.setOnPreferenceChangeListener(this);
        }
    }

    /**
     * Registered with no handler, so onReceive runs on the main thread and may touch rows
     * directly. Only the start-recording action is acted on, and it locks the recording rows
     * through changeCheckBoxPreference.
     */
    private class ScreenRecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if ("android.intent.action.start_screen_record".equals(intent.getAction())) {
                changeCheckBoxPreference();
            }
        }
    }
}
