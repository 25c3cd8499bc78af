// Stand-in for com.torviria.widget.dialog.AlertDialogBuilder, the named dialog builder of the vendor
// UI-component library (absent here). It builds a VDialog, as VDialogBuilder does. Only the members the code
// calls are here.
package com.torviria.widget.dialog;

import android.content.Context;

public class AlertDialogBuilder extends VDialogBuilder {
    public AlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        f(message);
        return this;
    }

    public VDialog create() {
        return a();
    }
}
