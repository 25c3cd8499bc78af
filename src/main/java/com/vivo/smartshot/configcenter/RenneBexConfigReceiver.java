/*
 * Re-reads the config center data when a broadcast arrives. After boot, the read happens only
 * while the stored flag "config_data_update_done" is false; any other action triggers the read
 * unconditionally.
 */
package com.vivo.smartshot.configcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import prefs.FensaBexPrefs;
import com.vivo.smartshot.manager.ConfigCenterManager;
import com.vivo.smartshot.utils.LogUtils2;

public class RenneBexConfigReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        String action = intent.getAction();
        LogUtils2.debug("RenneBexConfigReceiver", "onReceive: " + action);
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            if (!FensaBexPrefs.getBoolean(context, "config_data_update_done", false)) {
                // Passes the application context so that the manager singleton does not hold the
                // receiver's short-lived context.
                ConfigCenterManager.getInstance(context.getApplicationContext()).readCenterConfig();
            }
        } else {
            ConfigCenterManager.getInstance(context.getApplicationContext()).readCenterConfig();
        }
    }
}
