/*
 * Shows a permission statement dialog whose two buttons set a result code and call an optional
 * listener. When the dialog's window attaches, it first broadcasts a fixed action and then
 * registers a receiver for that same action, so a newer dialog closes an older one still on
 * screen. On detach the receiver is unregistered and the listener gets the result code. Each
 * callback is skipped while the listener is null, so setListener must run before a button is
 * pressed or the window detaches.
 */
package com.vivo.smartshot.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserHandle;
import android.view.View;

import com.torviria.widget.dialog.VDialogBuilder;
import com.vivo.smartshot.thumbnail.ThumbnailUtil;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.FensaBexUtil;

/*******************************************************************************************************
 * @description 确认对话框
 *******************************************************************************************************/
public class PermissionStatementDialog extends BaseSimpleDialog {
    /**
     * onDismissed has an empty default, so callers may ignore it. It receives -1 after agree, -2
     * after disagree, or 0 if neither button was pressed.
     */
    public interface PermissionStatementListener {
        void onAgree();

        void onDisagree();

        default void onDismissed(int resultCode) {
        }
    }

    private PermissionStatementListener listener;

    /**
     * Holds 0 until a button sets it, so a dialog closed any other way reports 0.
     */
    private int resultCode;

    public PermissionStatementDialog(Context context) {
        super(context);
    }

    private final BroadcastReceiver statementReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                LogUtils2.d("PrivateDialog", "onReceive: intent is null");
                return;
            }

            String action = intent.getAction();
            LogUtils2.info("PrivateDialog", "onReceive: " + action);
            // The null check guards the dismiss. Any other action is only logged.
            if ("com.vivo.smartshot.ACTION_PERMISSION_STATEMENT_DIALOG".equals(action) && alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    };

    private void onAgreeClicked(DialogInterface dialog, int which) {
        resultCode = -1;
        // Only the agree path stores the shown flag, and it does so before the listener runs.
        FensaBexUtil.setPrivacyDialogShown(context, 1);
        if (listener != null) {
            listener.onAgree();
        }
    }

    private void onDisagreeClicked(DialogInterface dialog, int which) {
        resultCode = -2;
        if (listener != null) {
            listener.onDisagree();
        }
        dialog.dismiss();
    }

    @Override
    public void createDialog() {
        alertDialog = new VDialogBuilder(context, 2131755477)
                .x(2131231643)
                .z(2131689760)
                .m(context.getResources().getString(2131689500), (dialog, which) -> onAgreeClicked(dialog, which))
                .l(context.getResources().getString(2131689550), (dialog, which) -> onDisagreeClicked(dialog, which))
                .a();
        // The window type comes from ThumbnailUtil and is set before show, while the window is not
        // yet added.
        alertDialog.getWindow().setType(ThumbnailUtil.Companion.getWindowType());
        alertDialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                LogUtils2.info("PrivateDialog", "attached: " + v);
                // Tell other instances to close, then listen for newer ones
                context.sendBroadcastAsUser(new Intent("com.vivo.smartshot.ACTION_PERMISSION_STATEMENT_DIALOG"),
                        UserHandle.CURRENT);
                // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching this receiver.
                context.registerReceiver(statementReceiver, new IntentFilter("com.vivo.smartshot.ACTION_PERMISSION_STATEMENT_DIALOG"),
                        Context.RECEIVER_NOT_EXPORTED);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                LogUtils2.info("PrivateDialog", "detached: " + v);
                // Pairs with the registration on attach; after it, the listener learns how the
                // dialog ended.
                context.unregisterReceiver(statementReceiver);
                if (listener != null) {
                    listener.onDismissed(resultCode);
                }
            }
        });
        // show runs last so the window type and attach listener are already in place when the
        // window attaches.
        show(true);
    }

    public void setListener(PermissionStatementListener listener) {
        this.listener = listener;
    }
}
