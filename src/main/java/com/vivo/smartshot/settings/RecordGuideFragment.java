/*
 * Builds the recording options list inside RecordGuideActivity and keeps its enabled and checked
 * states in step with recording state. onCreatePreferences inflates the options, binds this
 * fragment as change listener, and registers a broadcast receiver and an EventBus subscription.
 * onActivityCreated takes over the activity's toolbar and start button. onResume reads the saved
 * values on a pool thread and posts updatePreference back to the main thread. User changes go
 * through onPreferenceChange into FensaBexPrefs. Listeners are dropped once, from the start button
 * or onDestroy, as guarded by the unregistered flag.
 */
package com.vivo.smartshot.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torviria.core.utils.VCollectionUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.smartshot.R;
import com.vivo.smartshot.base.BaseFunction;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.ui.VivoListPreference;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.PermissionChecker;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.ThreadPoolUtils;
import com.vivo.smartshot.utils.ToastUtils;
import com.vivo.vdc.FensaBexEventParams;

import app.analytics.EventReporter;
import audio.AudioDialogUtils;
import app.config.DeviceConfig2;
import app.recorder2.BooleanPair;
import app.recorder2.RecordingSession;
import app.shot.factory.ModeFactory;
import floatwindow.WindowFlagUtils;
import org.greenrobot.eventbus.Subscribe;
import prefs.FensaBexPrefs;

import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Recording settings list for the record guide. It only works inside RecordGuideActivity. It loads
 * saved settings off the main thread, then writes user changes to FensaBexPrefs and reports them.
 */
public class RecordGuideFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener{
    private static final String TAG = "RecordGuideFragment";
    /**
     * Replaced by the application context in onCreatePreferences; every prefs, permission and
     * receiver call uses it.
     */
    private Context context;
    /**
     * Lets unregisterListeners run only once, although both the start click and onDestroy call it.
     */
    private boolean unregistered;

    private VRecyclerView recyclerView;

    /**
     * Found by key in onCreatePreferences. changeCheckBoxPreference and the event handlers use
     * them later.
     */
    private CheckBoxPreference trackPreference, dndPreference, systemVoicePreference, microphonePreference;
    /**
     * On non-foldables this preference is removed from the screen, but the field still holds it,
     * so enable and check calls on it still work.
     */
    private CheckBoxPreference noStopPreference;
    private VivoListPreference resolutionPreference;
    /**
     * resolutionEntries are display labels. resolutionValues are resolution strings, used only by
     * onResume to map an older saved resolution to a level.
     */
    private String[] resolutionValues, resolutionEntries;

    /**
     * Set only when the host is RecordGuideActivity; supplies the toolbar and the start button,
     * and is finished on navigation or start.
     */
    private RecordGuideActivity recordActivity;
    /**
     * Snapshot of saved settings. It is written by the pool thread in onResume and read on the
     * main thread by updatePreference after the post; the audio change handlers also update it.
     */
    private String audioSource;
    private boolean systemVoiceOn, micVoiceOn;
    private boolean trackEnabled, dndEnabled;
    private boolean noStopEnabled;
    /**
     * -1 means no saved level; onResume then derives one from the older resolution string.
     */
    private int videoLevel = -1;
    /**
     * Selects which of the two resolution array sets is used; set by initResolutionConfig.
     */
    private boolean highConfig = false;

    /**
     * Bound to the looper of the thread that creates the fragment; background work posts its UI
     * updates through it.
     */
    private final Handler mainHandler = new Handler();

    /**
     * The activity's button, fetched in onActivityCreated and null before then, which
     * updateStartRecordBtn checks.
     */
    private VButton startButton;

    /**
     * Replaces the navigation handler that initTitleBarView installed; both end by finishing the
     * activity.
     */
    private void onNavigationClick(View v) {

        recordActivity.finish();
    }

