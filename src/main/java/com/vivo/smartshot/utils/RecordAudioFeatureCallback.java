/*
 * Reacts to audio-feature callbacks carrying record parameters, doing the work on a pool thread
 * rather than the calling one. It resolves the labels of the reported process and sets the shared
 * recording and paused flags from the mode. When capture is active, a dialog switch allows it,
 * this app is recording or awaits restore, and the package at label index 1 has not been seen, it
 * records that package and posts a safety compliance dialog to the main thread. The callback
 * itself always returns null.
 */
package com.vivo.smartshot.utils;

import android.content.Context;
import android.media.AudioFeatures;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import audio.AudioDialogUtils;
import com.vivo.smartshot.manager.SafetyComplianceManager;
import com.vivo.smartshot.ui.FensaBexApp;
import app.config.DeviceConfig2;
import app.screenrecord2.ScreenRecorderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordAudioFeatureCallback extends AudioFeatures.AudioFeatureCallback {
    /**
     * Packages already shown the dialog; the list only grows, so each package triggers it once per
     * callback instance, and access locks on the list because pool threads can run concurrently.
     */
    private final List<String> busyApplicationList = new ArrayList<>();

    private final Context context;

    public RecordAudioFeatureCallback(Context context, String name, Object handler) {
        super(context, name, handler);
        this.context = context;
    }

    @Override
    public String onCallback(String arg0, Object arg1) {
        String onMicrophoneStateKey = String.format("onCallback: arg0:%s  mBusyApplicationList:%s", arg0, busyApplicationList);
        LogUtils2.debug("RecordAudioFeatureCallback", onMicrophoneStateKey);
        HashMap<String, String> map = ScreenRecorderUtils.parseRecordParams(arg0);
        // An empty parse result schedules no work.
        if (!map.isEmpty()) {
            // Created here so the pool thread can post the dialog to the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            ThreadPoolUtils.getFixedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    String strPid = map.get("pid");
                    ArrayList<String> packageLabels = PackageUtils.getProcessLabels(context, strPid);
                    String modeValue = map.get("mode");
                    String debugInformation = String.format(" isAudioDialogShowEnable modeValue = %s,strPid = %s", modeValue, strPid);
                    LogUtils2.debug("RecordAudioFeatureCallback", debugInformation);
                    // 是否需要弹安全合规
                    String dialogPackage = AudioDialogUtils.getDialogPackage(context);
                    boolean isSwitchOpenOrNotExistSp = AudioDialogUtils.isAudioDialogEnabled(dialogPackage);
                    boolean isAudioDialogShowEnable = AudioDialogUtils.isDialogShowEnabled(dialogPackage);
                    // Mode "3" sets isRecording and "2" sets isPaused; any other mode clears both,
                    // which also makes b false.
                    DeviceConfig2.isRecording = TextUtils.equals("3", modeValue);
                    DeviceConfig2.isPaused = TextUtils.equals("2", modeValue);
                    boolean b = (DeviceConfig2.isRecording || DeviceConfig2.isPaused) && (isSwitchOpenOrNotExistSp || isAudioDialogShowEnable);
                    synchronized (busyApplicationList) {
                    // Needs exactly two labels: index 0 is checked against one excluded package
                    // and index 1 is the package name used for deduplication.
                    if (b && packageLabels.size() == 2 && !busyApplicationList.contains(packageLabels.get(1))
                            && !"com.iqoo.engineermode".equals(packageLabels.get(0)) && !"0".equals(modeValue)
                            && (FensaBexApp.getInstance().isOnRecording() || FensaBexApp.getInstance().isNeedRestoreAfterPowerSave())) {
                        String packageName = packageLabels.get(1);
                        if (packageName != null) {
                            busyApplicationList.add(packageName);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    SafetyComplianceManager.getInstance().showSafetyComplianceDialog(context, 3);
                                }
                            });
                        }
                    }
                    }
                }
            });
        }
        return null;
    }
}
