// Stand-in for the dialog of the vendor UI-component library (com.torviria.widget.dialog, absent here).
// It is an
// android.app.AlertDialog whose content panel holds the custom view and a row of VButtons (the code reaches
// the buttons as VButtons); a button click calls its listener and dismisses the dialog, as AlertDialog
// buttons do. Only the members the code calls are here.
package com.torviria.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torviria.widget.button.VButton;

public class VDialog extends AlertDialog {
    private final LinearLayout panel;
    private final FrameLayout customPanel;
    private final SparseArray<VButton> buttons = new SparseArray<>();
    private OnKeyCallback keyCallback;

    /** A theme id of 0 or less (callers pass -1) means the default dialog theme. */
    public VDialog(Context context, int themeResId) {
        super(context, themeResId > 0 ? themeResId : 0);
        Context themed = getContext();
        panel = new LinearLayout(themed);
        panel.setOrientation(LinearLayout.VERTICAL);
        customPanel = new FrameLayout(themed);
        panel.addView(customPanel, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout buttonBar = new LinearLayout(themed);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        panel.addView(buttonBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int[] order = {BUTTON_NEGATIVE, BUTTON_NEUTRAL, BUTTON_POSITIVE};
        for (int which : order) {
            VButton button = new VButton(themed);
            button.setVisibility(View.GONE);
            buttonBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            buttons.put(which, button);
        }
        setView(panel);
    }

    /** A builder for this dialog. */
    public static VDialogBuilder b(Context context, int themeResId) {
        return new VDialogBuilder(context, themeResId);
    }

    /** The button in the slot which (DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL). */
    public VButton d(int which) {
        return buttons.get(which);
    }

    /** The content panel (custom view and buttons). */
    public View c() {
        return panel;
    }

    /** Sets the text and click listener of a button slot; a button with no text stays hidden. */
    public void g(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        VButton button = buttons.get(which);
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
            dismiss();
        });
    }

    /** Whether back and outside touches may cancel the dialog. */
    public void h(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setOnKeyCallback(OnKeyCallback callback) {
        keyCallback = callback;
    }

    void setContentPanelView(View view) {
        customPanel.removeAllViews();
        if (view != null) {
            customPanel.addView(view);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyCallback != null && keyCallback.onKey()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Told of the back key; returning true consumes it. */
    public interface OnKeyCallback {
        boolean onKey();
    }
}
