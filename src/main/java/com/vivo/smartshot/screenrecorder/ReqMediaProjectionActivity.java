/*
 * Asks the user for screen-capture permission through the system dialog. onCreate sets the layout
 * and at once launches the capture intent. The result comes back in onActivityResult, which hands
 * a granted result and its data to ServiceStarter or tells the app the request was denied, and
 * then the activity finishes itself. Every path, including a null manager or a missing system
 * activity, ends in finish.
 */
package com.vivo.smartshot.screenrecorder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import androidx.annotation.Nullable;

import floatwindow.ServiceStarter;
import com.vivo.smartshot.R;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.ui.FensaBexApp;

public class ReqMediaProjectionActivity extends Activity{
    private static final String TAG = "ProjectionPermissionReq";
    /**
     * Matches the returning result to this request in onActivityResult.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 200;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_media_projeciton_layout);
        requestMediaProjection();
    }

    private void requestMediaProjection() {
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        if(mediaProjectionManager == null) {
            LogUtils2.warn(TAG, "mediaProjectionManager is null.");
            finish();
            return;
        }

        Intent permissionIntent = mediaProjectionManager.createScreenCaptureIntent();

        try {
            startActivityForResult(permissionIntent, REQUEST_MEDIA_PROJECTION);
        }catch (ActivityNotFoundException e) {
            LogUtils2.error(TAG, "error found:" + e);
            finish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils2.debug(TAG, "onActivityResult: " + requestCode + ", " +resultCode);

        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            if (resultCode ==  RESULT_OK) {
                ServiceStarter.onProjectionGranted(getApplicationContext(), resultCode, data);
            } else {
                FensaBexApp.getInstance().onProjectionDenied();
            }
        }

        // Runs for any request code, so the activity closes after the first result it receives.
        finish();
    }
}