    /**
     * Recomputes enabled states when the start-screen-record broadcast arrives.
     */
    private class ScreenRecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.start_screen_record".equals(intent.getAction())) {
                changeCheckBoxPreference();
            }
        }
    }

    private ScreenRecordReceiver screenReceiver;

    /**
     * Options are enabled only when screenshot power is declared and no recording runs. Track, DND
     * and no-stop also need DeviceConfig2.isScrolling to be false, while resolution and the start
     * button ignore it. E.g. declared, not recording, scrolling: resolution and the button are
     * enabled, the three checkboxes are disabled. The two audio boxes are not touched here.
     */
    private void changeCheckBoxPreference() {
        boolean isOnRecording = FensaBexApp.getInstance().isOnRecording();
        boolean isScreenShotDeclarePower = PermissionChecker.isScreenShotDeclarePower(context);

        trackPreference
                .setEnabled(isScreenShotDeclarePower && (!isOnRecording) && !DeviceConfig2.isScrolling);
        dndPreference
                .setEnabled(isScreenShotDeclarePower && (!isOnRecording) && !DeviceConfig2.isScrolling);
        noStopPreference
               .setEnabled(isScreenShotDeclarePower && (!isOnRecording) && !DeviceConfig2.isScrolling);

        resolutionPreference.setEnabled(isScreenShotDeclarePower && (!isOnRecording));
        startButton.setEnabled(isScreenShotDeclarePower && (!isOnRecording));
    }

    /**
     * Picks one array set by highConfig. The labels become the list entries and the level strings
     * become its entry values, so a selection yields a level string. resolutionValues keeps the
     * resolution strings for onResume. This must run after resolutionPreference is found.
     */
    private void initResolutionConfig() {
        highConfig = FensaBexUtil.isHighResDevice(context);
        resolutionEntries =
                context.getResources()
                        .getStringArray(
                                highConfig ? R.array.pref_video_res_3_entries : R.array.pref_video_res_3_2_entries);
        resolutionValues =
                context.getResources()
                        .getStringArray(
                                highConfig
                                        ? R.array.pref_video_res_entry_values_3
                                        : R.array.pref_video_res_entry_values_3_2);

        // These level strings are what the list stores and what onPreferenceChange parses into
        // Key_ListPref_VIDEO_LEVEL.
        String[] videoResValues =
                context.getResources()
                        .getStringArray(
                                highConfig
                                        ? R.array.pref_video_res_level_values_3
                                        : R.array.pref_video_res_level_values_3_2);

        ((ListPreference) resolutionPreference).setEntries(resolutionEntries);
        ((ListPreference) resolutionPreference).setEntryValues(videoResValues);
    }

    /**
     * Selects the stored level and sets the summary label by hand. Level 2 shows entry 0. On
     * high-res devices level 1 shows entry 1 and level 0 shows entry 2; otherwise level 1 shows
     * entry 0 and level 0 shows entry 1. Any other level shows entry 1. E.g. high config at level
     * 0 shows resolutionEntries[2].
     */
    private void setResolutionPref() {
        ((ListPreference) resolutionPreference).setValue(String.valueOf(videoLevel));
        switch (videoLevel) {
            case 0:
                if (highConfig) {
                    ((ListPreference) resolutionPreference).setSummary(resolutionEntries[2]);
                } else {
                    ((ListPreference) resolutionPreference).setSummary(resolutionEntries[1]);
                }
                break;
            case 1:
                if (highConfig) {
                    ((ListPreference) resolutionPreference).setSummary(resolutionEntries[1]);
                } else {
                    ((ListPreference) resolutionPreference).setSummary(resolutionEntries[0]);
                }
                break;

            case 2:
                ((ListPreference) resolutionPreference).setSummary(resolutionEntries[0]);
                break;

            default:
                ((ListPreference) resolutionPreference).setSummary(resolutionEntries[1]);
                break;
        }
    }

    /**
     * Runs on the main thread after onResume's background read: it pushes the snapshot into the
     * widgets, then recomputes enabled states. The system voice box is derived again from
     * audioSource, not taken from systemVoiceOn.
     */
    private void updatePreference() {
        setResolutionPref();
        boolean systemAudioSource = AudioDialogUtils.isSystemVoiceOn(audioSource);
        systemVoicePreference.setChecked(systemAudioSource);
        microphonePreference.setChecked(micVoiceOn);
        trackPreference.setChecked(trackEnabled);
        dndPreference.setChecked(dndEnabled);
        noStopPreference.setChecked(noStopEnabled);

        changeCheckBoxPreference();
    }

    /**
     * Registers with a sender permission and RECEIVER_EXPORTED, so only senders holding that
     * permission can deliver the action; unregisterReceiver removes it.
     */
    private void vivoRegisterReceiver() {
        if (context != null) {
            screenReceiver = new ScreenRecordReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.start_screen_record");
            context.registerReceiver(
                    screenReceiver, intentFilter, "com.vivo.smartshot.record_status_change", null, Context.RECEIVER_EXPORTED);
        }
    }

    /**
     * Each early return leaves the options unbuilt. Otherwise the receiver and EventBus are
     * registered first, an exposure event is reported, and then the XML is inflated and every
     * option is found by key and wired.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        context = getActivity();
        if (context == null) {
            LogUtils2.debug(TAG, "mContext = null.");
            return;
        } else {
            LogUtils2.debug(TAG, "onCreatePreferences");
        }
        unregistered = false;
        // From here on the application context replaces the activity for all prefs, permission and
        // receiver calls.
        context = getActivity().getApplicationContext();
        if (context == null) {
            LogUtils2.info(TAG, "mContext is null.");
            return;
        }

        if (getActivity() instanceof RecordGuideActivity) {
            recordActivity = (RecordGuideActivity) getActivity();
        } else {
            LogUtils2.info(TAG, "mRecordGuideActivity is null.");
            return;
        }

        vivoRegisterReceiver();
        // Subscribes the @Subscribe methods below; unregisterListeners is the matching call.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        HashMap<String, String> map = new HashMap<>();
        map.put(FensaBexEventParams.EXPOSURE.getName(), FensaBexEventParams.EXPOSURE.getValue());
        // Reported once each time the options are built.
        EventReporter.report("A346|10045", map);

        addPreferencesFromResource(R.xml.recording_guide_settings);

        final Preference recordFunctionPreference = findPreference("record_function_declaration");
        if (recordFunctionPreference != null) {
            // Opens the declaration screen; returning false reports the click as not handled.
            recordFunctionPreference.setOnPreferenceClickListener(preference -> {
                LogUtils2.info(TAG, "preference is null.");
                Intent intent = new Intent(recordActivity, RecordFunctionDeclarationActivity.class);
                FensaBexUtil.startActivitySafely(recordActivity, intent, null);
                return false;
            });
        }

        resolutionPreference = (VivoListPreference) findPreference("key_of_resolution");
        initResolutionConfig();

        trackPreference = (CheckBoxPreference) findPreference("key_of_record_track");

        dndPreference = (CheckBoxPreference) findPreference("key_of_dnd_mode");

        systemVoicePreference = (CheckBoxPreference) findPreference("key_of_system_voice");
        systemVoicePreference.setOnPreferenceChangeListener(RecordGuideFragment.this);

        microphonePreference = (CheckBoxPreference) findPreference("key_of_microphone_voice");
        microphonePreference.setOnPreferenceChangeListener(RecordGuideFragment.this);

        noStopPreference = (CheckBoxPreference) findPreference("key_of_switch_no_stop_record");
        noStopPreference.setOnPreferenceChangeListener(RecordGuideFragment.this);
        // The no-stop option is shown only on foldables; elsewhere it is removed from the screen.
        if (!FensaBexUtil.isFoldable()) {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            preferenceScreen.removePreference(noStopPreference);
        }

        trackPreference.setOnPreferenceChangeListener(RecordGuideFragment.this);

        dndPreference.setOnPreferenceChangeListener(RecordGuideFragment.this);

        resolutionPreference.setOnPreferenceChangeListener(RecordGuideFragment.this);

    }

    /**
     * Runs after onCreatePreferences, so recordActivity is set. The toolbar title set by the
     * activity is overridden here, and navigation now goes to onNavigationClick.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final VToolbar toolbar = recordActivity.getToolbar();
        toolbar.setTitle(getString(R.string.settings_record_label));
        toolbar.setNavigationIcon(3859);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        toolbar.setOnTitleClickListener(view -> recyclerView.o(true));

        startButton = recordActivity.getStartButton();
        // Saves the first-entry flags, drops listeners, closes the guide, then starts recording
        // through a pool thread and a post back to the main thread.
        startButton.setOnClickListener(new View.OnClickListener() {
            // Time of the last accepted click; 0 means there has been none yet.
            private long lastClick = 0;

            @Override
            public void onClick(View v) {
                long currentTime = SystemClock.elapsedRealtime();
                // ignore repeated clicks within 500 ms
                if (lastClick != 0) {
                    // E.g. clicks at 1000 ms and 1300 ms: the second gives 300, below 500, and is
                    // dropped.
                    long timeDiff = currentTime - lastClick;
                    if (timeDiff < 500) {
                        return;
                    }
                }
                lastClick = currentTime;
                LogUtils2.debug(TAG, "========start record click");
                // Only on the very first press is the audio tips flag set; after that
                // key_first_enter_record stays true.
                boolean isEnterRecord = FensaBexPrefs.getBoolean2(context, "key_first_enter_record", false);
                if (!isEnterRecord) {
                    FensaBexPrefs.putBoolean2(context, "key_of_is_audio_tips_show", true);
                }
                FensaBexPrefs.putBoolean2(context, "key_first_enter_record", true);
                // Unregistering before finish means no event or broadcast reaches this fragment
                // while the activity closes.
                unregisterListeners();
                recordActivity.finish();
                // The pool thread waits 100 ms, then posts startRecord back to mainHandler.
                ThreadPoolUtils.getFixedThreadPool().execute(this::sleepAndPost);
            }

            private void sleepAndPost() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged, and startRecord is still posted.
                    LogUtils2.error(TAG, "InterruptedException: " + e);
                }
                mainHandler.post(this::startRecord);
            }

            // Builds the full-screen recorder of the record mode and switches it on with the
            // application context, after the activity has been asked to finish.
            private void startRecord() {
                ModeFactory.createMode("RECORD").
                        createRecorder(BaseFunction.FULL_SCREEN_RECORD)
                        .onStateChanged(context, true);

            }
        });
    }

    /**
     * Adds a scroll listener to the default list that shows the toolbar title divider while the
     * list is scrolled away from its top.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = super.onCreateView(inflater, container, savedInstanceState);

        recyclerView = (VRecyclerView) getListView();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Height and top of the first visible child, keyed by adapter position, recorded as
            // each position becomes first while scrolling.
            private SparseIntArray heights = new SparseIntArray(0);
            private SparseIntArray tops = new SparseIntArray(0);
            private int firstPosition = 0;

            // Adds up the recorded heights of the rows above firstPosition and subtracts the first
            // row's top. E.g. rows 0 and 1 at 120px each, row 2 first at top -30: 240 - (-30) =
            // 270. Rows never recorded count as 0.
            private int computeScrollOffset() {
                int h = 0;
                for (int i = 0; i < firstPosition; i++) {
                    h += heights.get(i);
                }
                return h - tops.get(firstPosition);
            }

            // Handles linear and staggered layouts; for staggered it asks VCollectionUtils.getItem
            // for index 0 of the span positions with -1 as fallback. Any other layout manager
            // gives -1.
            public int getFirstVisiblePosition() {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    return VCollectionUtils.getItem(
                            ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null),
                            0,
                            -1);
                }
                return -1;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Acts only when rows are laid out; child 0 is the first attached view.
                if (recyclerView.getChildCount() > 0) {
                    // 获取第一个view
                    firstPosition = getFirstVisiblePosition();
                    View firstView = recyclerView.getChildAt(0);
                    if (firstView != null) {
                        // 获取第一个view的高度和当前位置
                        heights.append(firstPosition, firstView.getHeight());
                        tops.append(firstPosition, firstView.getTop());
                    }
                    if (recordActivity.getToolbar() != null) {
                        // 列表有滚动偏移时显示 Divider
                        recordActivity.getToolbar().setTitleDividerVisibility(computeScrollOffset() != 0);
                    }
                }

            }

        });
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reads the saved settings again off the main thread, so the widgets show
        // prefs that were changed elsewhere.
        ThreadPoolUtils.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                videoLevel = FensaBexPrefs.getInt2(context, "Key_ListPref_VIDEO_LEVEL", -1);
                String resolution = FensaBexPrefs.getString2(context, "Key_ListPref_Resolution", "");
                // With no saved level, a level is derived from the older resolution string; with
                // neither saved, the level is 1.
                if (videoLevel == -1) {
                    if (!resolution.isEmpty()) {
                        int index = Arrays.asList(resolutionValues).indexOf(resolution);
                        String[] videoResValues =
                                context
                                        .getResources()
                                        .getStringArray(
                                                highConfig
                                                        ? R.array.pref_video_res_level_values_3
                                                        : R.array.pref_video_res_level_values_3_2);
                        // On special devices the string is matched directly. High config maps 720,
                        // 1080 and 1600 to 0, 1 and 2, and anything else to 1. Otherwise 720 maps
                        // to 0 and anything else, 1080 included, maps to 2.
                        if (FensaBexUtil.isSpecialDevice()) {
                            if (highConfig) {
                                switch (resolution) {
                                    case "720":
                                        videoLevel = 0;
                                        break;
                                    case "1080":
                                        videoLevel = 1;
                                        break;
                                    case "1600":
                                        videoLevel = 2;
                                        break;

                                    default:
                                        videoLevel = 1;
                                        break;
                                }
                            } else {
                                switch (resolution) {
                                    case "720":
                                        videoLevel = 0;
                                        break;
                                    case "1080":
                                        videoLevel = 2;
                                        break;

                                    default:
                                        videoLevel = 2;
                                        break;
                                }
                            }
                        } else {
                            // Elsewhere the string is looked up in resolutionValues and the level
                            // string at the same index is parsed. E.g. if it sits at index 1 and
                            // the level array holds "1" there, the level is 1. A string that is
                            // not found, or a level that does not parse, falls back to 1 on high
                            // config and 2 otherwise.
                            if (index == -1) {
                                if (highConfig) {
                                    videoLevel = 1;
                                } else {
                                    videoLevel = 2;
                                }
                            } else {
                                try {
                                    videoLevel = Integer.parseInt(videoResValues[index]);
                                } catch (Exception e) {
                                    if (highConfig) {
                                        videoLevel = 1;
                                    } else {
                                        videoLevel = 2;
                                    }
                                    LogUtils2.error(TAG, "onResume  exception is  = " + e.getMessage());
                                }
                            }
                        }
                    } else {
                        videoLevel = 1;
                    }
                }

                LogUtils2.debug(TAG, "onResume getFixedThreadPool " + "mHighConfig:" + highConfig + " ," + "mVideoLevelHis = " + videoLevel);

                // Defaults when never saved: track on, DND off, no-stop off.
                trackEnabled = FensaBexPrefs.getBoolean2(context, "Key_Switch_Record_Track", true);
                dndEnabled = FensaBexPrefs.getBoolean2(context, "Key_Switch_Record_DndMode", false);
                noStopEnabled = FensaBexPrefs.getBoolean2(context, "key_of_switch_no_stop_record", false);

                audioSource = AudioDialogUtils.getAudioSource(context);
                systemVoiceOn = AudioDialogUtils.isSystemVoiceOn(audioSource);
                micVoiceOn = AudioDialogUtils.isMicVoiceOn(audioSource);
                // Widget updates must run on the main thread; updatePreference reads the fields
                // written above.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePreference();
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread for every RecordingSession event. Prepared locks track, DND, no-stop
     * and resolution. Finished or stopped enables all six options when screenshot power is
     * declared, without checking DeviceConfig2.isScrolling. Other states change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateScreenRecordingSettings(RecordingSession event) {
        LogUtils2.debug(TAG, "event: " + event.toString());

        switch (event.getState()) {
            case RECORDING_PREPARED: {
                trackPreference.setEnabled(false);
                dndPreference.setEnabled(false);
                noStopPreference.setEnabled(false);
                resolutionPreference.setEnabled(false);
                break;
            }
            case RECORDING_FINISHED:
            case RECORDING_STOPPED: {
                boolean isScreenShotDeclarePower = PermissionChecker.isScreenShotDeclarePower(context);
                boolean isHavePermission = PermissionChecker.hasRecordAudioPermission(context);
                trackPreference.setEnabled(isScreenShotDeclarePower);
                dndPreference.setEnabled(isScreenShotDeclarePower);
                noStopPreference.setEnabled(isScreenShotDeclarePower);
                microphonePreference.setEnabled(isScreenShotDeclarePower);
                systemVoicePreference.setEnabled(isScreenShotDeclarePower);
                resolutionPreference.setEnabled(isScreenShotDeclarePower);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateStartRecordBtn(RecordingSession event) {
        boolean isRecordSwitchOn = FensaBexApp.getInstance().isOnRecording();
        boolean isScreenShotDeclarePower = PermissionChecker.isScreenShotDeclarePower(context);
        if (startButton != null) {
            startButton.setEnabled(isScreenShotDeclarePower && (!isRecordSwitchOn));
        }
    }

    @Subscribe
    public void changeAudioChecked(BooleanPair audio) {
        systemVoicePreference.setChecked(audio.getFirst());
        microphonePreference.setChecked(audio.getSecond());
    }

    /**
     * Called from the start button and from onDestroy; the flag makes the later call return early.
     */
    private void unregisterListeners() {
        if (unregistered) {
            return;
        }
        LogUtils2.debug(TAG, "unregister");
        unregistered = true;
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        if (context != null) {
            context.unregisterReceiver(screenReceiver);
        }
    }

    /**
     * Closes any open resolution dialog, then releases listeners unless the start button already
     * did.
     */
    @Override
    public void onDestroy() {
        LogUtils2.debug(TAG, "onDestroy");
        if (resolutionPreference != null) {
            resolutionPreference.dismissDialog();
        }
        unregisterListeners();
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        LogUtils2.debug(TAG, "=====onPreferenceChange");
        if (preference == null) {
            return false;
        }
        final String KEY = preference.getKey();
        if ("key_of_record_track".equals(KEY)) {
            FensaBexPrefs.putBoolean2(context, "Key_Switch_Record_Track", (Boolean) newValue);
            HashMap<String, String> map = new HashMap<>();
            // The boolean is reported as "1" or "0".
            map.put(FensaBexEventParams.RECORD_TRACK.getName(), ((boolean) newValue) ? "1" : "0");
            EventReporter.report("A346|10006", map);
        } else if ("key_of_dnd_mode".equals(KEY)) {
            FensaBexPrefs.putBoolean2(context, "Key_Switch_Record_DndMode", (Boolean) newValue);
            HashMap<String, String> map2 = new HashMap<>();
            map2.put(FensaBexEventParams.RECORD_NOT_DISTURB.getName(), ((boolean) newValue) ? "1" : "0");
            EventReporter.report("A346|10009", map2);
        } else if ("key_of_resolution".equals(KEY)){
            final VivoListPreference resolution = (VivoListPreference) preference;
            CharSequence[] entries = resolution.getEntries();
            // Finds the chosen level string among the entry values, so the summary shows the
            // matching label.
            int index= resolution.findIndexOfValue((String) newValue);
            HashMap<String, String> map = new HashMap<>();
            map.put(FensaBexEventParams.RESOLUTION_SETTINGS.getName(), (String) newValue);
            EventReporter.report("A346|10008", map);
            LogUtils2.info(TAG, "KEY_OF_RESOLUTION index = " + index + ",entries = " + entries[index] + ", newValue= " + newValue);
            resolution.setSummary(entries[index]);
            try {
                // Writes the same key that onResume reads first; a value that does not parse
                // leaves the stored level unchanged.
                FensaBexPrefs.putInt2(context, "Key_ListPref_VIDEO_LEVEL", Integer.valueOf((String) newValue));
            } catch (Exception e) {
            }
        } else if ("key_of_switch_no_stop_record".equals(KEY)) {
            FensaBexPrefs.putBoolean2(context, "key_of_switch_no_stop_record", (Boolean) newValue);
        } else if (TextUtils.equals("key_of_system_voice", (KEY))) {
            // System voice comes from the click, while the microphone state is read again from the
            // stored audio source; the two combine into the new audio source string.
            systemVoiceOn = (Boolean) newValue;
            audioSource = AudioDialogUtils.getAudioSource(context);
            micVoiceOn = AudioDialogUtils.isMicVoiceOn(audioSource);
            FensaBexPrefs.putString2(context, "Key_ListPref_AudioSource", "" + AudioDialogUtils.toAudioSource(systemVoiceOn, micVoiceOn));
            // The live recording's audio is updated only while a recording runs or
            // DeviceConfig2.isScrolling is set.
            if (FensaBexApp.getInstance().isOnRecording() || DeviceConfig2.isScrolling) {
                AudioDialogUtils.updateRecordingAudio(micVoiceOn, systemVoiceOn, context, (boolean) newValue);
            }
            AudioDialogUtils.reportAudioSource(systemVoiceOn, micVoiceOn, "2");
            // The posted pair reaches changeAudioChecked, which keeps both boxes in step.
            org.greenrobot.eventbus.EventBus.getDefault().post(new BooleanPair(systemVoiceOn, micVoiceOn));
        } else if (TextUtils.equals("key_of_microphone_voice", (KEY))){
            boolean checked = (Boolean) newValue;
            // Turning the microphone on without record-audio permission is refused: the box is
            // forced off, a tip is shown and false keeps the old value. Turning it off needs no
            // permission.
            if (!PermissionChecker.hasRecordAudioPermission(context) && checked) {
                microphonePreference.setChecked(false);
                ToastUtils.show(context, context.getString(R.string.microphone_use_tips));
                return false;
            }
            int sensorId = WindowFlagUtils.getMicrophoneSensorId();
            micVoiceOn = checked;
            audioSource = AudioDialogUtils.getAudioSource(context);
            systemVoiceOn = AudioDialogUtils.isSystemVoiceOn(audioSource);
            FensaBexPrefs.putString2(context, "Key_ListPref_AudioSource", "" + AudioDialogUtils.toAudioSource(systemVoiceOn, micVoiceOn));
            if (FensaBexApp.getInstance().isOnRecording() || DeviceConfig2.isScrolling) {
                // During recording, turning the microphone on while sensor privacy is enabled for
                // this package shows the sensor dialog before the audio update.
                if(checked&&WindowFlagUtils.isSensorPrivacyEnabled(sensorId, "com.vivo.smartshot")){
                    WindowFlagUtils.showSensorUseDialog(sensorId, context);
                }
                AudioDialogUtils.updateRecordingAudio(micVoiceOn, systemVoiceOn, context, (boolean) newValue);
            }
            AudioDialogUtils.reportAudioSource(systemVoiceOn, micVoiceOn, "2");
            org.greenrobot.eventbus.EventBus.getDefault().post(new BooleanPair(systemVoiceOn, micVoiceOn));
        }
        return true;
    }
}
