/*
 * Base for dialogs that close themselves when the user presses Home or opens recent apps. A
 * subclass builds alertDialog in createDialog and then calls show. show picks the window type from
 * the context, registers a NavigationKeyReceiver for close-system-dialogs broadcasts and displays
 * the dialog. The receiver dismisses a showing dialog and runs dismissCallback. Depending on the
 * flag passed to show, the receiver is unregistered by show's dismiss listener or left to the
 * subclass.
 */
package com.vivo.smartshot.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;

import com.torviria.widget.dialog.VDialog;
import com.vivo.smartshot.ui.ShotDialogGuideActivity;
import com.vivo.smartshot.utils.LogUtils2;

import guide.ProcessUtils;

/**
 * 简单弹窗
 */
public abstract class BaseSimpleDialog {
    protected Context context;
    protected NavigationKeyReceiver navigationKeyReceiver;
    protected VDialog alertDialog;
    /**
     * Optional. It is run by the receiver after a Home or recents dismissal, and by handlers in
     * the subclasses.
     */
    protected ProcessUtils dismissCallback;


    /**
     * Only consulted for QuaviToGuideDialog shown from ShotDialogGuideActivity, where it selects
     * TYPE_SYSTEM_DIALOG.
     */
    private boolean useOverlayType;

    public BaseSimpleDialog(Context context) {
        this.context = context;
    }

    public BaseSimpleDialog(Context context, boolean useOverlayType) {
        this.context = context;
        this.useOverlayType = useOverlayType;
    }

    /**
     * Expected to set alertDialog before calling show, which returns early when alertDialog is
     * null.
     */
    public abstract void createDialog();

    public VDialog getAlertDialog() {
        return alertDialog;
    }

    /**
     * @param dismissUnregister 关闭对话框时是否取消注册广播
     */
    protected void show(boolean dismissUnregister) {
        // show needs both a built dialog and a context; otherwise it only logs.
        if (alertDialog == null || context == null) {
            LogUtils2.error("BaseSimpleDialog", "mAlertDialog or mContext is null");
            return;
        }
        alertDialog.setCanceledOnTouchOutside(false);

        // With ShotDialogGuideActivity as the context, the default window type stays, except in
        // the overlay case below. Any other context gets TYPE_APPLICATION_OVERLAY, which draws
        // over other apps and needs the overlay permission.
        if (context instanceof ShotDialogGuideActivity) {
            LogUtils2.debug("BaseSimpleDialog", "mContext is instanceof ShotDialogGuideActivity");
            if (this instanceof QuaviToGuideDialog && useOverlayType) {
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            }
        } else {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        navigationKeyReceiver = new NavigationKeyReceiver();
        // A new receiver is registered on every call. RECEIVER_EXPORTED lets the system's
        // close-system-dialogs broadcast reach it.
        context.registerReceiver(navigationKeyReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        // The listener is attached before the dialog is shown. When the flag is false, the
        // receiver stays registered after dismissal unless the subclass unregisters it.
        if (dismissUnregister) {
            alertDialog.setOnDismissListener(dialog -> {
                context.unregisterReceiver(navigationKeyReceiver);
            });
        }
        alertDialog.show();
    }

    /**
     * 对话框关闭时执行的回调
     */
    public void setDismissCallback(ProcessUtils dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * 监听关闭系统对话框
     */
    public class NavigationKeyReceiver extends BroadcastReceiver {
        /**
         * Values compared against the reason extra of the broadcast.
         */
        final String keyReason = "reason";
        final String keyRecentApps = "recentapps";
        final String keyHomeKey = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(keyReason);
                LogUtils2.debug("BaseSimpleDialog", "onReceive reason :" + reason);
                // Only the Home key and recent-apps reasons close the dialog. Other reasons, and a
                // dialog that is not showing, are ignored. The callback runs after the dismiss.
                if (keyHomeKey.equals(reason) || keyRecentApps.equals(reason)) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                        if (dismissCallback != null) {
                            dismissCallback.onDismiss();
                        }
                        LogUtils2.debug("BaseSimpleDialog", "AlertDialog dismiss");
                    }
                }
            }
        }
    }
}
