/*
 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS broadcasts and forwards the home-key and recent-apps
 * reasons to a callback. The receiver exists only after setCallback, so register does nothing
 * until a callback is set. unregister drops the receiver, so setCallback must be called again
 * before the next register.
 */
package app.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vivo.smartshot.utils.LogUtils2;

public class HomeKeyListener {
    private final String TAG = "HomeListener";
    private Context context;
    private HomeKeyCallback callback;
    private IntentFilter filter;
    private HomeReceiver receiver;

    public interface HomeKeyCallback {
        void onHomeKey();

        void onRecentApps();
    }

    public HomeKeyListener(Context context) {
        this.context = context;
        this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setCallback(HomeKeyCallback callback) {
        this.callback = callback;
        // The receiver reads the outer callback field each time a broadcast arrives, so a later
        // setCallback also changes what a receiver that is already registered calls.
        this.receiver = new HomeReceiver();
    }

    public void register() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private class HomeReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String globalActionsValue = "globalactions";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils2.i(TAG, "onReceive" + action);
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(reasonKey);
                // Broadcasts without a reason extra, or with any reason other than homekey or
                // recentapps, are ignored.
                if (reason != null) {
                    LogUtils2.i(TAG, "reason=" + reason);
                    if (callback != null) {
                        if (reason.equals(homeKeyValue)) {
                            callback.onHomeKey();
                        } else if (reason.equals(recentAppsValue)) {
                            callback.onRecentApps();
                        }
                    }
                }
            }
        }
    }
}
