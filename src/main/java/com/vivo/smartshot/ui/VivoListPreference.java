/*
 * List preference that opens its own single-choice dialog when clicked. onClick builds and shows
 * the dialog through showListDialog, then hides its positive button, centres it on tablets and
 * turns off overscroll on the list that findListView finds. The dialog stays in a field so
 * dismissDialog can close it later.
 */
package com.vivo.smartshot.ui;

import android.app.Dialog;
import android.content.Context;
import android.preference.VivoPreferenceBackground;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.preference.ListPreference;

import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.vivo.smartshot.utils.LogUtils2;
import com.vivo.smartshot.utils.FensaBexUtil;

public class VivoListPreference extends ListPreference implements VivoPreferenceBackground {
    /**
     * onClick does nothing while this is false; it starts as true.
     */
    private boolean clickEnabled = true;

    public VivoListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VivoListPreference(Context context) {
        super(context);
    }

    @Override
    public int getBackgroundRes() {
        return 1;
    }

    @Override
    protected void onClick() {
        if (!clickEnabled) {
            return;
        }
        // Must run first, because it creates the dialog that the following lines read and adjust.
        showListDialog();
        Dialog dialog = getDialog();
        VButton positiveButton = ((VDialog) dialog).d(-1);
        // The positive button is hidden, its text emptied and its listener removed, since tapping
        // a list entry already applies the choice and closes the dialog.
        positiveButton.setVisibility(View.GONE);
        positiveButton.setText("");
        positiveButton.setOnClickListener(null);
        if (FensaBexUtil.isTablet()) {
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(params);
        }
        if (dialog != null) {
            final View decorView = dialog.getWindow().getDecorView();
            if (decorView != null) {
                ViewGroup decorGroup = decorView.findViewById(android.R.id.content);
                if (decorGroup != null) {
                    // The list is found by walking the content view, because showListDialog hands
                    // its ListView to the builder and keeps no reference to it.
                    ListView listView = findListView(decorGroup);
                    if (listView != null) {
                        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    }
                }
            }
        }
    }

    /**
     * Depth-first, pre-order search that returns the first ListView it meets. A ListView nested
     * inside another one is never reached, because the outer one is returned first. Returns null
     * for a null group or when the tree holds no ListView.
     */
    private ListView findListView(ViewGroup group) {
        if (group == null) {
            return null;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            } else if (child instanceof ViewGroup) {
                ListView result = findListView((ViewGroup) child);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * The vendor preference library opens the list dialog from the preference itself (the AndroidX
     * one hands it to the fragment). The entries form a single-choice list; a tap on one applies it,
     * if the change listener agrees, and closes the dialog.
     */
    private VDialog dialog;

    private Dialog getDialog() {
        return dialog;
    }

    private void showListDialog() {
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_single_choice, getEntries()));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // findIndexOfValue gives an index into the entry values, so the checked row matches only
        // while the entries and entry values line up one to one.
        listView.setItemChecked(findIndexOfValue(getValue()), true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes the entry values, so tapping row 2 stores getEntryValues()[2]. If
            // callChangeListener vetoes, the old value stays, but the dialog still closes.
            String value = getEntryValues()[position].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
            dialog.dismiss();
        });
        // Each call replaces the dialog field, so dismissDialog only ever sees the most recent
        // dialog.
        dialog = new VDialogBuilder(getContext(), 0).p(listView).m(getPositiveButtonText(), null)
                .l(getNegativeButtonText(), null).a();
        dialog.setTitle(getDialogTitle());
        dialog.show();
    }

    /**
     * Closes the last dialog that was shown, if there is one. Before the first click the field is
     * null and nothing happens.
     */
    public void dismissDialog() {
        LogUtils2.debug("VivoListPreference", "onDestroy");
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
