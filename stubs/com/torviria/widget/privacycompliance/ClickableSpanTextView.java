// Stand-in for com.torviria.widget.privacycompliance.ClickableSpanTextView of the vendor UI-component
// library (absent here): a TextView whose clickable spans (links in a privacy text) react to taps. Only the
// members the code calls are here.
package com.torviria.widget.privacycompliance;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class ClickableSpanTextView extends TextView {
    public ClickableSpanTextView(Context context) {
        this(context, null);
    }

    public ClickableSpanTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickableSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
