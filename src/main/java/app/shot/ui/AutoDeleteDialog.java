/*
 * Confirmation dialog in the share flow where each way out reports to the shared ListenerUtils
 * instance and then closes. The negative button reports cancel, the positive button reports next,
 * and the back key reports back.
 */
package app.shot.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.torviria.widget.dialog.VDialog;
import com.vivo.smartshot.utils.ListenerUtils;
import com.vivo.smartshot.utils.LogUtils2;

public class AutoDeleteDialog extends VDialog implements DialogInterface.OnClickListener {
    private final String tag = "ShareAutoDeleteDialog";

    public AutoDeleteDialog(Context context) {
        super(context, 2131755482);
        setupDialog();
    }

    private void setupDialog() {
        setTitle(2131689716);
        // Outside taps cannot close it, so the only exits are the buttons and the back key, and
        // each of them notifies ListenerUtils.
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Key code 4 is KEYCODE_BACK, and a repeat count of 0 ignores the auto-repeat
                // events of a held key. Returning false leaves the event to the dialog's own key
                // handling as well.
                if (keyCode == 4 && event.getRepeatCount() == 0) {
                    LogUtils2.log("ShareAutoDeleteDialog", "KEYCODE_BACK clicked");
                    ListenerUtils.getInstance().onShareDialogBack();
                    AutoDeleteDialog.this.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * The title stays the one set up front. The first text labels the negative button (the callers
     * pass the cancel text) and the second is the message.
     */
    public void setTitleAndMessage(String negativeText, String message) {
        setMessage(message);
        g(-2, negativeText, this);
    }

    public void setPositiveButtonText(String positiveText) {
        g(-1, positiveText, this);
    }

    /**
     * -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE, the same which values
     * that onClick tests for.
     */
    public void setButtons(String negativeText, String positiveText) {
        g(-2, negativeText, this);
        g(-1, positiveText, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other which value notifies no one but still dismisses the dialog.
        if (which == -2) {
            LogUtils2.log("ShareAutoDeleteDialog", "BUTTON_NEGATIVE clicked");
            ListenerUtils.getInstance().onShareDialogCancel();
        } else if (which == -1) {
            LogUtils2.log("ShareAutoDeleteDialog", "BUTTON_POSITIVE clicked");
            ListenerUtils.getInstance().onShareDialogNext();
        }
        dismiss();
    }
}
