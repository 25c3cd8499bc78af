/*
 * Starts the floating main window service unless it is already running, then finishes without
 * showing any UI. When external storage is not mounted and the service is not running, it shows a
 * toast and finishes, sending a stop request for the service instead of starting it.
 */
package com.vivo.smartshot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.vivo.smartshot.R;

public class MainActivity extends Activity {
    private static String TAG = "MainActivity";

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        boolean isRunning = FensaBexApp.getInstance().isServiceRunning();
        Intent mainWindowIntent = new Intent();
        mainWindowIntent.setAction("vivo.action.ACTION_FLOAT_MAIN_WINDOW");
        // Limiting the intent to this package makes it resolve to the app's own service; newer
        // Android rejects implicit service intents.
        mainWindowIntent.setPackage(context.getPackageName());
        // Missing storage is only checked when the service is not already running.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !isRunning) {
            Toast.makeText(context, getString(R.string.no_storage_message), Toast.LENGTH_SHORT).show();
            finish();
            context.stopService(mainWindowIntent);
            return;
        }

        if (!isRunning) {
            context.startService(mainWindowIntent);
        }
        finish();
    }

}
