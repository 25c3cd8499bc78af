package com.vivo.smartshot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.vivo.smartshot.R;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.PanelCollapser;

/**
 * The app's own broadcasts. "vivo.action.screenshot.save.fail" (sent in-process by FensaBexUtil
 * when a screenshot could not be written; FensaBexApp registers this receiver for it locally)
 * shows the save-failed toast. "vivo.action.STATUS_BAR_CLICK" (the content intent of the ongoing
 * notifications of the float menu and the shot services; declared in the manifest) collapses the
 * status bar so the running tool is in view again.
 */
public class SmartShotReceiver extends BroadcastReceiver {
    private static final String TAG = "SmartShotReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils2.i(TAG, "onReceive: " + action);
        if ("vivo.action.screenshot.save.fail".equals(action)) {
            Toast.makeText(context, R.string.screenshot_save_failed, Toast.LENGTH_SHORT).show();
        } else if ("vivo.action.STATUS_BAR_CLICK".equals(action)) {
            PanelCollapser.collapseStatusBar(context);
        }
    }
}
