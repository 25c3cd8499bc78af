/*
 * Handles the broadcasts that stop, save or check a screen recording, and brings the recorded file
 * to its final path. onReceive clears the recording do-not-disturb setting and leaves early if
 * RecordManager has already stopped. It then takes one of three paths: the save action validates
 * and renames an existing file on the receiver's thread, the check action does no file work, and
 * any other action stops the recorder on a background executor. Both file paths share
 * renameRecordFile and isVideoValid through mFilePath.
 */
package com.vivo.smartshot.screenrecorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.collect.DataCollectParams;
import com.vivo.collect.DataCollector;
import com.vivo.smartshot.common.RecordConstants;
import com.vivo.smartshot.event.RecordingStateEvent;
import prefs.FensaBexPrefs;
import com.vivo.smartshot.util.BroadcastUtils;
import com.vivo.smartshot.util.DeviceUtils;
import com.vivo.smartshot.utils.MultiWindowManager;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.util.StringUtils;
import com.vivo.smartshot.util.TaskUtils;
import com.vivo.smartshot.screenrecorder.RecordHelper;
import com.vivo.smartshot.screenrecorder.RecordManager;
import com.vivo.smartshot.screenrecorder.RecordingState;
import com.vivo.smartshot.ui.FensaBexApp;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class StopRecordReceiver extends BroadcastReceiver {
    private Context mContext;
    /**
     * Holds the path of the file being handled. It starts as the stored preference value, and
     * renameRecordFile replaces it with the destination path after a successful rename.
     */
    private String mFilePath;
    private boolean mMediaDecodeFail;
    /**
     * Holds the time the async stop began; on the failure path it is overwritten with the
     * milliseconds elapsed since then.
     */
    private long mStartTime;
    private Handler mHandler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            LogUtils2.warn("StopRecordReceiver", "intent is null.");
            return;
        }
        String action = intent.getAction();
        LogUtils2.debug("StopRecordReceiver", " action = " + action);
        if (action == null) {
            return;
        }
        if(action.equals("vivo.action.ACTION_SCREEN_OF_TIME_UP")){
            FensaBexApp.getInstance().onScreenOffTimeUp();
        }
        RecordConstants.lastStopTime = System.currentTimeMillis();
        mContext = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Settings.System.putInt(mContext.getContentResolver(),"screenrecord_dnd", 0);
            }
        }).start();
        RecordManager recordManager = RecordManager.getInstance();
        boolean isStopped = recordManager.isHasStopped();
        LogUtils2.debug("StopRecordReceiver","isHasStopped = " + isStopped );
        // A stop that arrives after the recorder has already stopped only re-broadcasts the
        // success status, and no file handling happens.
        if (isStopped) {
            BroadcastUtils.sendBroadcast(mContext,"vivo.action.RECORD_STATUS", "record_stop_successful");
            return;
        }
        // Every action except save, the check action included, flags the stop request and sets
        // STOPPING before any other check; the save action leaves both alone.
        if (!RecordHelper.getSaveRecordAction().equals(action)) {
            recordManager.setStopRequested(true);
            RecordManager.getInstance().setRecordingState(RecordingState.RECORDING_STOPPING);
        }
        // The path is read here, before the async path clears the preference, so the field still
        // holds the recorded path when the background task uses it.
        mFilePath = FensaBexPrefs.getString(context, "key_screen_record_file_path", "");
        LogUtils2.debug("StopRecordReceiver", "mFilePath = " + mFilePath);
        FensaBexApp app = FensaBexApp.getInstance();
        // With the SD card out, the method returns without touching the file, after the stop state
        // above has already been set.
        if (app.isSDCardOut()) {
            LogUtils2.warn("StopRecordReceiver", "isSDCardOut, can not save screen record file.");
            return;
        }

        mMediaDecodeFail = intent.getBooleanExtra("key.RECORD_DECORD_FAIL", false);

        if (RecordHelper.getSaveRecordAction().equals(action)) {
            if (app.isOnRecording()) {
                LogUtils2.debug("StopRecordReceiver", "isOnRecording");
                return;
            } else if (TextUtils.isEmpty(mFilePath)) {
                RecordHelper.clearRecordState();
                return;
            }

            File f = new File(mFilePath);
            if (!f.exists()) {
                LogUtils2.debug("StopRecordReceiver", "video has not been created yet.");
                RecordHelper.clearRecordState();
                return;
            }

            // An unplayable file is deleted and the stored path is cleared, so a later save
            // broadcast finds an empty path and only clears the record state.
            if (!isVideoValid(mFilePath)) {
                LogUtils2.debug("StopRecordReceiver", "video is not valid");
                f.delete();
                FensaBexPrefs.putString(context, "key_screen_record_file_path", "");
                return;
            }

            // A result of 0 means the file is at its final path and is passed to
            // DeviceUtils.scanFile; -1 means the rename failed, and the source file is deleted.
            int r = renameRecordFile();
            LogUtils2.debug("StopRecordReceiver", "mFilePath is not empty. r = " + r);
            if (r == 0) {
                DeviceUtils.scanFile(mContext, mFilePath);

            } else if (r == -1) {
                File file = new File(mFilePath);
                if (file.exists()) {
                    LogUtils2.debug("StopRecordReceiver", "mFilePath is not empty. delete file ");
                    file.delete();
                }
            }
            EventBus.getDefault().post(new RecordingStateEvent(RecordingState.RECORDING_FINISHED));
        } else if (RecordHelper.getCheckRecordAction().equals(action)) {
            if (app.isOnRecording()) {
                LogUtils2.debug("StopRecordReceiver", "isOnRecording");
                return;
            }
        } else {
            // goAsync keeps the broadcast alive after onReceive returns, and every exit of the
            // runnable below calls pendingResult.finish to release it.
            final PendingResult pendingResult = goAsync();
            mStartTime = System.currentTimeMillis();

            ExecutorService executorService = TaskUtils.createExecutor(null);
            executorService.execute(new Runnable() {

                @Override
                public void run() {
                    // Stops the recorder first and then clears the stored path, so a later save
                    // broadcast sees no file; the field keeps the path for the checks below.
                    RecordManager.getInstance().stopRecording();
                    FensaBexPrefs.putString(mContext, "key_screen_record_file_path", "");
                    Handler handler = MultiWindowManager.getInstance(mContext).getHandler();
                    if (handler != null) {
                        LogUtils2.debug("StopRecordReceiver","remove unused callbacks and messages.");
                        handler.removeCallbacks(null);
                        handler.removeMessages(1199);
                    }

                    // Each of the three checks here (empty path, no thumbnail, failed rename) ends
                    // the task by posting ABORT, and an invalid or unrenamed file is deleted
                    // first.
                    if (StringUtils.isEmpty(mFilePath)) {
                        EventBus.getDefault().post(new RecordingStateEvent(RecordingState.RECORDING_ABORT));
                        pendingResult.finish();
                        return ;
                    }

                    if (!isVideoValid(mFilePath)) {
                        File file = new File(mFilePath);
                        if (file.exists()) {
                            LogUtils2.debug("StopRecordReceiver", "Video file is invalid. " + mFilePath);
                            file.delete();
                        }
                        EventBus.getDefault().post(new RecordingStateEvent(RecordingState.RECORDING_ABORT));
                        pendingResult.finish();
                        return ;
                    }

                    if (renameRecordFile() != 0) {
                        File file = new File(mFilePath);
                        if (file.exists()) {
                            LogUtils2.debug("StopRecordReceiver", "mFilePath is not empty. delete file ");
                            file.delete();
                        }
                        EventBus.getDefault().post(new RecordingStateEvent(RecordingState.RECORDING_ABORT));
                        pendingResult.finish();
                        return ;
                    }


                    // After a successful rename mFilePath is the destination, so this length check
                    // tests the final file, and a zero-length file counts as a failure.
                    boolean isFileValid = mFilePath != null && new File(mFilePath).length() > 0;
                    LogUtils2.debug("StopRecordReceiver","StopRecordReceiver, mFilePath: " + mFilePath + ","
                            + "isFileValid:" + isFileValid + ", mMediaDecodeFail:" + mMediaDecodeFail);
                    // FINISHED is posted only when the intent reported no decode failure and the
                    // file has bytes; otherwise the failure is handled, reported and followed by
                    // ABORT.
                    if (!mMediaDecodeFail && isFileValid) {
                        EventBus.getDefault().post(new RecordingStateEvent(RecordingState.RECORDING_FINISHED));
                    } else {
                        DeviceUtils.handleFailedRecord(mFilePath);
                        // data collection: app in which the recording was made
                        String atApp = DeviceUtils.getForegroundPackage(mContext);

                        // ---- data collection ----------------------------------------
                        mStartTime = System.currentTimeMillis() - mStartTime;
                        // The elapsed time computed just above is reported as the save time; for
                        // example, a start of 1000 and a current time of 4500 give "3500". It
                        // measures the stop handling, not the recording length.
                        DataCollectParams.SAVE_RECORD_TIME.setValue(String.valueOf(mStartTime));
                        DataCollectParams.RECORD_FILE_SIZE.setValue("0");
                        DataCollectParams.RECORD_PAUSE_MOVEMENT.setValue("0");
                        DataCollectParams.RECORD_TIME.setValue("0");
                        // Appends the foreground package to the stored value after a space, so
                        // "com.a" with foreground "com.b" becomes "com.a com.b"; an equal value is
                        // left unchanged.
                        if (!DataCollectParams.RECORD_AT_APP.getValue().equals(atApp)) {
                            DataCollectParams.RECORD_AT_APP.setValue(DataCollectParams.RECORD_AT_APP.getValue() + " " + atApp);
                        }
                        DataCollector.getInstance(mContext).report();
                        // ---- data collection -------------------------------------

                        EventBus.getDefault().post(new RecordingStateEvent(RecordingState.RECORDING_ABORT));
                    }

                    pendingResult.finish();
                }
            });
            TaskUtils.shutdown(executorService);
        }
    }

    /**
     * Moves the recorded file to its final location and returns 0 on success, or -1 when the
     * source is missing, renameTo fails or an exception is thrown.
     */
    private int renameRecordFile() {
        int ret = -1;

        File f = new File(mFilePath);
        if(!f.exists()) {
            LogUtils2.debug("StopRecordReceiver", "rename failed due to file not exist. mFilePath = " + mFilePath);
            return ret;
        }

        try{
            String destFileName = null;

            // A pending destination path, when set, is used once and then cleared; otherwise the
            // name is built from the DeviceUtils directory and file name, which initRecordPath
            // fills in if either is null.
            if (TextUtils.isEmpty(DeviceUtils.pendingRecordFilePath)) {
                if (DeviceUtils.recordDirectory == null || DeviceUtils.recordFileName == null) {
                    DeviceUtils.initRecordPath();
                }

                destFileName = DeviceUtils.recordDirectory;
                File fileFolder = new File(destFileName);
                if (!fileFolder.exists()) {
                    fileFolder.mkdirs();
                }

                destFileName += DeviceUtils.recordFileName;

                LogUtils2.debug("StopRecordReceiver", "renameRecordFile ... destFilePathName = " + destFileName + ", mFilePath = " + mFilePath);

                // 保留原文件名中"Screenrecording_"之后的部分
                String[] name1Str = destFileName.split("Screenrecording_");
                // Keeps the source's suffix after "Screenrecording_": a destination of
                // "/d/Screenrecording_A.mp4" and a source of "/t/Screenrecording_B.mp4" give
                // "/d/Screenrecording_B.mp4". The swap happens only when each path splits into
                // exactly two parts and the suffixes differ.
                String[] name2Str = mFilePath.split("Screenrecording_");
                if (name1Str.length == 2 && name2Str.length == 2 && !name1Str[1].equals(name2Str[1])) {
                    destFileName = name1Str[0] + "Screenrecording_" + name2Str[1];
                }
            } else {
                destFileName = DeviceUtils.pendingRecordFilePath;
                DeviceUtils.pendingRecordFilePath = null;
            }

            File destFile = new File(destFileName);

            // On success, the field and RecordConstants.savedFilePath both move to the new path,
            // so the later checks in onReceive use the final file.
            if(f.renameTo(destFile)){
                mFilePath = destFileName;
                RecordConstants.savedFilePath = destFileName;
                if(destFile.exists()){
                    LogUtils2.debug("StopRecordReceiver", "renameRecordFile ... renameTo susses destfile length = " + destFile.length());
                }
                ret = 0;
            }else {
                LogUtils2.debug("StopRecordReceiver", "rename error");
            }
        } catch (Exception e) {
            LogUtils2.warn("StopRecordReceiver", "renameRecordFile failed... e = " + e);
        }

        return ret;
    }

    /**
     * A video counts as valid only when ThumbnailUtils returns a mini-kind thumbnail for it; a
     * null bitmap means the video is invalid.
     */
    private boolean isVideoValid(String filePath) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
                MediaStore.Images.Thumbnails.MINI_KIND);
        LogUtils2.debug("StopRecordReceiver", "bitmap:"+ bitmap);
        return bitmap != null;
    }

}
