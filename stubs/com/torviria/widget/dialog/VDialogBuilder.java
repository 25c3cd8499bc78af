// Stand-in for the dialog builder of the vendor UI-component library (com.torviria.widget.dialog, absent
// here; its one-letter methods are the names the code calls). a() builds a VDialog (an
// android.app.AlertDialog). Only the members the code calls are here.
package com.torviria.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class VDialogBuilder {
    private final Context context;
    private final int themeResId;
    private CharSequence title;
    private CharSequence message;
    private int iconId;
    private View view;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    public VDialogBuilder(Context context, int themeResId) {
        this.context = context;
        this.themeResId = themeResId;
    }

    /** Title. */
    public VDialogBuilder J(int titleId) {
        title = context.getText(titleId);
        return this;
    }

    /** Title. */
    public VDialogBuilder o(int titleId) {
        return J(titleId);
    }

    /** Message. */
    public VDialogBuilder z(int messageId) {
        message = context.getText(messageId);
        return this;
    }

    /** Message. */
    public VDialogBuilder f(CharSequence text) {
        message = text;
        return this;
    }

    /** Icon. */
    public VDialogBuilder x(int iconResId) {
        iconId = iconResId;
        return this;
    }

    /** Custom content view. */
    public VDialogBuilder p(View contentView) {
        view = contentView;
        return this;
    }

    /** Positive button. */
    public VDialogBuilder m(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    /** Positive button. */
    public VDialogBuilder G(int textId, DialogInterface.OnClickListener listener) {
        return m(context.getText(textId), listener);
    }

    /** Negative button. */
    public VDialogBuilder l(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    /** Negative button. */
    public VDialogBuilder l(int textId, DialogInterface.OnClickListener listener) {
        return l(context.getText(textId), listener);
    }

    /** Negative button. */
    public VDialogBuilder C(int textId, DialogInterface.OnClickListener listener) {
        return l(context.getText(textId), listener);
    }

    /** Cancel listener (back key, touch outside). */
    public VDialogBuilder E(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    /** Dismiss listener. */
    public VDialogBuilder F(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    /** Dismiss listener. */
    public VDialogBuilder k(DialogInterface.OnDismissListener listener) {
        return F(listener);
    }

    /** Builds the dialog. */
    public VDialog a() {
        VDialog dialog = new VDialog(context, themeResId);
        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        if (iconId != 0) {
            dialog.setIcon(iconId);
        }
        dialog.setContentPanelView(view);
        if (positiveText != null) {
            dialog.g(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (negativeText != null) {
            dialog.g(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        }
        dialog.setOnCancelListener(cancelListener);
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }
}
