/*
 * Decides whether full-screen recording may start when the callback fires, and then starts the
 * recording service, shows a privacy statement first, or opens the record guide. onStateChanged
 * runs early-exit checks in a fixed order: a probe capture, permissions (only when the foreground
 * service is requested), storage space, and whether a recording or scroll capture is already
 * running. Every exit except the permission failure also closes the main floating window. Past the
 * checks it posts RemoveMenuEvent. One start condition then picks service or guide, and the
 * privacy dialog defers that same choice to onAgree.
 */
package app.screenrecord2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import app.callback.FlagCallback;
import app.config.DeviceConfig2;
import org.greenrobot.eventbus.EventBus;
import events.RemoveMenuEvent;
import floatwindow.ServiceStarter;
import prefs.FensaBexPrefs;

import com.vivo.smartshot.R;
import com.vivo.smartshot.base.BaseFunction;
import com.vivo.smartshot.manager.ScreenShotManager;
import com.vivo.smartshot.manager.VivoStorageManager;
import com.vivo.smartshot.settings.RecordGuideActivity;
import com.vivo.smartshot.ui.FensaBexApp;
import com.vivo.smartshot.ui.dialog.PermissionStatementDialog;
import com.vivo.smartshot.utils.BroadcastUtils;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.PermissionChecker;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.ToastUtils;
import com.vivo.vdc.FensaBexEventParams;

/**
 * The boolean passed to onStateChanged, foregroundServiceEnabled, both adds the permission check
 * and is one of the four ways to skip the record guide.
 */
public class FullScreenRecordStarter implements FlagCallback {

    /**
     * Compares the trimmed launch-way value stored for the main floating window with the
     * engineer-mode package name, so surrounding whitespace in the stored value does not prevent a
     * match.
     */
    private boolean isLaunchedFromEngineerMode() {
        return "com.iqoo.engineermode".equals(FensaBexEventParams.MAIN_FLOATING_WINDOW_LAUNCH_WAY.getValue().trim());
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the context here may not be an activity. After
     * launching the guide, the main floating window is stopped.
     */
    private void openRecordGuide(Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, RecordGuideActivity.class);
        context.startActivity(intent);
        FensaBexApp.getInstance().stopFloatMainWindow();
    }

