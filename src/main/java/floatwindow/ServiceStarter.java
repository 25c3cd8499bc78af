package floatwindow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.screenrecord2.ScreenRecorderManager;

import com.vivo.smartshot.arearecorder.AreaRecordMainService;
import com.vivo.smartshot.base.BaseFunction;
import com.vivo.smartshot.screenrecorder.ReqMediaProjectionActivity;
import com.vivo.smartshot.utils.LogUtils2;

/**
 * Starts the recording functions. Full-screen recording first asks for screen-capture consent
 * through ReqMediaProjectionActivity, whose grant starts FullScreenRecorderService. Area recording
 * starts its service at once and asks for consent only when a region is chosen (startService).
 */
public class ServiceStarter {
    private static final String TAG = "ServiceStarter";

    /**
     * The service to start once consent is granted, with its extras; null means full-screen
     * recording.
     */
    private static String pendingClassName;
    private static Bundle pendingArgs;

    private ServiceStarter() {
    }

    public static void start(Context context, BaseFunction function, boolean foregroundServiceEnabled) {
        LogUtils2.debug(TAG, "start: " + function + ", foreground=" + foregroundServiceEnabled);
        switch (function) {
            case FULL_SCREEN_RECORD:
                synchronized (ServiceStarter.class) {
                    pendingClassName = null;
                    pendingArgs = null;
                }
                requestProjection(context);
                break;
            case AREA_SCREEN_RECORD:
                context.startService(new Intent(context, AreaRecordMainService.class));
                break;
            default:
                LogUtils2.warn(TAG, "start: not a recording function " + function);
                break;
        }
    }

    public static void startFunction(Context context, BaseFunction function, boolean foregroundServiceEnabled) {
        start(context, function, foregroundServiceEnabled);
    }

    /**
     * A consent token serves one projection only, so none is kept between recordings and the
     * callers ask again through startService.
     */
    public static Intent getIntent(Context context) {
        return null;
    }

    public static Intent findRunningIntent(Context context) {
        return getIntent(context);
    }

    /**
     * Asks for consent, then starts className with args plus the consent as "extra_data".
     */
    public static void startService(Context context, String className, Bundle args) {
        synchronized (ServiceStarter.class) {
            pendingClassName = className;
            pendingArgs = args;
        }
        requestProjection(context);
    }

    /**
     * Called by ReqMediaProjectionActivity when the user allowed the capture.
     */
    public static void onProjectionGranted(Context context, int resultCode, Intent data) {
        String className;
        Bundle args;
        synchronized (ServiceStarter.class) {
            className = pendingClassName;
            args = pendingArgs;
            pendingClassName = null;
            pendingArgs = null;
        }
        if (className == null) {
            context.startService(ScreenRecorderManager.createStartIntent(context, resultCode, data));
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, className));
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra("extra_resultCode", resultCode);
        intent.putExtra("extra_data", data);
        context.startService(intent);
    }

    private static void requestProjection(Context context) {
        Intent intent = new Intent(context, ReqMediaProjectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
