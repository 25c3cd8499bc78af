// Stand-in for com.torviria.widget.edittext.VEditText, the text field of the vendor UI-component library
// (absent here). It is an android.widget.EditText; the code only uses EditText members.
package com.torviria.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class VEditText extends EditText {
    public VEditText(Context context) {
        super(context);
    }

    public VEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
