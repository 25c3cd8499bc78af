/*
 * Shows one of five guide dialogs chosen by the guideType extra and ends with it. onCreate reads
 * guideType and guideHomeKey before the window attaches, then onAttachedToWindow builds the
 * matching dialog. Any other type finishes the activity and removes its task. Dismissing the
 * dialog finishes only the activity, while its key callback also removes the task. onDestroy
 * dismisses the dialog and resets guideType.
 */
package com.vivo.smartshot.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.vivo.smartshot.ui.dialog.QuaviToGuideDialog;
import com.vivo.smartshot.ui.dialog.BaseGuideDialog;
import com.vivo.smartshot.ui.dialog.EditSaveOpenOverDialog;
import com.vivo.smartshot.utils.LogUtils2;

import app.guide.FastShotGuideDialog;
import app.guide.RenneBexGuideDialog;
import app.guide.SplitShotGuideDialog;

public class ShotDialogGuideActivity extends Activity {
    private BaseGuideDialog guideDialog;
    private boolean homeKeyGuide;
    private int guideType = -1;

    /**
     * Ends the activity and removes its task; the false result is passed back by the dialog's key
     * callback.
     */
    private boolean finishTask() {
        finishAndRemoveTask();
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        switch (guideType) {
            case 1:
                guideDialog = new RenneBexGuideDialog(this);
                break;
            case 2:
                guideDialog = new SplitShotGuideDialog(this);
                break;
            case 3:
                guideDialog = new FastShotGuideDialog(this);
                break;
            case 4:
                guideDialog = new QuaviToGuideDialog(this, homeKeyGuide);
                break;
            case 5:
                guideDialog = new EditSaveOpenOverDialog(this);
                break;
            default:
                finishAndRemoveTask();
                return;
        }
        // Dismissal only finishes the activity, unlike the key path and the default case, which
        // also remove the task.
        guideDialog.setDismissCallback(this::finish);
        guideDialog.createDialog();
        guideDialog.getAlertDialog().setOnKeyCallback(() -> finishTask());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LogUtils2.debug("RenneBexGuideActivity", "onConfigurationChanged");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LogUtils2.debug("RenneBexGuideActivity", "onCreate");
        try {
            // A missing extra gives 0, which falls into the default branch; if reading fails,
            // guideType keeps -1, which also ends the activity.
            guideType = getIntent().getIntExtra("guideType", 0);
            homeKeyGuide = getIntent().getBooleanExtra("guideHomeKey", false);
        } catch (Exception unused) {
            LogUtils2.error("RenneBexGuideActivity", "Get guideType error!");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils2.debug("RenneBexGuideActivity", "onDestroy");
        // Dismisses the dialog so its window does not stay attached after the activity is gone.
        if (guideDialog != null && guideDialog.getAlertDialog() != null) {
            guideDialog.getAlertDialog().dismiss();
        }
        // Back to the starting value, which matches no dialog type.
        guideType = -1;
    }
}
