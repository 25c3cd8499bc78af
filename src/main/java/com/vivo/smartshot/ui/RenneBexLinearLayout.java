/*
 * Forwards orientation changes: when the configuration switches to landscape or portrait, this
 * layout sends empty message 1111 to the Handler given through setHandler. That Handler must be
 * set before any configuration change reaches the view.
 */
package com.vivo.smartshot.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vivo.smartshot.util.Logs;

public class RenneBexLinearLayout extends LinearLayout {
    private Handler handler;

    public RenneBexLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void sendUpdateMessage() {
        this.handler.sendEmptyMessage(1111);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Other orientation values send nothing, and the superclass handler is not called.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                Logs.e("RenneBexLinearLayout", "Configuration.ORIENTATION_LANDSCAPE");
                sendUpdateMessage();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                this.sendUpdateMessage();
                Logs.e("RenneBexLinearLayout", "Configuration.ORIENTATION_PORTRAIT");
                break;
        }
    }
}