    @Override
    public void onStateChanged(Context context, boolean foregroundServiceEnabled) {
        // A null capture means the current app does not allow its screen to be recorded
        Bitmap testBitmap = ScreenShotManager.getInstance(context).captureForRecord();
        if (testBitmap == null) {
            LogUtils2.info("FullScreenRecorderStart", " screen record: App restrict, cannot record screen on the interface.");
            if (!FensaBexUtil.toastIfShareDisplayTop(context)) {
                ToastUtils.show(context, context.getString(R.string.screen_recorder_cannot_record));
            }
            FensaBexApp.getInstance().stopFloatMainWindow();
            return;
        }
        // The probe bitmap only tests whether capture works; it is recycled at once to free its
        // pixel memory before recording begins.
        testBitmap.recycle();

        // The permission check applies only when the foreground service is requested; on failure
        // it shows a toast and returns but leaves the floating window open.
        if (foregroundServiceEnabled) {
            if (!PermissionChecker.hasRequiredPermissions(context)) {
                ToastUtils.show(context, context.getString(R.string.screen_recorder_cannot_record));
                return;
            }
        }
        // The storage path is refreshed so the fullness check uses the current volume. When that
        // check returns true, start failure is broadcast and the window closes.
        VivoStorageManager.getInstance().refreshStoragePath();
        if (VivoStorageManager.getInstance().isStorageFull(context)) {
            BroadcastUtils.sendBroadcast(context,
                    "vivo.action.RECORD_STATUS", "record_start_failed");
            FensaBexApp.getInstance().stopFloatMainWindow();
            return;
        }
        // An active recording or scroll capture is answered with the "record_start_successful"
        // status rather than a failure, and no second start is attempted.
        if (FensaBexApp.getInstance().isOnRecording() || DeviceConfig2.isScrolling) {
            LogUtils2.info("FullScreenRecorderStart", " onClick -> OnRecording = true ,so return");
            BroadcastUtils.sendBroadcast(context,
                    "vivo.action.RECORD_STATUS", "record_start_successful");
            FensaBexApp.getInstance().stopFloatMainWindow();
            return;
        }
        // Posted once, before the privacy branch, so the menu is already removed on both the
        // dialog path and the direct path.
        EventBus eventDispatcher = EventBus.getDefault();
        RemoveMenuEvent removeMenuEvent = new RemoveMenuEvent();
        eventDispatcher.post(removeMenuEvent);

        // When the statement must be shown, the start decision moves into the dialog listener and
        // this method returns at once; nothing more happens until the user answers.
        if (FensaBexUtil.shouldShowPrivacyDialog(context)) {
            PermissionStatementDialog permissionStatementDialog = new PermissionStatementDialog(context);
            permissionStatementDialog.setListener(new PermissionStatementDialog.PermissionStatementListener() {
                @Override
                public void onDisagree() {
                    // Declining only closes the floating window; the shown-flag is not stored, so
                    // the check above is reached again on the next attempt.
                    FensaBexApp.getInstance().stopFloatMainWindow();
                }

                @Override
                public void onAgree() {
                    LogUtils2.info("FullScreenRecorderStart", "BUTTON_POSITIVE clicked");
                    // Stores the statement as shown (value 1) before running the same
                    // start-or-guide decision that the direct path uses below.
                    FensaBexUtil.setPrivacyDialogShown(context, 1);
                    if (DeviceConfig2.defaultValue.equals("com.bbk.iqoo.feedback") || foregroundServiceEnabled || FensaBexPrefs.contains2(context, "key_first_enter_record") || isLaunchedFromEngineerMode()) {

                        // These three recording options are reset before the service starts, in
                        // both start paths.
                        FensaBexUtil.resetRecordDuration();
                        FensaBexUtil.resetRecordStopButtonVisibility();
                        FensaBexUtil.resetKeepRecordingWhenScreenOff();

                        // The top package and launch way are written to the event parameters only
                        // after the service start call, and only on this path, not when the guide
                        // opens.
                        ServiceStarter.start(context, BaseFunction.FULL_SCREEN_RECORD, foregroundServiceEnabled);
                        String topPackageName = FensaBexUtil.getTopPackageName(context);
                        FensaBexEventParams.RECORD_AT_APP.setValue(topPackageName);
                        FensaBexEventParams.RECORD_LAUNCH_WAY.setValue(FensaBexEventParams.MAIN_FLOATING_WINDOW_LAUNCH_WAY.getValue());
                        return;
                    }

                    openRecordGuide(context);
                }
            });
            permissionStatementDialog.createDialog();
            return;
        }

        // The same condition as in onAgree. For example, a normal package without the foreground
        // flag, without the "key_first_enter_record" entry and not launched from engineer mode
        // falls through to the guide.
        if (DeviceConfig2.defaultValue.equals("com.bbk.iqoo.feedback") || foregroundServiceEnabled || FensaBexPrefs.contains2(context, "key_first_enter_record") || isLaunchedFromEngineerMode()) {
            FensaBexUtil.resetRecordDuration();
            FensaBexUtil.resetRecordStopButtonVisibility();
            FensaBexUtil.resetKeepRecordingWhenScreenOff();

            ServiceStarter.start(context, BaseFunction.FULL_SCREEN_RECORD, foregroundServiceEnabled);
            String topPackageName = FensaBexUtil.getTopPackageName(context);
            FensaBexEventParams.RECORD_AT_APP.setValue(topPackageName);
            FensaBexEventParams.RECORD_LAUNCH_WAY.setValue(FensaBexEventParams.MAIN_FLOATING_WINDOW_LAUNCH_WAY.getValue());
            return;
        }

        // Reached only when none of the four start conditions holds.
        openRecordGuide(context);
    }
}
