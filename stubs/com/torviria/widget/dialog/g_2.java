// Stand-in for com.torviria.widget.dialog.g_2, the dialog builder of the vendor UI-component library
// (absent here; the vendor ships it under this obfuscated name, and its one-letter methods are the names
// the code calls). a() builds an f_2 (an android.app.AlertDialog). Only the members the code calls are here.
package com.torviria.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class g_2 {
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

    public g_2(Context context, int themeResId) {
        this.context = context;
        this.themeResId = themeResId;
    }

    /** Title. */
    public g_2 J(int titleId) {
        title = context.getText(titleId);
        return this;
    }

    /** Title. */
    public g_2 o(int titleId) {
        return J(titleId);
    }

    /** Message. */
    public g_2 z(int messageId) {
        message = context.getText(messageId);
        return this;
    }

    /** Message. */
    public g_2 f(CharSequence text) {
        message = text;
        return this;
    }

    /** Icon. */
    public g_2 x(int iconResId) {
        iconId = iconResId;
        return this;
    }

    /** Custom content view. */
    public g_2 p(View contentView) {
        view = contentView;
        return this;
    }

    /** Positive button. */
    public g_2 m(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    /** Positive button. */
    public g_2 G(int textId, DialogInterface.OnClickListener listener) {
        return m(context.getText(textId), listener);
    }

    /** Negative button. */
    public g_2 l(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    /** Negative button. */
    public g_2 l(int textId, DialogInterface.OnClickListener listener) {
        return l(context.getText(textId), listener);
    }

    /** Negative button. */
    public g_2 C(int textId, DialogInterface.OnClickListener listener) {
        return l(context.getText(textId), listener);
    }

    /** Cancel listener (back key, touch outside). */
    public g_2 E(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    /** Dismiss listener. */
    public g_2 F(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    /** Dismiss listener. */
    public g_2 k(DialogInterface.OnDismissListener listener) {
        return F(listener);
    }

    /** Builds the dialog. */
    public f_2 a() {
        f_2 dialog = new f_2(context, themeResId);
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
