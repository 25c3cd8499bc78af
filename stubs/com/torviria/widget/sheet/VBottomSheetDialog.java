// Stand-in for com.torviria.widget.sheet.VBottomSheetDialog, the bottom sheet of the vendor UI-component
// library (absent here). It is an android.app.Dialog whose window spans the screen width at the bottom.
// Only the members the code calls are here.
package com.torviria.widget.sheet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

public class VBottomSheetDialog extends Dialog {
    public VBottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
