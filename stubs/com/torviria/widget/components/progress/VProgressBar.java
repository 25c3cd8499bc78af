// Stand-in for com.torviria.widget.components.progress.VProgressBar, the progress bar of the vendor
// UI-component library (absent here). It is an android.widget.ProgressBar; setVigourStyle (called by
// reflection) records the vendor style switch, which this stand-in draws no differently. Only the members
// the code calls are here.
package com.torviria.widget.components.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VProgressBar extends ProgressBar {
    private boolean vigourStyle;

    public VProgressBar(Context context) {
        super(context);
    }

    public VProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVigourStyle(boolean vigourStyle) {
        this.vigourStyle = vigourStyle;
    }
}
