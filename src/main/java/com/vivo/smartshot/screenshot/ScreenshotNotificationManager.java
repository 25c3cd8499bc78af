/*
 * Reports screenshot failures to the user, either as a notification with an optional device-admin
 * support link or as a short toast. showError() builds on the shared builder from FensaBexNotifier
 * and the app-name substitution from addSubstitutionName(); showToast() picks its text from the
 * top activity.
 */
package com.vivo.smartshot.screenshot;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.smartshot.R;
import com.vivo.smartshot.manager.FensaBexNotifier;
import com.vivo.smartshot.utils.FensaBexUtil;
import com.vivo.smartshot.utils.LogUtils2;

public class ScreenshotNotificationManager {
    private final Context context;
    private final Resources resources;
    private final NotificationManager notificationManager;

    public ScreenshotNotificationManager(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Stores the system or settings app name under the android.substName extra, chosen by the
     * flag, so the notification shows that name instead of this app's.
     */
    public static void addSubstitutionName(Context context, Notification.Builder builder, boolean isAnonymousVivo) {
        Bundle pkgInfo = new Bundle();
        pkgInfo.putString("android.substName",
                isAnonymousVivo ? context.getString(com.android.internal.R.string.notification_app_name_system)
                        : context.getString(com.android.internal.R.string.notification_app_name_settings));
        builder.addExtras(pkgInfo);
    }

    public void showError(int messageResId) {
        Resources res = this.context.getResources();
        String errorMessage = res.getString(messageResId);
        // Extras passed to setExtras() below replace any earlier extras on the builder, while
        // addSubstitutionName() later adds to them with addExtras(), so this order keeps both.
        Bundle debugInfo = new Bundle();

        debugInfo.putInt("vivo.summaryIconRes", 2131231390);
        Notification.Builder builder
                = FensaBexNotifier.getInstance(context)
                .createBuilder("ScreenshotError", this.context.getString(com.vivo.smartshot.R.string.app_name), 5)
                .setTicker(res.getString(2131689693))
                .setContentTitle(res.getString(2131689693))
                .setContentText(errorMessage)
                .setSmallIcon(2131231647)
                .setWhen(System.currentTimeMillis())
                .setVisibility(1)
                .setCategory("err")
                .setAutoCancel(true)
                .setExtras(debugInfo);

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) this.context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);

        // The support intent is requested for the screen capture policy; when it is null the
        // notification has no tap action.
        Intent supportIntent = devicePolicyManager.createAdminSupportIntent("policy_disable_screen_capture");
        if (supportIntent != null) {
            builder.setContentIntent(
                    PendingIntent.getActivityAsUser(context, 0, supportIntent,
                            PendingIntent.FLAG_IMMUTABLE, null, UserHandle.CURRENT));

        }
        addSubstitutionName(this.context, builder, true);
        Notification notification = new Notification.BigTextStyle(builder)
                .bigText(errorMessage)
                .build();
        // A fixed ID of 1 means each new error replaces the previous error notification rather
        // than stacking.
        this.notificationManager.notify(1, notification);
    }

    /**
     * Shows the generic failure text. The app-share text is used only when the top activity name
     * contains that activity name. A null or empty name keeps the generic text.
     */
    public void showToast(Context context) {
        int messageResId = R.string.screenshot_capture_failed;
        String topActivityName = FensaBexUtil.getTopActivityClassName(context);
        if (!TextUtils.isEmpty(topActivityName)) {
            LogUtils2.info("ScreenshotNotificationManager", "onCreate: topActivityName = " + topActivityName);
            if (topActivityName.contains("com.vivo.appshare.DisplayActivity")) {
                messageResId = R.string.app_share_unavailable_toast;
            }
        }
        // Shown with the passed context, not the stored one, so the caller decides which context
        // hosts the toast.
        Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
    }
}
